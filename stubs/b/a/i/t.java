/* Stand-in: Codename One's Preferences (com.codename1.io.Preferences) under its compiled name. */
package b.a.i;

import com.codename1.io.Preferences;

public class t {
	/** set */
	public static void g(String key, String value) {
		Preferences.set(key, value);
	}
}
