package asd.mechanicapp.screens;

import app.Session;
import app.main.AppController;
import app.ui.BaseForm;
import app.data.AppUtil;
import asd.mechanicapp.checklist.ChecklistScreen;
import b.a.f.f;
import b.a.q.b1.a_2;
import b.a.q.b1.b_2;
import b.a.q.o;

/**
 * Defines the home screen.
 */
public class HomeScreen extends BaseForm {
  /**
   * Builds the button grid immediately. Every button opens a new screen instance.
   */
  public HomeScreen() {
    super("Home", true, false);
    buildContent();
    U7();
  }

  @Override
  protected void buildContent() {
    d8(new b.a.q.e1.a_2());
    o centerPanel = new o(new b.a.q.e1.b_2(2));
    centerPanel.j8(true);
    f scheduledButton = new f("Scheduled");
    scheduledButton.z8("MultiLine1M");
    // Home icons use o2() / 4, twice the o2() / 8 used on the job lists. If o2() returns 480, the
    // icon is 120 here and 60 there.
    scheduledButton.q(AppUtil.scaleImage(IconResources.m("jobs.png"), o2() / 4, 0));
    scheduledButton.p8(new b_2() {
      @Override
      public void D(a_2 event) {
        new ScheduledJobsForm();
      }
    });
    f breakdownButton = new f();
    breakdownButton.v8("Breakdown");
    breakdownButton.z8("MultiLine1M");
    breakdownButton.q(AppUtil.scaleImage(IconResources.m("Breakdown.png"), o2() / 4, 0));
    breakdownButton.p8(new b_2() {
      @Override
      public void D(a_2 event) {
        new BreakdownsScreen();
      }
    });
    f preventativeButton = new f();
    preventativeButton.v8("Preventative");
    preventativeButton.z8("MultiLine1M");
    preventativeButton.q(AppUtil.scaleImage(IconResources.m("Preventative.png"), o2() / 4, 0));
    preventativeButton.p8(new b_2() {
      @Override
      public void D(a_2 event) {
        new PreventativeJobsScreen();
      }
    });
    f checklistButton = new f();
    checklistButton.v8("Checklist");
    checklistButton.z8("MultiLine1M");
    checklistButton.q(AppUtil.scaleImage(AppController.getTheme().m("checklist.png"), o2() / 4, 0));
    checklistButton.p8(new b_2() {
      @Override
      public void D(a_2 event) {
        new ChecklistScreen(true);
      }
    });
    f pickingButton = new f();
    pickingButton.v8("Picking");
    pickingButton.w8("List");
    pickingButton.z8("MultiLine1M");
    pickingButton.A8("MultiLine2M");
    pickingButton.q(AppUtil.scaleImage(IconResources.m("Picking_List.png"), o2() / 4, 0));
    pickingButton.p8(new b_2() {
      @Override
      public void D(a_2 event) {
        // Same call as the Picking List menu item, but passing this screen's theme.
        new PickingListScanScreen(0, null, null, IconResources);
      }
    });
    f logoutButton = new f("Log Out");
    logoutButton.z8("MultiLine1M");
    logoutButton.q(AppUtil.scaleImage(IconResources.m("LogOutIcon.png"), o2() / 4, 0));
    logoutButton.p8(new b_2() {
      @Override
      public void D(a_2 event) {
        // Data is refreshed only when logout returns true. Otherwise the home screen stays as it
        // is.
        if (Session.logout()) {
          AppController.refreshData();
        }
      }
    });
    centerPanel.s6(scheduledButton);
    centerPanel.s6(breakdownButton);
    centerPanel.s6(preventativeButton);
    centerPanel.s6(checklistButton);
    centerPanel.s6(pickingButton);
    centerPanel.s6(logoutButton);
    u6("Center", centerPanel);
  }
}
