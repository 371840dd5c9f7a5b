package asd.mechanicapp;

import static org.junit.Assert.*;

import asd.mechanicapp.screens.LoginScreen;
import asd.mechanicapp.screens.SplashPanel;
import org.junit.Test;

public class AppStartTest {
	@Test
	public void startShowsTheSplashThenTheLoginForm() {
		AppTestSupport.startApp();
		assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.current() instanceof SplashPanel
				|| AppTestSupport.current() instanceof LoginScreen, 15000));
		assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.current() instanceof LoginScreen, 8000));
		assertEquals("Login", AppTestSupport.current().getTitle());
	}

	@Test
	public void leavingAndComingBackShowsTheSameForm() {
		EMCMechanicAppStub stub = AppTestSupport.startApp();
		assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.current() instanceof LoginScreen, 8000));
		com.codename1.ui.Form shown = AppTestSupport.current();
		com.codename1.ui.Dialog open = new com.codename1.ui.Dialog("Open");
		com.codename1.ui.CN.callSeriallyAndWait(open::showModeless);
		assertSame(open, AppTestSupport.current());
		com.codename1.ui.CN.callSeriallyAndWait(() -> {
			stub.stop();
			stub.start();
		});
		assertTrue("the open dialog is closed and its form shown", AppTestSupport.waitFor(() -> AppTestSupport.current() == shown, 5000));
	}
}
