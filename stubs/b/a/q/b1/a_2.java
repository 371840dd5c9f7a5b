/* Stand-in: Codename One's ActionEvent (com.codename1.ui.events.ActionEvent) under its compiled
 * name. */
package b.a.q.b1;

import com.codename1.ui.events.ActionEvent;

public class a_2 extends ActionEvent {
	public a_2(Object source) {
		super(source);
	}

	/** getSource */
	public Object c() {
		return getSource();
	}
}
