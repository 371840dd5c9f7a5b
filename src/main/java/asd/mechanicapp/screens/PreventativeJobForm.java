package asd.mechanicapp.screens;

import asd.mechanicapp.entity.AssetTeamsEntity;
import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.ParametersEntity;
import asd.mechanicapp.screens.widgets.AssetPickerFactory;
import b.a.q.e0;
import b.a.q.v0;
import app.main.AppController;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import app.ui.AssetPicker;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.ui.PriorityPicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A form for creating a preventative job. buildLayout runs from the constructor, so every field it
 * reads must be loaded before the call at the end of the constructor.
 */
public class PreventativeJobForm extends BaseForm {

  private b.a.q.j partList;
  /**
   * Only ever set to true, by the asset and priority listeners. Nothing in this class clears it,
   * so once a team is required it stays required for the life of the form.
   */
  private boolean preventativeRequired = false;
  private List<String> partNumbers = new ArrayList<String>();
  private List<AssetsEntity> assetRecords;
  private ParametersEntity checklist;
  

  public PreventativeJobForm() {
    super("New Preventative", true, false);
    
    Query query = new Query(QueryType.SELECT, JobsEntity.class);
    query.addCondition(JobsEntity.class, "jobType", ComparisonOperator.EQUALS, "Preventative");
    query.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS, "Open");

    try {
      AppController.getDatabase().selectList(query, JobsEntity.class);
    } catch (QueryException e) {
    }

    Query assetsQuery = new Query(QueryType.SELECT, AssetsEntity.class);
    try {
      assetRecords = (List<AssetsEntity>) AppController.getDatabase().selectList(assetsQuery, AssetsEntity.class);
    } catch (QueryException e) {
    }
    
    Query checklistQuery = new Query(QueryType.SELECT, ParametersEntity.class);
    try {
      // The parameters query has no conditions, so the single row findOne returns drives both
      // flags. On a QueryException, checklist stays null, and the listeners check for that before
      // reading it.
      checklist = (ParametersEntity) AppController.getDatabase().selectOne(checklistQuery, ParametersEntity.class);
    } catch (QueryException e) {
    }

