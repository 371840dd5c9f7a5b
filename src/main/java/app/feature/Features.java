package app.feature;

/**
 * Feature configuration of the signed-in user. Every feature is configured unless a reset is
 * waiting for the next login, so the alternate home form only shows between a reset and login.
 */
public class Features {
	private static boolean configured = true;

	/**
	 * Clears the configuration at logout.
	 */
	public static void reset() {
		configured = false;
	}

	/**
	 * Marks the features as configured for the user who has logged in.
	 */
	public static void setConfigured(boolean configured) {
		Features.configured = configured;
	}

	public static boolean isConfigured() {
		return configured;
	}
}
