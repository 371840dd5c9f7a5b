/*
 * Lists open preventative jobs ordered by asset number, with a button per job that opens
 * PreventativeJobForm2, a New button for PreventativeJobForm and a Back button to the home screen.
 * The constructor refuses to load until the initial data download has finished, then queries the
 * jobs and reads the "Show Asset Description in Dropdowns" parameter, which buildContent uses to
 * decide whether each job button shows the asset's name.
 */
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

import java.util.List;
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

/**
 * Displays a list of open preventative jobs.
 */
public class PreventativeJobsScreen extends BaseForm {
  private List<JobsEntity> jobs;
  private boolean showAssetDescription;

  /**
   * Creates an instance of the Preventative Jobs Screen.
   */
  @SuppressWarnings("unchecked")
  public PreventativeJobsScreen() {
    super("Preventative", true, false);
    // If the download is not done, the user is told to wait and sent to the home screen; returning
    // here skips buildContent and showOrRevalidate, so this form is never shown.
    if (!AppController.isDownloadComplete()) {
      Dialogs.showMessage("Data Download", "Please wait for the initial data download to complete.");
      new HomeScreen();
      return;
    }
    Query query = new Query(QueryType.SELECT,
        JobsEntity.class);
    // Both conditions must hold: job type Preventative and status Open.
    query.addCondition(JobsEntity.class, "jobType", ComparisonOperator.EQUALS, "Preventative");
    query.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS, "Open");
    query.orderBy(JobsEntity.class, "assetNo");
    try {
      jobs = AppController.getDatabase().selectList(query,
          JobsEntity.class);
    } catch (QueryException ex) {
    }
    Query aQuery = new Query(QueryType.SELECT, AssetsEntity.class);
    try {
      AppController.getDatabase().selectList(aQuery, AssetsEntity.class);
    } catch (QueryException ex) {
    }
    AppParameter appParam = AppController.getAppParameter("Show Asset Description in Dropdowns");
    // The flag stays false when the parameter is missing, has no value, or is false.
    if (appParam != null && appParam.value.getValue() != null) {
      if ((Boolean) appParam.value.getValue()) {
        showAssetDescription = true;
      }
    }
    buildContent();
    showOrRevalidate();
  }

  @Override
  protected void buildContent() {
    setLayout(new BorderLayout());
    Container jobPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    jobPanel.setScrollableY(true);
    for (final JobsEntity job : jobs) {
      MultiButton jobButton = new MultiButton();
      jobButton.setTextLine1(job.jobNumber.getValue());
      jobButton.setTextLine2(job.assetNo.getValue());
      // With the flag on, each job costs one asset lookup by assetNo.
      if (showAssetDescription) {
        Query query = new Query(QueryType.SELECT, AssetsEntity.class);
        query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, job.assetNo.getValue());
        AssetsEntity asset = null;
        try {
          asset = AppController.getDatabase().selectOne(query, AssetsEntity.class);
        } catch (QueryException ex) {
        }
        if (asset != null && !AppUtil.isEmpty((String) asset.assetName.getValue())) {
          if (!asset.assetNo.getValue().toString().equalsIgnoreCase(asset.assetName.getValue().toString())) {
            jobButton.setTextLine3(asset.assetName.getValue());
            jobButton.setTextLine4(job.jobDescription.getValue());
          } else {
            jobButton.setTextLine3(job.jobDescription.getValue());
          }
        } else {
          jobButton.setTextLine3(job.jobDescription.getValue());
        }
      } else {
        jobButton.setTextLine3(job.jobDescription.getValue());
      }
      // Job icons are an eighth of the form width, half the size used on the home screen.
      jobButton.setIcon(AppUtil.scaleImage(resources.getImage("jobs.png"), getFormWidth() / 8, 0));
      jobButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          new PreventativeJobForm2(job);
        }
      });
      jobPanel.add(jobButton);
    }
    Label labelJob = new Label("Description");
    labelJob.getAllStyles().setFgColor(0xFF6600);
    Button newButton = new Button("New");
    // The New button sits at the end of the scrolling list, after every job button.
    newButton.setIcon(AppUtil.scaleImage(resources.getImage("jobs.png"), getFormWidth() / 8, 0));
    newButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        new PreventativeJobForm();
      }
    });
    jobPanel.add(newButton);
    add("Center", jobPanel);
    Container buttonPanel = new Container(new BorderLayout());
    Button backButton = new Button("Back");
    backButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        new HomeScreen();
      }
    });
    // Back is placed in the South region so it stays visible while the job list scrolls.
    buttonPanel.add("South", backButton);
    add("South", buttonPanel);
  }
}
