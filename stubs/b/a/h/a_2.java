/* Stand-in: Codename One's CodenameOneImplementation (com.codename1.impl) under its compiled
 * name, with the one static member PushReceiver calls. */
package b.a.h;

import com.codename1.impl.CodenameOneImplementation;

public abstract class a_2 extends CodenameOneImplementation {
	/** registerPushOnServer */
	public static void P4(String id, String applicationKey, byte pushType, String udid, String packageName) {
		CodenameOneImplementation.registerPushOnServer(id, applicationKey, pushType, udid, packageName);
	}
}
