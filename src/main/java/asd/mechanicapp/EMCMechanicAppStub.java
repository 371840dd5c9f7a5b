package asd.mechanicapp;

import com.codename1.ui.Display;

/**
 * The class the Codename One host starts: it creates the app and hands each lifecycle call on to
 * it.
 */
public class EMCMechanicAppStub {
	private static MechanicApp app;
	private static boolean running;

	public void init(Object context) {
		if (app == null) {
			app = new MechanicApp();
			app.onEventBase(context);
		}
	}

	public void start() {
		running = true;
		app.onStopBase();
	}

	public void stop() {
		running = false;
		app.onResumeBase();
	}

	public void destroy() {
		app.onStartBase();
	}

	/**
	 * The running app, or null before init.
	 */
	public static MechanicApp getApp() {
		return app;
	}

	/**
	 * True between start and stop.
	 */
	public static boolean isRunning() {
		return running;
	}

	/**
	 * Makes sure the display and the app exist when a background receiver needs them.
	 */
	public static void backgroundTest() {
		if (!Display.isInitialized()) {
			Display.init(null);
		}
		if (app == null) {
			new EMCMechanicAppStub().init(null);
		}
	}
}
