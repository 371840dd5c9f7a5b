/*
 * Creates a new open breakdown job for a chosen asset. The constructor loads all assets to fill
 * the asset picker. The OK handler checks that an asset and a description were given and that the
 * asset exists. It then looks for open breakdown jobs on the same asset with the same description
 * and, if any exist, asks in a dialog whether to continue. On Yes, or when there are no matches,
 * it builds and saves the job and opens BreakdownJobForm on it.
 */
package asd.mechanicapp.screens;


import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.screens.widgets.AssetPickerFactory;
import app.Session;
import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.ui.PickerField;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.codename1.components.SpanLabel;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Label;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.TextArea;

public class NewBreakdownForm extends BaseForm {


  /**
   * All assets from the database, used only to fill the asset picker; it stays null if the query
   * fails.
   */
  private List<AssetsEntity> breakdowns;
  private Dialog confirmDialog;
  /**
   * Shared with the Yes and No handlers: each sets this flag and disposes confirmDialog, and the
   * OK handler reads the flag once the dialog closes.
   */
  private boolean continueAdding;

  public NewBreakdownForm() {

    super("New Breakdowns", true, false);

    Query query = new Query(QueryType.SELECT, AssetsEntity.class);

    try {

      this.breakdowns = AppController.getDatabase().selectList(query, AssetsEntity.class);
    } catch (QueryException qe) {
    }

    this.buildContent();
    this.showOrRevalidate();
  }

  @Override
  protected void buildContent() {

    this.setLayout(new BorderLayout());

    final Container contentLayout = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    contentLayout.setScrollableY(true);

    final PickerField customAssetPicker =
        AssetPickerFactory.createAssetPicker(breakdowns);

    Component jobDetailsLabel = new Dialog("Job Details");
    ((Dialog) jobDetailsLabel).setLayout(new BorderLayout());

    Component lblBreakdown = new Label("Job Description");
    Component lblAsset = new Label("Select Asset");

    lblBreakdown.getAllStyles().setFgColor(0x00ff6600);
    lblAsset.getAllStyles().setFgColor(0x00ff6600);

    TextField breakdownDescriptionField = new TextField();

    breakdownDescriptionField.setConstraint(TextArea.INITIAL_CAPS_SENTENCE);

    contentLayout.add(lblAsset);
    contentLayout.add(customAssetPicker);
    contentLayout.add(lblBreakdown);
    contentLayout.add(breakdownDescriptionField);


    this.add("Center", contentLayout);

    final Container buttonLayout = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    contentLayout.setScrollableY(true);

    Button btnSave = new Button("OK");
    btnSave.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {


        JobsEntity newJob = new JobsEntity();

        // The checks run in order and stop at the first failure: asset chosen, description not
        // empty, asset present in the database.
        if (AppUtil.isEmpty(customAssetPicker.getSelectedKey())) {

          Dialogs.showMessage("Select Asset", "Please select asset.");
          return;
        }


        if (AppUtil.isEmpty(breakdownDescriptionField.getText())) {

          Dialogs.showMessage("Job description", "Please enter job description.");
          return;
        }

        // The picker's selected key is matched against assetNo to confirm the asset row exists;
        // that row's hasMeter value is copied to the new job later.
        Query query = new Query(QueryType.SELECT, AssetsEntity.class);
        query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS,
            customAssetPicker.getSelectedKey());

        AssetsEntity thisAsset = null;
        try {

          thisAsset = AppController.getDatabase().selectOne(query, AssetsEntity.class);

        } catch (QueryException qe) {
        }

        if (thisAsset == null) {
          Dialogs.showMessage("Select Asset", "You may not create a job for an asset that does not exist in EMC.");
          return;
        }


        // Descriptions are stored as assetNo:text, so the duplicate search builds the same
        // combined string, and only an exact match of it counts as similar.
        Query similarJobsQuery = new Query(QueryType.SELECT, JobsEntity.class);
        similarJobsQuery.addCondition(JobsEntity.class, "jobType", ComparisonOperator.EQUALS,
            "Breakdown");
        similarJobsQuery.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS,
            "Open");
        similarJobsQuery.addCondition(JobsEntity.class, "assetNo", ComparisonOperator.EQUALS,
            customAssetPicker.getSelectedKey());
        similarJobsQuery.addCondition(JobsEntity.class, "jobDescription", ComparisonOperator.EQUALS,
            customAssetPicker.getSelectedKey() + ":" + breakdownDescriptionField.getText());

