package app;

import app.data.Database;
import app.main.AppController;
import com.codename1.io.Storage;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's session, kept in Codename One storage so it survives a restart.
 */
public class Session {
	private static final String STORAGE_KEY = "Session";
	private static Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * Restores the session saved by save(); an empty session when none is saved.
	 */
	@SuppressWarnings("unchecked")
	public static void load() {
		Object saved = Storage.getInstance().readObject(STORAGE_KEY);
		values = saved instanceof Map ? new HashMap<String, Object>((Map<String, Object>) saved) : new HashMap<String, Object>();
	}

	public static void save() {
		Storage.getInstance().writeObject(STORAGE_KEY, new HashMap<String, Object>(values));
	}

	private static String get(String key) {
		return (String) values.get(key);
	}

	public static boolean isLoggedIn() {
		return Boolean.TRUE.equals(values.get("loggedIn"));
	}

	public static void setLoggedIn(boolean loggedIn) {
		values.put("loggedIn", loggedIn);
	}

	public static void setUserName(String userName) {
		values.put("userName", userName);
	}

	public static void setPassword(String password) {
		values.put("password", password);
	}

	public static void setToken(String token) {
		values.put("token", token);
	}

	public static void setEmail(String email) {
		values.put("email", email);
	}

	public static void setRole(String role) {
		values.put("role", role);
	}

	public static void setFirstName(String firstName) {
		values.put("firstName", firstName);
	}

	public static void setLastName(String lastName) {
		values.put("lastName", lastName);
	}

	public static String getUserId() {
		return get("userId");
	}

	public static void setUserId(String userId) {
		values.put("userId", userId);
	}

	public static String getEmployeeId() {
		return get("employeeId");
	}

	public static void setEmployeeId(String employeeId) {
		values.put("employeeId", employeeId);
	}

	/**
	 * The device's push key, which the server uses to reach this device.
	 */
	public static String getDeviceId() {
		return get("pushKey");
	}

	public static void setPushKey(String pushKey) {
		values.put("pushKey", pushKey);
	}

	/**
	 * Prefix of keys made on this device: the user id and an underscore.
	 */
	public static String getKeyPrefix() {
		return getUserId() + "_";
	}

	/**
	 * Asks the database whether logout may go ahead. When it may, the database is marked to end
	 * the session after its last sync, which AppController.refreshData then runs.
	 * @return whether logout goes ahead
	 */
	public static boolean logout() {
		Database database = AppController.getDatabase();
		if (database == null) {
			return true;
		}
		boolean allowed = database.checkIncompleteJobs();
		database.setOnlineOnly(allowed);
		return allowed;
	}
}
