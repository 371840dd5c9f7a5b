package app.ui;

import app.Session;
import app.data.AppUtil;
import app.feature.Features;
import app.main.AppController;
import app.net.ServerClient;
import com.codename1.ui.Button;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.layouts.BoxLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login form: user name and password are sent to the server (APP_LOGIN). A refused login
 * shows the server's answer and stays here; an accepted one fills the session, calls
 * onLoginSuccess with the user's row and opens the home form with the sync started.
 */
public class BaseLoginScreen extends BaseForm {
	private final Image logo;
	private final boolean savePassword;
	protected TextField userName;
	protected TextField password;

	/**
	 * @param logo Image above the fields
	 * @param sideMenu whether the form has the side menu (its settings items before login)
	 * @param scrollable whether the form scrolls vertically
	 * @param savePassword whether the password is kept in the session
	 */
	public BaseLoginScreen(Image logo, boolean sideMenu, boolean scrollable, boolean savePassword) {
		super("Login", sideMenu, scrollable);
		this.logo = logo;
		this.savePassword = savePassword;
		buildContent();
		showOrRevalidate();
	}

	@Override
	protected void buildContent() {
		setLayout(BoxLayout.y());
		userName = new TextField("", "User Name");
		password = new TextField("", "Password", 20, TextArea.PASSWORD);
		Button login = new Button("Login");
		login.addActionListener(e -> login());
		add(new Label(logo)).add(userName).add(password).add(login);
	}

	/**
	 * Sends the login request and acts on the answer.
	 */
	protected void login() {
		if (AppUtil.isEmpty(userName.getText()) || AppUtil.isEmpty(password.getText())) {
			Dialogs.showMessage("Login", "Please enter your user name and password.");
			return;
		}
		if (AppUtil.isEmpty(AppController.getHost()) || AppUtil.isEmpty(AppController.getPort())) {
			Dialogs.showMessage("Login", "Please set the server in Server Preferences first.");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", userName.getText().trim());
		params.put("password", password.getText());
		params.put("udid", AppUtil.getUdid());
		params.put("appId", AppController.getLoginToken());
		ServerClient client = ServerClient.getInstance(true);
		List<Map<String, Object>> rows = client.callService("APP_LOGIN", true, params);
		if (client.getResultCode() != 1 || rows == null || rows.isEmpty()) {
			Dialogs.showMessage("Login", client.getMessage() != null ? client.getMessage() : "Unable to log in. Please check the server and try again.");
			return;
		}
		Map<String, Object> user = rows.get(0);
		Session.setLoggedIn(true);
		Session.setUserName(userName.getText().trim());
		Session.setPassword(savePassword ? password.getText() : null);
		Session.setToken((String) user.get("token"));
		Session.setEmail((String) user.get("email"));
		Session.setRole((String) user.get("role"));
		Features.setConfigured(true);
		onLoginSuccess(user);
		Session.save();
		AppController.initSession();
		AppController.showHomeForm();
	}

	/**
	 * Runs after a login is accepted, with the user's row of the answer.
	 */
	public void onLoginSuccess(Map<String, Object> result) {
	}
}