        try {
          List<JobsEntity> similarJobs =
              AppController.getDatabase().selectList(similarJobsQuery, JobsEntity.class);

          if (similarJobs != null && !similarJobs.isEmpty()) {

            List<String> similarJobsStrings = new ArrayList<String>();

            // Jobs with a job number are listed as "number: description"; jobs without one show
            // the description alone.
            for (JobsEntity j : similarJobs) {
              if (AppUtil.isEmpty((String) j.jobNumber.getValue())) {
                similarJobsStrings.add((String) j.jobDescription.getValue());
              } else {
                similarJobsStrings.add((String) j.jobNumber.getValue() + ": " + j.jobDescription.getValue());
              }
            }

            // Reset before the dialog opens so that closing it without pressing Yes counts as No.
            continueAdding = false;

            Container confirmDialogContent = new Container(new BorderLayout());
            Container dialogPanelContent = new Container(new BoxLayout(BoxLayout.Y_AXIS));
            dialogPanelContent.setScrollableY(true);

            SpanLabel message = new SpanLabel(
                "We found similar open jobs to the one you are trying to add." + " Do you want to continue and add the new job?");

            dialogPanelContent.add(message);
            dialogPanelContent.add(new SpanLabel(""));

            if (!similarJobs.isEmpty()) {
              dialogPanelContent.add(new SpanLabel(""));
              dialogPanelContent.add(new SpanLabel("Existing Jobs"));

              for (String existingJobString : similarJobsStrings) {
                SpanLabel existingJobLbl = new SpanLabel("-" + existingJobString);

                existingJobLbl.getTextAllStyles().setAlignment(Component.LEFT);
                dialogPanelContent.add(existingJobLbl);
              }

            }

            confirmDialogContent.add("Center", dialogPanelContent);

            Container dialogButtons = new Container(new BoxLayout(BoxLayout.Y_AXIS));

            Button yesButton = new Button("Yes");

            yesButton.addActionListener(new ActionListener() {

              @Override
              public void actionPerformed(ActionEvent ev) {

                continueAdding = true;

                confirmDialog.dispose();
              }
            });

            dialogButtons.add(yesButton);

            Button noButton = new Button("No");

            noButton.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent ev) {
                continueAdding = false;
                confirmDialog.dispose();
              }
            });

            dialogButtons.add(noButton);

            confirmDialogContent.add("South", dialogButtons);

            AppUtil.prepareForDialog();
            confirmDialog = Dialogs.showDialog("Yes", confirmDialogContent);
            // The check below reads continueAdding after show returns, so it sees the value set by
            // the Yes or No handler.
            confirmDialog.show(0, 0, 0, 0);

            // Stop unless the user chose Yes
            if (continueAdding == false) {
              return;
            }

          }
        } catch (QueryException qe) {

        }

        // Reached when no similar jobs exist, when the user chose Yes, or when the similar-jobs
        // query failed.
        newJob.jobType.set("Breakdown");
        newJob.jobStatus.set("Open");
        newJob.assetNo.set(customAssetPicker.getSelectedKey());

        newJob.jobDescription.set(customAssetPicker.getSelectedKey() + ":" + breakdownDescriptionField.getText());

        Date now = new Date();
        // The master key is the session's key prefix joined to the current time in milliseconds.
        String masterKey = Session.getKeyPrefix() + now.getTime();
        newJob.jobMasterKey.value = masterKey;
        newJob.errorStatus.set("In Progress");

        newJob.hasMeter.set(thisAsset.hasMeter.value);

        try {

          AppController.getDatabase().save(newJob);
          // The job screen opens only after a successful save; on a failure the user stays on this
          // form.
          new BreakdownJobForm(newJob);

        } catch (WriteException we) {

          Dialogs.showMessage("failed", "Failed to create Job.");

        }


      }
    });

    Button backButton = new Button("Back");
    backButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ev) {

        // Back returns to the breakdown list without saving anything.
        new BreakdownsScreen();
      }
    });

    buttonLayout.add(btnSave);
    buttonLayout.add(backButton);

    this.add("South", buttonLayout);

  }

}
