/* Stand-in: Codename One's LocalNotification (com.codename1.notifications.LocalNotification)
 * under its compiled name. */
package b.a.k;

import com.codename1.notifications.LocalNotification;

public class a_2 extends LocalNotification {
	/** setAlertTitle */
	public void j(String title) {
		setAlertTitle(title);
	}

	/** setAlertBody */
	public void g(String body) {
		setAlertBody(body);
	}

	/** setId */
	public void l(String id) {
		setId(id);
	}
}
