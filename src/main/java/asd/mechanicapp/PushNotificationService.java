package asd.mechanicapp;

/**
 * The app's push service, started after boot when the device has no Google Play to keep the
 * pushes coming.
 */
public class PushNotificationService extends com.codename1.impl.android.PushNotificationService {
}
