package asd.mechanicapp;

import com.codename1.io.Storage;
import com.codename1.ui.CN;
import com.codename1.ui.Display;
import com.codename1.ui.Form;

import com.codename1.components.MultiButton;
import com.codename1.components.SpanLabel;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts Codename One's desktop port once for the tests, and the app through its host class.
 */
public class AppTestSupport {
	private static EMCMechanicAppStub stub;

	public static void initDisplay() {
		if (!Display.isInitialized()) {
			Display.init(null);
		}
	}

	/**
	 * Starts the app as the host does: init, then start, on the event dispatch thread.
	 */
	public static EMCMechanicAppStub startApp() {
		initDisplay();
		if (stub == null) {
			Storage.getInstance().clearStorage();
			try {
				com.codename1.db.Database.delete("EMCMechApp");
			} catch (java.io.IOException ex) {
				throw new IllegalStateException(ex);
			}
			stub = new EMCMechanicAppStub();
			CN.callSeriallyAndWait(() -> {
				stub.init(null);
				stub.start();
			});
		}
		return stub;
	}

	/**
	 * Waits until the condition holds, up to the given milliseconds; whether it held.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	public static Form current() {
		return CN.getCurrentForm();
	}

	/**
	 * Every component inside a container, depth first.
	 */
	public static List<Component> all(Container root) {
		List<Component> found = new ArrayList<Component>();
		for (int i = 0; i < root.getComponentCount(); i++) {
			Component c = root.getComponentAt(i);
			found.add(c);
			if (c instanceof Container) {
				found.addAll(all((Container) c));
			}
		}
		return found;
	}

	/**
	 * The texts shown by the labels, text areas and span labels of a form.
	 */
	public static String text(Form form) {
		StringBuilder text = new StringBuilder(form.getTitle() == null ? "" : form.getTitle());
		for (Component c : all(form)) {
			String t = c instanceof Label ? ((Label) c).getText() : c instanceof TextArea ? ((TextArea) c).getText()
					: c instanceof SpanLabel ? ((SpanLabel) c).getText() : null;
			if (t != null) {
				text.append('\n').append(t);
			}
		}
		return text.toString();
	}

	/**
	 * Presses the button (or multi or span button) with the given text on the current form or
	 * dialog, as a finger's press and release on it do.
	 */
	public static void press(String label) {
		Form form = current();
		for (Component c : all(form)) {
			if (c instanceof Button && label.equals(((Button) c).getText())
					|| c instanceof MultiButton && label.equals(((MultiButton) c).getTextLine1())
					|| c instanceof com.codename1.components.SpanButton && label.equals(((com.codename1.components.SpanButton) c).getText())) {
				Button b = (Button) (c instanceof Button ? c : ((Container) c).getLeadComponent());
				CN.callSeriallyAndWait(() -> form.scrollComponentToVisible(c));
				CN.callSerially(() -> {
					b.pressed();
					b.released();
				});
				return;
			}
		}
		throw new AssertionError("No button " + label + " on " + text(form));
	}

	/**
	 * Waits for a dialog that shows the given text, then presses its button; the dialog's text.
	 */
	public static String answer(String contains, String button) {
		if (!waitFor(() -> current() instanceof Dialog && text(current()).contains(contains), 15000)) {
			throw new AssertionError("No dialog with " + contains + "; showing " + (current() == null ? null : text(current())));
		}
		String text = text(current());
		press(button);
		Form dialog = current();
		waitFor(() -> current() != dialog, 5000);
		return text;
	}

	/**
	 * Starts the app and a fresh server stand-in, points the app at it and logs in through the
	 * login form, waiting for the initial download; the server.
	 */
	public static server.StandInServer loginAs(String user, String password) throws java.io.IOException {
		server.StandInServer server = new server.StandInServer(new File("stubs/server/data"),
				java.nio.file.Files.createTempDirectory("store").toFile());
		int port = server.start(0);
		startApp();
		waitFor(() -> current() instanceof asd.mechanicapp.screens.LoginScreen, 10000);
		app.main.AppController.setHost("127.0.0.1");
		app.main.AppController.setPort(String.valueOf(port));
		app.main.AppController.setAppKey("MECH-KEY-1");
		app.main.AppController.saveConnectionDetails();
		type("User Name", user);
		type("Password", password);
		press("Login");
		answer("We will start the downloading", "OK");
		waitFor(() -> text(current()).contains("Your data download has completed."), 60000);
		// The download opens a new home form.
		Form home = app.main.AppController.getCurrentForm();
		answer("Your data download has completed.", "OK");
		waitFor(() -> current() instanceof asd.mechanicapp.screens.HomeScreen && current() != home, 10000);
		return server;
	}

	/**
	 * Types into the text field with the given hint on the current form.
	 */
	public static void type(String hint, String text) {
		for (Component c : all(current())) {
			if (c instanceof TextArea && hint.equals(((TextArea) c).getHint())) {
				CN.callSeriallyAndWait(() -> ((TextArea) c).setText(text));
				return;
			}
		}
		throw new AssertionError("No field " + hint + " on " + text(current()));
	}

