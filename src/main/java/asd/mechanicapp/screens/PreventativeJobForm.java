/*
 * Collects an asset, a description, a priority and, when the parameters call for it, a team, then
 * saves a new open Preventative job and moves to PreventativeJobForm2. The constructor loads all
 * assets for the picker and one ParametersEntity row, whose sendFinding and sendCritical flags
 * decide whether a team must be chosen. Listeners on the priority picker and the asset picker
 * share preventativeRequired, partNumbers and partList. Once a qualifying priority has set the
 * flag and an asset is selected, they look up that asset's teams and rebuild the team ComboBox at
 * the end of the form. The OK handler validates the inputs, confirms the asset exists locally and
 * reads whichever ComboBox partList points to at that moment.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.entity.AssetTeamsEntity;
import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.ParametersEntity;
import asd.mechanicapp.screens.widgets.AssetPickerFactory;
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
import com.codename1.ui.Button;
import com.codename1.ui.ComboBox;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.list.DefaultListModel;
import com.codename1.ui.TextArea;

public class PreventativeJobForm extends BaseForm {

  /**
   * Replaced with a new ComboBox on each team rebuild, so the OK handler must read it through this
   * field and not through an earlier reference.
   */
  private ComboBox partList;
  /**
   * Set true by either listener when the chosen priority is Finding or Critical and the matching
   * parameter flag is true. Nothing in this class sets it back to false, so a later change of
   * priority keeps the team requirement.
   */
  private boolean preventativeRequired = false;
  /**
   * Holds the team ids of the selected asset, with null ids left out; it is reassigned to a new
   * list each time a lookup succeeds.
   */
  private List<String> partNumbers = new ArrayList<String>();
  /**
   * Stays null if the asset query fails, and is handed as is to the picker factory.
   */
  private List<AssetsEntity> assetRecords;
  /**
   * The first ParametersEntity row, or null when none exists or the query fails; a null checklist
   * never sets the team requirement.
   */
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
      assetRecords = AppController.getDatabase().selectList(assetsQuery, AssetsEntity.class);
    } catch (QueryException e) {
    }
    
    Query checklistQuery = new Query(QueryType.SELECT, ParametersEntity.class);
    try {
      checklist = AppController.getDatabase().selectOne(checklistQuery, ParametersEntity.class);
    } catch (QueryException e) {
    }

    buildContent();
    showOrRevalidate();
  }

  @Override
  protected void buildContent() {
    setLayout(new BorderLayout());
    Container mainContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    mainContainer.setScrollableY(true);


    final Label partsLabel = new Label("Team");
    // The initial ComboBox wraps the still-empty team list; it reaches the screen only through the
    // flag check below or a listener rebuild.
    DefaultListModel partListModel = new DefaultListModel(partNumbers);
    partList = new ComboBox<>(partListModel);

    PriorityPicker priorityPicker = new PriorityPicker("Proirity");
    priorityPicker.setStrings("Finding", "Critical");

    final AssetPicker assetPicker = AssetPickerFactory.createAssetPicker(assetRecords);
    assetPicker.addChoiceListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {

        String selectedAsset = ((AssetPicker) evt.getSource()).getText();

        // The only difference from the priority listener is this guard: nothing happens here until
        // a priority has asked for a team or a team list is shown.
        if (preventativeRequired || !AppUtil.isEmpty((String) partList.getSelectedItem())) {
          if (!AppUtil.isEmpty(selectedAsset) && "Finding".equalsIgnoreCase(selectedAsset)) {
            if (checklist != null && checklist.sendFinding.value.equals(true)) {
              preventativeRequired = true;
            }
          } else if (!AppUtil.isEmpty(selectedAsset) && "Critical".equalsIgnoreCase(selectedAsset)) {
            if (checklist != null && checklist.sendCritical.value.equals(true)) {
              preventativeRequired = true;
            }
          }

          // The team lookup uses assetPicker.getSelectedKey(), the same value the OK handler saves as assetNo,
          // so the teams and the job refer to one asset.
          if (preventativeRequired && !AppUtil.isEmpty(assetPicker.getSelectedKey())) {

            Query query = new Query(QueryType.SELECT, AssetTeamsEntity.class);

            query.addCondition(AssetTeamsEntity.class, "assetNumber", ComparisonOperator.EQUALS, assetPicker.getSelectedKey());
            List<AssetTeamsEntity> assetTeams = null;

            try {
              assetTeams = AppController.getDatabase().selectList(query, AssetTeamsEntity.class);

              // The new list is created only after selectList returns, so a failed query keeps the
              // previous team ids for the rebuild below.
              partNumbers = new ArrayList<String>();

              for (AssetTeamsEntity assetTeam : assetTeams) {
                if(assetTeam.teamId.value!=null)
                {
                partNumbers.add((String) assetTeam.teamId.value);
                }
              }
            } catch (QueryException ex) {
            }

            // Rebuild the team list with the teams of the selected asset
            if (mainContainer.contains(partList)) {
              mainContainer.removeComponent(partList);
            }

            partList = new ComboBox<>();
            for (String partNumber : partNumbers) {
              partList.addItem(partNumber);
            }

            // Removing and re-adding moves the label, and then the list, to the end of the
            // container below the priority picker. For example, after the first rebuild the form
            // ends with the Priority label, the picker, the Team label and the team list.
            if (!mainContainer.contains(partsLabel)) {
              mainContainer.add(partsLabel);
            } else {
              mainContainer.removeComponent(partsLabel);
              mainContainer.add(partsLabel);
            }

            if (!mainContainer.contains(partList)) {
              mainContainer.add(partList);
            } else {
              mainContainer.removeComponent(partList);
              mainContainer.add(partList);
            }

            mainContainer.revalidate();
          }
        }
      }
    });

    final TextField description = new TextField();
    description.setConstraint(TextArea.INITIAL_CAPS_SENTENCE);

    if (partNumbers == null) {
            partNumbers = new ArrayList();
    }

    priorityPicker.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // The event source is read as a Label, and its text is taken as the chosen priority.
        String selectedPriority = ((Label) evt.getSource()).getText();

          // For example, choosing Critical with sendCritical true sets the flag; Critical with
          // sendCritical false, or with no parameters row, leaves the flag as it was.
          if (!AppUtil.isEmpty(selectedPriority) && "Finding".equalsIgnoreCase(selectedPriority)) {
            if (checklist != null && checklist.sendFinding.value.equals(true)) {
              preventativeRequired = true;
            }
          } else if (!AppUtil.isEmpty(selectedPriority) && "Critical".equalsIgnoreCase(selectedPriority)) {
            if (checklist != null && checklist.sendCritical.value.equals(true)) {
              preventativeRequired = true;
            }
          }

          // With no asset selected yet, the flag can be set but no team list appears; choosing an
          // asset afterwards runs the asset listener, whose guard then passes.
          if (preventativeRequired && !AppUtil.isEmpty(assetPicker.getSelectedKey())) {

            Query query = new Query(QueryType.SELECT, AssetTeamsEntity.class);

            query.addCondition(AssetTeamsEntity.class, "assetNumber", ComparisonOperator.EQUALS, assetPicker.getSelectedKey());
            List<AssetTeamsEntity> assetTeams = null;

            try {
              assetTeams = AppController.getDatabase().selectList(query, AssetTeamsEntity.class);

              // As in the asset listener, the ids of an earlier asset are replaced only when the
              // query succeeds.
              partNumbers = new ArrayList<String>();

              for (AssetTeamsEntity assetTeam : assetTeams) {
                if(assetTeam.teamId.value!=null)
                {
                partNumbers.add((String) assetTeam.teamId.value);
                }
              }
            } catch (QueryException ex) {
            }

            if (mainContainer.contains(partList)) {
              mainContainer.removeComponent(partList);
            }
            
            partList = new ComboBox<>();
            for (String partNumber : partNumbers) {
              partList.addItem(partNumber);
            }

            if (!mainContainer.contains(partsLabel)) {
              mainContainer.add(partsLabel);
            } else {
              mainContainer.removeComponent(partsLabel);
              mainContainer.add(partsLabel);
            }

            if (!mainContainer.contains(partList)) {
              mainContainer.add(partList);
            } else {
              mainContainer.removeComponent(partList);
              mainContainer.add(partList);
            }

            mainContainer.revalidate();
          }
      }
    });

    Component descriptionLabel = new Label("Description");
    Component headerLabel = new Label("Select Asset");
    Component PriorityLabel = new Label("Priority");

    descriptionLabel.getAllStyles().setFgColor(0xFF6600);
    headerLabel.getAllStyles().setFgColor(0xFF6600);
    PriorityLabel.getAllStyles().setFgColor(0xFF6600);
    partsLabel.getAllStyles().setFgColor(0xFF6600);

    mainContainer.setScrollableY(true);
    mainContainer.add(headerLabel);
    mainContainer.add(assetPicker);
    mainContainer.add(descriptionLabel);
    mainContainer.add(description);
    mainContainer.add(PriorityLabel);
    mainContainer.add(priorityPicker);

    // The flag is still false when the constructor builds the form, so the team row is normally
    // added later by a listener.
    if (preventativeRequired) {
      mainContainer.add(partsLabel);
      mainContainer.add(partList);
    }

    add("Center", mainContainer);

    Container buttomPPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    mainContainer.setScrollableY(true);
    Button okButton = new Button("OK");

    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        JobsEntity newJob = new JobsEntity();
        // Checks run in the order asset, description, priority, each stopping at the first missing
        // value with its own message.
        if (AppUtil.isEmpty(assetPicker.getSelectedKey())) {
          Dialogs.showMessage("Select Asset", "Please select asset.");
        } else if (AppUtil.isEmpty(description.getText())) {
          Dialogs.showMessage("Job description", "Please enter job description.");
        } else if (AppUtil.isEmpty(priorityPicker.getSelectedString())) {
          Dialogs.showMessage("Job Priority", "Please select the priority.");
        } else {
          Query query = new Query(QueryType.SELECT, AssetsEntity.class);
          query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, assetPicker.getSelectedKey());
          AssetsEntity existingAsset = null;

          try {
            // A failed query is treated like a missing asset: existingAsset stays null and no job
            // is saved.
            existingAsset = AppController.getDatabase().selectOne(query, AssetsEntity.class);
          } catch (QueryException ex) {
          }

          if (existingAsset == null) {
            Dialogs.showMessage("Select Asset", "You may not create a job for an asset that does not exist in EMC.");
            return;
          }

          newJob.jobType.set("Preventative");
          newJob.jobStatus.set("Open");
          newJob.assetNo.set(assetPicker.getSelectedKey());
          newJob.jobDescription.set(description.getText());
          // jobDate records the moment OK is pressed.
          newJob.jobDate.set(new Date());
          newJob.jobPriority.set(priorityPicker.getSelectedString());

          if (preventativeRequired) {
            // Reads the current ComboBox; if the asset has no teams, the selection can be null and
            // is stored as the team.
            newJob.teamId.set(partList.getSelectedItem());
          }

          try {
            // PreventativeJobForm2 opens only after save returns; a WriteException shows the
            // message and keeps the user here with the values entered.
            AppController.getDatabase().save(newJob);
            new PreventativeJobForm2(newJob);
          } catch (WriteException e) {
            Dialogs.showMessage("failed", "Failed to create Job.");
          }
        }
      }
    });

    Button backButton = new Button("Back");
    backButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // Back opens PreventativeJobsScreen without saving anything entered here.
        new PreventativeJobsScreen();

      }
    });
    buttomPPanel.add(okButton);
    buttomPPanel.add(backButton);
    add("South", buttomPPanel);
  }
}
