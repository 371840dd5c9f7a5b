/*
 * Feeds intents straight to PushReceiver.onReceive under Robolectric and reads back what it posts
 * to NotificationManager, stores in preferences or starts as a service. The running-app test
 * starts EMCMechanicAppStub first, and the message then goes to a dialog instead of a
 * notification.
 */
package asd.mechanicapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Android push receiver under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	static {
		// The app's display is Codename One's desktop port, which needs the (virtual) screen that
		// Robolectric's runner turns off.
		System.setProperty("java.awt.headless", "false");
	}

	/**
	 * Delivers a message of this type and text as a RECEIVE intent and returns notification 1, the
	 * latest one posted under that id.
	 */
	static Notification receive(String type, String message) {
		Application context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("messageType", type);
		intent.putExtra("message", message);
		new PushReceiver().onReceive(context, intent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(1);
	}

	@Test
	public void aMessageWhileTheAppIsNotRunningIsShownAsANotification() {
		// Type 1 uses the app name as the title and the message as both text and ticker, with a
		// count of one.
		Notification n = receive("1", "Job J5120 is due today");
		assertEquals("Mechanic App", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Job J5120 is due today", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals("Job J5120 is due today", String.valueOf(n.tickerText));
		assertEquals(1, n.number);
	}

	@Test
	public void messageTypesSetTheTitleTickerAndNumber() {
		// Type 4 splits at the semicolon into title and text, while type 3 shows only the part
		// before the semicolon.
		Notification titled = receive("4", "Office;Call the office");
		assertEquals("Office", titled.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Call the office", String.valueOf(titled.tickerText));
		assertEquals("Call the office", String.valueOf(titled.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Notification part = receive("3", "J5120;Parts arrived");
		assertEquals("J5120", String.valueOf(part.tickerText));
		assertEquals("J5120", String.valueOf(part.extras.getCharSequence(Notification.EXTRA_TEXT)));

		// With no type, the whole message becomes the ticker.
		Notification untyped = receive("", "A message with no type");
		assertEquals("A message with no type", String.valueOf(untyped.tickerText));

		// Type 101 reads a leading number as the count: "5 jobs are due" gives number 5 and the
		// ticker "jobs are due".
		Notification counted = receive("101", "5 jobs are due");
		assertEquals(5, counted.number);
		assertEquals("jobs are due", String.valueOf(counted.tickerText));

		// Two type 1 messages give two inbox lines and number 2.
		receive("1", "First message");
		Notification second = receive("1", "Second message");
		CharSequence[] lines = second.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		assertEquals("the inbox of pending messages", 2, lines.length);
		assertEquals(2, second.number);

		Application context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Type 2 posts nothing, so the count of notifications is unchanged.
		int shown = shadowOf(manager).size();
		receive("2", "Not for the notification bar");
		assertEquals(shown, shadowOf(manager).size());
	}

	@Test
	public void registrationStoresTheKeyAndTheAppRegistersIt() {
		Application context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		// A registration id is kept in the shared preferences and in Codename One's Preferences as
		// push_key. Once the app picks it up, it also becomes the session's device id.
		intent.putExtra("registration_id", "cn1-REG1");
		new PushReceiver().onReceive(context, intent);
		assertEquals("cn1-REG1", context.getSharedPreferences("", Context.MODE_PRIVATE).getString("registrationKey", null));
		assertEquals("cn1-REG1", com.codename1.io.Preferences.get("push_key", null));
		assertTrue("the app stores the push key", AppTestSupport.waitFor(() -> "cn1-REG1".equals(app.Session.getDeviceId()), 10000));

		// A registration error is shown to the user in a dialog that names it.
		Intent failed = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		failed.putExtra("error", "SERVICE_NOT_AVAILABLE");
		new PushReceiver().onReceive(context, failed);
		AppTestSupport.answer("SERVICE_NOT_AVAILABLE", "OK");
	}

	@Test
	public void aMessageWhileTheAppRunsGoesToItsMessages() {
		// Once the app is started it counts as running, and a message then shows in a dialog
		// instead of as a notification; stopping the app clears the running state.
		EMCMechanicAppStub.backgroundTest();
		com.codename1.ui.CN.callSeriallyAndWait(() -> new EMCMechanicAppStub().start());
		assertTrue(EMCMechanicAppStub.isRunning());
		Application context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("messageType", "1");
		intent.putExtra("message", "Job J5121 was moved to tomorrow");
		new PushReceiver().onReceive(context, intent);
		AppTestSupport.answer("Job J5121 was moved to tomorrow", "OK");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("no notification while it runs", 0, shadowOf(manager).size());
		com.codename1.ui.CN.callSeriallyAndWait(() -> new EMCMechanicAppStub().stop());
		assertFalse(EMCMechanicAppStub.isRunning());
	}

	@Test
	public void bootStartsThePushService() {
		Application context = RuntimeEnvironment.getApplication();
		// After boot, the receiver starts PushNotificationService.
		new PushReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(PushNotificationService.class.getName(), started.getComponent().getClassName());
	}
}
