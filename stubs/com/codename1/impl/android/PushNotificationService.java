/* Stand-in: the Codename One Android port's push service (not in any jar served here), with the
 * member PushReceiver calls. */
package com.codename1.impl.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class PushNotificationService extends Service {
	/** Starts the app's push service. */
	public static void startServiceIfRequired(Class<?> service, Context context) {
		context.startService(new Intent(context, service));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
