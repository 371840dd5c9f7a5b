package asd.mechanicapp.screens;

import app.main.AppController;
import app.ui.BaseSplashScreen;

/**
 * The panel displayed on startup.
 */
public class SplashPanel extends BaseSplashScreen {
  /**
   * Creates an instance of the splash panel.
   */
  public SplashPanel() {
    // The splash image comes from the current theme's preview.jpg.
    super(AppController.getTheme().getImage("preview.jpg"), 3);
  }
}
