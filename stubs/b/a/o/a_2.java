/* Stand-in: Codename One's Push (com.codename1.push.Push) under its compiled name. */
package b.a.o;

import com.codename1.push.Push;

public class a_2 {
	/** getPushKey */
	public static String a() {
		return Push.getPushKey();
	}
}