    buildContent();
    U7();
  }

  @Override
  protected void buildContent() {
    d8(new b.a.q.e1.a_2());
    b.a.q.o mainContainer = new b.a.q.o(new b.a.q.e1.b_2(2));
    mainContainer.j8(true);


    final e0 partsLabel = new e0("Team");
    b.a.q.f1.b_2 partListModel = new b.a.q.f1.b_2(partNumbers);
    partList = new b.a.q.j<>(partListModel);

    PriorityPicker priorityPicker = new PriorityPicker("Proirity");
    priorityPicker.m8("Finding", "Critical");

    final AssetPicker assetPicker = AssetPickerFactory.createAssetPicker(assetRecords);
    assetPicker.o6(new b.a.q.b1.b_2() {
      @Override
      public void D(b.a.q.b1.a_2 evt) {

        String selectedAsset = ((AssetPicker) evt.c()).M6();

        // The only difference from the priority listener is this guard: nothing happens here until
        // a priority has asked for a team or a team list is shown.
        if (preventativeRequired || !AppUtil.isEmpty((String) partList.F6())) {
          if (!AppUtil.isEmpty(selectedAsset) && "Finding".equalsIgnoreCase(selectedAsset)) {
            // A team is required only when the parameters row enables the flag for the chosen
            // priority, sendFinding for Finding and sendCritical for Critical. Any other value
            // leaves preventativeRequired as it was, and a null checklist never sets it.
            if (checklist != null && checklist.sendFinding.value.equals(true)) {
              preventativeRequired = true;
            }
          } else if (!AppUtil.isEmpty(selectedAsset) && "Critical".equalsIgnoreCase(selectedAsset)) {
            if (checklist != null && checklist.sendCritical.value.equals(true)) {
              preventativeRequired = true;
            }
          }

          // The team lookup uses assetPicker.N8(), the same value the OK handler saves as assetNo,
          // so the teams and the job refer to one asset.
          if (preventativeRequired && !AppUtil.isEmpty(assetPicker.N8())) {

            Query query = new Query(QueryType.SELECT, AssetTeamsEntity.class);

            query.addCondition(AssetTeamsEntity.class, "assetNumber", ComparisonOperator.EQUALS, assetPicker.N8());
            List<AssetTeamsEntity> assetTeams = null;

            try {
              assetTeams = (List<AssetTeamsEntity>) AppController.getDatabase().selectList(query, AssetTeamsEntity.class);

              // partNumbers is replaced rather than appended to, so it holds only the teams of the
              // asset now picked. If findAll throws before this line, the previous teams are kept
              // and used for the rebuild.
              partNumbers = new ArrayList<String>();

              for (AssetTeamsEntity assetTeam : assetTeams) {
                // Rows with a null teamId are skipped, so an asset whose teams all lack an id
                // gives an empty list.
                if(assetTeam.teamId.value!=null)
                {
                partNumbers.add((String) assetTeam.teamId.value);
                }
              }
            } catch (QueryException ex) {
            }

            // Rebuild the team list with the teams of the selected asset
            if (mainContainer.N6(partList)) {
              mainContainer.L7(partList);
            }

            // A new partList instance replaces the old one. The OK handler reads teamId from
            // whichever list was built last.
            partList = new b.a.q.j<>();
            for (String partNumber : partNumbers) {
              partList.m6(partNumber);
            }

            // partsLabel is handled before partList on every rebuild, so the pair keeps the same
            // order whether or not they were already present.
            if (!mainContainer.N6(partsLabel)) {
              mainContainer.s6(partsLabel);
            } else {
              mainContainer.L7(partsLabel);
              mainContainer.s6(partsLabel);
            }

            if (!mainContainer.N6(partList)) {
              mainContainer.s6(partList);
            } else {
              mainContainer.L7(partList);
              mainContainer.s6(partList);
            }

            mainContainer.U7();
          }
        }
      }
    });

    final v0 description = new v0();
    description.n7(2097152);

    if (partNumbers == null) {
            partNumbers = new ArrayList();
    }

    priorityPicker.b7(new b.a.q.b1.b_2() {
      @Override
      public void D(b.a.q.b1.a_2 evt) {
        String selectedPriority = ((com.codename1.ui.Label) evt.c()).getText();

          // Same rules as the asset listener, keyed on the picked priority text and compared
          // without regard to case.
          if (!AppUtil.isEmpty(selectedPriority) && "Finding".equalsIgnoreCase(selectedPriority)) {
            if (checklist != null && checklist.sendFinding.value.equals(true)) {
              preventativeRequired = true;
            }
          } else if (!AppUtil.isEmpty(selectedPriority) && "Critical".equalsIgnoreCase(selectedPriority)) {
            if (checklist != null && checklist.sendCritical.value.equals(true)) {
              preventativeRequired = true;
            }
          }

          if (preventativeRequired && !AppUtil.isEmpty(assetPicker.N8())) {

            Query query = new Query(QueryType.SELECT, AssetTeamsEntity.class);

            query.addCondition(AssetTeamsEntity.class, "assetNumber", ComparisonOperator.EQUALS, assetPicker.N8());
            List<AssetTeamsEntity> assetTeams = null;

            try {
              assetTeams = (List<AssetTeamsEntity>) AppController.getDatabase().selectList(query, AssetTeamsEntity.class);

              partNumbers = new ArrayList<String>();

              for (AssetTeamsEntity assetTeam : assetTeams) {
                if(assetTeam.teamId.value!=null)
                {
                partNumbers.add((String) assetTeam.teamId.value);
                }
              }
            } catch (QueryException ex) {
            }

            if (mainContainer.N6(partList)) {
              mainContainer.L7(partList);
            }
            
            partList = new b.a.q.j<>();
            for (String partNumber : partNumbers) {
              partList.m6(partNumber);
            }

            if (!mainContainer.N6(partsLabel)) {
              mainContainer.s6(partsLabel);
            } else {
              mainContainer.L7(partsLabel);
              mainContainer.s6(partsLabel);
            }

            if (!mainContainer.N6(partList)) {
              mainContainer.s6(partList);
            } else {
              mainContainer.L7(partList);
              mainContainer.s6(partList);
            }

            mainContainer.U7();
          }
      }
    });

    b.a.q.l descriptionLabel = new e0("Description");
    b.a.q.l headerLabel = new e0("Select Asset");
    b.a.q.l PriorityLabel = new e0("Priority");

    descriptionLabel.a1().K0(0xFF6600);
    headerLabel.a1().K0(0xFF6600);
    PriorityLabel.a1().K0(0xFF6600);
    partsLabel.a1().K0(0xFF6600);

    mainContainer.j8(true);
    mainContainer.s6(headerLabel);
    mainContainer.s6(assetPicker);
    mainContainer.s6(descriptionLabel);
    mainContainer.s6(description);
    mainContainer.s6(PriorityLabel);
    mainContainer.s6(priorityPicker);

    // When buildLayout runs from the constructor, no listener has fired yet, so this is false. The
    // team label and list then appear only after a listener sets preventativeRequired.
    if (preventativeRequired) {
      mainContainer.s6(partsLabel);
      mainContainer.s6(partList);
    }

    u6("Center", mainContainer);

    b.a.q.o buttomPPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
    mainContainer.j8(true);
    b.a.q.f okButton = new b.a.q.f("OK");

    okButton.b7(new b.a.q.b1.b_2() {
      @Override
      public void D(b.a.q.b1.a_2 evt) {
        JobsEntity newJob = new JobsEntity();
        // Checks run in the order asset, description, priority. The first blank one shows its
        // message and nothing is saved.
        if (AppUtil.isEmpty(assetPicker.N8())) {
          Dialogs.showMessage("Select Asset", "Please select asset.");
        } else if (AppUtil.isEmpty(description.M6())) {
          Dialogs.showMessage("Job description", "Please enter job description.");
        } else if (AppUtil.isEmpty(priorityPicker.c8())) {
          Dialogs.showMessage("Job Priority", "Please select the priority.");
        } else {
          Query query = new Query(QueryType.SELECT, AssetsEntity.class);
          query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, assetPicker.N8());
          AssetsEntity existingAsset = null;

          try {
            existingAsset = (AssetsEntity) AppController.getDatabase().selectOne(query, AssetsEntity.class);
          } catch (QueryException ex) {
          }

          // A missing asset and a failed lookup both leave existingAsset null, so in either case
          // no job is created.
          if (existingAsset == null) {
            Dialogs.showMessage("Select Asset", "You may not create a job for an asset that does not exist in EMC.");
            return;
          }

          newJob.jobType.set("Preventative");
          newJob.jobStatus.set("Open");
          newJob.assetNo.set(assetPicker.N8());
          newJob.jobDescription.set(description.M6());
          newJob.jobDate.set(new Date());
          newJob.jobPriority.set(priorityPicker.c8());

          // The team is stored only when preventativeRequired is set; otherwise teamId is left
          // unassigned on the new job.
          if (preventativeRequired) {
            newJob.teamId.set(partList.F6());
          }

          try {
            // The next screen is built only after the save succeeds. On a WriteException the user
            // stays on this form and sees a message.
            AppController.getDatabase().save(newJob);
            PreventativeJobForm2 lf = new PreventativeJobForm2(newJob);
          } catch (WriteException e) {
            Dialogs.showMessage("failed", "Failed to create Job.");
          }
        }
      }
    });

    b.a.q.f backButton = new b.a.q.f("Back");
    backButton.b7(new b.a.q.b1.b_2() {
      @Override
      public void D(b.a.q.b1.a_2 evt) {
        // Navigation works by constructing the target screen; the reference is not kept.
        PreventativeJobsScreen s = new PreventativeJobsScreen();

      }
    });
    buttomPPanel.s6(okButton);
    buttomPPanel.s6(backButton);
    u6("South", buttomPPanel);
  }
}
