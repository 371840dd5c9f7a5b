/* Stand-in: Codename One's PushCallback (com.codename1.push.PushCallback) under its compiled
 * name: the real callbacks hand on to a, b and c. */
package b.a.o;

import com.codename1.push.PushCallback;

public interface e extends PushCallback {
	/** push */
	void a(String value);

	/** registeredForPush */
	void b(String deviceId);

	/** pushRegistrationError */
	void c(String error, int errorCode);

	@Override
	default void push(String value) {
		a(value);
	}

	@Override
	default void registeredForPush(String deviceId) {
		b(deviceId);
	}

	@Override
	default void pushRegistrationError(String error, int errorCode) {
		c(error, errorCode);
	}
}
