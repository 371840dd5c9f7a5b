package asd.mechanicapp.screens;

import b.a.q.e0;
import b.a.q.v0;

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

/**
 * Creates an open Breakdown job for a chosen asset. It warns first when open breakdowns with the
 * same asset and description already exist.
 */
public class NewBreakdownForm extends BaseForm {


  private List<AssetsEntity> breakdowns;
  private b.a.q.q confirmDialog;
  private boolean continueAdding;

  public NewBreakdownForm() {

    super("New Breakdowns", true, false);

    Query query = new Query(QueryType.SELECT, AssetsEntity.class);

    try {

      // If this query fails, breakdowns stays null and is passed to the picker as it is.
      this.breakdowns = (List<AssetsEntity>) AppController.getDatabase().selectList(query, AssetsEntity.class);
    } catch (QueryException qe) {
    }

    this.buildContent();
    this.U7();
  }

  @Override
  protected void buildContent() {

    this.d8(new b.a.q.e1.a_2());

    final b.a.q.o contentLayout = new b.a.q.o(new b.a.q.e1.b_2(2));
    contentLayout.j8(true);

    final PickerField customAssetPicker =
        AssetPickerFactory.createAssetPicker(breakdowns);

    b.a.q.l jobDetailsLabel = new b.a.q.q("Job Details");
    ((b.a.q.q) jobDetailsLabel).d8(new b.a.q.e1.a_2());

    b.a.q.l lblBreakdown = new e0("Job Description");
    b.a.q.l lblAsset = new e0("Select Asset");

    lblBreakdown.a1().K0(0x00ff6600);
    lblAsset.a1().K0(0x00ff6600);

    v0 breakdownDescriptionField = new v0();

    breakdownDescriptionField.n7(2097152);

    contentLayout.s6(lblAsset);
    contentLayout.s6(customAssetPicker);
    contentLayout.s6(lblBreakdown);
    contentLayout.s6(breakdownDescriptionField);


    this.u6("Center", contentLayout);

    final b.a.q.o buttonLayout = new b.a.q.o(new b.a.q.e1.b_2(2));
    contentLayout.j8(true);

    b.a.q.f btnSave = new b.a.q.f("OK");
    btnSave.b7(new b.a.q.b1.b_2() {

      @Override
      public void D(b.a.q.b1.a_2 arg0) {


        JobsEntity newJob = new JobsEntity();

        // Checks run in order: asset chosen, description entered, asset present in the database.
        // Each failure shows a message and creates nothing.
        if (AppUtil.isEmpty(customAssetPicker.N8())) {

          Dialogs.showMessage("Select Asset", "Please select asset.");
          return;
        }


        if (AppUtil.isEmpty(breakdownDescriptionField.M6())) {

          Dialogs.showMessage("Job description", "Please enter job description.");
          return;
        }

        Query query = new Query(QueryType.SELECT, AssetsEntity.class);
        query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS,
            customAssetPicker.N8());

        AssetsEntity thisAsset = null;
        try {

          thisAsset = (AssetsEntity) AppController.getDatabase().selectOne(query, AssetsEntity.class);

        } catch (QueryException qe) {
        }

        if (thisAsset == null) {
          Dialogs.showMessage("Select Asset", "You may not create a job for an asset that does not exist in EMC.");
          return;
        }


        Query similarJobsQuery = new Query(QueryType.SELECT, JobsEntity.class);
        similarJobsQuery.addCondition(JobsEntity.class, "jobType", ComparisonOperator.EQUALS,
            "Breakdown");
        similarJobsQuery.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS,
            "Open");
        similarJobsQuery.addCondition(JobsEntity.class, "assetNo", ComparisonOperator.EQUALS,
            customAssetPicker.N8());
        // Descriptions are stored as asset number, colon, text, e.g. asset "A12" and text "Leak"
        // give "A12:Leak". This must match the format set below or duplicates are not found.
        similarJobsQuery.addCondition(JobsEntity.class, "jobDescription", ComparisonOperator.EQUALS,
            customAssetPicker.N8() + ":" + breakdownDescriptionField.M6());

        // If the similar-jobs query throws, the job is still created without any warning.
        try {
          List<JobsEntity> similarJobs =
              (List<JobsEntity>) AppController.getDatabase().selectList(similarJobsQuery, JobsEntity.class);

          if (similarJobs != null && !similarJobs.isEmpty()) {

            List<String> similarJobsStrings = new ArrayList<String>();

            for (JobsEntity j : similarJobs) {
              // Jobs without a number are listed by description alone, the others as "number:
              // description".
              if (AppUtil.isEmpty((String) j.jobNumber.getValue())) {
                similarJobsStrings.add((String) j.jobDescription.getValue());
              } else {
                similarJobsStrings.add((String) j.jobNumber.getValue() + ": " + j.jobDescription.getValue());
              }
            }

            // Reset before each prompt so a Yes from an earlier dialog does not carry over.
            continueAdding = false;

            b.a.q.o confirmDialogContent = new b.a.q.o(new b.a.q.e1.a_2());
            b.a.q.o dialogPanelContent = new b.a.q.o(new b.a.q.e1.b_2(2));
            dialogPanelContent.j8(true);

            b.a.f.h message = new b.a.f.h(
                "We found similar open jobs to the one you are trying to add." + " Do you want to continue and add the new job?");

            dialogPanelContent.s6(message);
            dialogPanelContent.s6(new b.a.f.h(""));

            if (!similarJobs.isEmpty()) {
              dialogPanelContent.s6(new b.a.f.h(""));
              dialogPanelContent.s6(new b.a.f.h("Existing Jobs"));

              for (String existingJobString : similarJobsStrings) {
                b.a.f.h existingJobLbl = new b.a.f.h("-" + existingJobString);

                existingJobLbl.s8().f0(1);
                dialogPanelContent.s6(existingJobLbl);
              }

            }

            confirmDialogContent.u6("Center", dialogPanelContent);

            b.a.q.o dialogButtons = new b.a.q.o(new b.a.q.e1.b_2(2));

            b.a.q.f yesButton = new b.a.q.f("Yes");

            yesButton.b7(new b.a.q.b1.b_2() {

              @Override
              public void D(b.a.q.b1.a_2 ev) {

                continueAdding = true;

                confirmDialog.L8();
              }
            });

            dialogButtons.s6(yesButton);

            b.a.q.f noButton = new b.a.q.f("No");

            noButton.b7(new b.a.q.b1.b_2() {
              @Override
              public void D(b.a.q.b1.a_2 ev) {
                continueAdding = false;
                confirmDialog.L8();
              }
            });

            dialogButtons.s6(noButton);

            confirmDialogContent.u6("South", dialogButtons);

            AppUtil.prepareForDialog();
            // The check below reads continueAdding as soon as showDialog returns, so only a Yes
            // chosen by then lets the job be created.
            confirmDialog = Dialogs.showDialog("Yes", confirmDialogContent);
            confirmDialog.xb(0, 0, 0, 0);

            // Stop unless the user chose Yes
            if (continueAdding == false) {
              return;
            }

          }
        } catch (QueryException qe) {

        }

        newJob.jobType.set("Breakdown");
        newJob.jobStatus.set("Open");
        newJob.assetNo.set(customAssetPicker.N8());

        // Must keep the same "asset:description" format as the similar-jobs query above.
        newJob.jobDescription.set(customAssetPicker.N8() + ":" + breakdownDescriptionField.M6());

        Date now = new Date();
        // The key is the session prefix followed by the current time in milliseconds. Two jobs
        // created in the same millisecond under one prefix would share it.
        String masterKey = Session.getKeyPrefix() + now.getTime();
        newJob.jobMasterKey.value = masterKey;
        newJob.errorStatus.set("In Progress");

        // thisAsset cannot be null here, because a missing asset already returned above.
        newJob.hasMeter.set(thisAsset.hasMeter.value);

        try {

          AppController.getDatabase().save(newJob);
          BreakdownJobForm nextForm = new BreakdownJobForm(newJob);

        } catch (WriteException we) {

          Dialogs.showMessage("failed", "Failed to create Job.");

        }


      }
    });

    b.a.q.f backButton = new b.a.q.f("Back");
    backButton.b7(new b.a.q.b1.b_2() {

      @Override
      public void D(b.a.q.b1.a_2 ev) {

        BreakdownsScreen nextForm = new BreakdownsScreen();
      }
    });

    buttonLayout.s6(btnSave);
    buttonLayout.s6(backButton);

    this.u6("South", buttonLayout);

  }

}
