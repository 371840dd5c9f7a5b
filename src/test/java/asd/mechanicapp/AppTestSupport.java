package asd.mechanicapp;

import com.codename1.io.Storage;
import com.codename1.ui.CN;
import com.codename1.ui.Display;
import com.codename1.ui.Form;

import java.util.function.BooleanSupplier;

/**
 * Starts Codename One's desktop port once for the tests, and the app through its host class.
 */
public class AppTestSupport {
	private static EMCMechanicAppStub stub;

	public static void initDisplay() {
		if (!Display.isInitialized()) {
			Display.init(null);
		}
	}

	/**
	 * Starts the app as the host does: init, then start, on the event dispatch thread.
	 */
	public static EMCMechanicAppStub startApp() {
		initDisplay();
		if (stub == null) {
			Storage.getInstance().clearStorage();
			stub = new EMCMechanicAppStub();
			CN.callSeriallyAndWait(() -> {
				stub.init(null);
				stub.start();
			});
		}
		return stub;
	}

	/**
	 * Waits until the condition holds, up to the given milliseconds; whether it held.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	public static Form current() {
		return CN.getCurrentForm();
	}
}
