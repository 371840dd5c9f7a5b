package app.main;

import app.Session;
import app.data.AppUtil;
import app.data.Database;
import app.data.Query;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import app.data.query.clause.SortOrder;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.feature.Features;
import app.model.core.AppParameter;
import app.model.core.AppSettings;
import app.model.core.ListRecord;
import app.model.core.Record;
import app.model.core.SettingsRecord;
import app.model.data.ConnectionDetails;
import app.model.data.DataRecord;
import app.model.data.Message;
import app.model.data.PendingRequest;
import app.model.data.Preferences;
import app.model.data.UploadRecord;
import app.net.ServerClient;
import app.task.TaskRecord;
import app.task.TaskRecordAlt;
import app.ui.Dialogs;


import com.codename1.location.LocationManager;
import com.codename1.ui.Dialog;
import com.codename1.ui.Form;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import com.codename1.components.SpanLabel;
import com.codename1.io.FileSystemStorage;
import com.codename1.io.Log;
import com.codename1.io.Util;
import com.codename1.notifications.LocalNotification;
import com.codename1.push.Push;
import com.codename1.ui.CN;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Image;
import com.codename1.ui.TextArea;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.UIManager;
import com.codename1.ui.util.Resources;
import com.codename1.util.EasyThread;
import com.codename1.util.RunnableWithResultSync;

/**
 * Base controller of a Codename One app: holds the app settings, the sync state
 * and the start-up logic.
 */
public abstract class AppController {
	
	// static members of the application controller. 
	private static boolean dataSyncing;
	/**
	 * Set only while syncFromServer runs. Together with dataSyncing it makes isSyncing true, and
	 * requestEmcSync then does nothing.
	 */
	private static boolean serverSyncing;
	private static boolean downloadEnabled;
	private static String appId;
	/**
	 * True from the start of a data download until a timer tick finds isDownloadComplete true.
	 * While it is set, the timer period is 2500 ms and each tick pulls without waiting for the
	 * sync interval.
	 */
	private static boolean downloadInProgress;
	private static boolean autoSync = true;
	/**
	 * Timer period in milliseconds when no download is running.
	 */
	private static int timerDelay = 5000;
	private static Database database;
	private static boolean internetRequired = true;
	private static String serverUrl;
	private static String primaryHost;
	private static String primaryPort;
	private static String demoHost;
	private static String demoPort;
	private static String testHost;
	private static String testPort;
	private static String alternateHost;
	private static String alternatePort;
	private static String appKey;
	private static String themeName = "theme";
	private static Resources theme;
	private static AppParameter downloadLink;
	private static String loginToken;
	private static int statusLevel;
	private static Image statusIcon;
	private static Date lastSyncDate;
	private static Date lastUpdateDate;
	private static boolean formPending;
	private static Dialog loadingDialog;
	private static Class loginFormClass;
	private static Class welcomeFormClass;
	private static Class homeFormClass;
	private static Class splashFormClass;
	private static Class alternateHomeFormClass;
	private static Class onboardingFormClass;
	private static boolean onboardingCompleted;
	private static boolean skipSplash;
	private static AppCache appCache;
	/**
	 * 0 turns syncing off: startDataDownload, cancelSyncTimer, trySyncDatabase and syncFromServer
	 * then return at once.
	 */
	private static int syncMode;
	private static boolean loadingEnabled = true;
	private static boolean dataCleanupEnabled = true;
	private static Timer syncTimer;
	/**
	 * Starts at 0, so the first interval check in requestEmcSync passes, since now minus 0 is far
	 * above syncIntervalMillis.
	 */
	private static long lastSyncMillis;
	/**
	 * Minimum gap between timed pulls from the server; 300000 ms is 5 minutes. loadSyncInterval
	 * can replace it from the Download Interval parameter.
	 */
	static long syncIntervalMillis = 300000;
	/**
	 * Set by startDataDownload and cleared by cancelSyncTimer. When it is false, trySyncDatabase
	 * and syncFromServer do nothing unless forced.
	 */
	private static boolean syncPending;
	
	private static Form currentForm;
	/**
	 * Passed to createTables in this order. initialize appends the built-in record classes and
	 * registerEntityClass appends others.
	 */
	private static final List<Class<? extends Record>> entityClasses = new ArrayList<Class<? extends Record>>();
	
	private static boolean connectionLoaded = false;
	private static boolean connectionLoading = false;
	private static boolean testMode = false;
	private static boolean demoMode = false;
	private static String protocol = "http";
	
	private static boolean messagesEnabled = false;
	private static boolean locationCheckEnabled = false;

	/**
	 * Logs the current session out of the server and database.
	 */
	private static void logout() {
		// Stop the timer first so no tick starts a sync while the database is reset below.
		cancelSyncTimer();
		// The logout request is built before the Session fields are cleared, because it sends the
		// current user id.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", Session.getUserId());
		params.put("udid", AppUtil.getUdid());
		ServerClient.getInstance(true).callService("APP_LOGOUT", false, params);
		
		database.reset();
		
		// With cleanup on, the offline folders are removed and recreated, and the tables and
		// AppSettings row are set up again for the next login.
		if (dataCleanupEnabled) {
			clearOfflineData();
			ensureOfflineDirs();
			ensureDatabaseSetup();
		}
		
		Features.reset();
		Session.setLoggedIn(false);
		Session.setUserName(null);
		Session.setPassword(null);
		Session.setToken(null);
		Session.setFirstName(null);
		Session.setLastName(null);
		Session.setEmail(null);
		Session.setRole(null);
		Session.save();
		
		try {
			AppUtil.hideLoading();
			// A null login form class makes this throw, and the catch shows the message instead.
			getLoginFormClass().newInstance();
		} catch (Exception ex) {
			Dialogs.showMessage("Login", "Failed to build form: " + ex.getMessage());
		}
	}

	/**
	 * Save the already-loaded connection details for the app to disk
	 */
	public static void saveConnectionDetails() {
		// Only one ConnectionDetails row is kept: all rows are deleted before the new one is
		// saved, and loadSavedConnectionDetails reads a single row. A failed delete still goes on
		// to the save.
		Query qry = new Query(QueryType.DELETE, ConnectionDetails.class);
		try {
			database.execute(qry);
		} catch (QueryException ex) {
			// fail silently
		}
		
		ConnectionDetails cd = new ConnectionDetails();
		cd.protocol.value = getProtocol();
		// Host and port come through getHost and getPort, so they follow the current test or demo
		// mode.
		cd.host.value = getHost();
		cd.port.value = getPort();
		cd.alternateHost.value = getAlternateHost();
		cd.alternatePort.value = getAlternatePort();
		cd.appKey.value = getAppKey();
		try {
			database.save(cd);
		} catch (WriteException ex) {
			Dialogs.showMessage("Connection Details", "Failed to save your connection details: " + ex.getMessage());
		}
	}

