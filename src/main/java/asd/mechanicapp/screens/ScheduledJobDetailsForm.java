/*
 * Shows one scheduled job, reloaded from the local database by recordID, as a grid of tiles that
 * open the travel, hours, parts, notes, photo, voice note and checklist forms for that job. The
 * constructor loads the job and the IDs of its checklists before buildContent lays out the tiles.
 * Every listener reads the shared job field when it is clicked, and many handlers reload that
 * field from the database first. Two modal dialogs, for machine hours and for oil usage, write
 * meter readings and used items. The Done button runs a chain of checks on hours, meter readings,
 * checklists, travel and oil before it saves the job as Completed.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.checklist.ChecklistScreen2;
import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.ItemsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.UsedAssetsEntity;
import asd.mechanicapp.entity.UsedItemsEntity;
import asd.mechanicapp.entity.checklist.JobChecklist;
import asd.mechanicapp.sync.ChecklistHelper;
import asd.mechanicapp.sync.TravelSharing;
import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.model.data.PendingRequest;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.ComboBox;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Label;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.GridLayout;
import com.codename1.util.MathUtil;
import com.codename1.util.StringUtil;
import com.codename1.ui.TextArea;

/**
 * Details screen of a scheduled job: travel, machine and employee hours,
 * parts, notes, photos, checklists and job completion.
 */
public class ScheduledJobDetailsForm extends BaseForm {
    /**
     * Shared between showOilUsage and the Done handler. showOilUsage sets it false, and only a
     * successful OK in the oil dialog sets it back to true. Done reads it after the modal dialog
     * closes to decide whether to go on completing the job. It starts as true so that a completion
     * with no oil dialog is never blocked by it.
     */
    private boolean dialogOpen = true;
    /**
     * Replaced by the reloads in the constructor, in buildContent and in several click handlers.
     * The listeners read this field when they run, not when they are built, so a reload in one
     * handler changes what later clicks act on.
     */
    private JobsEntity job;
    /**
     * Holds the checkListId of each JobChecklist row whose jobNumber matches the job. It stays
     * null when there are no rows or the query fails, and a null value hides the Checklist button.
     */
    private List<String> checklistItems;


    /**
     * Builds the screen for the given job. The stored copy is preferred over the passed object
     * wherever a stored copy can be loaded.
     */
    public ScheduledJobDetailsForm(final JobsEntity job) {
        super("Task Details", true, false);

        // With no job there is nothing to show, so control passes to HomeScreen and this form is
        // never given content or shown.
        if (job == null){
            new HomeScreen();
            return;
        }

        setTitle((String)job.jobDescription.value);

        // Reloads the job by its recordID so the screen starts from the stored values rather than
        // from a copy another form may have left stale.
        Query jobQuery = new Query(QueryType.SELECT,JobsEntity.class);
        jobQuery.addCondition(JobsEntity.class,"recordID",ComparisonOperator.EQUALS, job.recordId.value);

        JobsEntity updatedJob = null;
        try{
            updatedJob = AppController.getDatabase().selectOne(jobQuery,JobsEntity.class);
        }catch (QueryException ex){

        }

        // When the lookup fails or finds no row, the passed object is used as it is. The form
        // always has a job to work with after this point.
        if(updatedJob!= null){
            this.job = updatedJob;
        }else this.job = job;

        // Any errorStatus other than "In Progress" (compared case-insensitively) is shown to the
        // user at once. A null status is skipped without a message.
        if (this.job.errorStatus.getValue() != null) {
            if (!((String)this.job.errorStatus.getValue()).equalsIgnoreCase("In Progress")) {
                Dialogs.showMessage("Error on Job",(String)this.job.errorStatus.getValue());
            }
        }

        //Check for checklist
        //Show checklist button if checklist was found for this job
        Query jobChecklistQuery = new Query(QueryType.SELECT, JobChecklist.class);
        // The condition reads jobNumber from the constructor parameter, not from the reloaded
        // this.job. The two objects stand for the same job, so either gives the same number.
        jobChecklistQuery.addCondition(JobChecklist.class, "jobNumber", ComparisonOperator.EQUALS, job.jobNumber.getValue());

        List<JobChecklist> checklist = null;
        try {
            checklist = AppController.getDatabase().selectList(jobChecklistQuery, JobChecklist.class);
        } catch (QueryException ex) {
        }

        // The list is created only when rows exist. An empty result and a failed query both leave
        // checklistItems null.
        if (checklist != null && !checklist.isEmpty()) {
            checklistItems = new ArrayList<>();
            for (JobChecklist item : checklist) {
                checklistItems.add((String) item.checkListId.getValue());
            }
        }

        // checklistItems must be filled before this call, because buildContent adds the Checklist
        // button only when the list is non-empty. buildContent also reloads the job itself before
        // it lays out the tiles.
        buildContent();
        showOrRevalidate();
    }

    /**
     * Created anew on each call to showOilUsage. The OK listener reads the amount from this field
     * when the user confirms.
     */
    private TextField quantityField;

