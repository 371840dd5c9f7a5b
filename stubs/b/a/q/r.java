/* Stand-in: Codename One's Display (com.codename1.ui.Display) under its compiled name. Display
 * is final, so this is a facade: h0() gives an object whose members hand on to the real one. */
package b.a.q;

import com.codename1.location.LocationManager;
import com.codename1.notifications.LocalNotification;
import com.codename1.ui.Display;

public class r {
	private static final r INSTANCE = new r();

	/** getInstance */
	public static r h0() {
		return INSTANCE;
	}

	/** isInitialized */
	public static boolean H0() {
		return Display.isInitialized();
	}

	private static Display d() {
		return Display.getInstance();
	}

	/** isMinimized */
	public boolean I0() {
		return d().isMinimized();
	}

	/** exitApplication */
	public void H() {
		d().exitApplication();
	}

	/** callSerially */
	public void n(Runnable r) {
		d().callSerially(r);
	}

	/** getProperty */
	public String n0(String key, String defaultValue) {
		return d().getProperty(key, defaultValue);
	}

	/** setProperty */
	public void F1(String key, String value) {
		d().setProperty(key, value);
	}

	/** execute */
	public void F(String url) {
		d().execute(url);
	}

	/** getPlatformName */
	public String l0() {
		return d().getPlatformName();
	}

	/** isSimulator */
	public boolean U0() {
		return d().isSimulator();
	}

	/** getDisplayWidth */
	public int Z() {
		return d().getDisplayWidth();
	}

	/** getDatabasePath */
	public String T(String name) {
		return d().getDatabasePath(name);
	}

	/** getLocationManager */
	public LocationManager k0() {
		return d().getLocationManager();
	}

	/** scheduleLocalNotification */
	public void y1(LocalNotification notification, long firstTime, int repeat) {
		d().scheduleLocalNotification(notification, firstTime, repeat);
	}

	/** lockOrientation */
	public void c1(boolean portrait) {
		d().lockOrientation(portrait);
	}

	/** minimizeApplication */
	public boolean e1() {
		return d().minimizeApplication();
	}
}