	/**
	 * Forces a data sync.
	 * @param skipServerSync If true, the data is not synced from the server.
	 * @return true once the sync has been attempted
	 */
	public static boolean forceSync(boolean skipServerSync) {
		return runForceSync(skipServerSync, false);
	}

	/**
	 * Creates a new Timer on each call; the first run comes 10 ms after scheduling. The period is
	 * fixed when scheduled, so leaving the 2500 ms download period for timerDelay needs the cancel
	 * and reschedule in run().
	 */
	private static void scheduleSyncTimer() {
		// schedule the sync timer. It runs every [timerDelay] ms (every 2.5 seconds while downloading) to see if a sync is required
		if (syncTimer != null) {
			syncTimer.cancel();
		}
		syncTimer = new Timer();
		syncTimer.schedule(new TimerTask() {
			/**
			 * Action to be executed when the sync timer is triggered.
			 */
			public void run() {
				
				// request a sync, and finish the download once it is complete
				requestEmcSync(downloadInProgress);
				// The flag is cleared before rescheduling so the new timer uses timerDelay rather
				// than 2500 ms.
				if (downloadInProgress && isDownloadComplete()) {
					downloadInProgress = false;
					syncTimer.cancel();
					if (autoSync) {
						runForceSync(false, false);
					}
					if (!Display.getInstance().isMinimized()) {
						try {
							Dialogs.showMessage("Download", "Your data download has completed.");
							getHomeFormClass().newInstance();
						} catch (InstantiationException | IllegalAccessException ex) {
							// noop
						}
					} else {
						LocalNotification notif = new LocalNotification();
						notif.setAlertTitle("Download Completed");
						notif.setAlertBody("Your data download has completed.");
						// The id passed to setId is the login token plus _INIT_DOWNLOAD; a null
						// token gives null_INIT_DOWNLOAD.
						notif.setId(getLoginToken() + "_INIT_DOWNLOAD");
						// schedule the notification one second from now
						Display.getInstance().scheduleLocalNotification(notif, System.currentTimeMillis() + 1000, LocalNotification.REPEAT_NONE);
					}
					scheduleSyncTimer();
					
				}
			}
		}, 10, downloadInProgress ? 2500 : timerDelay);
	}
	
	/**
	 * Forces a sync.
	 * @param skipServerSync If true, the data is not synced from the server.
	 * @param logout If true and the sync was successful, the session is logged out.
	 * @return true once the sync has been attempted
	 */
	private static boolean runForceSync(final boolean skipServerSync, boolean logout) {
		// Stays true unless the session is logged out, so the finally block restarts the download
		// and timer even when the action throws. The method returns true either way; failure is
		// only reported through the dialogs in the action.
		boolean restartDownload = true;
		try {
			cancelSyncTimer();
			AppUtil.showLoading();
			
			// create long running code to be run on the worker thread
			RunnableWithResultSync<Boolean> action = new RunnableWithResultSync<Boolean>() {
				public Boolean run() {
					Boolean result = true;
					// Taken before the push, so the time recorded for a successful pull is when
					// this sync began.
					long syncDate = now();
					
					// push the local updates to the server
					if (!trySyncDatabase(true)) {
						AppUtil.hideLoading();
						Dialogs.showMessage("Sync", "Failed to sync your data. Please try again later.");
						result = false;
					} else {

						// sync from the server unless it is skipped
						if (skipServerSync || syncFromServer(false, true, syncDate)) {
						} else {
							AppUtil.hideLoading();
							Dialogs.showMessage("Sync", "Failed to sync your data. Please try again later.");
							result = false;
						}
					}
					return result;
				}
			};
			
			// run on the worker thread and block until it is finished
			boolean success = EasyThread.start("Force Sync").run(action);
			AppUtil.hideLoading();
			
			// if logout is required and the sync was successful, then logout.
			if (success && logout) {
				logout();
				// After logout the login form is shown, so the download and timer are not
				// restarted.
				restartDownload = false;
			}
			
		} finally {
			if (restartDownload) {
				startDataDownload(true);
			}
			AppUtil.hideLoading();
		}
		
		return true;
	}
	
	/**
	 * Stores the login token string.
	 * @param logintoken Login token string
	 */
	public static void setLoginToken(String logintoken) {
		loginToken = logintoken;
	}
	
	/**
	 * Returns the stored login token string.
	 * @return Login token string
	 */
	public static String getLoginToken() {
		return loginToken;
	}
	
	/**
	 * sets the settings for downloading data from the emc server
	 * @param downloadEnabled
	 * @param appId
	 * @param autoSync
	 */
	public static void setDownloadConfig(boolean downloadEnabled, String appId, boolean autoSync) {
		AppController.downloadEnabled = downloadEnabled;
		AppController.appId = appId;
		AppController.autoSync = autoSync;
	}
	
	/**
	 * Gets the app key.
	 * @return App key
	 */
	public static String getAppKey() {
		return appKey;
	}
	
	/**
	 * Sets the app key.
	 * @param serverKey
	 */
	public static void setAppKey(String serverKey) {
		AppController.appKey = serverKey;
	}
	
	/**
	 * @return Active codename 1 form in front.
	 */
	public static Form getCurrentForm() {
		return currentForm;
	}
	
	public static void setMessagesEnabled(boolean messagesEnabled) {
		AppController.messagesEnabled = messagesEnabled;
	}
	
	/**
	 * Returns the current datetime in millis.
	 * @return Number of miliseconds from 1970
	 */
	static long now() {
		return new Date().getTime();
	}
	
	/**
	 * Sets the active codename 1 form in front.
	 * @param form Form to set as current.
	 */
	public static void setCurrentForm(Form form) {
		AppController.currentForm = form;
	}
	
	/**
	 * Gets the database
	 * @return Database
	 */
	public static Database getDatabase() {
		return database;
	}
	/**
	 * Sets the database
	 * @param database Database instance
	 */
	public static void setDatabase(Database database) {
		AppController.database = database;
	}
	
	/**
	 * Get the onboarding form class.
	 * @return
	 */
	public static Class getOnboardingFormClass() {
		return onboardingFormClass;
	}
	
	/**
	 * The Download Interval parameter is in seconds, and the fraction is dropped before scaling:
	 * 90.0 gives 90000 ms and 1.5 gives 1000 ms. A missing, null, zero or negative value keeps the
	 * current interval.
	 */
	protected static void loadSyncInterval() {
		AppParameter param = getAppParameter("Download Interval");
		
		if (param != null && param.paramNumeric.getValue() != null) {
			// loadAppParameters stores paramNumeric as a Double, which this cast relies on.
			Double interval = (Double) param.paramNumeric.getValue();
			if (interval > 0.0) {
				setSyncIntervalMillis(interval.longValue() * 1000);
			}
		}
	}

	/**
	 * Gets the home form class to use after login.
	 * @return
	 */
	public static Class getHomeFormClass() {
		return homeFormClass;
	}
	
