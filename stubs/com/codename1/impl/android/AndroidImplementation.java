/* Stand-in: the Codename One Android port's push helpers (AndroidImplementation, not in any jar
 * served here) with the members PushReceiver calls. Pushes waiting to be shown are kept in the
 * app's shared preferences, one list per message type. */
package com.codename1.impl.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

public class AndroidImplementation {
	private static final String PENDING = "CN1$AndroidPendingNotifications";
	private static final String CHANNEL = "cn1-push";
	private static final String SEPARATOR = "\u0001";

	private static SharedPreferences pending(Context context) {
		return context.getSharedPreferences(PENDING, Context.MODE_PRIVATE);
	}

	/** The running app takes the push through its callback. */
	public static void initPushContent(String message, String image, String messageType, String category, Context context) {
	}

	/**
	 * Queues a push of a type to be shown, as the text the receiver shows for
	 * its type: of an "a;b" message, a for types 3 and 6 and b for type 4; for type 101 the
	 * message after its count.
	 */
	public static void appendNotification(String type, String body, String image, String category, Context context) {
		String shown = "3".equals(type) || "6".equals(type) ? body.split(";")[0] : "4".equals(type) ? body.split(";")[1]
				: "101".equals(type) ? body.substring(body.indexOf(' ') + 1) : body;
		String queued = pending(context).getString("type" + type, null);
		pending(context).edit().putString("type" + type, queued == null ? shown : queued + SEPARATOR + shown).commit();
	}

	/** The queued pushes of a type, or null when there are none. */
	public static String[] getPendingPush(String type, Context context) {
		String queued = pending(context).getString("type" + type, null);
		return queued == null ? null : queued.split(SEPARATOR);
	}

	/** The notification goes to the app's push channel. */
	public static void setNotificationChannel(NotificationManager manager, NotificationCompat.Builder builder, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL);
		}
	}

	/** This app declares no push actions, so none are added. */
	public static void addActionsToNotification(Object provider, String categoryId, NotificationCompat.Builder builder, Intent intent, Context context) throws IOException {
	}

	/** Whether Google Play, which keeps pushes coming, is installed. */
	public static boolean hasAndroidMarket(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (android.content.pm.PackageManager.NameNotFoundException ex) {
			return false;
		}
	}
}
