/*
 * Drives the app through its host class: a start must show the splash then the login form, and a
 * stop then start must close an open dialog and show its form again. Tests run by name, so a1
 * starts the app that a2 reuses.
 */
package asd.mechanicapp;

import static org.junit.Assert.*;

import asd.mechanicapp.screens.LoginScreen;
import asd.mechanicapp.screens.SplashPanel;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {
	@Test
	public void a1_startShowsTheSplashThenTheLoginForm() {
		AppTestSupport.startApp();
		assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.current() instanceof SplashPanel, 15000));
		assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.current() instanceof LoginScreen, 8000));
		assertEquals("Login", AppTestSupport.current().getTitle());
		assertEquals("the update check's version", "1.0", com.codename1.ui.Display.getInstance().getProperty("AppVersion", null));
	}

	@Test
	public void a2_leavingAndComingBackShowsTheSameForm() {
		EMCMechanicAppStub stub = AppTestSupport.startApp();
		assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.current() instanceof LoginScreen, 8000));
		com.codename1.ui.Form shown = AppTestSupport.current();
		com.codename1.ui.Dialog open = new com.codename1.ui.Dialog("Open");
		com.codename1.ui.CN.callSeriallyAndWait(open::showModeless);
		assertSame(open, AppTestSupport.current());
		// Calls stop then start together on the event thread, as leaving the app and coming back
		// would.
		com.codename1.ui.CN.callSeriallyAndWait(() -> {
			stub.stop();
			stub.start();
		});
		assertTrue("the open dialog is closed and its form shown", AppTestSupport.waitFor(() -> AppTestSupport.current() == shown, 5000));
	}
}
