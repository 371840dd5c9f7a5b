/* Stand-in: the Android support library's NotificationCompat, with the members PushReceiver
 * calls. It hands on to the platform's android.app.Notification.Builder. */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setWhen(long when) {
			builder.setWhen(when);
			return this;
		}

		public Builder setTicker(CharSequence ticker) {
			builder.setTicker(ticker);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setSound(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		public Builder setCategory(String category) {
			builder.setCategory(category);
			return this;
		}

		public Builder setNumber(int number) {
			builder.setNumber(number);
			return this;
		}

		/**
		 * Hands the id straight to the platform builder, whose setChannelId exists only from
		 * Android 8.0 (API 26); the support library's builder keeps the id itself and ignores it
		 * on older versions.
		 */
		public Builder setChannelId(String channelId) {
			builder.setChannelId(channelId);
			return this;
		}

		public Builder setStyle(Style style) {
			builder.setStyle(style.platformStyle());
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}

	public abstract static class Style {
		abstract Notification.Style platformStyle();
	}

	public static class InboxStyle extends Style {
		private final Notification.InboxStyle style = new Notification.InboxStyle();

		public InboxStyle addLine(CharSequence line) {
			style.addLine(line);
			return this;
		}

		Notification.Style platformStyle() {
			return style;
		}
	}

	public static class BigPictureStyle extends Style {
		private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

		public BigPictureStyle bigPicture(Bitmap picture) {
			style.bigPicture(picture);
			return this;
		}

		Notification.Style platformStyle() {
			return style;
		}
	}
}