	/**
	 * Sets how long to wait between each server sync in milliseconds.
	 * @param syncIntervalMillis Number of milliseconds between each sync.
	 */
	public static void setSyncIntervalMillis(long syncIntervalMillis) {
		AppController.syncIntervalMillis = syncIntervalMillis;
	}
	
	/**
	 * Gets the app ID
	 * @return App Id
	 */
	public static String getAppId() {
		return appId;
	}
	
	/**
	 * Sets the form to be shown after login
	 * @param homeFormClass
	 */
	public static void setHomeFormClass(Class homeFormClass) {
		AppController.homeFormClass = homeFormClass;
	}
	
	/**
	 * Returns the last update date.
	 * @return
	 */
	public static Date getLastUpdateDate() {
		return lastUpdateDate;
	}
	
	/**
	 * Sets the time of last data sync in dateTime millis
	 * @param millis Number of milliseconds
	 */
	public static void setLastSyncMillis(long millis) {
		AppController.lastSyncMillis = millis;
	}
	
	/**
	 * Returns the time of the last server sync.
	 * @return Number of milliseconds
	 */
	public static long getLastSyncMillis() {
		return lastSyncMillis;
	}
	
	/**
	 * Sets the date and time of the most recent server connection
	 * @param date Date and Time
	 */
	public static void setLastSyncDate(Date date) {
		AppController.lastSyncDate = date;
	}
	
	/**
	 * Returns the date and time of server connection.
	 * @return
	 */
	public static Date getLastSyncDate() {
		return lastSyncDate;
	}

	/**
	 * Sets the form class for the login form to use. It is instantiated when the user logs out
	 * @param theLoginFormClass
	 */
	public static void setLoginFormClass(Class theLoginFormClass) {
		AppController.loginFormClass = theLoginFormClass;
	}
	
	/**
	 * Gets the class of the form to use as the login form.
	 * @return Login form class
	 */
	public static Class getLoginFormClass() {
		return AppController.loginFormClass;
	}
	
	/**
	 * Sets the connection status level (0 green, 1 yellow, 2 red) and its icon.
	 * @param level Status level
	 */
	public static void updateStatusIcon(int level) {
		// When Display.getInstance().isMinimized() is true only the level is stored. Levels other
		// than 0, 1 and 2 keep the previous icon.
		statusLevel = level;
		if (!Display.getInstance().isMinimized()) {
			switch (statusLevel) {
			case 0:
				// Icons are 25 by 25 on small screens and 50 by 50 otherwise.
				statusIcon = theme.getImage("GreenDot.png").scaled(AppUtil.isSmallScreen() ? 25 : 50, AppUtil.isSmallScreen() ? 25 : 50);
				break;
			case 1:
				statusIcon = theme.getImage("YellowDot.png").scaled(AppUtil.isSmallScreen() ? 25 : 50, AppUtil.isSmallScreen() ? 25 : 50);
				break;
			case 2:
				statusIcon = theme.getImage("RedDot.png").scaled(AppUtil.isSmallScreen() ? 25 : 50, AppUtil.isSmallScreen() ? 25 : 50);
				if (statusLevel == 2 && isInternetRequired()) {
					Dialogs.showMessage("No Internet Connection", "The app requires a working internet connection to function correctly. " +
							"The app will now close. Please check your internet connection and try again.");
					Display.getInstance().exitApplication();
				}
				break;
			}
		}
	}
	
	public static int getStatusLevel() {
		return statusLevel;
	}

	/**
	 * Saves the preferences flag
	 * @param flag Flag to save
	 */
	public static void savePreferenceFlag(boolean flag) {
		// Keeps a single Preferences row: the first one found is updated, or a new one is made
		// when none exists. Query and write errors are ignored, so the flag may not be stored.
		Query qry = new Query(QueryType.SELECT, Preferences.class);
		try {
			Preferences pref = getDatabase().selectOne(qry, Preferences.class);
			if (pref == null) {
				pref = new Preferences();
			}
			pref.flag.set(flag);
			getDatabase().save(pref);
		} catch (QueryException | WriteException ex) {
		}
	}
	
	/**
	 * Gets the icon representing the connection status
	 * @return Status icon
	 */
	public static Image getStatusIcon() {
		// Built on first use with the green icon, so level 0 shows until updateStatusIcon sets
		// another. The theme loaded in initialize must be present.
		if (statusIcon == null) {
			statusIcon = theme.getImage("GreenDot.png").scaled(AppUtil.isSmallScreen() ? 25 : 50, AppUtil.isSmallScreen() ? 25 : 50);
		}
		return statusIcon;
	}
	
	/**
	 * Uses the same path as hasVersionRecord, built from AppVersion with default 1.0, so the two
	 * must change together.
	 */
	private void saveAppVersion() {
		String appVersion = Display.getInstance().getProperty("AppVersion", "1.0");
		String versionName = "Version_" + appVersion;
		FileSystemStorage storage = FileSystemStorage.getInstance();
		storage.mkdir(AppUtil.getStoragePath() + versionName);
	}
	
	/**
	 * Gets an appParameter
	 * @param paramKey Key of the appParameter to retrieve.
	 * @return The appParameter
	 */
	public static AppParameter getAppParameter(String paramKey) {
		// Returns null when there is no database, no row with that key, or the query fails. Every
		// caller must check for null.
		AppParameter settings = null;
		if (getDatabase() != null) {
			Query qry = new Query(QueryType.SELECT, AppParameter.class);
			qry.addCondition(AppParameter.class, "paramKey", ComparisonOperator.EQUALS, paramKey);
			try {
				settings = getDatabase().selectOne(qry, AppParameter.class);
			} catch (QueryException ex) {
			}
		}
		return settings;
	}

	/**
	 * Sets whether the splash screen should be skipped when the app is opened.
	 * @param skipSplash
	 */
	public static void setSkipSplash(boolean skipSplash) {
		AppController.skipSplash = skipSplash;
	}

	/**
	 * Gets the welcome form class.
	 * @return
	 */
	public static Class getWelcomeFormClass() {
		return welcomeFormClass;
	}
	
	/**
	 * Sets the AppCache object which contains commonly used objects.
	 * @param cache
	 */
	public static void setAppCache(AppCache cache) {
		AppController.appCache = cache;
	}

