/*
 * Supplies the app's menus: no header items, six main items that each open a screen, and one
 * settings item for server preferences. Each item is an anonymous MenuItem whose actionPerformed
 * constructs the target screen.
 */
package asd.mechanicapp.screens;

import app.main.AppCache;
import app.main.AppController;
import app.ui.MenuItem;
import app.ui.ServerPreferencesScreen;
import asd.mechanicapp.checklist.ChecklistScreen;

import java.util.ArrayList;
import java.util.List;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.util.Resources;

/**
 * The navigation menu allowing navigation between screens.
 */
public class NavigationMenu extends AppCache {
  /**
   * The app theme, set every time the main items are built. The Picking List item passes it on.
   */
  public Resources theme;

  @Override
  public List<MenuItem> getHeaderItems() {
    // No header items are offered, but an empty list is returned rather than null.
    List<MenuItem> menu = new ArrayList<>();
    return menu;
  }

  @Override
  public List<MenuItem> getMainItems() {
    // The theme is refreshed on every call, before the Picking List item can read it.
    theme = AppController.getTheme();
    List<MenuItem> menu = new ArrayList<>();
    menu.add(new MenuItem("Home") {
      @Override
      public void actionPerformed(ActionEvent event) {
        new HomeScreen();
      }
    });
    menu.add(new MenuItem("Scheduled Jobs") {
      @Override
      public void actionPerformed(ActionEvent event) {
        new ScheduledJobsForm();
      }
    });
    menu.add(new MenuItem("Breakdown Jobs") {
      @Override
      public void actionPerformed(ActionEvent event) {
        new BreakdownsScreen();
      }
    });
    menu.add(new MenuItem("Preventative Jobs") {
      @Override
      public void actionPerformed(ActionEvent event) {
        new PreventativeJobsScreen();
      }
    });
    menu.add(new MenuItem("Checklist") {
      @Override
      public void actionPerformed(ActionEvent event) {
        new ChecklistScreen(true);
      }
    });
    menu.add(new MenuItem("Picking List") {
      @Override
      public void actionPerformed(ActionEvent event) {
        // Reads the theme field when clicked, so it gets the value stored by the latest
        // getMainItems call.
        new PickingListScanScreen(0, null, null, NavigationMenu.this.theme);
      }
    });
    return menu;
  }

  @Override
  public List<MenuItem> getSettingsItems() {
    // The settings menu holds a single item.
    List<MenuItem> menu = new ArrayList<>();
    menu.add(new MenuItem("Server Preferences") {
      @Override
      public void actionPerformed(ActionEvent event) {
        new ServerPreferencesScreen();
      }
    });
    return menu;
  }
}
