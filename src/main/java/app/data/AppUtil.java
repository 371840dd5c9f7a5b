package app.data;

import com.codename1.capture.Capture;
import com.codename1.components.InfiniteProgress;
import com.codename1.io.FileSystemStorage;
import com.codename1.io.Util;
import com.codename1.l10n.ParseException;
import com.codename1.l10n.SimpleDateFormat;
import com.codename1.ui.CN;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Image;
import com.codename1.ui.layouts.BorderLayout;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import com.codename1.ui.Dialog;

/**
 * Helpers shared by the screens and the sync: text checks, dates, images, the busy indicator,
 * storage paths and the device's capture.
 */
public class AppUtil {
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String TIME_FORMAT = "HH:mm";
	private static Container loading;

	/**
	 * True for null or a text of only white space.
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Shows the busy indicator over the current form; does nothing while it shows. It does not
	 * block the form.
	 */
	public static void showLoading() {
		CN.callSerially(new Runnable() {
			public void run() {
				Form form = CN.getCurrentForm();
				if (loading == null && form != null) {
					loading = BorderLayout.centerAbsolute(new InfiniteProgress());
					form.getLayeredPane().setLayout(new BorderLayout());
					form.getLayeredPane().add(BorderLayout.CENTER, loading);
					form.revalidate();
				}
			}
		});
	}

	/**
	 * Hides the busy indicator; does nothing when it is not showing.
	 */
	public static void hideLoading() {
		CN.callSerially(new Runnable() {
			public void run() {
				if (loading != null) {
					Form form = loading.getComponentForm();
					loading.remove();
					loading = null;
					if (form != null) {
						form.revalidate();
					}
				}
			}
		});
	}

	/**
	 * Builds a loading dialog that is not shown yet.
	 */
	public static Dialog createLoadingDialog() {
		Dialog dialog = new Dialog();
		dialog.setDialogUIID("Container");
		dialog.setLayout(new BorderLayout());
		dialog.add(BorderLayout.CENTER, new InfiniteProgress());
		return dialog;
	}

	/**
	 * Scales an image to a width; a height of 0 keeps the aspect ratio.
	 */
	public static Image scaleImage(Image image, int width, int height) {
		return height == 0 ? image.scaledWidth(width) : image.scaled(width, height);
	}

	/**
	 * The app's data folder under the app home, ending with the separator.
	 */
	public static String getStoragePath() {
		FileSystemStorage fs = FileSystemStorage.getInstance();
		return fs.getAppHomePath() + "data" + fs.getFileSystemSeparator();
	}

	public static String formatDate(Date date) {
		return date == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	public static String formatTime(Date date) {
		return date == null ? "" : new SimpleDateFormat(TIME_FORMAT).format(date);
	}

	/**
	 * Reads a date written by formatDate; null when the text is not such a date.
	 */
	public static Date parseDate(String text) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(text);
		} catch (ParseException ex) {
			return null;
		}
	}

	/**
	 * Writes a number with the given count of decimals, for example 2.5 with 2 gives "2.50".
	 */
	public static String formatNumber(double value, int decimals) {
		long factor = 1;
		for (int i = 0; i < decimals; i++) {
			factor *= 10;
		}
		long scaled = Math.round(Math.abs(value) * factor);
		String text = String.valueOf(scaled / factor);
		if (decimals > 0) {
			String fraction = String.valueOf(factor + scaled % factor).substring(1);
			text += "." + fraction;
		}
		return (value < 0 && scaled != 0 ? "-" : "") + text;
	}

	/**
	 * Compares the days of two dates, as date pickers give them: 1 when a is on a later day than
	 * b, -1 when on an earlier day and 0 on the same day.
	 */
	public static int compareDates(Date a, Date b) {
		long dayA = day(a);
		long dayB = day(b);
		return dayA > dayB ? 1 : dayA < dayB ? -1 : 0;
	}

	private static long day(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR) * 1000L + cal.get(Calendar.DAY_OF_YEAR);
	}

	public static Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	public static String getUdid() {
		return Display.getInstance().getUdid();
	}

	/**
	 * True on phones, false on tablets and desktops.
	 */
	public static boolean isSmallScreen() {
		return !Display.getInstance().isTablet();
	}

	/**
	 * Takes a photo and keeps it in the app's Capture folder under a name of its own, since the
	 * camera's file is temporary; the kept file's path, or null when cancelled or not kept.
	 */
	public static String capturePhoto() {
		String taken = Capture.capturePhoto();
		if (taken == null) {
			return null;
		}
		FileSystemStorage fs = FileSystemStorage.getInstance();
		String kept = getStoragePath() + "Capture" + fs.getFileSystemSeparator() + "photo" + System.currentTimeMillis()
				+ taken.substring(taken.lastIndexOf('.'));
		try {
			Util.copy(fs.openInputStream(taken), fs.openOutputStream(kept));
		} catch (IOException ex) {
			return null;
		}
		return kept;
	}

	/**
	 * Records a voice note; its file path, or null when cancelled.
	 */
	public static String promptInput() {
		return Capture.captureAudio();
	}

	/**
	 * Ends text editing and hides the busy indicator before a modal dialog shows.
	 */
	public static void prepareForDialog() {
		hideLoading();
		Display.getInstance().stopEditing(CN.getCurrentForm());
	}
}
