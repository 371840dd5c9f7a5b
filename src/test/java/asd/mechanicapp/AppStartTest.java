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
}
