/*
 * Android broadcast receiver for the legacy C2DM push intents. onReceive sends registration
 * intents to handleRegistration and message intents to handleMessage. On boot completion it starts
 * the push service on devices without the Android Market. Registration results, and messages for a
 * running app, go to MechanicApp's PushCallback methods through Display.callSerially, so they run
 * on the Codename One UI thread. When the app is not running, handleMessage builds a system
 * notification itself. It picks the title, ticker, sound, badge number, inbox lines, actions and
 * an optional downloaded picture from the message type and the pending-message list.
 */
package asd.mechanicapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;


import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import com.codename1.impl.CodenameOneImplementation;
import com.codename1.impl.android.AndroidImplementation;
import com.codename1.io.Preferences;
import com.codename1.io.Util;
import com.codename1.push.PushCallback;
import com.codename1.ui.Display;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Name of the Android SharedPreferences file in which the registration ID is stored under
     * registrationKeyName.
     */
    private static String prefsName = "";
    private static String registrationKeyName = "registrationKey";

    /**
     * Checks the intent extras in a fixed order: an error wins over an unregistered flag, which
     * wins over a new registration ID. An intent carrying several of these is handled only by the
     * first match.
     */
    private void handleRegistration(final Context context, Intent intent) {
        final String registrationId = intent.getStringExtra("registration_id");

        System.out.println("Push handleRegistration() received: "+registrationId);
        String deregister = intent.getStringExtra("unregistered");
        EMCMechanicAppStub.backgroundTest();
        if(intent.getStringExtra("error") != null){
            final String errorMessage = intent.getStringExtra("error");
            System.out.println("Push handleRegistration() error: "+errorMessage);
            // The instanceof check also rejects null, so nothing is queued when the stub has no
            // app yet.
            final MechanicApp a = EMCMechanicAppStub.getApp();
            if(a instanceof PushCallback){
                // callSerially queues the callback for the Codename One event thread, because the
                // receiver runs on an Android thread. The error code passed is always 0.
                Display.getInstance().callSerially(new Runnable() {
                    @Override
                    public void run() {
                        ((PushCallback)a).pushRegistrationError(errorMessage, 0);
                    }
                });
            }
        } else if(deregister != null){
            System.out.println("Push deregistered!");
        } else if(registrationId != null){
            // let's send the registration ID to the server
            System.out.println("Push handleRegistration() Sending registration to server!");
            String sender = "asd.mechanicapp";
            // The application key is built by URL-encoding a prefix and appending a slash and the
            // sender.
            String applicationKey = encodeUrl("") + "/" + sender;
            byte platform = 1;
            String phone = "";
            String imeiString = sender;

            // The ID is written both to Android SharedPreferences and to Codename One Preferences
            // under push_key before the server registration, so either API can read it back.
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(registrationKeyName,registrationId);
            Preferences.set("push_key" , registrationId);
            editor.commit();

            // Server registration runs on the receiver's thread before registeredForPush is
            // queued, so the app's callback runs only after this call has returned.
            CodenameOneImplementation.registerPushOnServer(registrationId, applicationKey, platform, phone, imeiString);

            MechanicApp a = EMCMechanicAppStub.getApp();
            if(a instanceof PushCallback){
                final PushCallback  callback = (PushCallback)a;
                Display.getInstance().callSerially(new Runnable() {
                    @Override
                    public void run() {
                        callback.registeredForPush(registrationId);
                    }
                });
            }
        }
    }

    /**
     * Reads four extras, then takes up to two separate paths. A running app gets the message
     * through its push callback on the UI thread, and a stopped app gets a system notification.
     * isRunning is checked separately for each path.
     */
    private void handleMessage(final Context context, Intent intent) {
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // getExtras() must not be null. Each extra may be null, and messageType carries a number
        // as a string.
        final String messageType = intent.getExtras().getString("messageType");
        final String message = intent.getExtras().getString("message");
        final String image = intent.getExtras().getString("image");
        final String category = intent.getExtras().getString("category");
        System.out.println("Push message received: "+message);
        System.out.println("Push type: "+messageType);
        System.out.println("Is running: "+EMCMechanicAppStub.isRunning());
        if(EMCMechanicAppStub.isRunning()){
            EMCMechanicAppStub.backgroundTest();
            final MechanicApp a = EMCMechanicAppStub.getApp();
            if(a instanceof PushCallback){
                // pushType is set on the Display before the callback is queued, so it is already
                // in place when the queued code runs.
                Display.getInstance().setProperty("pushType" , messageType);
                final PushCallback callback = (PushCallback)a;
                Display.getInstance()
                        .callSerially(new Runnable() {
                            @Override
                            public void run() {
                                // initPushContent receives the raw message before any splitting
                                // below.
                                AndroidImplementation.initPushContent(message,image, messageType, category, context);
                                // Types 3 and 6 carry two parts separated by a semicolon, and each
                                // part is pushed as its own message. For example, "A;B" gives
                                // push("A") and then push("B"), so these messages must contain a
                                // semicolon.
                                if(messageType != null && messageType.length() > 0 && (Integer.parseInt(messageType) == 3 || Integer.parseInt(messageType) == 6 )) {
                                    String[] str = message.split(";");
                                    callback.push(str[0]);
                                    callback.push(str[1]);
                                } else if ("101".equals(messageType)) {
                                    callback.push(message.substring(message.indexOf(" ") + 1));
                                }else
                                    callback.push(message);

                            }
                        });
            }


        }

            // Separate check: a stopped app gets a notification built here instead of a callback.
            if(!EMCMechanicAppStub.isRunning()) {
                // display a notification in the notification bar when the app is not running
                AndroidImplementation.appendNotification(messageType, message, image, category, context);


                // -1 means no explicit badge number. Only type 101 replaces it, with the number
                // before the first space: "4 Brake job" gives 4.
                int number = -1;
                if ("101".equals(messageType)) {
                    number = Integer.parseInt(message.substring(0, message.indexOf(" ")));
                }

                // Continues only for a missing or empty type, a type below 2, or types 3, 4, 5, 6
                // and 101. Type 2 and every other value return without a notification. For
                // example, type 1 goes on and type 7 returns here.
                if (!(messageType == null || messageType.length() == 0 || Integer.parseInt(messageType) < 2 || messageType.equals("3") || messageType.equals("4") || messageType.equals("5") || messageType.equals("6") || messageType.equals("101"))) {
                    return;
                }
                // The ticker defaults to the whole message and the title to Mechanic App. The
                // checks below adjust them by type.
                String ticker = message;
                if ("101".equals(messageType)) {
                    ticker = message.substring(message.indexOf(" ") + 1);
                }
                String textContent = "Mechanic App";

                // For types 3 and 6, only the part before the first semicolon becomes the ticker.
                if (messageType != null && messageType.length() > 0 && (Integer.parseInt(messageType) == 3 || Integer.parseInt(messageType) == 6)) {
                    String[] str = message.split(";");
                    ticker = str[0];
                }
                // Type 4 carries title and ticker as "title;ticker". For example, "Job
                // 12;Assigned" gives title Job 12 and ticker Assigned.
                if (messageType != null && messageType.length() > 0 && Integer.parseInt(messageType) == 4) {
                    String[] str = message.split(";");
                    textContent = str[0];
                    ticker = str[1];
                }

                // notify the user of the new message
                final NotificationManager notificationManager = (NotificationManager) context.
                        getSystemService(Context.NOTIFICATION_SERVICE);
                // Tapping the notification opens the stub activity through this intent and the
                // PendingIntent built from it.
                final Intent notificationIntent = new Intent(context, EMCMechanicAppStub.class);

                final PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

                // handle large image params
                Drawable iconDrawable = context.getResources().getDrawable(asd.mechanicapp.R.drawable.icon);
                // The cast requires the icon resource to be a bitmap drawable. Any other drawable
                // type throws ClassCastException here.
                final Bitmap largeImage =
                        ((BitmapDrawable) iconDrawable).getBitmap();

                // Create builder
                final NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context)
                                .setContentTitle(textContent)
                                .setSmallIcon(asd.mechanicapp.R.drawable.icon_over)
                                .setLargeIcon(largeImage)
                                .setContentIntent(pi)
                                .setAutoCancel(true)
                                .setWhen(System.currentTimeMillis())
                                .setTicker(ticker);
                // Sound is added for every type except 5 and 6, including a missing or empty type.
                if (messageType == null || messageType.length() == 0 || Integer.parseInt(messageType) != 5 && Integer.parseInt(messageType) != 6) {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }

                // setCategory is applied only on API 21 and later.
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setCategory("Notification");
                }
                AndroidImplementation.setNotificationChannel(notificationManager, builder, context);

                // getPendingPush returns the lines to show for this type. One line becomes the
                // content text. Any other count, including zero, becomes an inbox style with one
                // line per entry.
                String []jobsDue = AndroidImplementation.getPendingPush(messageType, context);
                int msgCount = jobsDue.length;
                if (msgCount == 1)
                    builder.setContentText(jobsDue[0]);
                else {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    for (int i = 0; i < jobsDue.length; i++){
                        inboxStyle.addLine(jobsDue[i]);
                    }
                    builder.setStyle(inboxStyle);
                }
                // The badge number is set only on API 22 and later. Type 101 uses its parsed
                // number when that is zero or more; every other type uses the count of pending
                // lines.
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (number >= 0)
                        builder.setNumber(number); // set the number in the icon only for push messages here
                    else
                        builder.setNumber(msgCount);
                }
                // Category actions, like the big picture below, are added only when exactly one
                // message is pending, so multi-line inbox notifications stay plain.
                if (category != null && msgCount == 1) {
                    try {
                        // If adding actions throws an IOException, it is printed and the
                        // notification is still shown without the actions.
                        AndroidImplementation.addActionsToNotification(null, category, builder, notificationIntent, context);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                // The picture is downloaded on an AsyncTask because Android forbids network access
                // on the main thread. notify is called from that task after the download, with the
                // big-picture style replacing any earlier style.
                if (image != null && msgCount == 1) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                            bigPictureStyle.bigPicture(fetchBitmap(image));
                            builder.setStyle(bigPictureStyle);
                            // Every notification here uses id 1, so each new one replaces the
                            // previous one instead of stacking.
                            notificationManager.notify(1, builder.build());
                        }
                    });
                } else {
                    notificationManager.notify(1, builder.build());
                }
            }

    }

    /**
     * Opens an HTTP connection to the image URL and decodes the stream into a bitmap. The finally
     * block disconnects the connection, and any exception along the way is printed and gives null.
     */
    private Bitmap fetchBitmap(String pImage) {
        try {
            URL imgLink = new URL(pImage);
            HttpURLConnection conn = (HttpURLConnection) imgLink.openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream is = conn.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            } finally {
                conn.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Delegates to Codename One's Util.encodeUrl; handleRegistration uses it to build the
     * application key.
     */
    public String encodeUrl(String text){
       return Util.encodeUrl(text);
    }

    /**
     * Routes by intent action. Any action other than the three checked is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))  {
            handleMessage(context, intent);
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // start the push notification service after boot
            if (!AndroidImplementation.hasAndroidMarket(context)) {
                com.codename1.impl.android.PushNotificationService.startServiceIfRequired(PushNotificationService.class, context);

            }
        }
    }
}