	/**
	 * Fetches the host, port and app key for connection to the server from the server url
	 */
	public static void fetchConnectionInfo() {
		// fetch the connection details unless in demo or test mode
		if (!demoMode && !testMode && !AppUtil.isEmpty(serverUrl)) {
			// Only this branch asks the server. The reply must hold at least three colon-separated
			// fields; they are written straight to the primary host and port and the app key, so
			// test and demo hosts are not touched.
			connectionLoading = true;
			new ServerClient(true) {
				protected void readResponse(InputStream response) throws IOException {
					// convert the stream into a byte array
					byte[] connectDetails = Util.readInputStream(response);
					// The response from the server is host, port and app key separated by colons
					String[] details = Util.split(new String(connectDetails), ":");
					
					// set the host, port, and app key to the received values
					primaryHost = details[0].trim();
					primaryPort = details[1].trim();
					appKey = details[2].trim();
					// Saved at once so loadSavedConnectionDetails finds them at the next start.
					saveConnectionDetails();
					connectionLoaded = true;
					hasError = false;
				}
				protected String getUrl() {
					return "" + serverUrl;
				}
				public void onFailure() {
					finish();
				}
				public void onError(String event) {
					finish();
				}
				public void onCancel() {
					finish();
				}
			}.execute(null, null);
			connectionLoading = false;
		} else {
			// In demo or test mode, or with no server url, the values already set or loaded from
			// the database are used as they are.
			connectionLoaded = true;
		}
	}

	/**
	 * Sets the form to show from app startup.
	 * @param splashFormClass
	 */
	public static void setSplashFormClass(Class splashFormClass) {
		AppController.splashFormClass = splashFormClass;
	}
	
	/**
	 * Gets the AppCache object which contains commonly used objects.
	 * @return
	 */
	public static AppCache getAppCache() {
		return appCache;
	}
	
	public static void setSyncMode(int syncMode) {
		AppController.syncMode = syncMode;
	}
	
	/**
	 * Gets the splash form
	 * @return
	 */
	public static Class getSplashFormClass() {
		return splashFormClass;
	}

	/**
	 * Sets the theme name
	 * @param themeName Theme name with no extension
	 */
	public static void setThemeName(String themeName) {
		AppController.themeName = themeName;
	}
	
	/**
	 * Gets alternate home form class to be used after login.
	 * @return
	 */
	public static Class getAlternateHomeFormClass() {
		return alternateHomeFormClass;
	}
	
	/**
	 * Sets the server host
	 * @param host Server host name
	 */
	public static void setHost(String host) {
		// testMode is checked before demoMode, so with both set only the test host changes.
		// getHost, setPort and getPort use the same order.
		if (testMode) {
			testHost = host;
		} else if (demoMode) {
			demoHost = host;
		} else {
			primaryHost = host;
		}
	}
	
	/**
	 * Returns the sync mode. Syncing is disabled when it is 0.
	 * @return The sync mode
	 */
	public static int getSyncMode() {
		return AppController.syncMode;
	}
	
	/**
	 * Sets the alternate server host.
	 * @param host Server host name
	 */
	public static void setAlternateHost(String host) {
		AppController.alternateHost = host;
	}

	/**
	 * Returns the theme
	 * @return
	 */
	public static Resources getTheme() {
		return theme;
	}
	
	/**
	 * Sets the alternate server port.
	 * @param port Server port number
	 */
	public static void setAlternatePort(String port) {
		AppController.alternatePort = port;
	}
	

	/**
	 * Gets the server host. In test or demo mode, that mode's host is returned.
	 * @return
	 */
	public static String getHost() {
		if (testMode) {
			return testHost;
		} else if (demoMode) {
			return demoHost;
		} else {
			return primaryHost;
		}
	}

	/**
	 * Sets the server port number.
	 * @param port Port number
	 */
	public static void setPort(String port) {
		if (testMode) {
			testPort = port;
		} else if (demoMode) {
			demoPort = port;
		} else {
			primaryPort = port;
		}
	}

	/**
	 * Gets the alternate server host.
	 * @return
	 */
	public static String getAlternateHost() {
		return alternateHost;
	}

	/**
	 * Sets the server protocol
	 * @param protocol Server protocol
	 */
	public static void setProtocol(String protocol) {
		AppController.protocol = protocol;
	}
	
	/**
	 * Gets the alternate server port.
	 * @return
	 */
	public static String getAlternatePort() {
		return alternatePort;
	}
	
	/**
	 * Shows the loading dialog.
	 */
	public static void showLoadingDialog() {
		loadingDialog = AppUtil.createLoadingDialog();
		loadingDialog.showModeless();
		// Stays true until closeLoadingDialog. showStartForm uses it to show the loading indicator
		// again on resume.
		formPending = true;
	}
	
	/**
	 * Gets the server port. In test or demo mode, that mode's port is returned.
	 * @return
	 */
	public static String getPort() {
		if (testMode) {
			return testPort;
		} else if (demoMode) {
			return demoPort;
		} else {
			return primaryPort;
		}
	}
	
	public static void showMessages() {
		if (database != null) {
			Query qry = new Query(QueryType.SELECT, Message.class);
			// Newest first: by date, then by time within the same date.
			qry.orderBy(Message.class, "createdDate", SortOrder.DESC);
			qry.orderBy(Message.class, "createdTime", SortOrder.DESC);
			
			List<Message> msgs = null;
			try {
				msgs = getDatabase().selectList(qry, Message.class);
			} catch (QueryException ex) {
				// ok
			}
			
			// build messages list
			Container messageList = new Container(new BoxLayout(BoxLayout.Y_AXIS));
			messageList.setScrollableY(true);
			// A null list from a failed query is shown the same as no messages.
			if (msgs == null || msgs.isEmpty()) {
				messageList.add(new SpanLabel("You have no new messages"));
			} else {
				for(Message msg : msgs) {
					Container msgCont = new Container(new BoxLayout(BoxLayout.Y_AXIS), "MessageContainer");
					msgCont.add(new SpanLabel(AppUtil.formatDate((Date)msg.createdDate.value) + " - " + AppUtil.formatTime((Date)msg.createdTime.value),"MessageDatestamp"));
					if (!AppUtil.isEmpty((String)msg.key.value))
						msgCont.add(new SpanLabel((String)msg.key.value,"MessageKey"));
					TextArea msgHtml = new TextArea();
					msgHtml.setEnabled(false);
					msgHtml.setUIID("MessageDetail");
					msgHtml.setText((String)msg.detail.value);
					msgCont.add(msgHtml);
					messageList.add(msgCont);
				}
			}
			Container dialogContent = new Container(new BorderLayout()); 
			dialogContent.add("Center", messageList);
			Dialogs.showPanel("Messages", dialogContent);
		} else {
			Dialogs.showMessage("Messages", "The current app version does not support messages.");
		}
	}

	/**
	 * Gets the server protocol
	 * @return Server protocol
	 */
	public static String getProtocol() {
		return protocol;
	}
	
