/* Stand-in: Codename One's Log (com.codename1.io.Log) under its compiled name. */
package b.a.i;

import com.codename1.io.Log;

public class o {
	/** p */
	public static void j(String text) {
		Log.p(text);
	}

	/** bindCrashProtection */
	public static void a(boolean consumeError) {
		Log.bindCrashProtection(consumeError);
	}
}
