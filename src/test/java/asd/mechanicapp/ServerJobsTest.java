/*
 * Runs the app end to end against a StandInServer loaded from stubs/server/data, with a temporary
 * store directory. The tests run in name order and share both the app's state and the server's, so
 * each builds on the one before. a1 points the app at the server, a3 logs in and downloads, a4 and
 * a5 pull and push, and a8 logs out, which leaves a9 running logged out. The helpers count the
 * server's recorded uploads by service, and the live Timer threads, so the tests can check what
 * the app sent and how many sync timers it runs.
 */
package asd.mechanicapp;

import static asd.mechanicapp.AppTestSupport.*;
import static org.junit.Assert.*;

import app.Session;
import app.data.Query;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import app.main.AppController;
import app.net.ServerClient;
import app.ui.ServerPreferencesScreen;
import asd.mechanicapp.entity.AssetTeamsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.NotesEntity;
import asd.mechanicapp.screens.BreakdownsScreen;
import asd.mechanicapp.screens.HomeScreen;
import asd.mechanicapp.screens.LoginScreen;
import asd.mechanicapp.screens.NavigationMenu;
import com.codename1.ui.CN;
import server.Services;
import server.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The server jobs from the app's start, against the stand-in server on a free loopback port.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerJobsTest {
	/**
	 * Shared by every test, which read and change its uploads list and data maps to set up and
	 * check state on the server side.
	 */
	static StandInServer server;
	/**
	 * The port that start(0) returned; a1 types it into the server preferences.
	 */
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		server = new StandInServer(new File("stubs/server/data"), Files.createTempDirectory("store").toFile());
		port = server.start(0);
		startApp();
		// Waits up to 10 s for the login screen, so the first test starts from it.
		assertTrue(waitFor(() -> current() instanceof LoginScreen, 10000));
	}

	/**
	 * Counts the recorded uploads whose "service" entry equals the name given; Services.record
	 * adds that entry. After a5, for example, setMechanicData counts 2.
	 */
	static long uploads(String service) {
		return server.uploads.stream().filter(u -> service.equals(u.get("service"))).count();
	}

	/**
	 * Counts the live threads named from "Timer-", the default name that java.util.Timer gives its
	 * thread; a3 compares this count before and after login.
	 */
	static long timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/**
	 * Fills the login fields by their labels and presses Login; the caller answers the dialog that
	 * follows.
	 */
	static void login(String user, String password) {
		type("User Name", user);
		type("Password", password);
		press("Login");
	}

	@Test
	public void a1_serverPreferencesSetTheServerForEveryRequest() throws Exception {
		// The first settings item leads to the server preferences, and its action runs on the EDT
		// through callSerially.
		CN.callSerially(() -> new NavigationMenu().getSettingsItems().get(0).actionPerformed(null));
		assertTrue(waitFor(() -> current() instanceof ServerPreferencesScreen, 15000));
		type("Host", "127.0.0.1");
		type("Port", String.valueOf(port));
		type("App Key", "MECH-KEY-1");
		press("Save");
		answer("saved", "OK");
		assertTrue(waitFor(() -> current() instanceof LoginScreen, 15000));
		// The port is compared as text, so the int goes through String.valueOf.
		assertEquals(String.valueOf(port), AppController.getPort());
		// The parameters came from that server, and the download interval of 60 s is in force.
		assertNotNull(AppController.getAppParameter("Show Asset Description in Dropdowns"));
		assertEquals(Double.valueOf(60.0), AppController.getAppParameter("Download Interval").paramNumeric.getValue());
	}

	@Test
	public void a2_aWrongPasswordIsRefusedWithTheServersAnswer() {
		login("mike", "hammer");
		assertTrue(answer("Login", "OK").contains("The user name or password is incorrect."));
		assertTrue(current() instanceof LoginScreen);
		assertFalse(Session.isLoggedIn());
	}

	@Test
	public void a3_loginDownloadsTheMechanicsDataAndOpensHome() throws Exception {
		// Taken before login so that only the timer added by the download is counted.
		long timersBefore = timers();
		login("mike", "spanner");
		// Two dialogs come in turn: one before the download starts and one when it completes.
		answer("We will start the downloading", "OK");
		answer("Your data download has completed.", "OK");
		assertTrue(waitFor(() -> current() instanceof HomeScreen, 10000));
		assertTrue(Session.isLoggedIn());
		assertEquals("E100", Session.getEmployeeId());
		assertTrue(AppController.isDownloadComplete());
		// getMechanicData sends only the open jobs of the requesting employee, so J5200, which
		// belongs to another mechanic, must not be stored locally.
		assertEquals("Open", job("J5120").jobStatus.getValue());
		assertNotNull(job("J5122"));
		assertNull("another mechanic's job", job("J5200"));
		assertTrue("one sync timer more after the download's forced sync", waitFor(() -> timers() == timersBefore + 1, 5000));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void a3b_theSideMenuOpensEachScreen() {
		// The expected screens, in the order of the main menu items; the size check fails on any
		// added or missing item.
		Class<?>[] screens = {HomeScreen.class, asd.mechanicapp.screens.ScheduledJobsForm.class, BreakdownsScreen.class,
				asd.mechanicapp.screens.PreventativeJobsScreen.class, asd.mechanicapp.checklist.ChecklistScreen.class,
				asd.mechanicapp.screens.PickingListScanScreen.class};
		List<app.ui.MenuItem> items = new NavigationMenu().getMainItems();
		assertEquals(screens.length, items.size());
		for (int i = 0; i < screens.length; i++) {
			app.ui.MenuItem item = items.get(i);
			Class<?> screen = screens[i];
			// The checklist item shows a dialog about the generated checklists, so its action runs
			// on the EDT and the dialog is answered, instead of going through open.
			if (screen == asd.mechanicapp.checklist.ChecklistScreen.class) {
				onEdt(() -> item.actionPerformed(null));
				answer("We have generated the required checklists for you.", "OK");
			} else {
				open(() -> item.actionPerformed(null), (Class<? extends com.codename1.ui.Form>) screen);
			}
			assertTrue(waitFor(() -> screen.isInstance(current()), 15000));
		}
		// Ends on Home, since a8 waits for HomeScreen.
		open(() -> new HomeScreen(), HomeScreen.class);
	}

	@Test
	public void a4_aPullClosesJobsTheServerClosed() throws Exception {
		// Changes the server's data directly. J5121 is closed, and team T1 is replaced by one row
		// for A300 stamped with the current time, which changedSince takes as changed since the
		// last sync.
		Services.find(server, "J5121").put("status", "Closed");
		server.data().get("assetTeams").removeIf(t -> "T1".equals(t.get("teamId")));
		server.data().get("assetTeams").add(new HashMap<>(Map.of("teamId", "T1", "asset", "A300",
				"updated", app.data.AppUtil.formatDate(new java.util.Date()))));
		// The pull runs on its own thread because it shows a dialog that this thread must answer;
		// join then waits up to 20 s for it to end.
		Thread pull = new Thread(() -> AppController.getDatabase().pullUpdates(false));
		pull.start();
		answer("Jobs data has been updated", "OK");
		pull.join(20000);
		// refresh reports a job that is no longer open as NotActive, and the app stores it as
		// Completed.
		assertEquals("Completed", job("J5121").jobStatus.getValue());
		List<AssetTeamsEntity> team = rows(AssetTeamsEntity.class, "teamId", "T1");
		// The old T1 rows are gone, and only the A300 row is left.
		assertEquals("the changed team's full list", 1, team.size());
		assertEquals("A300", team.get(0).assetNumber.getValue());
	}

	@Test
	public void a5_aPushRegistersNewJobsAndUploadsCompletedWork() throws Exception {
		// Saved without a record id; Services numbers a job whose jobRecordId is 0 (or missing) as
		// BD followed by its next id.
		JobsEntity breakdown = new JobsEntity();
		breakdown.jobType.value = "Breakdown";
		breakdown.jobStatus.value = "Open";
		breakdown.assetNo.value = "A300";
		breakdown.jobDescription.value = "Hose burst";
		AppController.getDatabase().save(breakdown);
		JobsEntity done = job("J5120");
		done.jobStatus.set("Completed");
		AppController.getDatabase().save(done);
		NotesEntity note = new NotesEntity();
		note.jobRecordId.value = done.recordId.value;
		note.note.value = "Replaced the filter.";
		AppController.getDatabase().save(note);

		// The push sends setMechanicData once for each of the two jobs (the new breakdown and
		// J5120) and sends jobUploaded once.
		assertTrue(AppController.getDatabase().pushUpdates());
		assertEquals(2, uploads("setMechanicData"));
		assertEquals(1, uploads("jobUploaded"));
		assertTrue(((String) job("J5120").jobNumber.getValue()).length() > 0);
		assertNotNull("marked uploaded", job("J5120").completedDate.getValue());
		Query query = new Query(QueryType.SELECT, JobsEntity.class);
		query.addCondition(JobsEntity.class, "jobDescription", ComparisonOperator.EQUALS, "Hose burst");
		assertTrue(((String) AppController.getDatabase().selectOne(query, JobsEntity.class).jobNumber.getValue()).startsWith("BD"));
	}

	@Test
	public void a6_registrationAndTheStatusIconFollowTheServer() {
		// With a push key stored, initSession sends registerDevice, which Services records, so one
		// such upload is counted.
		com.codename1.io.Preferences.set("push_key", "cn1-PK1");
		AppController.initSession();
		assertEquals(1, uploads("registerDevice"));
		assertEquals(0, AppController.getStatusLevel());

		// With the wrong key the call must fail with a null answer and result code 0. The status
		// level is then polled for up to 5 s to reach 1, and after a good call to return to 0,
		// each time with the icon shown.
		AppController.setAppKey("WRONG");
		ServerClient client = ServerClient.getInstance(true);
		Map<String, Object> params = new HashMap<String, Object>();
		assertNull(client.callService("APP_PARAMETERS", true, params));
		assertEquals(0, client.getResultCode());
		assertTrue(waitFor(() -> AppController.getStatusLevel() == 1 && statusShown(), 5000));
		AppController.setAppKey("MECH-KEY-1");
		assertNotNull(client.callService("APP_PARAMETERS", true, params));
		assertTrue("green again", waitFor(() -> AppController.getStatusLevel() == 0 && statusShown(), 5000));
	}

	/**
	 * True when the current form's toolbar holds a Button whose icon is the very object that
	 * getStatusIcon() returns, compared by reference.
	 */
	static boolean statusShown() {
		return all(current().getToolbar()).stream().anyMatch(c -> c instanceof com.codename1.ui.Button
				&& ((com.codename1.ui.Button) c).getIcon() == AppController.getStatusIcon());
	}

	@Test
	public void a7_messagesListWhatWasRecorded() {
		// Records a message for J5120, then opens the Messages dialog on the EDT, whose text must
		// include it.
		AppController.saveDownloadRecord(1, "J5120", "Job received by the office.");
		CN.callSerially(AppController::showMessages);
		assertTrue(answer("Messages", "OK").contains("Job received by the office."));
	}

	@Test
	public void a8_logoutListsOpenWorkAsksAndEndsTheSession() throws Exception {
		assertTrue(waitFor(() -> current() instanceof HomeScreen, 15000));
		NotesEntity note = new NotesEntity();
		note.jobRecordId.value = job("J5122").recordId.value;
		note.note.value = "Starter motor seized.";
		AppController.getDatabase().save(note);
		// The first Log Out is declined: the Logout dialog lists J5122, which has the unsent note
		// just saved, and Home stays open.
		press("Log Out");
		assertTrue(answer("Logout", "No").contains("J5122: Generator will not start"));
		assertTrue(current() instanceof HomeScreen);
		press("Log Out");
		answer("Logout", "Logout");
		assertTrue(waitFor(() -> current() instanceof LoginScreen, 20000));
		assertFalse(Session.isLoggedIn());
		// Services records APP_LOGOUT, so the logout left exactly one upload.
		assertEquals(1, uploads("APP_LOGOUT"));
	}

	@Test
	public void a9_screensWaitForTheInitialDownload() {
		// Once logged out, opening Breakdowns asks the user to wait for the initial download and
		// goes back to Home.
		CN.callSerially(() -> new BreakdownsScreen());
		answer("wait for the initial data download", "OK");
		assertTrue(waitFor(() -> current() instanceof HomeScreen, 15000));
	}
}
