package asd.mechanicapp.screens;

import app.main.AppController;
import app.model.core.AppParameter;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.JobsEntity;
import b.a.q.b1.a_2;
import b.a.q.b1.b_2;
import b.a.q.e0;
import b.a.q.f;
import b.a.q.o;

import java.util.List;

/**
 * Displays a list of open preventative jobs.
 */
public class PreventativeJobsScreen extends BaseForm {
  /**
   * Open preventative jobs, sorted by asset number. Each one becomes a button in createContent.
   */
  private List<JobsEntity> jobs;
  private boolean showAssetDescription;

  /**
   * Creates an instance of the Preventative Jobs Screen.
   */
  @SuppressWarnings("unchecked")
  public PreventativeJobsScreen() {
    super("Preventative", true, false);
    // Until the initial download has finished, the job list could be incomplete. The user is told
    // to wait and sent back to the home screen instead.
    if (!AppController.isDownloadComplete()) {
      Dialogs.showMessage("Data Download", "Please wait for the initial data download to complete.");
      new HomeScreen();
      // Returning here means createContent is never called for this instance.
      return;
    }
    Query query = new Query(QueryType.SELECT,
        JobsEntity.class);
    query.addCondition(JobsEntity.class, "jobType", ComparisonOperator.EQUALS, "Preventative");
    query.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS, "Open");
    query.orderBy(JobsEntity.class, "assetNo");
    try {
      jobs = (List<JobsEntity>) AppController.getDatabase().selectList(query,
          JobsEntity.class);
    } catch (QueryException ex) {
    }
    Query aQuery = new Query(QueryType.SELECT, AssetsEntity.class);
    try {
      AppController.getDatabase().selectList(aQuery, AssetsEntity.class);
    } catch (QueryException ex) {
    }
    // The asset description is shown only when the parameter exists, has a value and that value is
    // true. Otherwise the plain job description layout is kept.
    AppParameter appParam = AppController.getAppParameter("Show Asset Description in Dropdowns");
    if (appParam != null && appParam.value.getValue() != null) {
      if ((Boolean) appParam.value.getValue()) {
        showAssetDescription = true;
      }
    }
    buildContent();
    U7();
  }

  @Override
  protected void buildContent() {
    d8(new b.a.q.e1.a_2());
    o jobPanel = new o(new b.a.q.e1.b_2(2));
    jobPanel.j8(true);
    for (final JobsEntity job : jobs) {
      b.a.f.f jobButton = new b.a.f.f();
      jobButton.v8(job.jobNumber.getValue());
      jobButton.w8(job.assetNo.getValue());
      if (showAssetDescription) {
        // When the parameter is on, this runs one extra asset lookup for every open job in the
        // list.
        Query query = new Query(QueryType.SELECT, AssetsEntity.class);
        query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, job.assetNo.getValue());
        AssetsEntity asset = null;
        try {
          asset = (AssetsEntity) AppController.getDatabase().selectOne(query, AssetsEntity.class);
        } catch (QueryException ex) {
        }
        if (asset != null && !AppUtil.isEmpty((String) asset.assetName.getValue())) {
          // The asset name is used only when it is non-empty and differs from the asset number,
          // ignoring case. For example, asset "PUMP1" named "pump1" shows the job description in
          // its place.
          if (!asset.assetNo.getValue().toString().equalsIgnoreCase(asset.assetName.getValue().toString())) {
            jobButton.x8(asset.assetName.getValue());
            jobButton.y8(job.jobDescription.getValue());
          } else {
            jobButton.x8(job.jobDescription.getValue());
          }
        } else {
          jobButton.x8(job.jobDescription.getValue());
        }
      } else {
        jobButton.x8(job.jobDescription.getValue());
      }
      jobButton.q(AppUtil.scaleImage(IconResources.m("jobs.png"), o2() / 8, 0));
      jobButton.p8(new b_2() {
        @Override
        public void D(a_2 event) {
          // The loop variable is final, so each button opens the form for its own job.
          new PreventativeJobForm2(job);
        }
      });
      jobPanel.s6(jobButton);
    }
    e0 labelJob = new e0("Description");
    labelJob.a1().K0(0xFF6600);
    f newButton = new f("New");
    newButton.q(AppUtil.scaleImage(IconResources.m("jobs.png"), o2() / 8, 0));
    newButton.b7(new b_2() {
      @Override
      public void D(a_2 event) {
        new PreventativeJobForm();
      }
    });
    jobPanel.s6(newButton);
    u6("Center", jobPanel);
    o pPanelS = new o(new b.a.q.e1.a_2());
    f bbackButtonS = new f("Back");
    bbackButtonS.b7(new b_2() {
      @Override
      public void D(a_2 event) {
        new HomeScreen();
      }
    });
    pPanelS.u6("South", bbackButtonS);
    u6("South", pPanelS);
  }
}
