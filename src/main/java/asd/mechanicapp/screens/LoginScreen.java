/*
 * Shows the login screen with the black logo from the theme and, after a successful login, copies
 * the user ID, employee number, forenames and surname from the result map into Session.
 */
package asd.mechanicapp.screens;

import app.Session;
import app.main.AppController;
import app.ui.BaseLoginScreen;

import java.util.Map;

public class LoginScreen extends BaseLoginScreen {
  public LoginScreen() {
    super(AppController.getTheme().getImage("logoBlack.png"), true, true, false);
  }

  @Override
  public void onLoginSuccess(Map<String, Object> result) {
    String userId = (String) result.get("userId");
    Session.setUserId(userId);
    String employeeNumber = (String) result.get("employeeNumber");
    Session.setEmployeeId(employeeNumber);
    String forenames = (String) result.get("forenames");
    Session.setFirstName(forenames);
    String surname = (String) result.get("surname");
    Session.setLastName(surname);
    // The session is saved only after all four values are set.
    Session.save();
  }
}
