package app.ui;

import com.codename1.ui.Button;
import com.codename1.ui.CN;
import com.codename1.ui.Command;
import com.codename1.ui.Dialog;
import com.codename1.ui.TextField;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.Container;
import com.codename1.components.SpanLabel;

/**
 * The app's dialogs. Each blocks until it is answered. It may be called from any thread: off the
 * event dispatch thread it is shown there and the caller waits.
 */
public class Dialogs {
	private static <T> T onEdt(final Show<T> show) {
		if (CN.isEdt()) {
			return show.run();
		}
		final Object[] result = new Object[1];
		CN.callSeriallyAndWait(new Runnable() {
			public void run() {
				result[0] = show.run();
			}
		});
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	private interface Show<T> {
		T run();
	}

	/**
	 * A message with an OK button. The button closes the dialog itself, as a command would not
	 * while a combo box's list is open beneath it.
	 */
	public static void showMessage(final String title, final String message) {
		onEdt(new Show<Object>() {
			public Object run() {
				Container content = new Container(new BorderLayout());
				content.add(BorderLayout.CENTER, new SpanLabel(message));
				showPanel(title, content);
				return null;
			}
		});
	}

	/**
	 * A failure message with an OK button.
	 */
	public static void showError(final String title, final String message) {
		onEdt(new Show<Object>() {
			public Object run() {
				return Dialog.show(title, message, Dialog.TYPE_ERROR, null, "OK", null);
			}
		});
	}

	/**
	 * A Yes or No question; true for Yes.
	 */
	public static boolean showConfirm(final String title, final String message) {
		return onEdt(new Show<Boolean>() {
			public Boolean run() {
				return Dialog.show(title, message, "Yes", "No");
			}
		});
	}

	/**
	 * A question with a button for each option; the label of the button pressed, or null when
	 * the dialog is dismissed.
	 */
	public static String ask(final String title, final String message, final String... options) {
		return onEdt(new Show<String>() {
			public String run() {
				Command[] commands = new Command[options.length];
				for (int i = 0; i < options.length; i++) {
					commands[i] = new Command(options[i]);
				}
				Command answer = Dialog.show(title, new SpanLabel(message), commands);
				return answer == null ? null : answer.getCommandName();
			}
		});
	}

	/**
	 * Asks for a text with the given TextArea constraint; the text, or null when cancelled.
	 */
	public static String showInputDialog(String title, String message, int constraint) {
		return showInputDialog(title, message, constraint, "");
	}

	/**
	 * Asks for a text, pre-filled with initial; the text, or null when cancelled.
	 */
	public static String showInputDialog(final String title, final String message, final int constraint, final String initial) {
		return onEdt(new Show<String>() {
			public String run() {
				TextField field = new TextField(initial);
				field.setConstraint(constraint);
				Container body = BoxLayout.encloseY(new SpanLabel(message), field);
				Command ok = new Command("OK");
				Command answer = Dialog.show(title, body, ok, new Command("Cancel"));
				return answer == ok ? field.getText() : null;
			}
		});
	}

	/**
	 * Builds a dialog around the content without showing it, so that the content's buttons can
	 * close it once the caller shows it.
	 */
	public static Dialog showDialog(String title, Container content) {
		Dialog dialog = new Dialog(title);
		dialog.setLayout(new BorderLayout());
		dialog.add(BorderLayout.CENTER, content);
		return dialog;
	}

	/**
	 * Shows the content with an OK button that closes it.
	 */
	public static void showPanel(final String title, final Container content) {
		onEdt(new Show<Object>() {
			public Object run() {
				final Dialog dialog = showDialog(title, content);
				Button ok = new Button("OK");
				ok.addActionListener(e -> dialog.dispose());
				dialog.add(BorderLayout.SOUTH, ok);
				dialog.show();
				return null;
			}
		});
	}
}