	/**
	 * Runs a task on the event dispatch thread without waiting, as a tap would.
	 */
	public static void onEdt(Runnable task) {
		CN.callSerially(task);
	}

	/**
	 * The components of a type on the current form, in layout order.
	 */
	public static <T> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : all(current())) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
		}
		return found;
	}

	/** The text fields of the current form that are not pickers, in layout order. */
	public static List<TextField> plainFields() {
		List<TextField> fields = find(TextField.class);
		fields.removeIf(f -> f instanceof app.ui.PickerField);
		return fields;
	}

	/**
	 * Taps a component, as a finger would.
	 */
	public static void tap(Component c) {
		Form form = current();
		CN.callSeriallyAndWait(() -> form.scrollComponentToVisible(c));
		waitFor(() -> false, 300);
		CN.callSerially(() -> {
			int x = c.getAbsoluteX() + c.getWidth() / 2;
			int y = c.getAbsoluteY() + c.getHeight() / 2;
			form.pointerPressed(x, y);
			form.pointerReleased(x, y);
		});
	}

	/**
	 * Chooses the entry that starts with the given key in the list a picker field opens.
	 */
	public static void pick(app.ui.PickerField field, String key) {
		tap(field);
		if (!waitFor(() -> current() instanceof Dialog && !find(com.codename1.ui.List.class).isEmpty(), 5000)) {
			throw new AssertionError("The picker list did not open");
		}
		com.codename1.ui.List list = find(com.codename1.ui.List.class).get(0);
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (String.valueOf(list.getModel().getItemAt(i)).startsWith(key + ":")) {
				int index = i;
				CN.callSerially(() -> {
					list.setSelectedIndex(index);
					int fire = Display.getInstance().getKeyCode(Display.GAME_FIRE);
					list.keyPressed(fire);
					list.keyReleased(fire);
				});
				Form dialog = current();
				waitFor(() -> current() != dialog && key.equals(field.getSelectedKey()), 5000);
				// The choice's listeners run on the event thread right after the key is set.
				CN.callSeriallyAndWait(() -> {
				});
				return;
			}
		}
		throw new AssertionError("No entry " + key);
	}

	/**
	 * Types into the text field of the current dialog and presses its button.
	 */
	public static void answerInput(String text, String button) {
		if (!waitFor(() -> current() instanceof Dialog && !find(TextArea.class).isEmpty(), 10000)) {
			throw new AssertionError("No input dialog; showing " + text(current()));
		}
		TextArea field = find(TextArea.class).get(find(TextArea.class).size() - 1);
		CN.callSeriallyAndWait(() -> field.setText(text));
		Form dialog = current();
		press(button);
		waitFor(() -> current() != dialog, 5000);
	}

	/**
	 * The stored job with the given number, or null.
	 */
	public static asd.mechanicapp.entity.JobsEntity job(String number) throws app.data.query.error.QueryException {
		app.data.Query query = new app.data.Query(app.data.query.clause.QueryType.SELECT, asd.mechanicapp.entity.JobsEntity.class);
		query.addCondition(asd.mechanicapp.entity.JobsEntity.class, "jobNumber", app.data.query.clause.ComparisonOperator.EQUALS, number);
		return app.main.AppController.getDatabase().selectOne(query, asd.mechanicapp.entity.JobsEntity.class);
	}

	/**
	 * The stored rows of a class that have the given value in a column.
	 */
	public static <T extends app.model.core.Record> List<T> rows(Class<T> type, String column, Object value) throws app.data.query.error.QueryException {
		app.data.Query query = new app.data.Query(app.data.query.clause.QueryType.SELECT, type);
		query.addCondition(type, column, app.data.query.clause.ComparisonOperator.EQUALS, value);
		return app.main.AppController.getDatabase().selectList(query, type);
	}

	/**
	 * Runs an opener on the event dispatch thread and waits until a new form of the type shows.
	 */
	public static void open(Runnable opener, Class<? extends Form> type) {
		Form before = current();
		CN.callSerially(opener);
		if (!waitFor(() -> type.isInstance(current()) && current() != before, 15000)) {
			throw new AssertionError(type.getSimpleName() + " did not show; showing " + text(current()));
		}
	}

	/** Chooses a file in the simulator's file dialog, which stands in for the camera. */
	public static void pickFile(String path) {
		File file = new File(path).getAbsoluteFile();
		FileDialog[] dialog = new FileDialog[1];
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FileDialog && w.isVisible() && (dialog[0] = (FileDialog) w) != null), 10000);
		dialog[0].setDirectory(file.getParent() + File.separator);
		dialog[0].setFile(file.getName());
		dialog[0].setVisible(false);
	}

	/** A copy of the stand-in's picture in the app's storage; its path. */
	public static String storedPicture(String name) throws Exception {
		String path = app.data.AppUtil.getStoragePath() + "Capture" + com.codename1.io.FileSystemStorage.getInstance().getFileSystemSeparator() + name;
		try (java.io.OutputStream out = com.codename1.io.FileSystemStorage.getInstance().openOutputStream(path)) {
			out.write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data/files/Job Processing/pump.png")));
		}
		return path;
	}
}