	/**
	 * Starts the data download if it has not yet been started.
	 */
	public static void startDataDownload(boolean force) {
		// skip all that busy work! We don't need it!
		if (syncMode == 0) {
			// With syncing off, no timer is created and syncPending is not set.
			return;
		}
		
		// Set before the timer check, so a call while the timer already runs still lets the next
		// tick push local changes.
		syncPending = true;
		
		// Only one timer is kept. While syncTimer is set, the call does not start another or
		// repeat the download prompts.
		if (syncTimer == null) {
			if (downloadEnabled) {
				// No PendingRequest rows starts a new download. Rows that are not complete resume
				// it. Complete rows start nothing, and the timer runs at the normal period.
				if (!hasPendingDownloads()) {
					Dialogs.showMessage("Downloading Data", "We will start the downloading of the data required by the app now.");
					getDatabase().startDownload();
					downloadInProgress = true;
				} else if (!isDownloadComplete()) {
					Dialogs.showMessage("Downloading Data", "We will continue the downloading of the data required by the app now.");
					downloadInProgress = true;
				}
			}
			scheduleSyncTimer();
		}
	}

	/**
	 * Checks whether any download requests have been recorded.
	 * @return Whether there are download requests
	 */
	public static boolean hasPendingDownloads() {
		List<PendingRequest> pending = null;
		Query qry = new Query(QueryType.SELECT, PendingRequest.class);		
		try {
			pending = getDatabase().selectList(qry, PendingRequest.class);
		} catch (QueryException ex) {
			// ok
		}
		// A failed query counts as no pending requests.
		return (pending != null && !pending.isEmpty());
	}
	
	/**
	 * Cancels the sync timer.
	 */
	public static void cancelSyncTimer() {
		// Skip all the busy work if we don't need it!
		if (syncMode == 0) {
			return;
		}
		
		// Clearing syncPending stops timer-driven pushes and pulls; forced calls still run.
		syncPending = false;
		if (syncTimer != null) {
			syncTimer.cancel();
			// Nulled so the next startDataDownload creates a new timer.
			syncTimer = null;
		}
	}

	/**
	 * Gets saved boolean variable
	 * @param defaultValue Not used
	 * @return The saved flag, or false if none is saved
	 */
	public static boolean getPreferenceFlag(boolean defaultValue) {
		Query qry = new Query(QueryType.SELECT, Preferences.class);
		try {
			Preferences pref = getDatabase().selectOne(qry, Preferences.class);
			if (pref != null && pref.flag.getValue() != null) {
				return (Boolean)pref.flag.getValue();
			} else {
				return false;
			}
		} catch (QueryException ex) {
			return false;
		}
	}

	/**
	 * Requests a sync on the "EMC Sync" thread.
	 * @param pending If true, syncs from the server straight away, else only once the sync interval has passed
	 */
	public static void requestEmcSync(final boolean pending) {
		// Runs on the EMC Sync thread, not the caller's. A call made while a push or pull is in
		// progress does nothing.
		EasyThread.start("EMC Sync").run(() -> {
			if (!isSyncing()) {
				boolean inBackground = Display.getInstance().isMinimized();
				long syncDate = now();
				if (pending) {
					syncFromServer(pending, inBackground, syncDate);
				} else if (trySyncDatabase(inBackground) && syncDate - getLastSyncMillis() >= syncIntervalMillis) {
					syncFromServer(pending, inBackground, syncDate);
				}
			}
		});
	}

	/**
	 * Ensures the DB is set up properly
	 */
	private static void ensureDatabaseSetup() {
		// Does nothing without a database. A failed create is shown, but the tables are still
		// created.
		if (database != null) {
			try {
				database.create();
			} catch (QueryException ex) {
				Dialogs.showMessage("Create Database", ex.getMessage());
			}
			database.createTables(entityClasses);
			Query qry = new Query(QueryType.SELECT, AppSettings.class);

			// See that AppSettings record is in place after creating tables
			AppSettings existingSettings = null;
			try {
				existingSettings = database.selectOne(qry, AppSettings.class);
			} catch (QueryException ex) {
				// do nothing
			}
			
			// add it
			if (existingSettings == null) {
				// AppSettings is kept as one row with id 1. It is added only when no row comes
				// back, so repeat calls do not add a second one after a successful query.
				existingSettings = new AppSettings();
				existingSettings.id.value = 1;
				try {
					database.save(existingSettings);
				} catch (WriteException ex) {
					Dialogs.showMessage("Save", ex.getMessage());
				}
			}
		}
	}

	/**
	 * Sync the database records with the enterprise mobility cloud
	 * @return Was sync successful?
	 */
	static synchronized boolean trySyncDatabase(boolean force) {
		// don't waste our time if we don't have to.
		if (syncMode == 0 || (!syncPending && !force)) {
			// A skipped push counts as success, so callers go on to the pull.
			return true;
		}
		
		// Because the method is synchronized, another thread waits at the lock instead of reaching
		// this check. The flag is what isSyncing reads without the lock.
		if (dataSyncing) {
			return true;
		}
		boolean success;
		// start sync
		dataSyncing = true;
		
		try {
			// push the local updates
			success = database.pushUpdates();
		} finally {
			// Cleared in finally so an exception from pushUpdates does not leave isSyncing true.
			dataSyncing = false;
		}
		return success;
	}

