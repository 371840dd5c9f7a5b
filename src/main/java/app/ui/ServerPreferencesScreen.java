package app.ui;

import app.Session;
import app.main.AppController;
import com.codename1.ui.Button;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.layouts.BoxLayout;

/**
 * Edits the server connection: host, port and app key. Save stores them with the connection
 * details and reloads the app parameters from that server.
 */
public class ServerPreferencesScreen extends BaseForm {
	private TextField host;
	private TextField port;
	private TextField appKey;

	public ServerPreferencesScreen() {
		super("Server Preferences", true, true);
		buildContent();
		showOrRevalidate();
	}

	@Override
	protected void buildContent() {
		setLayout(BoxLayout.y());
		host = new TextField(AppController.getHost(), "Host");
		port = new TextField(AppController.getPort(), "Port", 6, TextArea.NUMERIC);
		appKey = new TextField(AppController.getAppKey(), "App Key");
		Button save = new Button("Save");
		save.addActionListener(e -> save());
		Button back = new Button("Back");
		back.addActionListener(e -> close());
		add(new Label("Host")).add(host).add(new Label("Port")).add(port).add(new Label("App Key")).add(appKey).add(save).add(back);
	}

	private void save() {
		AppController.setHost(host.getText().trim());
		AppController.setPort(port.getText().trim());
		AppController.setAppKey(appKey.getText().trim());
		AppController.saveConnectionDetails();
		AppController.loadAppParameters(true);
		Dialogs.showMessage("Server Preferences", "Your server preferences have been saved.");
		close();
	}

	/**
	 * Returns to the home form when a user is logged in, else to the login form.
	 */
	private void close() {
		try {
			(Session.isLoggedIn() ? AppController.getHomeFormClass() : AppController.getLoginFormClass()).newInstance();
		} catch (Exception ex) {
			Dialogs.showMessage("Server Preferences", "Failed to build form: " + ex.getMessage());
		}
	}
}
