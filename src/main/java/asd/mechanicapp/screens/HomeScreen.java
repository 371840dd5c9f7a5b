/*
 * Builds the app's home menu, a scrolling column of large icon buttons that each open another
 * screen by constructing it, plus a Log Out button that refreshes app data when the session ends.
 * The constructor builds the content and then shows the form, so creating a HomeScreen is all a
 * caller needs to do to display it.
 */
package asd.mechanicapp.screens;

import app.Session;
import app.main.AppController;
import app.ui.BaseForm;
import app.data.AppUtil;
import asd.mechanicapp.checklist.ChecklistScreen;
import com.codename1.components.MultiButton;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

/**
 * Defines the home screen.
 */
public class HomeScreen extends BaseForm {
  /**
   * Content is built before showOrRevalidate so the form appears with its buttons already in
   * place; other screens return here just by calling new HomeScreen().
   */
  public HomeScreen() {
    super("Home", true, false);
    buildContent();
    showOrRevalidate();
  }

  @Override
  protected void buildContent() {
    setLayout(new BorderLayout());
    // A vertical box in the Center region; vertical scrolling keeps all six buttons reachable when
    // the screen is shorter than the column.
    Container centerPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    centerPanel.setScrollableY(true);
    MultiButton scheduledButton = new MultiButton("Scheduled");
    scheduledButton.setUIIDLine1("MultiLine1M");
    // Home icons use getFormWidth() / 4, twice the getFormWidth() / 8 used on the job lists. If
    // getFormWidth() returns 480, the icon is 120 here and 60 there.
    scheduledButton.setIcon(AppUtil.scaleImage(resources.getImage("jobs.png"), getFormWidth() / 4, 0));
    scheduledButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // The instance is not kept, so the form has to display itself, as the constructors of
        // HomeScreen and the other screens in this document do.
        new ScheduledJobsForm();
      }
    });
    MultiButton breakdownButton = new MultiButton();
    breakdownButton.setTextLine1("Breakdown");
    breakdownButton.setUIIDLine1("MultiLine1M");
    breakdownButton.setIcon(AppUtil.scaleImage(resources.getImage("Breakdown.png"), getFormWidth() / 4, 0));
    breakdownButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        new BreakdownsScreen();
      }
    });
    MultiButton preventativeButton = new MultiButton();
    preventativeButton.setTextLine1("Preventative");
    preventativeButton.setUIIDLine1("MultiLine1M");
    preventativeButton.setIcon(AppUtil.scaleImage(resources.getImage("Preventative.png"), getFormWidth() / 4, 0));
    preventativeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        new PreventativeJobsScreen();
      }
    });
    MultiButton checklistButton = new MultiButton();
    checklistButton.setTextLine1("Checklist");
    checklistButton.setUIIDLine1("MultiLine1M");
    // Unlike the other icons, this one is read from the theme returned by AppController.getTheme()
    // rather than from the form's resources.
    checklistButton.setIcon(AppUtil.scaleImage(AppController.getTheme().getImage("checklist.png"), getFormWidth() / 4, 0));
    checklistButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        new ChecklistScreen(true);
      }
    });
    MultiButton pickingButton = new MultiButton();
    pickingButton.setTextLine1("Picking");
    pickingButton.setTextLine2("List");
    pickingButton.setUIIDLine1("MultiLine1M");
    pickingButton.setUIIDLine2("MultiLine2M");
    pickingButton.setIcon(AppUtil.scaleImage(resources.getImage("Picking_List.png"), getFormWidth() / 4, 0));
    pickingButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // Passes this form's resources, where the navigation menu's Picking List item passes the
        // theme from AppController.getTheme().
        new PickingListScanScreen(0, null, null, resources);
      }
    });
    MultiButton logoutButton = new MultiButton("Log Out");
    logoutButton.setUIIDLine1("MultiLine1M");
    logoutButton.setIcon(AppUtil.scaleImage(resources.getImage("LogOutIcon.png"), getFormWidth() / 4, 0));
    logoutButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // Data is refreshed only when Session.logout() returns true; otherwise the home screen
        // stays as it is.
        if (Session.logout()) {
          AppController.refreshData();
        }
      }
    });
    // The order of these calls fixes the top-to-bottom order of the buttons.
    centerPanel.add(scheduledButton);
    centerPanel.add(breakdownButton);
    centerPanel.add(preventativeButton);
    centerPanel.add(checklistButton);
    centerPanel.add(pickingButton);
    centerPanel.add(logoutButton);
    add("Center", centerPanel);
  }
}