	/**
	 * Checks if download is complete
	 * @return False if download is not complete.
	 */
	public static boolean isDownloadComplete() {
		// With downloads off there is nothing to wait for.
		if (!downloadEnabled) {
			return true;
		}
		
		List<PendingRequest> pending = null;
		Query qry = new Query(QueryType.SELECT, PendingRequest.class);		
		try {
			pending = getDatabase().selectList(qry, PendingRequest.class);
		} catch (QueryException ex) {
			// ok
		}
		// Complete only when rows exist and no row has requested above received, where a null
		// count is 0. For example, requested 10 and received 7 is incomplete, while 10 and 10 is
		// complete. No rows, or a failed query, counts as not complete.
		if (pending != null && !pending.isEmpty()) {
			for(PendingRequest p : pending) {
				Integer downloaded = (Integer) p.requested.getValue();
				if (downloaded == null) {
					downloaded = 0;
				}
				Integer uploaded = (Integer) p.count.getValue();
				if (uploaded == null) {
					uploaded = 0;
				}
				if (downloaded > uploaded) { 
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static void checkLocationPermission() {
		// Check to see if the location settings are switched on.
		if (Display.isInitialized() && !Display.getInstance().isMinimized()) {
			LocationManager lm = null;
			try {
				lm = Display.getInstance().getLocationManager();
				if (lm!=null && lm.isGPSDetectionSupported() && !lm.isGPSEnabled()) {
					// Location is switched off, ask the user to turn it on.
					Dialog.show("Location",
							"The app requires your device location. Please turn on your devices location service in order to "
							+ "use the app."
							, "OK", null);
					Display.getInstance().minimizeApplication();
				}
			} catch (Exception ex) {
				Log.p("Exception while checking App Permissions: " + ex.getMessage());
				Display.getInstance().minimizeApplication();
			}
		} 
	}

	/**
	 * Checks if onboarding has been completed or skipped.
	 * @return If true, onboarding has been completed.
	 */
	public static boolean isOnboardingCompleted() {
		return onboardingCompleted;
	}

	/**
	 * Checks if loading is enabled (default is true).
	 * @return Whether loading is enabled
	 */
	public static boolean isLoadingEnabled() {
		return loadingEnabled;
	}

	/**
	 * Checks if internet is required (default is true).
	 * @return Whether a working internet connection is required
	 */
	public static boolean isInternetRequired() {
		return internetRequired;
	}

	/**
	 * Checks if download from host is enabled (default is false).
	 * @return If true, the app downloads data from the host.
	 */
	public static boolean isDownloadEnabled() {
		return downloadEnabled;
	}
	
	public static boolean isMessagesEnabled() {
		return messagesEnabled;
	}
	
	
	/**
	 * Checks if currently syncing with the host.
	 * @return If true, there is a sync taking place.
	 */
	public static boolean isSyncing() {
		return (serverSyncing || dataSyncing);
	}
	
	/**
	 * Checks if the connection details have been loaded for communication with the host.
	 * @return If true, the connection details have been loaded and the app is ready for communication with the host.
	 */
	public static boolean isConnectionLoaded() {
		return connectionLoaded;
	}

	/**
	 * Registers the device with the server.
	 */
	public static void registerDevice() {
		if (Session.isLoggedIn() && !AppUtil.isEmpty(Session.getDeviceId())) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("deviceId", Session.getDeviceId());
			params.put("appRef", Display.getInstance().getPlatformName());
			params.put("userID", Session.getUserId());
			params.put("TimeStamp", String.valueOf(System.currentTimeMillis()));

			ServerClient.getInstance(true).callService("registerDevice", true, params);
		}
	}

	/**
	 * Checks if a connection is being made with the host to obtain the host's name, port and app key.
	 */
	public static boolean isConnectionLoading() {
		return connectionLoading;
	}

	/**
	 * Adds an entity class to the list to be used when creating tables in the local DB.
	 * @param entityClass The entity class
	 */
	public static void registerEntityClass(Class<? extends Record> entityClass) {
		// No duplicate check: a class added twice is passed to createTables twice.
		entityClasses.add(entityClass);
	}

	/**
	 * Chcks if splash screen is to be bypassed and the home screen loaded.
	 * @return If true, the splash screen is skipped.
	 */
	public static boolean isSkipSplash() {
		return skipSplash;
	}

	/**
	 * Loads the download link for the current app and prompts for an update when a newer version is available.
	 */
	protected static void loadDownloadLink() {
		// Cleared first so that when no parameter matches it stays null and the version checks are
		// skipped.
		downloadLink = null;
			
		// When isSimulator() is true the Android link is tried first, then the iOS one.
		if (Display.getInstance().isSimulator()) {
			downloadLink = getAppParameter("Android Download Link");
			if (downloadLink == null) {
				downloadLink = getAppParameter("iOS Download Link");
			}
		} else {
			// The platform name picks the parameter key. Any value other than ios, and or win
			// leaves downloadLink null.
			if (Display.getInstance().getPlatformName().equals("ios")) {
				downloadLink = getAppParameter("iOS Download Link");
			} else if (Display.getInstance().getPlatformName().equals("and")) {
				downloadLink = getAppParameter("Android Download Link");
			} else if (Display.getInstance().getPlatformName().equals("win")) {
				downloadLink = getAppParameter("Windows Desktop Download Link");
			}
		}

		// check if we have a download link and whether a newer version of the app is available
		if (downloadLink != null && !AppUtil.isEmpty((String)downloadLink.paramAlpha.getValue())) {
			
			AppParameter minimumAppVerParam = getAppParameter("Minimum App Version");
			AppParameter currentAppVerParam = getAppParameter("Current App Version");
			// AppVersion is compared as a number, so 1.10 reads as 1.1, which is below 1.9, and a
			// non-numeric value throws NumberFormatException. If AppVersion is missing, 0.0 is
			// used, which is below any positive minimum.
			Double appVersion = Double.valueOf(Display.getInstance().getProperty("AppVersion", "0.0"));
			// check the current version is not older than the minimum version required
			if (minimumAppVerParam != null && minimumAppVerParam.paramNumeric.getValue() != null
					&& (Double) minimumAppVerParam.paramNumeric.getValue() > 0.0
					&& appVersion < (Double) minimumAppVerParam.paramNumeric.getValue()) {
				// Below the minimum there is no choice: the message, opening the link, a one
				// second pause, then exitApplication(). The return skips the optional prompt below.
				Display.getInstance().callSerially(new Runnable() {
					public void run() {
						Dialogs.showMessage("Update Required", "There is a newer version of the app available. Please update before proceeding.");
						showLoadingDialog();
						Display.getInstance().execute((String)downloadLink.paramAlpha.getValue());
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
							// noop
						}
						closeLoadingDialog();
						Display.getInstance().exitApplication();
					}
				});						
				return;
			}
			// A missing, null or zero version parameter skips this check.
			if (currentAppVerParam != null && currentAppVerParam.paramNumeric.getValue() != null
					&& (Double) currentAppVerParam.paramNumeric.getValue() > 0.0
					&& appVersion < (Double) currentAppVerParam.paramNumeric.getValue()) {
				Display.getInstance().callSerially(new Runnable() {
					public void run() {
						final String update = "Update Now";
						String result = Dialogs.ask("Update Available", "There is a newer version of the app available.", "Update Now", "Later");
						// Only the Update Now answer acts. Later or an empty answer does nothing.
						if (!AppUtil.isEmpty(result)) {
							if (update.equals(result)) {
								showLoadingDialog();
								Display.getInstance().execute((String)downloadLink.paramAlpha.getValue());
								try {
									Thread.sleep(1000);
								} catch (InterruptedException ex) {
									// noop
								}
								closeLoadingDialog();
								Display.getInstance().exitApplication();
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Offline_Requests, Offline_Request_Uploads and Capture each have their entries handled before
	 * the folder itself. The storage path entries come next, then the path that
	 * Display.getInstance().getDatabasePath() gives for the database name. These folder names must match ensureOfflineDirs. An IOException ends
	 * the whole pass and leaves the rest in place.
	 */
	private static void clearOfflineData() {
		try {
			FileSystemStorage storage = FileSystemStorage.getInstance();
			if (storage.exists(AppUtil.getStoragePath() + "Offline_Requests")) {
				String[] requestFiles = storage.listFiles(AppUtil.getStoragePath() + "Offline_Requests");
				if (requestFiles != null) {
					for (String offlineFile : requestFiles) {
					    storage.delete(AppUtil.getStoragePath() + "Offline_Requests" + storage.getFileSystemSeparator() + offlineFile);
					}
				}
				storage.delete(AppUtil.getStoragePath() + "Offline_Requests");
			}
			if (storage.exists(AppUtil.getStoragePath() + "Offline_Request_Uploads")) {
				String[] uploadFiles = storage.listFiles(AppUtil.getStoragePath() + "Offline_Request_Uploads");
				if (uploadFiles != null) {
					for (String offlineFile : uploadFiles) {
					    storage.delete(AppUtil.getStoragePath() + "Offline_Request_Uploads" + storage.getFileSystemSeparator() + offlineFile);
					}
				}
				storage.delete(AppUtil.getStoragePath() + "Offline_Request_Uploads");
			}
			if (storage.exists(AppUtil.getStoragePath() + "Capture")) {
				String[] captureFiles = storage.listFiles(AppUtil.getStoragePath() + "Capture");
				if (captureFiles != null) {
					for (String offlineFile : captureFiles) {
					    storage.delete(AppUtil.getStoragePath() + "Capture" + storage.getFileSystemSeparator() + offlineFile);
					}
				}
				storage.delete(AppUtil.getStoragePath() + "Capture");
			}
			if (storage.exists(AppUtil.getStoragePath())) {
				String[] storageFiles = storage.listFiles(AppUtil.getStoragePath());
				if (storageFiles != null) {
					for (String offlineFile : storageFiles) {
					    storage.delete(AppUtil.getStoragePath() + storage.getFileSystemSeparator() + offlineFile);
					}
				}
				storage.delete(storage.getAppHomePath());
			}
			if (database != null && !AppUtil.isEmpty(database.getName())) {
				if (!AppUtil.isEmpty(Display.getInstance().getDatabasePath(database.getName())) && storage.exists(Display.getInstance().getDatabasePath(database.getName()))) {
					storage.delete(Display.getInstance().getDatabasePath(database.getName()));
				}
			}
		} catch (IOException ex) {
			// you may want to consider sending an error report somewhere
		}
	}
	
	/**
	 * Load app parameters for the app 
	 */
	public static void loadAppParameters(boolean forceReload) {
		// Needs a database and a non-empty host, port and app key. Otherwise nothing happens,
		// including the interval and version checks.
		if (getDatabase() != null && !AppUtil.isEmpty(getHost()) && !AppUtil.isEmpty(getPort()) && !AppUtil.isEmpty(getAppKey())) {
			Dialog dialog = AppUtil.createLoadingDialog();
			try {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("appId", getLoginToken());
				ServerClient client = ServerClient.getInstance(true);
				List<Map<String, Object>> rec = client.callService("APP_PARAMETERS", true, params);
				// Old parameters are replaced only when the status is 1 and the list is non-empty,
				// so a failed or empty reply keeps the stored ones.
				if (client.getResultCode() == 1) {
					if (rec != null && !rec.isEmpty()) {
						Query qry = new Query(QueryType.SELECT, AppParameter.class);
						List<AppParameter> existingRecords = null;
						try {
							existingRecords = getDatabase().selectList(qry, AppParameter.class);
						} catch (QueryException ex) {
						}
						
						// remove the previous records before adding the new ones
						if (existingRecords != null) {
							for(AppParameter appParam : existingRecords) {
								try {
									getDatabase().delete(appParam);
								} catch (WriteException ex) {
								}
							}
						}
						
						// paramNumeric must arrive as a Double. paramBoolean arrives as a string,
						// where only true in any letter case gives true.
						for(Map<String, Object> rawAppParam : rec) {
							AppParameter appParam= new AppParameter();
							appParam.paramKey.set((String)rawAppParam.get("paramKey"));
							appParam.paramAlpha.set((String)rawAppParam.get("paramAlpha"));
							appParam.paramNumeric.set((Double)rawAppParam.get("paramNumeric"));
							if (rawAppParam.get("paramBoolean") != null) {
								appParam.value.set(Boolean.valueOf((String)rawAppParam.get("paramBoolean")));
							}
							try {
								getDatabase().save(appParam);
							} catch (WriteException ex) {
								ex.printStackTrace();
							}
						}
					} 
				}
				
			} catch (Exception ex) {
				// simply ignore any errors loading app parameters for now
			}
			// Runs after the catch, so the interval and version checks use whatever parameters are
			// stored, even when the request failed.
			dialog.dispose();
			loadSyncInterval();
			// now check for a new version of the app
			if (!forceReload) {
				// A forced reload skips the version prompts.
				loadDownloadLink();
			}
		}
	}
	
	private static void ensureOfflineDirs() {
		FileSystemStorage store = FileSystemStorage.getInstance();
		if (!store.exists(store.getAppHomePath())) {
			store.mkdir(store.getAppHomePath());
		}
		if (!store.exists(AppUtil.getStoragePath())) {
			store.mkdir(AppUtil.getStoragePath());
		}
		if (!store.exists(AppUtil.getStoragePath() + "Offline_Requests")) {
			store.mkdir(AppUtil.getStoragePath() + "Offline_Requests");
		}
		if (!store.exists(AppUtil.getStoragePath() + "Offline_Request_Uploads")) {
			store.mkdir(AppUtil.getStoragePath() + "Offline_Request_Uploads");
		}
		if (!store.exists(AppUtil.getStoragePath() + "Capture")) {
			store.mkdir(AppUtil.getStoragePath() + "Capture");
		}
	}

	/**
	 * Loads connection details saved in the local database
	 */
	public static void loadSavedConnectionDetails() {
		// The saved row overwrites the protocol, primary host and port, alternate host and port
		// and app key, null fields included. With no row, the current values stay.
		if (database != null) {
			Query qry = new Query(QueryType.SELECT, ConnectionDetails.class);
			ConnectionDetails details = null;
			try {
				details = database.selectOne(qry, ConnectionDetails.class);
			} catch (QueryException ex) {
				// ok 
			}
			if (details != null) {
				protocol = (String)details.protocol.getValue();
				primaryHost = (String)details.host.getValue();
				primaryPort = (String)details.port.getValue();
				alternateHost = (String)details.alternateHost.getValue();
				alternatePort = (String)details.alternatePort.getValue();
				appKey = (String)details.appKey.getValue();
			}
		}
	}

	public static void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dispose();
			loadingDialog = null;
		}
		// Cleared even when no dialog was open.
		formPending = false;
	}

	/**
	 * Records a message
	 * @param requestType Numeric type of the message
	 * @param indexer Key shown with the message
	 * @param firstCriterion Message detail
	 */
	public static void saveDownloadRecord(int requestType, String indexer, String firstCriterion) {
		if (database != null) {
			Message record = new Message();
			record.type.value = requestType;
			record.key.value = indexer;
			record.detail.value = firstCriterion;
			try {
				database.save(record);
			} catch (WriteException ex) {
				// fail silently
			}
		}
	}

	/**
	 * Records a set of messages
	 * @param requestType Numeric type of the messages
	 * @param indexer Key shown with the messages
	 * @param criteria List of message details
	 */
	public static void saveDownloadRecords(int requestType, String indexer, List<String> criteria) {
		// A null or empty list saves nothing. One failed save does not stop the rest, since
		// saveDownloadRecord ignores write errors.
		if (database != null && criteria != null && !criteria.isEmpty()) {
			for (String record : criteria) {
				saveDownloadRecord(requestType, indexer, record);
			}
		}
	}

	/**
	 * Refreshes the data. Logs out when there is no database.
	 */
	public static void refreshData() {
		if (database == null) {
			logout();
		} else {
			runForceSync(true, false);
			if (database.isOnlineOnly()) {
				runForceSync(true, true);
			}
		}
	}
	
	private boolean hasVersionRecord() {
		String appVersion = Display.getInstance().getProperty("AppVersion", "1.0");
		String versionName = "Version_" + appVersion;
		FileSystemStorage storage = FileSystemStorage.getInstance();
		return storage.exists(AppUtil.getStoragePath() + versionName);
	}

	/**
	 * Syncs data froom the server to the local database
	 * @param isBackground Can sync in background?
	 * @param forceSync Also sync data even if syncPending is false
	 * @param syncDate DateTime to record
	 * @return True
	 */
	static synchronized boolean syncFromServer(boolean isBackground, boolean forceSync, long syncDate) {
		// don't waste our time if we don't have to.
		if (syncMode == 0 || (!syncPending && !forceSync)) {
			// A skipped pull counts as success.
			return true;
		}
		
		if (serverSyncing) {
			return true;
		}
		serverSyncing = true;
		try {
			// lastSyncMillis only moves on a successful pull, so after a failure the interval has
			// still passed and the next timer tick tries again.
			if (database.pullUpdates(isBackground)) {
				setLastSyncMillis(syncDate);
			}
		} finally {
			serverSyncing = false;
		}
		return true;
	}

	/**
	 * Initialises the user session
	 */
	public static void initSession() {
		Session.setPushKey(Push.getPushKey());
		Session.save();
		registerDevice();
	}
	
	protected void initialize(Object context) {
		buildTheme();
		
		// load the theme
		theme = UIManager.initFirstTheme("/" + themeName);
		
		// Registered before ensureDatabaseSetup below, which creates the tables from this list.
		entityClasses.add(AppSettings.class);
		entityClasses.add(UploadRecord.class);
		entityClasses.add(SettingsRecord.class);
		entityClasses.add(ListRecord.class);
		entityClasses.add(Message.class);
		entityClasses.add(ConnectionDetails.class);
		entityClasses.add(Preferences.class);
		entityClasses.add(TaskRecordAlt.class);
		entityClasses.add(TaskRecord.class);
		entityClasses.add(DataRecord.class);
		entityClasses.add(PendingRequest.class);
		entityClasses.add(AppParameter.class);
		if (!hasVersionRecord()) {
			// no version record for this app version yet, so clear the data left by an older version
			boolean clearRecords = true;
			if (database != null) {
				try {
					database.create();
					AppParameter clearParam = getAppParameter("Clear Data On Update");
					// Data is cleared unless Clear Data On Update exists and is explicitly false.
					// A missing row or a null value clears it.
					if ((clearParam != null) && (clearParam.value.getValue() != null) && !(Boolean) clearParam.value.getValue()) {
						clearRecords = false;
					}
				} catch (QueryException ex) {
					// ok
				}
				// clear any uploads left over
				database.getUploadQueue().clear();
			}
			if (clearRecords) {
				clearOfflineData();
			}
			ensureOfflineDirs();			
			// Written after clearOfflineData and ensureOfflineDirs, which work on the same storage
			// path as this marker.
			saveAppVersion();
		}
		// Runs on every start, not only after an update, so a missing table or AppSettings row is
		// added.
		ensureDatabaseSetup();
		loadSavedConnectionDetails();
		Log.bindCrashProtection(true);
	}
	
	protected void showStartForm() {
		// A set currentForm means the app is resuming. Otherwise this is a fresh start that loads
		// the session and picks the first form.
		if (currentForm != null) {
			currentForm.show();
			// The download only restarts for a logged-in session or when there is no login form
			// class.
			if (loginFormClass == null || Session.isLoggedIn()) {
				// show the loading indicator again if a form is pending, else restart the download
				if (formPending) {
					AppUtil.showLoading();
				} else {
					startDataDownload(true);
				}
			}
			if (locationCheckEnabled) {
				checkLocationPermission();
			}
			
			if (formPending) {
				AppUtil.showLoading();
			}
		} else {
			Session.load();
			// A splash form class takes priority. The skip-splash path also needs a logged-in
			// session.
			if (splashFormClass != null) {
				try {
					getSplashFormClass().newInstance();
				} catch (Exception ex) {
					Dialogs.showMessage("Splash Screen", "Failed to build form: " + ex.getMessage());
				}
			} else {
				showFirstForm();
			}
		}
	}

	/**
	 * Shows the first form after the splash: the home form for a logged-in session when the
	 * splash is skipped, else the login form.
	 */
	public static void showFirstForm() {
		if (isSkipSplash() && Session.isLoggedIn()) {
			showHomeForm();
		} else {
			// if showing login form, ensure that app parameters are update properly and refreshed. 
			loadAppParameters(false);
			// Without a login form class the home form is shown directly.
			if (getLoginFormClass() != null) {
				try {
					getLoginFormClass().newInstance();
				} catch (Exception ex) {
					Dialogs.showMessage("Login", "Failed to build form: " + ex.getMessage());
				}
			} else {
				try {
					getHomeFormClass().newInstance();
				} catch (Exception ex) {
					ex.printStackTrace();
					Dialogs.showMessage("Home Screen", "Failed to build form: " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Loads the app parameters, starts the sync and shows the home form of a logged-in session.
	 */
	public static void showHomeForm() {
		// if skipping splash, ensure that app parameters have been loaded.
		loadAppParameters(false);
		// Initialise the sync
		if (database != null) {
			database.initSync();
		}
		startDataDownload(true);
		try {
			// Onboarding comes first. The alternate home form is shown when features are
			// not configured, and the session is marked logged out before it is built.
			if (getOnboardingFormClass() != null && !isOnboardingCompleted()) {
				getOnboardingFormClass().newInstance();
			} else if (getAlternateHomeFormClass() != null && !Features.isConfigured()) {
				Session.setLoggedIn(false);
				Session.save();
				getAlternateHomeFormClass().newInstance();				
			} else {
				getHomeFormClass().newInstance();
			}
		} catch (Exception ex) {
			Dialogs.showMessage("Home Screen", "Failed to build form: " + ex.getMessage());	
		}
	}
	
	public void onPause() {
	    
	}

	public void createCurrentForm() {
		currentForm = CN.getCurrentForm();
		if (currentForm instanceof Dialog) {
			((Dialog)currentForm).dispose();
			// dispose the dialog and use the form beneath it
			currentForm = CN.getCurrentForm();
		}
	}

	public abstract void buildTheme();
}
