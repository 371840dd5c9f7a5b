package asd.mechanicapp.screens;

import app.main.AppCache;
import app.main.AppController;
import app.ui.MenuItem;
import app.ui.ServerPreferencesScreen;
import asd.mechanicapp.checklist.ChecklistScreen;
import b.a.q.b1.a_2;
import b.a.q.k1.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation menu allowing navigation between screens.
 */
public class NavigationMenu extends AppCache {
  /**
   * Set from the theme every time the main items are built. The Picking List item passes it on.
   */
  public d_2 rootPanel;

  /**
   * No header items are shown. An empty list is returned, not null.
   */
  @Override
  public List<MenuItem> getHeaderItems() {
    List<MenuItem> menu = new ArrayList<>();
    return menu;
  }

  /**
   * Items are added in menu order. Choosing one always creates a new screen instance.
   */
  @Override
  public List<MenuItem> getMainItems() {
    rootPanel = AppController.getTheme();
    List<MenuItem> menu = new ArrayList<>();
    menu.add(new MenuItem("Home") {
      @Override
      public void D(a_2 event) {
        new HomeScreen();
      }
    });
    menu.add(new MenuItem("Scheduled Jobs") {
      @Override
      public void D(a_2 event) {
        new ScheduledJobsForm();
      }
    });
    menu.add(new MenuItem("Breakdown Jobs") {
      @Override
      public void D(a_2 event) {
        new BreakdownsScreen();
      }
    });
    menu.add(new MenuItem("Preventative Jobs") {
      @Override
      public void D(a_2 event) {
        new PreventativeJobsScreen();
      }
    });
    menu.add(new MenuItem("Checklist") {
      @Override
      public void D(a_2 event) {
        new ChecklistScreen(true);
      }
    });
    menu.add(new MenuItem("Picking List") {
      @Override
      public void D(a_2 event) {
        // Same arguments as the home screen's Picking button, with this menu's theme reference as
        // the last one.
        new PickingListScanScreen(0, null, null, NavigationMenu.this.rootPanel);
      }
    });
    return menu;
  }

  @Override
  public List<MenuItem> getSettingsItems() {
    List<MenuItem> menu = new ArrayList<>();
    menu.add(new MenuItem("Server Preferences") {
      @Override
      public void D(a_2 event) {
        new ServerPreferencesScreen();
      }
    });
    return menu;
  }
}