    /**
     * Shows a modal dialog that records one oil item used on the job as a UsedItemsEntity. It
     * reports success through dialogOpen, which the Done handler checks after the dialog closes.
     */
    private void showOilUsage(final JobsEntity job){

        // Set false before the dialog opens. Cancel, or any close other than a successful OK, then
        // leaves Done stopped.
        dialogOpen=false;
        final Dialog dialog = new Dialog("OIL Usage");
        dialog.setLayout(new BorderLayout());
        Query oilItemsQuery = new Query(QueryType.SELECT, ItemsEntity.class);
        // Only items whose itemGroup equals "Oil" are offered in the picker.
        oilItemsQuery.addCondition(ItemsEntity.class,"itemGroup", ComparisonOperator.EQUALS,"Oil");

        List<ItemsEntity> oilItems = null;
        try{
            oilItems = AppController.getDatabase().selectList(oilItemsQuery,ItemsEntity.class);
        }catch (QueryException ex){}

        final ComboBox oilSelect = new ComboBox();
        // The placeholder is always the first entry. The OK handler treats it the same as having
        // made no choice.
        oilSelect.addItem("Select Oil");
        for (ItemsEntity item:oilItems){
            oilSelect.addItem(item.itemDescription.value);
        }
        Component oilQuantLabel = new Label("Quantity");
        oilQuantLabel.getAllStyles().setFgColor(0xFF6600);


        // Commas become dots on every setText, so a typed amount such as "2,5" is stored as "2.5"
        // and Double.valueOf can parse it later. Each call also revalidates the form.
        quantityField = new TextField(){
            @Override
            public void setText(String str){
                super.setText(StringUtil.replaceAll(str, ",", "."));

                ScheduledJobDetailsForm.this.showOrRevalidate();
            }
        };
        quantityField.setConstraint(TextArea.DECIMAL);

        Component oilSelectLabel = new Label("Select Oil");

        final Container center = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        center.setScrollableY(true);
        center.add(oilSelectLabel);
        center.add(oilSelect);
        center.add(oilQuantLabel);
        center.add(quantityField);
        dialog.addComponent("Center",center);

        final Container allCommands = new Container(new GridLayout(2));
        allCommands.setUIID("DialogCommandArea");

        Button ok = new Button("OK");
        ok.setUIID("DialogButton");
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // Needs a real oil chosen, meaning neither null nor the placeholder, and a
                // non-empty quantity before anything is saved. Otherwise a message is shown and
                // the dialog stays open.
                if (oilSelect.getSelectedItem() != null && !oilSelect.getSelectedItem().equals("Select Oil")){

                    if (AppUtil.isEmpty(quantityField.getText())){
                        Dialogs.showMessage("Add Oil Quantity","Please add oil quantity.");
                    } else {

                        // The combo box holds only description text, so the chosen item is found
                        // again by matching itemDescription.
                        Query oilQuery = new Query(QueryType.SELECT, ItemsEntity.class);
                        oilQuery.addCondition(ItemsEntity.class, "itemDescription", ComparisonOperator.EQUALS, (String) oilSelect.getSelectedItem());

                        ItemsEntity oilToUse = null;
                        try{
                            oilToUse = AppController.getDatabase().selectOne(oilQuery, ItemsEntity.class);
                        }catch (QueryException ex){}

                        // Links the used item to the job through the job's recordId and copies the
                        // item's ID and type. The typed amount goes into both quantityUsed and
                        // quantityAvailable.
                        UsedItemsEntity usedOil = new UsedItemsEntity();
                        usedOil.itemId.set( (String) oilToUse.itemId.value);
                        usedOil.jobRecordId.set( job.recordId.value);
                        usedOil.quantityUsed.set( Double.valueOf(quantityField.getText()) );
                        usedOil.quantityAvailable.set(Double.valueOf(quantityField.getText()));
                        usedOil.itemType.set(oilToUse.itemType.getValue());
                        try {
                            AppController.getDatabase().save(usedOil);
                        } catch (WriteException ex) {
                            // On a failed save the dialog stays open and dialogOpen stays false,
                            // so the user can try again or cancel.
                            Dialogs.showMessage("Oil","Failed to add  oil to the job.");
                            return;
                        }

                        // Reached only when the save succeeded; dialogOpen set true lets Done go
                        // on to complete the job.
                        dialog.dispose();
                        dialogOpen=true;
                    }

                }else{

                    Dialogs.showMessage("Add Oil","Please select oil.");
                }

            }
        });

            Button cancel = new Button("Cancel");
            cancel.setUIID("DialogButton");
            cancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Keeps dialogOpen false, so the Done handler stops once the modal dialog
                    // returns.
                    dialogOpen=false;
                    dialog.dispose();
                }
            });

            allCommands.addComponent(ok);
            allCommands.addComponent(cancel);


            dialog.addComponent("South",allCommands);


            // Codename One's Dialog.show() is modal and blocks until the dialog is disposed. This
            // is why the Done handler can read dialogOpen right after it calls showOilUsage.
            dialog.show();

        }


    /**
     * Shows a modal dialog that captures the machine meter reading. On OK it checks the size of
     * the change against the asset's stored reading and saves the value as both the job's start
     * and end reading.
     */
    private void showMachineHours(final JobsEntity job) {
        final Dialog dialog = new Dialog("Machine Hours");
        dialog.setLayout(new BorderLayout());

        Component readingLabel = new Label("Reading");

       final TextField readingField = new TextField() {
            @Override
            protected void focusGained() {
                // Clears a zero value when the field gains focus, so the user types a fresh number
                // instead of editing "0" or "0.0".
                if(getText().equalsIgnoreCase("0.0")||getText().equalsIgnoreCase("0")){
                    setText("");
                }
                super.focusGained();
            }

            @Override
            public void setText(String str){
                // Commas become dots here too, so the Double.valueOf calls in the OK handler can
                // parse amounts like "1234,5".
                super.setText(StringUtil.replaceAll(str, ",", "."));

                ScheduledJobDetailsForm.this.showOrRevalidate();
            }
        };

        readingField.setConstraint(TextArea.DECIMAL);
        Container center = new Container(new BoxLayout(BoxLayout.Y_AXIS));

       // Fills the field from the job's own reading when it is set and non-zero. Otherwise it
       // falls back to the reading stored on the asset.
       if(job.startRead.value != null && (Double) job.startRead.value != 0) {
           readingField.setText(String.valueOf(job.startRead.value));
       } else {
           //Query to get asset reading
           Query assetQuery = new Query(QueryType.SELECT, AssetsEntity.class);
           assetQuery.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, (String) job.assetNo.value);

           AssetsEntity asset = null;
           try {
               asset = AppController.getDatabase().selectOne(assetQuery, AssetsEntity.class);
           } catch (QueryException ex) {

           }
           if(asset != null && asset.startRead.value != null)
           {
               // When the reading comes from the asset, jobDate is stamped with the current time
               // on the in-memory job only. OK copies it into the stored job, while Cancel leaves
               // it set in memory but unsaved.
               readingField.setText(String.valueOf(asset.startRead.value));
               Calendar calendar = Calendar.getInstance();
               job.jobDate.set(calendar.getTime());
           }
       }

    center.setScrollableY(true);
        center.add(readingLabel);
        center.add(readingField);
        dialog.addComponent("Center", center);

        final Container allCommands = new Container(new GridLayout(2));
        allCommands.setUIID("DialogCommandArea");

        Button ok = new Button("OK");
        ok.setUIID("DialogButton");
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // An empty field is rejected with a message before any database work is done.
                if (AppUtil.isEmpty(readingField.getText())) {
                    Dialogs.showMessage("Machine  Reading", "Please enter the machine meter reading reading.");
                } else {
                    // Loads fresh copies of both the job and the asset at click time. Only the
                    // reloaded jobEnt is written; the in-memory job is updated afterwards to match
                    // it.
                    Query jobQuery = new Query(QueryType.SELECT, JobsEntity.class);
                    jobQuery.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, job.recordId.value);

                    JobsEntity jobEnt = null;
                    try {
                        jobEnt = AppController.getDatabase().selectOne(jobQuery, JobsEntity.class);
                    } catch (QueryException ex) {

                    }

                    //Query to get asset reading
                    Query assetQuery = new Query(QueryType.SELECT, AssetsEntity.class);
                    assetQuery.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, (String) job.assetNo.value);

                    AssetsEntity asset = null;
                    try {
                        asset = AppController.getDatabase().selectOne(assetQuery, AssetsEntity.class);
                    } catch (QueryException ex) {

                    }

                    // A missing maxPerDay becomes 0, and 0 turns the per-day limit check below
                    // off. The asset itself must be present for this line to run.
                    Double maxPerDay = (Double)asset.maxPerDay.getValue();
                    if (maxPerDay == null) {
                        maxPerDay = 0d;
                    }

                    // Measured against the asset's stored reading, not the job's, and taken as an
                    // absolute value: a field value of 980 against a stored 1000 gives diff 20,
                    // the same as 1020.
                    // An asset with no stored reading has nothing to compare, so its first reading
                    // counts as unchanged.
                    Double diff = asset.startRead.value == null ? 0d : Double.valueOf(readingField.getText()) - (Double) asset.startRead.value;

                    if (diff < 0.0) {
                        diff = diff * -1;
                    }

                    // Round the diff
                    double precision = 10d;
                    // precision 10 squared gives a multiplier of 100, so the difference is rounded
                    // to two decimals. For example 20.456 × 100 = 2045.6, which rounds to 2046,
                    // and 2046 / 100 = 20.46.
                    double multiplier = MathUtil.pow(precision, 2);
                    diff = Double.valueOf(Long.valueOf(MathUtil.round(diff * multiplier))) / multiplier;

                    // A zero difference skips both the confirm prompt and the limit check. A
                    // changed reading must first be confirmed by the user, and it is then still
                    // refused if it exceeds a positive maxPerDay.
                    if (diff != 0) {
                        if (!Dialogs.showConfirm(
                                        "Machine Reading",
                                        "The difference between the last machine reading and this reading is "+ diff +". Are you sure you entered the correct value?")
                        ) {
                            return;
                        }

                        // For example, with a stored reading of 1000, an entry of 1030 and a
                        // maxPerDay of 24, the difference is 30. The user confirms, but the
                        // reading is still refused and nothing is saved.
                        if (maxPerDay > 0 && diff > maxPerDay) {
                            Dialogs.showMessage(
                                    "Machine Reading",
                                    "The difference between the last machine reading and this reading is "+ diff +" " +
                                    "which is greater than the max difference of "+ maxPerDay +". " +
                                    "Please contact the Office to get the latest hours.");

                            return;
                        }
                    }

                    // The same reading is stored as both start and end. The job's date is carried
                    // over from the in-memory job, which may have been stamped during prefill.
                    jobEnt.startRead.value = Double.valueOf(readingField.getText());
                    jobEnt.endRead.value = Double.valueOf(readingField.getText());
                    jobEnt.jobDate.value = job.jobDate.value;
                    try {
                        AppController.getDatabase().save(jobEnt);
                        // Mirrors the saved values into the in-memory job, so reopening the dialog
                        // prefills the new reading.
                        job.startRead.set(jobEnt.startRead.value);
                        job.endRead.set(jobEnt.endRead.value);
                        job.jobDate.set(jobEnt.jobDate.value);
                        // The asset's reading is only ever raised. It is written when the asset
                        // has none or when the new reading is higher: a stored 1000 becomes 1050
                        // after an entry of 1050, but stays 1000 after an entry of 980.
                        if (asset.startRead.getValue() == null || (Double) jobEnt.startRead.getValue() > (Double) asset.startRead.getValue()) {
                            asset.startRead.set(jobEnt.startRead.getValue());
                            if ((Double) jobEnt.endRead.getValue() > (Double) asset.startRead.getValue()) {
                                asset.startRead.set(jobEnt.startRead.getValue());
                            }

                            AppController.getDatabase().save(asset);
                        }
                    } catch (WriteException ex) {
                        // Any write failure, for the job or the asset, keeps the dialog open so
                        // the user can try again.
                        Dialogs.showMessage("Machine Reading", "Failed to save the machine reading. Please try again.");
                        return;
                    }
                    // Reached only when the writes succeeded; a WriteException keeps the dialog
                    // open.
                    dialog.dispose();
                }
            }
        });

        Button cancel = new Button("Cancel");
        cancel.setUIID("DialogButton");
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Closes the dialog without saving anything. A jobDate stamped during prefill
                // stays on the in-memory job only.
                dialog.dispose();
            }
        });

        allCommands.addComponent(ok);
        allCommands.addComponent(cancel);

        dialog.addComponent("South", allCommands);
        dialog.show();
    }

    /**
     * Lays out every tile and button and wires their listeners to the job field. It reloads the
     * job first so the tiles reflect what is stored in the database.
     */
    @Override
    protected void buildContent(){
        
        // When the reload fails or finds no row, the job already held by the field is kept.
        Query jobQuery = new Query(QueryType.SELECT, JobsEntity.class);
        jobQuery.addCondition(JobsEntity.class,"recordID", ComparisonOperator.EQUALS, job.recordId.value);

        JobsEntity refreshedJob = null;

        try{
            refreshedJob  = AppController.getDatabase().selectOne(jobQuery, JobsEntity.class);
        }catch (QueryException ex){

        }

        if(refreshedJob != null){
            //Update the job details to latest vales in case db was updated
            job = refreshedJob;
        }

        // The tiles go into a vertically scrolling container in the centre, and Done and Back go
        // in a container at the bottom.
        setLayout(new BorderLayout());

        Container top = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        Container vehicleBox = new Container(new GridLayout(2));
        top.setScrollableY(true);

        //Asset number label (not added to the layout)
        Button assignmentLabel = new Button();
        assignmentLabel.setText((String) job.assetNo.value);
        assignmentLabel.setEnabled(false);

        //Travelled To Site
        MultiButton  vehicleToSiteButton = new  MultiButton ();
        vehicleToSiteButton.setTextLine1("Vehicle");
        vehicleToSiteButton.setTextLine2("To Site");
        vehicleToSiteButton.setIcon(AppUtil.scaleImage(resources.getImage("vehicle_from_icon.png"),getFormWidth()/8,0));
        vehicleToSiteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // Travel details that came from another job or a QR scan are marked with "Yes".
                // Entering travel by hand first clears that mark, and only after the user agrees.
                if(job.didYouUseOtherJobTravelDetails.value != null && job.didYouUseOtherJobTravelDetails.value.toString().equalsIgnoreCase("Yes")){

                    String dialogResponse  = Dialogs.ask("Travel Details","You currently have travel details that were shared using the QR Code or picked from a previous job. If you proceed with manually entering the details we will clear the shared data and you will have to enter both the To and From Site details manually. Do you want to proceed?","Yes","No");
                    if("Yes".equals(dialogResponse)){


                        // Reloads the job before clearing the mark, so the save below writes the
                        // latest stored fields and not an older copy.
                        Query jobDetails = new Query(QueryType.SELECT, JobsEntity.class);
                        jobDetails.addCondition(JobsEntity.class,"recordID", ComparisonOperator.EQUALS, job.recordId.value);

                        JobsEntity refreshedJob = null;
                        try{
                            refreshedJob  = AppController.getDatabase().selectOne(jobDetails, JobsEntity.class);
                        }catch (QueryException ex){

                        }

                        if(refreshedJob != null){
                            //Update the job details to latest vales in case db was updated
                            job = refreshedJob;
                        }

                        // Clears the shared-travel mark and the uniqueIDKey flag. A failed save is
                        // ignored, and the vehicle form still opens.
                        job.didYouUseOtherJobTravelDetails.set("No");
                        job.uniqueIDKey.set(false);
                        try {
                            AppController.getDatabase().save(job);
                        } catch (WriteException ex) {}

                        // "TO" selects the outbound leg. Answering No leaves everything unchanged
                        // and opens nothing.
                        new VehicleUsageForm(job,"TO","ScheduledMachineDetailsForm");
                    }


                }else {
                    new VehicleUsageForm(job, "TO", "ScheduledMachineDetailsForm");
                }

            }
        });

        //Travelled From Site
        MultiButton vehicleFromSiteButton = new MultiButton();
        vehicleFromSiteButton.setTextLine1("Vehicle");
        vehicleFromSiteButton.setTextLine2("From Site");
        vehicleFromSiteButton.setIcon(AppUtil.scaleImage(resources.getImage("vehicle_from_icon.png"), getFormWidth() / 8, 0));
        vehicleFromSiteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                if(job.didYouUseOtherJobTravelDetails.value != null && job.didYouUseOtherJobTravelDetails.value.toString().equalsIgnoreCase("Yes")){

                    // Works the same way as the To Site button, with a shorter prompt, and opens
                    // the form for the "FROM" leg.
                    String dialogResponse  = Dialogs.ask("Travel Details","By proceeding you will clear your scanned travel details. Do you want to proceed?","Yes","No");
                    if("Yes".equals(dialogResponse)){


                        Query jobDetails = new Query(QueryType.SELECT, JobsEntity.class);
                        jobDetails.addCondition(JobsEntity.class,"recordID", ComparisonOperator.EQUALS, job.recordId.value);

                        JobsEntity refreshedJob = null;
                        try{
                            refreshedJob  = AppController.getDatabase().selectOne(jobDetails, JobsEntity.class);
                        }catch (QueryException ex){

                        }

                        if(refreshedJob != null){
                            //Update the job details to latest vales in case db was updated
                            job = refreshedJob;
                        }

                        job.didYouUseOtherJobTravelDetails.set("No");
                        job.uniqueIDKey.set(false);
                        try {
                            AppController.getDatabase().save(job);
                        } catch (WriteException ex) {}

                        new VehicleUsageForm(job,"FROM","ScheduledMachineDetailsForm");
                    }


                }else {
                    new VehicleUsageForm(job, "FROM", "ScheduledMachineDetailsForm");
                }

            }
        });

        //Hide from site if to site was not set
        UsedAssetsEntity toSiteEntity = null;
        // From Site is enabled only when a UsedAssetsEntity row with direction "TO" exists for
        // this job. The return leg therefore needs the outbound leg first.
        Query toSite = new Query(QueryType.SELECT, UsedAssetsEntity.class);
        toSite.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer) job.recordId.value);
        toSite.addCondition(UsedAssetsEntity.class, "direction", ComparisonOperator.EQUALS, "TO");
        try {
            toSiteEntity = AppController.getDatabase().selectOne(toSite, UsedAssetsEntity.class);
        } catch (QueryException ex) {
        }

        if (toSiteEntity == null) {
            vehicleFromSiteButton.setEnabled(false);
        } else {
            vehicleFromSiteButton.setEnabled(true);
        }

        Button useSharedTravelDetails = new Button();
        useSharedTravelDetails.setText("Scan/Use Existing Travel Detail");
        useSharedTravelDetails.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Loads every travel row for the job, whatever its direction, to decide whether
                // there is captured travel to clear.
                Query usedAssetsQuery = new Query(QueryType.SELECT,UsedAssetsEntity.class);
                usedAssetsQuery.addCondition(UsedAssetsEntity.class,"jobRecordId",ComparisonOperator.EQUALS,(Integer) job.recordId.value);

                List<UsedAssetsEntity> existingSharedTravelDetails = null;
                try{
                    existingSharedTravelDetails = AppController.getDatabase().selectList(usedAssetsQuery,UsedAssetsEntity.class);
                }catch (QueryException ex){

                }
               // When rows exist, the user must agree before they are deleted and the
               // shared-travel picker opens. Answering No opens nothing.
               if(!existingSharedTravelDetails.isEmpty()){
                   String dialogResponse  = Dialogs.ask("Travel Details","By proceeding you will clear your captured travel details. Do you want to proceed?","Yes","No");
                   if("Yes".equals(dialogResponse)){

                       //Clear database of any diary entry before using shared travel details
                       for (UsedAssetsEntity asset:existingSharedTravelDetails){
                           // A row that fails to delete is skipped and the loop goes on with the
                           // rest.
                           try{
                               AppController.getDatabase().delete(asset);
                           } catch (WriteException e1) {

                           }

                       }

                       // Resets the shared-travel mark and uniqueIDKey before the picker opens. A
                       // failed save is ignored.
                       job.didYouUseOtherJobTravelDetails.set("No");
                       job.uniqueIDKey.set(false);
                       try {
                           AppController.getDatabase().save(job);
                       } catch (WriteException ex) {

                       }

                       new PreviousTravelDetailsForm(job, "TO", "ScheduledMachineDetailsForm");
                   }
               }else{
                   new PreviousTravelDetailsForm(job, "TO", "ScheduledMachineDetailsForm");
               }



            }
        });

        Button shareTravelDetail = new Button();
        shareTravelDetail.setText("Share Travel Details ");
        shareTravelDetail.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes the current job to TravelSharing, which produces the share code for its
                // travel details.
                TravelSharing.createShareCode(job);
            }
        });

        //Meter Reading Tile
        String uniqueID = (String) job.assetNo.value;
        MultiButton machineHoursButton = new MultiButton();
        machineHoursButton.setTextLine1("Machine");
        machineHoursButton.setTextLine2("Hours");
        machineHoursButton.setIcon(AppUtil.scaleImage(resources.getImage("Asset_meter_reading_icon.png"), getFormWidth() / 9, 0));
        machineHoursButton.setIconPosition("North");
        machineHoursButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Reloads both the asset and the job at click time, so the meter decision uses the
                // stored hasMeter value and the dialog sees the latest readings.
                Query assetQuery = new Query(QueryType.SELECT, AssetsEntity.class);
                assetQuery.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, (String) job.assetNo.value);

                AssetsEntity asset = null;
                try {
                    asset = AppController.getDatabase().selectOne(assetQuery, AssetsEntity.class);
                } catch (QueryException ex) {

                }

                JobsEntity storedJob = null;

                Query jobQuery = new Query(QueryType.SELECT, JobsEntity.class);
                jobQuery.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, job.recordId.value);
                try {
                    storedJob = AppController.getDatabase().selectOne(jobQuery, JobsEntity.class);
                } catch (QueryException ex) {

                }

                if (storedJob != null) {
                    job = storedJob;
                }
                    // A missing asset row is treated as unfinished data download, and no readings
                    // are asked for.
                    if (asset == null) {
                        Dialogs.showMessage("Machine Readings", "Machine data download is incomplete. Please wait for a few minutes for download data to complete.");
                    } else if (asset != null && asset.hasMeter.value != null && ((String) asset.hasMeter.value).equalsIgnoreCase("true")) {

                        // Only a hasMeter value equal to "true" (case-insensitive) opens the
                        // reading dialog.
                        showMachineHours(job);
                    } else {
                        //Wipe out any mileage captured
                        job.endRead.set(0.0);
                        // For assets without a meter, any captured readings are set to 0.0,
                        // jobDate is stamped with the current time and the job is saved. A failed
                        // save is ignored.
                        job.startRead.set(0.0);
                        Calendar calendar = Calendar.getInstance();
                        job.jobDate.set(calendar.getTime());
                        try {
                            AppController.getDatabase().save(job);
                        } catch (WriteException ex) {

                        }
                        Dialogs.showMessage("Machine Readings", "This machine has no meter readings. You may not capture meter readings for it. ");
                    }

            }
        });

        //Employee Hours Tile
        MultiButton hoursButton = new MultiButton();
        hoursButton.setTextLine1("My");
        hoursButton.setTextLine2("Hours");
        hoursButton.setIcon(AppUtil.scaleImage(resources.getImage("employee_hours_icon.png"), getFormWidth() / 9, 0));
        hoursButton.setIconPosition("North");
        hoursButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // The Hours, Parts, Notes, Photos and Voice Notes tiles each open their own form
                // for the current job. They pass this screen's name as the second argument.
                new MachineHoursForm(job, "ScheduledMachineDetailsForm");
            }
        });

        //Parts Usage Tile
        MultiButton partsButton = new MultiButton();
        partsButton.setTextLine1("Parts");
        partsButton.setIcon(AppUtil.scaleImage(resources.getImage("parts_list_icon.png"), getFormWidth() / 9, 0));
        partsButton.setIconPosition("North");
        partsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                new PartsListForm(job, "ScheduledMachineDetailsForm");
            }
        });

        //Notes Button
        MultiButton notesButton = new MultiButton();
        notesButton.setTextLine1("Notes");
        notesButton.setTextLine2("Manual");
        notesButton.setIcon(AppUtil.scaleImage(resources.getImage("notes_icon.png"), getFormWidth() / 9, 0));
        notesButton.setIconPosition("North");
        notesButton.setUIID("MultiButtonBlackLeft");
        notesButton.setUIIDLine1("MultiLine1Black");
        notesButton.setUIIDLine2("MultiLine2Black");
        notesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                new NotesForm(job, "ScheduledMachineDetailsForm");
            }
        });

        //Photo Button
        MultiButton photoButton = new MultiButton();
        photoButton.setTextLine1("Photos");
        photoButton.setIcon(AppUtil.scaleImage(resources.getImage("photo_icon.png"), getFormWidth() / 9, 0));
        photoButton.setIconPosition("North");
        photoButton.setUIID("MultiButtonBlackRight");
        photoButton.setUIIDLine1("MultiLine1Black");
        photoButton.setUIIDLine2("MultiLine2Black");
        photoButton.setUIIDLine3("MultiLine3Black");
        photoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                new PhotoSourceScreen(job, "ScheduledMachineDetailsForm");
            }
        });

        //Done Button
        Button doneButton = new Button("Done");
        // Completes the job only when every check passes, in this order: employee hours, meter
        // reading, checklists, travel, then the oil questions. The first check that fails shows a
        // message or simply returns, and nothing is saved.
        doneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // Reloads the job into updatedJob. The date and time values checked below, and the
                // final save, all use this copy.
                Query jobQuery = new Query(QueryType.SELECT, JobsEntity.class);
                jobQuery.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, job.recordId.value);

                JobsEntity updatedJob = null;
                try {
                    updatedJob = AppController.getDatabase().selectOne(jobQuery, JobsEntity.class);
                } catch (QueryException ex) {

                }


                // The null checks read the job field, while the epoch and midnight checks that
                // follow read updatedJob.
                if (job.startDate.value == null) {
                    Dialogs.showMessage("Employee Hours", "Please set employee start date ");
                } else if (job.startTime.value == null) {
                    Dialogs.showMessage("Employee Hours", "Please set employee start time ");
                } else if (job.endDate.value == null) {
                    Dialogs.showMessage("Employee Hours", "Please set employee end date ");
                } else if (job.endTime.value == null) {
                    Dialogs.showMessage("Employee Hours", "Please set employee end time ");
                } else if (0 == ((Date) updatedJob.startDate.value).getTime()) {
                    Dialogs.showMessage("Employee Hours", "Please set employee start date and time ");
                } else if (0 == ((Date) updatedJob.endDate.value).getTime()) {
                    Dialogs.showMessage("Employee Hours", "Please set employee end date and time ");
                } else {

                    Calendar jobStartTime = Calendar.getInstance();
                    jobStartTime.setTime((Date)updatedJob.startTime.value);

                    Calendar jobEndTime = Calendar.getInstance();
                    jobEndTime.setTime((Date) updatedJob.endTime.value);

                    // A time of exactly 00:00 counts as not set. For example, 00:00 is refused,
                    // while 00:01 passes.
                    if ((jobStartTime.get(Calendar.HOUR_OF_DAY) == 0 && jobStartTime.get(Calendar.MINUTE) == 0)) {
                        Dialogs.showMessage("Employee Hours", "Please set employee start time ");
                    } else if (jobEndTime.get(Calendar.HOUR_OF_DAY) == 00 && jobEndTime.get(Calendar.MINUTE) == 00) {
                        Dialogs.showMessage("Employee Hours", "Please set employee end time ");
                    } else {
                        Query assetQuery = new Query(QueryType.SELECT, AssetsEntity.class);
                        assetQuery.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, (String) job.assetNo.value);

                        AssetsEntity asset = null;
                        try {
                            asset = AppController.getDatabase().selectOne(assetQuery, AssetsEntity.class);
                        } catch (QueryException ex) {

                        }

                        // A missing asset row stops completion, the same way the Machine Hours
                        // tile does.
                        if (asset == null) {
                            Dialogs.showMessage("Machine Readings", "Machine data download is incomplete. Please wait for a few minutes for download data to complete.");
                            return;
                        } else if (asset != null && asset.hasMeter.value != null && ((String) asset.hasMeter.value).equalsIgnoreCase("true")) {
                            // An asset with a meter needs a non-zero start reading on the job. An
                            // asset without a meter gets its start reading set to 0.0 in the copy
                            // that will be saved.
                            if (updatedJob.startRead.value == null || (Double) updatedJob.startRead.value == 0.0) {
                                Dialogs.showMessage("Machine Hours ", "Please enter machine hours");
                                return;
                            }
                        }  else {
                            //Wipe out any mileage captured
                            updatedJob.startRead.value = 0.0;
                        }

                        // When ChecklistHelper reports the job's checklists as not complete, Done
                        // returns here without saving.
                        if (!ChecklistHelper.isJobChecklistsComplete(updatedJob)) {
                            return;
                        }


                        boolean startOnJob = false;
                        // Travel shared from another job counts as having travelled, and the
                        // per-leg checks below are skipped.
                        if (updatedJob.didYouUseOtherJobTravelDetails.value != null && updatedJob.didYouUseOtherJobTravelDetails.value.toString().equalsIgnoreCase("Yes")) {
                            startOnJob = true;
                        } else {
                            Query travelQuery = new Query(QueryType.SELECT, UsedAssetsEntity.class);
                            travelQuery.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer) job.recordId.value);

                            List<UsedAssetsEntity> assetTravel = null;
                            try {
                                assetTravel = AppController.getDatabase().selectList(travelQuery, UsedAssetsEntity.class);
                            } catch (QueryException ex) {
                            }

                            // With no travel rows, answering Yes to "Did you travel?" stops
                            // completion so the legs can be entered. Answering No goes on and
                            // records no travel.
                            if (assetTravel.size() < 1) {
                                if (Dialogs.showConfirm("Travel", "Did you travel to the job?")){
                                    Dialogs.showMessage("Travel", "Please enter and complete your travel details");
                                    return;
                                }
                            } else if (assetTravel.size() == 1) {
                                // A single row means one leg is missing, so completion stops
                                // whichever direction that row has.
                                if ("TO".equals(assetTravel.get(0).direction.value)) {
                                    Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                    return;
                                } else {
                                    Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                    return;
                                }
                            } else if (assetTravel.size() == 2) {
                                // With two rows, each one must name a real vehicle, which is not
                                // null, not empty and not the "Using Vehicle" placeholder. Each
                                // also needs non-zero start and end readings, non-epoch dates and
                                // start and end times other than 00:00.
                                UsedAssetsEntity usage;

                                usage = assetTravel.get(0);
                                if (usage != null) {
                                    if (usage.assetNo.value == null || ((String) usage.assetNo.value).equalsIgnoreCase("Using Vehicle") || ((String) usage.assetNo.value).equalsIgnoreCase("")) {
                                        Dialogs.showMessage("Travel Details", "Please Select vehicle used on travel");
                                        return;
                                    } else if ((Double) usage.startRead.value == 0.0 || (Double) usage.endRead.value == 0.0) {
                                        Dialogs.showMessage("Travel Details", "Please Set meter reading values for vehicle used to travel");
                                        return;
                                    } else if (0 == ((Date) usage.startDate.value).getTime() || 0 == ((Date) usage.endDate.value).getTime()) {
                                        Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                        return;
                                    } else {

                                        Calendar startTime = Calendar.getInstance();
                                        startTime.setTime((Date) usage.startTime.value);

                                        Calendar endTime = Calendar.getInstance();
                                        endTime.setTime((Date) usage.endTime.value);

                                        // The midnight rule for the employee's hours applies to
                                        // each travel leg too.
                                        if ((startTime.get(Calendar.HOUR_OF_DAY) == 0 && startTime.get(Calendar.MINUTE) == 0)) {
                                            Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                            return;
                                        } else if (endTime.get(Calendar.HOUR_OF_DAY) == 00 && endTime.get(Calendar.MINUTE) == 00) {
                                            Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                            return;
                                        }

                                    }
                                }

                                // The second leg gets the same checks as the first, with both time
                                // tests combined into one condition.
                                usage = assetTravel.get(1);
                                if (usage != null) {
                                    if (usage.assetNo.value == null || ((String) usage.assetNo.value).equalsIgnoreCase("Using Vehicle") || ((String) usage.assetNo.value).equalsIgnoreCase("")) {
                                        Dialogs.showMessage("Travel Details", "Please Select vehicle used on travel");
                                        return;
                                    } else if ((Double) usage.startRead.value == 0.0 || (Double) usage.endRead.value == 0.0) {
                                        Dialogs.showMessage("Travel Details", "Please Set meter reading values for vehicle used to travel");
                                        return;
                                    } else if (0 == ((Date) usage.startDate.value).getTime() || 0 == ((Date) usage.endDate.value).getTime()) {
                                        Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                        return;
                                    } else {
                                        Calendar startTime = Calendar.getInstance();
                                        startTime.setTime((Date) usage.startTime.value);

                                        Calendar endTime = Calendar.getInstance();
                                        endTime.setTime((Date) usage.endTime.value);

                                        if ((startTime.get(Calendar.HOUR_OF_DAY) == 0 && startTime.get(Calendar.MINUTE) == 0) || (endTime.get(Calendar.HOUR_OF_DAY) == 00 && endTime.get(Calendar.MINUTE) == 00)) {
                                            Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                            return;
                                        }
                                    }
                                }
                            }
                            // Any travel rows that reach this point mark the job as travelled.
                            // With more than two rows, none of the per-leg checks run.
                            if (!assetTravel.isEmpty()) {
                                startOnJob = true;
                            }
                            if (assetTravel.size() == 1 && ((String) assetTravel.get(0).direction.value).equalsIgnoreCase("TO")) {
                                Dialogs.showMessage("Vehicle From", "Please go set Travel Detail values on  Vehicle From.");
                                return;
                            } else if (assetTravel.size() == 1 && !((String) assetTravel.get(0).direction.value).equalsIgnoreCase("TO")) {
                                Dialogs.showMessage("Vehicle To", "Please go set Travel Detail values on Vehicle To ");
                                return;
                            }

                        }

                        // The outcome of the travel checks is recorded as "Yes" or "No" in
                        // didYouTravelToJob.
                        if (startOnJob) {
                            updatedJob.didYouTravelToJob.set("Yes");
                        } else {
                            updatedJob.didYouTravelToJob.set("No");
                        }

                        // A job that reaches completion without a jobDate gets the current time.
                        if (updatedJob.jobDate.value == null) {
                            Calendar calendar = Calendar.getInstance();
                            updatedJob.jobDate.set(calendar.getTime());
                        }
                        updatedJob.reasonCode.value = "Normal";

                        // Cancel aborts the completion. No skips the oil step entirely and goes
                        // straight to completion.
                        String usedOil = Dialogs.ask("OIL Usage", "Did you use any oil?","Yes","No","Cancel");
                        if ("Cancel".equals(usedOil)){
                            return;
                        }
                        else if("Yes".equals(usedOil)){

                            // Yes here, meaning the oil was already added as a part, skips the oil
                            // dialog. No opens it, and Cancel aborts the completion.
                            String usedOilOnParts = Dialogs.ask("OIL Usage", "Did you add oil to your parts?","Yes","No", "Cancel");
                            if ("Cancel".equals(usedOilOnParts)){
                                return;
                            }else if(!"Yes".equals(usedOilOnParts)){

                            // Warns without blocking when the pending "ITM" request has a
                            // count below its requested count.
                            PendingRequest partsDownload = AppController.getDatabase().getPendingRequest("ITM");
                            if(partsDownload != null){
                                if(!((Integer) partsDownload.count.getValue() >= (Integer) partsDownload.requested.getValue())){
                                    Dialogs.showMessage("Parts download","parts download is incomplete, there may be parts not available on the app yet.");
                                }
                            }

                            // Blocks until the modal oil dialog closes. Completion goes on only
                            // when its OK saved a used-oil record.
                            showOilUsage(job);
                            if (dialogOpen == false){return;}

                            }
                        }

                        // Completion clears assignedMechanic and supervisorId and stamps
                        // jobCompletedByMechDate with the current time.
                        updatedJob.jobStatus.set("Completed");
                                // Completion clears the mechanic and the supervisor on the record
                                // being saved.
                                updatedJob.assignedMechanic.set(null);

                        updatedJob.supervisorId.set(null);
                        Calendar calendar = Calendar.getInstance();
                        updatedJob.jobCompletedByMechDate.set(calendar.getTime());
                        try {
                            // On success the user is told the job is complete and is taken to
                            // ScheduledJobsForm. On a failed save the exception text is shown and
                            // the user stays on this screen.
                            AppController.getDatabase().save(updatedJob);

                            Dialogs.showMessage("Job Completed", "Job has been completed.");

                            new ScheduledJobsForm();
                        } catch (WriteException ex) {
                            Dialogs.showMessage("Job Error", "Failed to complete job reason :" + ex);
                        }
                    }
                }
            }
        });

        //Handle voice notes access
        MultiButton recordButton = new MultiButton();
        recordButton.setTextLine1("Voice");
        recordButton.setTextLine2("Notes");
        recordButton.setIcon(AppUtil.scaleImage(resources.getImage("voice_note_icon.png"), getFormWidth() / 9, 0));
        recordButton.setIconPosition("North");
        recordButton.setUIID("MultiButtonBlack");
        recordButton.setUIIDLine1("MultiLine1Black");
        recordButton.setUIIDLine2("MultiLine2Black");
        recordButton.setUIIDLine3("MultiLine3Black");
        recordButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                new VoiceNotesScreen(job, "ScheduledMachineDetailsForm");
            }
        });

            // The To and From tiles share one row, with the share and scan buttons placed
            // underneath them.
            vehicleBox.add(vehicleToSiteButton);

            vehicleBox.add(vehicleFromSiteButton);

            top.add(vehicleBox);

        top.add(shareTravelDetail);

        top.add(useSharedTravelDetails);



            // Each row of three tiles uses a three-column grid so the tiles get equal widths.
            Container hoursPartsRow = new Container(new GridLayout(3));
            hoursPartsRow.add(machineHoursButton);
            hoursPartsRow.add(hoursButton);
            hoursPartsRow.add(partsButton);
            top.add(hoursPartsRow);


        // An empty container that sits above Done in the bottom area.
        Container bottomSpacer = new Container(new BorderLayout());
        Container notesPhotosRow = new Container(new GridLayout(3));
        notesPhotosRow.add(notesButton);
        notesPhotosRow.add(recordButton);
        notesPhotosRow.add(photoButton);
        top.add(notesPhotosRow);

        // The Checklist button is added only when the constructor found checklist IDs for this
        // job.
        if (checklistItems != null && !checklistItems.isEmpty()) {
            //Checklist button
            Button checklistButton = new Button("Checklist");
            checklistButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Each checklist the job has not started yet is saved first for the job's
                    // asset, so the checklist screen has a record for every ID to open.
                    for (String checkListID : checklistItems) {
                        //Create checklist if it does not exist
                        if (ChecklistHelper.getChecklistStatus((String)job.assetNo.getValue(), checkListID) == ChecklistHelper.STATUS_NOT_STARTED) {
                            ChecklistHelper.saveChecklistById((String)job.assetNo.getValue(), checkListID, false);
                        }
                    }

                    // Opens the checklist screen for the job's asset number and the job.
                    new ChecklistScreen2((String)job.assetNo.getValue(), job);
                }
            });

            top.add(checklistButton);
        }


            // The scrolling tile container fills the centre of the form.
            add("Center", top);




        //Back Button
        Container bottom = new Container(new BorderLayout());
        Button back = new Button("Back");
        back.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // Back leaves without saving anything and returns to ScheduledJobsForm.
                new ScheduledJobsForm();
            }
        });


        // Stacks the spacer, Done and Back from top to bottom at the foot of the form.
        bottom.add("North", bottomSpacer);
        bottom.add("Center", doneButton);
        bottom.add("South", back);

        add("South", bottom);

    }
}
