/*
 * Drives the screen where a mechanic works through a breakdown job: it loads the job row by record
 * id, lays out buttons that open the travel, hours, parts, notes, photo and voice screens, and
 * finally validates the job and marks it completed. Most handlers first reload the stored
 * JobsEntity into breakdownRecord and copy the reason combo's selection into its reasonCode, so
 * values saved by other screens replace the stale in-memory copy. Two modal dialogs capture a
 * machine meter reading and oil usage. The completion handler learns the oil dialog's outcome
 * through oilDialogAccepted. buildContent must run before any handler fires, because every handler
 * reads breakdownReason.
 */
package asd.mechanicapp.screens;

import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import app.main.AppController;
import app.model.data.PendingRequest;
import app.ui.BaseForm;
import app.ui.Dialogs;
import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.ItemsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.ReasonEntity;
import asd.mechanicapp.entity.UsedAssetsEntity;
import asd.mechanicapp.entity.UsedItemsEntity;
import asd.mechanicapp.sync.TravelSharing;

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
import com.codename1.ui.events.SelectionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.GridLayout;
import com.codename1.util.MathUtil;
import com.codename1.util.StringUtil;
import com.codename1.ui.TextArea;

public class BreakdownJobForm extends BaseForm {

    /**
     * The job being edited. Handlers replace it with a freshly selected copy of the same record id
     * when the lookup finds one, and keep the current object when the lookup returns null or
     * throws.
     */
    private JobsEntity breakdownRecord;
    /**
     * Created in buildContent. Its first entry is the placeholder "Breakdown Reason", which both
     * the selection listener and the Done check treat as no reason chosen.
     */
    private ComboBox<String> breakdownReason;
    /**
     * Quantity field of the oil dialog that is open, reassigned each time showOilDialog runs.
     */
    private TextField oilQuantity;
    /**
     * Outcome of the last oil dialog. showOilDialog sets it false on entry, and only the OK path
     * that saves a UsedItemsEntity sets it true, so Cancel or a failed save reads as not accepted.
     */
    private boolean oilDialogAccepted = true;

    /**
     * Builds the form from the job passed in, but prefers the stored copy with the same record id
     * so that values saved after the caller loaded the job are shown.
     */
    public BreakdownJobForm(JobsEntity JobsEntity) {

        super("New Breakdowns", true, false);
        Calendar.getInstance();

        // The title comes from the passed-in object, not from the reloaded copy.
        setTitle(JobsEntity.jobDescription.getValue());

        // A thrown QueryException is handled like "no row found", and the passed-in object is used
        // instead.
        Query retrieve = new Query(QueryType.SELECT, JobsEntity.class);
        retrieve.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS,
                JobsEntity.recordId.value);
        JobsEntity retrievedJob = null;
        try {
            retrievedJob = AppController.getDatabase().selectOne(retrieve, JobsEntity.class);
        } catch (QueryException e) {
            retrievedJob = null;
        }

        if (retrievedJob != null) {
            breakdownRecord = retrievedJob;
        } else {
            breakdownRecord = JobsEntity;
        }

        // The message text comes from the reloaded record, but the "In Progress" exemption is
        // tested against the passed-in object's errorStatus, ignoring case. Any other non-null
        // status shows the message before the content is built.
        if (breakdownRecord.errorStatus.getValue() != null &&
                !"In Progress".equalsIgnoreCase(JobsEntity.errorStatus.getValue())) {
            Dialogs.showMessage("Error on Job", breakdownRecord.errorStatus.getValue());
        }


        // buildContent reloads the row again and creates breakdownReason, which every button
        // handler reads.
        buildContent();

        showOrRevalidate();
    }

    /**
     * Shows a modal dialog for choosing an oil item and entering a quantity, and on OK saves one
     * UsedItemsEntity linked to the given job. The Done handler reads oilDialogAccepted as soon as
     * this method returns, which relies on Codename One's Dialog.show() blocking until the dialog
     * is disposed.
     */
    private void showOilDialog(final JobsEntity breakDownRecord) {
        oilDialogAccepted = false;
        // Only items whose itemGroup equals "Oil" are offered in the combo.
        Query oilQuery = new Query(QueryType.SELECT, ItemsEntity.class);
        oilQuery.addCondition(ItemsEntity.class, "itemGroup", ComparisonOperator.EQUALS, "Oil");
        List<ItemsEntity> oilList = null;

        try {
            oilList = AppController.getDatabase().selectList(oilQuery, ItemsEntity.class);
        } catch (QueryException e) {
        }

        // The selection fields go in the centre of the dialog and the two buttons along the
        // bottom.
        final Dialog dialog = new Dialog("OIL Usage");
        dialog.setLayout(new BorderLayout());

        final ComboBox<String> oilNames = new ComboBox<>();
        // Placeholder entry. OK refuses it, so the user must pick a real oil item.
        oilNames.addItem("Select Oil");
        for (ItemsEntity data : oilList) {
            oilNames.addItem(data.itemDescription.getValue());

        }


        Component lblOil = new Label("Quantity");
        lblOil.getAllStyles().setFgColor(0xff6600);


        // Commas become dots on every setText, so a quantity typed as "2,5" becomes "2.5" and
        // Double.valueOf in the OK handler can parse it. Each change also revalidates the form.
        oilQuantity = new TextField() {
            @Override
            public void setText(final String value) {
                super.setText(StringUtil.replaceAll(value, ",", "."));
                showOrRevalidate();
            }
        };
        // The DECIMAL constraint requests numeric input that allows a decimal point.
        oilQuantity.setConstraint(TextArea.DECIMAL);

        Label lblSelectOil = new Label("Select Oil");
        final Container deviceDetailsPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        deviceDetailsPanel.setScrollableY(true);
        deviceDetailsPanel.add(lblSelectOil);
        deviceDetailsPanel.add(oilNames);
        deviceDetailsPanel.add(lblOil);
        deviceDetailsPanel.add(oilQuantity);
        dialog.addComponent("Center", deviceDetailsPanel);


        Container cmdArea = new Container(new GridLayout(2));
        cmdArea.setUIID("DialogCommandArea");

        Button okButton = new Button("OK");

        okButton.setUIID("DialogButton");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent value) {
                // Checks run in this order: an oil must be picked, then a quantity must be
                // entered. Either failure shows a message and leaves the dialog open so the user
                // can correct it.
                if (oilNames.getSelectedItem() != null && !oilNames.getSelectedItem().equals("Select Oil")) {
                    if (AppUtil.isEmpty(oilQuantity.getText())) {
                        Dialogs.showMessage("Add Oil Quantity", "Please add oil quantity.");
                    } else {

                        // The item is looked up again by its description text, because the combo
                        // holds only descriptions and not item ids.
                        Query oilQuery = new Query(QueryType.SELECT, ItemsEntity.class);
                        oilQuery.addCondition(ItemsEntity.class, "itemDescription", ComparisonOperator.EQUALS, oilNames.getSelectedItem());
                        ItemsEntity oil = null;
                        try {
                            oil = AppController.getDatabase().selectOne(oilQuery, ItemsEntity.class);
                        } catch (QueryException e) {
                        }

                        // quantityUsed and quantityAvailable both start at the entered amount,
                        // itemType is copied from the matched item, and jobRecordId points at the
                        // job. For example, choosing an oil and typing "1,5" stores 1.5 in both
                        // quantity fields.
                        UsedItemsEntity usedOil = new UsedItemsEntity();
                        usedOil.itemId.set(oil.itemId.value);
                        usedOil.jobRecordId.set(breakDownRecord.recordId.value);
                        usedOil.quantityUsed.set(Double.valueOf(oilQuantity.getText()));
                        usedOil.quantityAvailable.set(Double.valueOf(oilQuantity.getText()));
                        usedOil.itemType.set(oil.itemType.getValue());

                        // If the save fails, the dialog stays open and oilDialogAccepted stays
                        // false. If the user then cancels, the completion flow stops.
                        try {
                            AppController.getDatabase().save(usedOil);
                        } catch (WriteException e) {
                            Dialogs.showMessage("Oil", "Failed to add  oil to the job.");
                            return;
                        }
                        // Only this path marks the dialog as accepted, after the usage row has
                        // been written.
                        dialog.dispose();
                        oilDialogAccepted = true;
                    }
                } else {
                    Dialogs.showMessage("Add Oil", "Please select oil.");
                }
            }
        });

        Button cancelButton = new Button("Cancel");
        cancelButton.setUIID("DialogButton");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent value) {
                // Records a decline, so the Done handler returns without completing the job.
                oilDialogAccepted = false;
                dialog.dispose();
            }
        });
        cmdArea.addComponent(okButton);
        cmdArea.addComponent(cancelButton);
        dialog.addComponent("South", cmdArea);

        dialog.show();


    }

    /**
     * Shows a modal dialog for one machine meter reading, prefilled from the job or the asset. On
     * OK it checks the reading against the asset's last reading, saves it on the job, and saves it
     * on the asset too when it is higher.
     */
    private void showMachineHoursDialog(final JobsEntity breakDownRecord) {

        final Dialog dialog = new Dialog("Machine Hours");
        dialog.setLayout(new BorderLayout());
        Label lblReadingFrom = new Label("Reading");
        // On focus, a shown "0" or "0.0" is cleared, so the user types a new value instead of
        // appending digits to zero.
        final TextField readingFrom = new TextField() {
            @Override
            protected void focusGained() {
                if (getText().equalsIgnoreCase("0.0")
                        || getText().equalsIgnoreCase("0")) {
                    setText("");
                }
                super.focusGained();
            }

            // Uses the same comma-to-dot replacement as the oil quantity, so readings typed with a
            // decimal comma still parse.
            @Override
            public void setText(final String value) {
                super.setText(StringUtil.replaceAll(value, ",", "."));
                showOrRevalidate();
            }
        };
        readingFrom.setConstraint(TextArea.DECIMAL);

        // Prefill rule: a non-zero reading already on the job wins. Otherwise the asset's last
        // recorded startRead is shown. A null or zero job reading counts as not yet captured.
        if (breakDownRecord.startRead.value != null && (Double) breakDownRecord.startRead.value != 0) {
            readingFrom.setText(String.valueOf(breakDownRecord.startRead.value));

        } else {

            Query reading = new Query(QueryType.SELECT, AssetsEntity.class);
            reading.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS,
                    breakDownRecord.assetNo.value);
            AssetsEntity retrievedAssetRecord = null;
            try {
                retrievedAssetRecord = AppController.getDatabase().selectOne(reading, AssetsEntity.class);
            } catch (QueryException e) {
            }

            if (retrievedAssetRecord != null) {
                if (retrievedAssetRecord.startRead.value != null) {
                    readingFrom.setText(String.valueOf(retrievedAssetRecord.startRead.value));
                    // When the value comes from the asset, the in-memory job also gets the current
                    // time as jobDate. This object is not saved here; OK works on a reloaded copy.
                    Calendar c = Calendar.getInstance();
                    breakDownRecord.jobDate.set(c.getTime());
                }
            }

        }

        final Container deviceDetailsPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        deviceDetailsPanel.setScrollableY(true);
        deviceDetailsPanel.add(lblReadingFrom);
        deviceDetailsPanel.add(readingFrom);
        dialog.addComponent("Center", deviceDetailsPanel);

        Container cmdArea = new Container(new GridLayout(2));
        cmdArea.setUIID("DialogCommandArea");
        Button okButton = new Button("OK");
        okButton.setUIID("DialogButton");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent value) {


                // OK reloads the job by record id and works on that copy, so readings and dates
                // written by other screens are kept when it is saved.
                Query localJob = new Query(QueryType.SELECT, JobsEntity.class);
                localJob.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakDownRecord.recordId.value);
                JobsEntity job = null;
                try {
                    job = AppController.getDatabase().selectOne(localJob, JobsEntity.class);
                } catch (QueryException e) {
                }

                // An empty field stops here with a message, before any number is parsed.
                if (AppUtil.isEmpty(readingFrom.getText())) {
                    Dialogs.showMessage("Machine Start Reading", "Please enter the machine reading.");
                    return;
                }

                // The asset is found through the reloaded job's assetNo, and its startRead is the
                // last known reading.
                Query reading = new Query(QueryType.SELECT, AssetsEntity.class);
                reading.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS,
                        job.assetNo.value);
                AssetsEntity retrievedAssetRecord = null;
                try {
                    retrievedAssetRecord = AppController.getDatabase().selectOne(reading, AssetsEntity.class);
                } catch (QueryException e) {
                }

                // A missing maxPerDay becomes 0, and 0 turns off the upper-limit check below,
                // because that check requires maxDiff > 0.
                Double maxDiff = retrievedAssetRecord.maxPerDay.getValue();
                if (maxDiff == null) {
                    maxDiff = 0.0;
                }


                // Absolute difference between the entered value and the asset's last reading. For
                // example, a last reading of 120.0 and an entry of 112.5 give -7.5, which is
                // flipped to 7.5.
                Double diff = Double.valueOf(readingFrom.getText()) - (Double) retrievedAssetRecord.startRead.value;
                if (diff < 0) {
                    diff = diff * -1;


                }
                // round the difference to two decimal places
                double power = MathUtil.pow(10.0, 2.0);
                // power is 100, so 12.3456 becomes round(1234.56) = 1235, and 1235 / 100 = 12.35.
                Double roundedDiff = Double.valueOf(Long.valueOf(MathUtil.round(diff * power)) / power);

                // Any non-zero difference first asks for confirmation, and only after Yes is it
                // compared with maxDiff. Example: last 100.0, entered 112.5, maxPerDay 10. The
                // user confirms 12.5, then 12.5 > 10 shows the office message and nothing is
                // saved. A reading equal to the last one skips both prompts.
                if (roundedDiff != 0.0) {

                    if (!Dialogs.showConfirm("Machine Reading", "The difference between the last machine reading and this reading is " + roundedDiff + ". Are you sure you entered the correct value?")) {
                        return;
                    } else if (maxDiff > 0 && roundedDiff > maxDiff) {
                        Dialogs.showMessage("Machine Reading", "The difference between the last machine reading and this reading is " + roundedDiff + " which is greater than the max difference of " + maxDiff + ". Please contact the Office to get the latest hours.");
                        return;
                    }
                }

                // The single reading is stored as both the job's start and end reading, and
                // jobDate is stamped with the current time.
                job.startRead.value = Double.valueOf(readingFrom.getText());
                job.endRead.value = Double.valueOf(readingFrom.getText());
                Calendar c = Calendar.getInstance();
                job.jobDate.set(c.getTime());
                try {

                    AppController.getDatabase().save(job);

                    // The asset's reading only moves upward. It is overwritten and saved only when
                    // the job reading is larger, so a lower entry saves the job but leaves the
                    // asset unchanged.
                    if ((Double) job.startRead.getValue() > (Double) retrievedAssetRecord.startRead.getValue()) {
                        retrievedAssetRecord.startRead.set(job.startRead.getValue());

                        if ((Double) job.endRead.getValue() > (Double) retrievedAssetRecord.startRead.getValue()) {
                            retrievedAssetRecord.startRead.set(job.startRead.getValue());
                        }

                        AppController.getDatabase().save(retrievedAssetRecord);

                    }
                } catch (WriteException ex) {
                    // A failed write is only printed to the console. The dialog still closes, and
                    // the user sees no message.
                    System.out.println("Failed");
                }
                dialog.dispose();
            }
        });
        Button cancelButton = new Button("Cancel");
        cancelButton.setUIID("DialogButton");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent value) {

                // Cancel closes the dialog without saving anything.
                dialog.dispose();
            }
        });
        cmdArea.addComponent(okButton);
        cmdArea.addComponent(cancelButton);
        dialog.addComponent("South", cmdArea);

        dialog.show();
    }

    @Override
    protected void buildContent() {
        // Reloads the stored row before building, so the combo and buttons reflect the latest
        // saved values. If no row is found, the current object is kept.
        Query query = new Query(QueryType.SELECT, JobsEntity.class);
        query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);
        JobsEntity retrievedBreakdownRecord = null;
        try {
            retrievedBreakdownRecord = AppController.getDatabase().selectOne(query, JobsEntity.class);
        } catch (QueryException e) {
            retrievedBreakdownRecord = null;
        }

        if (retrievedBreakdownRecord != null) {
            breakdownRecord = retrievedBreakdownRecord;
        }

        Container dashboard = null;
        setLayout(new BorderLayout());
        dashboard = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        final Container vehicleUsageRow = new Container(new GridLayout(2));
        dashboard.setScrollableY(true);
        // Every ReasonEntity is loaded, with no condition, to fill the breakdown reason combo.
        Query reason = new Query(QueryType.SELECT, ReasonEntity.class);
        List<ReasonEntity> reasonList = null;

        try {
            reasonList = AppController.getDatabase().selectList(reason, ReasonEntity.class);
        } catch (QueryException e) {
        }

        final Button jobNo = new Button();
        jobNo.setText(breakdownRecord.assetNo.getValue());
        jobNo.setEnabled(false);

        // Labelled "To Site", this button opens VehicleUsageForm with direction "TO".
        MultiButton vehicleFrom = new MultiButton();
        vehicleFrom.setTextLine1("Vehicle");
        vehicleFrom.setTextLine2("To Site");
        // Each tile icon is scaled to one eighth of the form width.
        vehicleFrom.setIcon(AppUtil.scaleImage(resources.getImage("vehicle_from_icon.png"), getFormWidth() / 8, 0));
        vehicleFrom.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The current reason is copied into the in-memory record so the next form receives
                // it. On the direct path it is not saved here.
                if (breakdownReason.getSelectedItem() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                }

                // If travel details came from a share code or a previous job (flag "Yes", any
                // case), manual entry needs consent first. On Yes, the row is reloaded, the flag
                // is set to "No", uniqueIDKey is cleared, and the row is saved before the form
                // opens. On No, nothing opens.
                if (breakdownRecord.didYouUseOtherJobTravelDetails.value != null && breakdownRecord.didYouUseOtherJobTravelDetails.value.toString().equalsIgnoreCase("Yes")) {
                    if ("Yes".equals(Dialogs.ask("Travel Details", "You currently have travel details that were shared using the QR Code or picked from a previous job. If you proceed with manually entering the details we will clear the shared data and you will have to enter both the To and From Site details manually. Do you want to proceed?", "Yes", "No"))) {
                        Query query = new Query(QueryType.SELECT, JobsEntity.class);
                        query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);
                        JobsEntity retrievedBreakdownRecord = null;
                        try {
                            retrievedBreakdownRecord = AppController.getDatabase().selectOne(query, JobsEntity.class);
                        } catch (QueryException e) {
                            retrievedBreakdownRecord = null;
                        }

                        if (retrievedBreakdownRecord != null) {
                            breakdownRecord = retrievedBreakdownRecord;
                        }
                        breakdownRecord.didYouUseOtherJobTravelDetails.set("No");
                        breakdownRecord.uniqueIDKey.set(Boolean.FALSE);
                        try {
                            AppController.getDatabase().save(breakdownRecord);
                        } catch (WriteException ex) {

                        }

                        new VehicleUsageForm(breakdownRecord,"TO","BreakdownsMachineHoursForm");
                    }
                }else{
                    // Without shared details, the form opens directly.
                    new VehicleUsageForm(breakdownRecord,"TO","BreakdownsMachineHoursForm");
                }

            }
        });

        // Labelled "From Site", this button opens VehicleUsageForm with direction "FROM". It
        // follows the same reset-then-open steps as the button above, with a shorter warning.
        MultiButton vehicleTo = new MultiButton();
        vehicleTo.setTextLine1("Vehicle");
        vehicleTo.setTextLine2("From Site");
        vehicleTo.setIcon(AppUtil.scaleImage(resources.getImage("vehicle_from_icon.png"), getFormWidth() / 8, 0));
        vehicleTo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (breakdownReason.getSelectedItem() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                }

                if (breakdownRecord.didYouUseOtherJobTravelDetails.value != null && breakdownRecord.didYouUseOtherJobTravelDetails.value.toString().equalsIgnoreCase("Yes")) {
                    if ("Yes".equals(Dialogs.ask("Travel Details", "By proceeding you will clear your scanned travel details. Do you want to proceed?", "Yes", "No"))) {

                        Query query = new Query(QueryType.SELECT, JobsEntity.class);
                        query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);
                        JobsEntity retrievedBreakdownRecord = null;
                        try {
                            retrievedBreakdownRecord = AppController.getDatabase().selectOne(query, JobsEntity.class);
                        } catch (QueryException e) {
                            retrievedBreakdownRecord = null;
                        }

                        if (retrievedBreakdownRecord != null) {
                            breakdownRecord = retrievedBreakdownRecord;
                        }
                        breakdownRecord.didYouUseOtherJobTravelDetails.set("No");
                        breakdownRecord.uniqueIDKey.set(Boolean.FALSE);
                        try {
                            AppController.getDatabase().save(breakdownRecord);
                        } catch (WriteException ex) {
                        }
                        new VehicleUsageForm(breakdownRecord,"FROM","BreakdownsMachineHoursForm");
                    }
                }else{
                    new VehicleUsageForm(breakdownRecord,"FROM","BreakdownsMachineHoursForm");
                }
            }
        });


        // The text passed to the constructor becomes the combo's first entry, ahead of the loaded
        // reasons.
        breakdownReason = new ComboBox<>("Breakdown Reason");
        for (ReasonEntity retrievedReason : reasonList) {
            breakdownReason.addItem(retrievedReason.reasonDescription.getValue());
        }


        // Saves the reason as soon as a real one is picked: it reloads the stored row, sets
        // reasonCode and writes the row back. Choosing the placeholder, or a null selection, saves
        // nothing. Write failures are ignored.
        breakdownReason.getModel().addSelectionListener(new SelectionListener() {

            @Override
            public void selectionChanged(int previousSelection, int newSelection) {

                if (breakdownReason.getSelectedItem() != null) {
                    if (!"Breakdown Reason".equalsIgnoreCase(breakdownReason.getSelectedItem())) {

                        Query retrieveJobQuery = new Query(QueryType.SELECT, JobsEntity.class);
                        retrieveJobQuery.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);

                        JobsEntity retrievedJob = null;

                        try {
                            retrievedJob = AppController.getDatabase().selectOne(retrieveJobQuery, JobsEntity.class);
                        } catch (QueryException e) {
                        }
                        if (retrievedJob != null) {
                            breakdownRecord = retrievedJob;
                        }

                        breakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                        try {
                            AppController.getDatabase().save(breakdownRecord);
                        } catch (WriteException ex) {

                        }
                    }
                }
            }

        });


        // Opens the picker for shared or previous travel details. Any UsedAssetsEntity rows
        // already captured for this job are deleted first, after the user agrees.
        Button scanTravelDetail = new Button();
        scanTravelDetail.setText("Scan/Use Existing Travel Detail");
        scanTravelDetail.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent value) {
                if (breakdownReason.getSelectedItem() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                }

                Query query = new Query(QueryType.SELECT, UsedAssetsEntity.class);
                query.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);
                List<UsedAssetsEntity> retrievedSubJobRecord = null;
                try {
                    retrievedSubJobRecord = AppController.getDatabase().selectList(query, UsedAssetsEntity.class);
                } catch (QueryException e) {
                }

                // If rows exist, the user must confirm. Each row is then deleted; a failed delete
                // is skipped and the loop continues. The shared-travel flag and uniqueIDKey are
                // then reset and saved, and PreviousTravelDetailsForm opens. Answering No changes
                // nothing.
                if (!retrievedSubJobRecord.isEmpty()) {
                    if ("Yes".equals(Dialogs.ask("Travel Details", "By proceeding you will clear your captured travel details. Do you want to proceed?", "Yes", "No"))) {
                        for (UsedAssetsEntity retrievedTravel : retrievedSubJobRecord) {
                            try {
                                AppController.getDatabase().delete(retrievedTravel);
                            } catch (WriteException ex) {
                            }
                        }
                        breakdownRecord.didYouUseOtherJobTravelDetails.set("No");
                        breakdownRecord.uniqueIDKey.set(Boolean.FALSE);
                        try {
                            AppController.getDatabase().save(breakdownRecord);
                        } catch (WriteException ex) {
                        }
                        new PreviousTravelDetailsForm(breakdownRecord, "TO", "BreakdownsMachineHoursForm");
                    }

                } else {
                    // With no captured travel, the picker opens straight away.
                    new PreviousTravelDetailsForm(breakdownRecord, "TO", "BreakdownsMachineHoursForm");
                }

            }

        });

        // Saves the record, including the current reason, and then passes it to
        // TravelSharing.createShareCode. A failed save is only printed, and sharing still goes
        // ahead.
        Button shareTravelDetails = new Button();
        shareTravelDetails.setText("Share Travel Details ");
        shareTravelDetails.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent value) {
                if (breakdownReason.getSelectedItem() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                }

                try {
                    AppController.getDatabase().save(breakdownRecord);
                } catch (WriteException ex) {
                    System.out.println("failed " + ex);
                }

                TravelSharing.createShareCode(breakdownRecord);
            }
        });


        String assetNo = breakdownRecord.assetNo.getValue();


        // Opens the meter-reading dialog only for assets whose hasMeter text is "true" (any case).
        // Other assets get zero readings saved instead.
        MultiButton machineHours = new MultiButton();
        machineHours.setTextLine1("Machine");
        machineHours.setTextLine2("Hours");
        machineHours.setIcon(AppUtil.scaleImage(resources.getImage("Asset_meter_reading_icon.png"), getFormWidth() / 8, 0));
        machineHours.setIconPosition("North");
        machineHours.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Reloads first, so the dialog and the no-meter save work on the latest stored
                // job.
                Query query = new Query(QueryType.SELECT, JobsEntity.class);
                query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);
                JobsEntity retrievedBreakdownRecord = null;
                try {
                    retrievedBreakdownRecord = AppController.getDatabase().selectOne(query, JobsEntity.class);
                } catch (QueryException e) {
                    retrievedBreakdownRecord = null;
                }

                if (retrievedBreakdownRecord != null) {
                    breakdownRecord = retrievedBreakdownRecord;
                }
                if (breakdownReason.getSelectedItem() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                }

                // hasReadings stays false for any hasMeter value other than "true", including
                // null.
                Boolean hasReadings = false;
                Query reading = new Query(QueryType.SELECT, AssetsEntity.class);
                reading.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, breakdownRecord.assetNo.value);
                AssetsEntity retrievedAssetRecord = null;
                try {
                    retrievedAssetRecord = AppController.getDatabase().selectOne(reading, AssetsEntity.class);
                } catch (QueryException e) {
                }

                // With no asset row, the user is asked to wait for the machine data download, and
                // nothing is changed.
                if (retrievedAssetRecord != null) {
                    if (retrievedAssetRecord.hasMeter.value != null &&
                            ((String) retrievedAssetRecord.hasMeter.value).equalsIgnoreCase("true")) {
                        hasReadings = true;
                    }
                } else {
                    Dialogs.showMessage("Machine Readings", "Machine data download is incomplete. Please wait for a few minutes for download data to complete.");
                    return;
                }

                if (hasReadings) {

                    showMachineHoursDialog(breakdownRecord);
                } else {

                    // For an asset without a meter, the start and end readings are saved as 0.0
                    // along with the current jobDate. The Done check accepts this for assets
                    // without a meter.
                    breakdownRecord.endRead.set(0.0);
                    breakdownRecord.startRead.set(0.0);
                    Calendar c = Calendar.getInstance();
                    breakdownRecord.jobDate.set(c.getTime());

                    try {
                        AppController.getDatabase().save(breakdownRecord);
                    } catch (WriteException ex) {
                    }
                    Dialogs.showMessage("Machine Readings", "This machine has no meter readings. You may not capture meter readings for it. ");
                }


            }
        });

        // Opens MachineHoursForm for the user's own hours, after copying the current reason into
        // the record.
        MultiButton machineMyHours = new MultiButton();
        machineMyHours.setTextLine1("My");
        machineMyHours.setTextLine2("Hours");
        machineMyHours.setIcon(AppUtil.scaleImage(resources.getImage("employee_hours_icon.png"), getFormWidth() / 8, 0));
        machineMyHours.setIconPosition("North");
        machineMyHours.setUIID("MultiButton");
        machineMyHours.setUIIDLine1("MultiLine1");
        machineMyHours.setUIIDLine2("MultiLine2");
        machineMyHours.setUIIDLine3("MultiLine3");
        machineMyHours.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                if (breakdownReason.getSelectedItem() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                }
                new MachineHoursForm(breakdownRecord, "BreakdownsMachineHoursForm");
            }
        });


        // The parts, notes, photo and voice buttons below each copy the current reason into the
        // record and then open their own screen with it. Each passes the same
        // "BreakdownsMachineHoursForm" string that the other child screens receive.
        MultiButton parts = new MultiButton();
        parts.setTextLine1("Parts");
        parts.setIcon(AppUtil.scaleImage(resources.getImage("parts_list_icon.png"), getFormWidth() / 8, 0));
        parts.setIconPosition("North");
        parts.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (breakdownReason.getSelectedItem() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                }
                new PartsListForm(breakdownRecord, "BreakdownsMachineHoursForm");
            }
        });

        MultiButton notes = new MultiButton();
        notes.setTextLine1("Notes");
        notes.setTextLine2("Manual");
        notes.setIcon(AppUtil.scaleImage(resources.getImage("notes_icon.png"), getFormWidth() / 8, 0));
        notes.setIconPosition("North");
        notes.setUIID("MultiButtonBlackLeft");
        notes.setUIIDLine1("MultiLine1Black");
        notes.setUIIDLine2("MultiLine2Black");
        notes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (breakdownReason.getSelectedItem() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                }
                new NotesForm(breakdownRecord, "BreakdownsMachineHoursForm");
            }
        });

        MultiButton photos = new MultiButton();
        photos.setTextLine1("Photos");
        photos.setIcon(AppUtil.scaleImage(resources.getImage("photo_icon.png"), getFormWidth() / 8, 0));
        photos.setIconPosition("North");
        photos.setUIID("MultiButtonBlackRight");
        photos.setUIIDLine1("MultiLine1Black");
        photos.setUIIDLine2("MultiLine2Black");
        photos.setUIIDLine3("MultiLine3Black");
        photos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (breakdownReason.getSelectedItem() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                }
                new PhotoSourceScreen(breakdownRecord, "BreakdownsMachineHoursForm");
            }
        });

        MultiButton voiceNotes = new MultiButton();
        voiceNotes.setTextLine1("Voice");
        voiceNotes.setTextLine2("Notes");
        voiceNotes.setIcon(AppUtil.scaleImage(resources.getImage("voice_note_icon.png"), getFormWidth() / 8, 0));
        voiceNotes.setIconPosition("North");
        voiceNotes.setUIID("MultiButtonBlack");
        voiceNotes.setUIIDLine1("MultiLine1Black");
        voiceNotes.setUIIDLine2("MultiLine2Black");
        voiceNotes.setUIIDLine3("MultiLine3Black");
        voiceNotes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (breakdownReason.getSelectedItem() != null) {

                    breakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                }
                new VoiceNotesScreen(breakdownRecord, "BreakdownsMachineHoursForm");
            }
        });

        // Restores the saved reason into the combo once every handler exists. A null reasonCode
        // leaves the placeholder selected.
        if (breakdownRecord.reasonCode.value != null) {
            breakdownReason.setSelectedItem(breakdownRecord.reasonCode.getValue());
        }


        // Completes the job after checks in a fixed order: reason, employee dates and times,
        // machine hours, travel, then oil. Each failed check shows a message and returns, so
        // nothing is saved until all of them pass.
        final Button completeJob = new Button("Done");
        completeJob.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The freshly loaded copy is the one checked for dates, times and readings and
                // then saved at the end. The in-memory breakdownRecord is used for the null checks
                // and the travel row lookup.
                Query query = new Query(QueryType.SELECT, JobsEntity.class);
                query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);
                JobsEntity retrievedBreakdownRecord = null;
                try {
                    retrievedBreakdownRecord = AppController.getDatabase().selectOne(query, JobsEntity.class);
                } catch (QueryException e) {
                    retrievedBreakdownRecord = null;
                }


                // The placeholder counts as no reason.
                if (breakdownReason.getSelectedItem() == null || breakdownReason.getSelectedItem().equals("Breakdown Reason")) {
                    Dialogs.showMessage("Breakdown Reason", "Please set Breakdown reason ");
                    return;
                }
                // These four null checks read the in-memory record. The epoch checks that follow
                // read the reloaded one.
                if (breakdownRecord.startDate.value == null) {
                    Dialogs.showMessage("Employee Hours", "Please set employee start date ");
                    return;
                }

                if (breakdownRecord.startTime.value == null) {
                    Dialogs.showMessage("Employee Hours", "Please set employee start time ");
                    return;
                }

                if (breakdownRecord.endDate.value == null) {
                    Dialogs.showMessage("Employee Hours", "Please set employee end date ");
                    return;
                }

                if (breakdownRecord.endTime.value == null) {
                    Dialogs.showMessage("Employee Hours", "Please set employee end time ");
                    return;
                }

                // A date whose time value is 0 ms (the epoch) is treated as not set.
                if (Long.valueOf(0) == ((Date) retrievedBreakdownRecord.startDate.value).getTime()) {
                    Dialogs.showMessage("Employee Hours", "Please set employee start date and time ");
                    return;
                }

                if (Long.valueOf(0) == ((Date) retrievedBreakdownRecord.endDate.value).getTime()) {
                    Dialogs.showMessage("Employee Hours", "Please set employee end date and time ");
                    return;
                }


                // A time of exactly 00:00 is treated as unset, so a genuine midnight start or end
                // is also refused. For example, 00:00 fails and 00:01 passes.
                Calendar c1 = Calendar.getInstance();
                c1.setTime(retrievedBreakdownRecord.startTime.getValue());

                Calendar c2 = Calendar.getInstance();
                c2.setTime(retrievedBreakdownRecord.endTime.getValue());


                if (c1.get(Calendar.HOUR_OF_DAY) == 0 && c1.get(Calendar.MINUTE) == 0) {
                    Dialogs.showMessage("Employee Hours", "Please set employee start time ");
                    return;
                }
                if (c2.get(Calendar.HOUR_OF_DAY) == 0 && c2.get(Calendar.MINUTE) == 0) {
                    Dialogs.showMessage("Employee Hours", "Please set employee end time ");
                    return;
                }

                Query reading = new Query(QueryType.SELECT, AssetsEntity.class);
                reading.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, breakdownRecord.assetNo.value);
                AssetsEntity retrievedAssetRecord = null;
                try {
                    retrievedAssetRecord = AppController.getDatabase().selectOne(reading, AssetsEntity.class);
                } catch (QueryException e) {
                }

                // Without the asset row, the meter rule cannot be decided, so completion waits for
                // the download.
                if (retrievedAssetRecord == null) {
                    Dialogs.showMessage("Machine Readings", "Machine data download is incomplete. Please wait for a few minutes for download data to complete.");
                    return;
                }
                // Metered assets need a non-zero start reading on the stored job. For assets
                // without a meter, the reading is set to 0.0 before the final save.
                if(retrievedAssetRecord != null&&retrievedAssetRecord.hasMeter.value != null &&
                        ((String) retrievedAssetRecord.hasMeter.value).equalsIgnoreCase("true") ){
                    if (retrievedBreakdownRecord.startRead.value == null || (Double) retrievedBreakdownRecord.startRead.value == 0.0) {
                        Dialogs.showMessage("Machine Hours ", "Please enter machine hours");
                        return;
                    }
                }else{
                    retrievedBreakdownRecord.startRead.value = 0.0;
                }



//check if travel details were done on an existing job
                //if 0 then we check if the user did travel to the job

                Boolean travelToJob = false;
                // Shared or reused travel counts as travelled, without looking at any
                // UsedAssetsEntity rows.
                if (retrievedBreakdownRecord.didYouUseOtherJobTravelDetails.value != null && retrievedBreakdownRecord.didYouUseOtherJobTravelDetails.value.toString().equalsIgnoreCase("Yes")) {
                    travelToJob = true;
                } else {
                    //check how many travel details have been captured if any
                    Query subReq = new Query(QueryType.SELECT, UsedAssetsEntity.class);
                    subReq.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);
                    List<UsedAssetsEntity> assets = null;

                    try {
                        assets = AppController.getDatabase().selectList(subReq, UsedAssetsEntity.class);
                    } catch (QueryException e) {
                    }

                    // The next step depends on how many travel rows were captured. With none, the
                    // user is asked whether they travelled: Yes returns so they can capture it, No
                    // continues with travelToJob false. With exactly one, completion stops with a
                    // message. With two, both legs are checked. With more than two, the leg checks
                    // are skipped and the job counts as travelled.
                    if (assets.size() < 1) {
                        travelToJob = false;
                        // we check if the user did travel to this job
                        if (Dialogs.showConfirm("Travel", "Did you travel to the job?")) {
                            Dialogs.showMessage("Travel", "Please enter and complete your travel details");
                            return;
                        }
                    } else if (assets.size() == 1) {
                        // Both branches stop with the same request, whichever direction the single
                        // row has.
                        if ("TO".equals(assets.get(0).direction.value)) {
                            Dialogs.showMessage("Travel Details", "Please complete your travel details");
                            return;
                        } else {
                            Dialogs.showMessage("Travel Details", "Please complete your travel  details");
                            return;
                        }

                    } else {
                        if (assets.size() == 2) {
                            // Rows are checked in list order. Each must name a vehicle (not null,
                            // empty or "Using Vehicle", any case), have non-zero start and end
                            // meter readings, have start and end dates other than the epoch, and
                            // have start and end times other than 00:00.
                            UsedAssetsEntity vehicleFrom = assets.get(0);
                            UsedAssetsEntity vehicleTo = assets.get(1);

                            if (vehicleFrom != null) {
                                if (vehicleFrom.assetNo.value == null || ((String) vehicleFrom.assetNo.value).equalsIgnoreCase("Using Vehicle") ||
                                        ((String) vehicleFrom.assetNo.value).equalsIgnoreCase("")) {
                                    Dialogs.showMessage("Travel Details", "Please Select vehicle used on travel");
                                    return;
                                }

                                if ((Double) vehicleFrom.startRead.value == 0.0 || (Double) vehicleFrom.endRead.value == 0.0) {
                                    Dialogs.showMessage("Travel Details", "Please Set meter reading values for vehicle used to travel");
                                    return;
                                }

                                if (Long.valueOf(0) == ((Date) vehicleFrom.startDate.value).getTime() ||
                                        Long.valueOf(0) == ((Date) vehicleFrom.endDate.value).getTime()) {
                                    Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                    return;
                                }

                                Calendar c3 = Calendar.getInstance();
                                c3.setTime(vehicleFrom.startTime.getValue());

                                Calendar c4 = Calendar.getInstance();
                                c4.setTime(vehicleFrom.endTime.getValue());


                                if (c3.get(Calendar.HOUR_OF_DAY) == 0 && c3.get(Calendar.MINUTE) == 0) {
                                    Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                    return;
                                }
                                if (c4.get(Calendar.HOUR_OF_DAY) == 0 && c4.get(Calendar.MINUTE) == 0) {
                                    Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                    return;
                                }
                            }
                            // The second row is checked against the same rules as the first.
                            if (vehicleTo != null) {
                                if (vehicleTo.assetNo.value == null || ((String) vehicleTo.assetNo.value).equalsIgnoreCase("Using Vehicle") ||
                                        ((String) vehicleTo.assetNo.value).equalsIgnoreCase("")) {
                                    Dialogs.showMessage("Travel Details", "Please Select vehicle used on travel");
                                    return;
                                }

                                if ((Double) vehicleTo.startRead.value == 0.0 || (Double) vehicleTo.endRead.value == 0.0) {
                                    Dialogs.showMessage("Travel Details", "Please Set meter reading values for vehicle used to travel");
                                    return;
                                }
                                if (Long.valueOf(0) == ((Date) vehicleTo.startDate.value).getTime() ||
                                        Long.valueOf(0) == ((Date) vehicleTo.endDate.value).getTime()) {
                                    Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                    return;
                                }

                                Calendar c5 = Calendar.getInstance();
                                c5.setTime(vehicleTo.startTime.getValue());

                                Calendar c6 = Calendar.getInstance();
                                c6.setTime(vehicleTo.endTime.getValue());


                                if (c5.get(Calendar.HOUR_OF_DAY) == 0 && c5.get(Calendar.MINUTE) == 0) {
                                    Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                    return;
                                }
                                if (c6.get(Calendar.HOUR_OF_DAY) == 0 && c6.get(Calendar.MINUTE) == 0) {
                                    Dialogs.showMessage("Travel Details", "Please complete your travel details");
                                    return;
                                }
                            }
                        }
                        // Reached with two rows that pass every check, or with more than two rows.
                        travelToJob = true;
                    }

                    if (assets.size() == 1) {
                        if (((String) assets.get(0).direction.value).equalsIgnoreCase("TO")) {
                            Dialogs.showMessage("Vehicle From", "Please go set Travel Detail values on  Vehicle From.");
                            return;
                        } else {
                            Dialogs.showMessage("Vehicle To", "Please go set Travel Detail values on Vehicle To ");
                            return;
                        }
                    }
                }

                // Defaults the job date to now when no earlier step has set it.
                if(retrievedBreakdownRecord.jobDate.value == null){
                    Calendar c = Calendar.getInstance();

                    retrievedBreakdownRecord.jobDate.set(c.getTime());



                }

                // The oil questions come after all other checks. Cancel on either question returns
                // without saving.
                String oilUsed = Dialogs.ask("OIL Usage", "Did you use any oil?", "Yes", "No", "Cancel");

                if ("Cancel".equals(oilUsed)) {
                    return;
                } else {
                    if ("Yes".equals(oilUsed)) {
                        String oilUsedForParts = Dialogs.ask("OIL Usage", "Did you add oil to your parts?", "Yes", "No", "Cancel");
                        if ("Cancel".equals(oilUsedForParts)) {
                            return;
                        } else {
                            // The oil dialog opens only when oil was used but not added to parts.
                            // Oil added to parts records nothing here.
                            if (!"Yes".equals(oilUsedForParts)) {

                                // Shows a warning, without stopping, when the pending "ITM"
                                // request has counted fewer items than requested, for example a
                                // count of 80 out of 100 requested.
                                PendingRequest pendingOilParts = AppController.getDatabase().getPendingRequest("ITM");
                                if (pendingOilParts != null) {

                                    boolean partsDownloaded = (Integer) pendingOilParts.count.getValue() >= (Integer) pendingOilParts.requested.getValue();
                                    if (!partsDownloaded) {
                                        Dialogs.showMessage("Parts download", "parts download is incomplete, there may be parts not available on the app yet.");
                                    }

                                }

                                // The flag read next is the one this dialog just set. A cancelled
                                // or unsaved dialog leaves it false, and completion stops.
                                showOilDialog(breakdownRecord);
                                if (!oilDialogAccepted) {
                                    return;
                                }
                            }
                        }
                    }

                }


                // A second reason check, for null or empty text. The placeholder was already
                // refused at the top.
                if (!(breakdownReason.getSelectedItem() == null || breakdownReason.getSelectedItem().equalsIgnoreCase(""))) {
                    retrievedBreakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                    if(retrievedBreakdownRecord.jobDate.value == null){
                        Calendar c = Calendar.getInstance();

                        retrievedBreakdownRecord.jobDate.set(c.getTime());



                    }
                    // didYouTravelToJob is "Yes" for shared travel or a valid capture of two or
                    // more rows, and "No" when the user said they did not travel.
                    if (travelToJob) {

                        retrievedBreakdownRecord.didYouTravelToJob.set("Yes");
                    } else {
                        retrievedBreakdownRecord.didYouTravelToJob.set("No");
                    }
                    // Clears the customer signature and name, sets the status to "Completed" and
                    // stamps the completion time, then saves once. On success the user goes to
                    // BreakdownsScreen; on failure the exception text is shown and the form stays
                    // open.
                    retrievedBreakdownRecord.customerSignature.set(null);
                    retrievedBreakdownRecord.customerName.set(null);
                    retrievedBreakdownRecord.jobStatus.set("Completed");
                    Calendar c = Calendar.getInstance();
                    retrievedBreakdownRecord.jobCompletedByMechDate.set(c.getTime());
                    try {
                        AppController.getDatabase().save(retrievedBreakdownRecord);
                        Dialogs.showMessage("Job Completed", "Job has been completed.");
                        new BreakdownsScreen();
                    } catch (WriteException ex) {
                        Dialogs.showMessage("Job Error", "Failed to complete job reason :" + ex);
                    }
                } else {
                    Dialogs.showMessage("Breakdown Reason ", "Please breakdown reason");
                }


            }
        });


        // Layout from top to bottom: the two travel legs side by side, the share and scan buttons,
        // the hours and parts row, the reason combo, then notes, voice and photos.
        vehicleUsageRow.add(vehicleFrom);
        vehicleUsageRow.add(vehicleTo);

        dashboard.add(vehicleUsageRow);
        dashboard.add(shareTravelDetails);
        dashboard.add(scanTravelDetail);
        Container jobDetails = new Container(new BorderLayout());

        final Container hoursPartsRow = new Container(new GridLayout(3));

        hoursPartsRow.add(machineHours);
        hoursPartsRow.add(machineMyHours);
        hoursPartsRow.add(parts);


        jobDetails.add("Center", hoursPartsRow);

        dashboard.add(jobDetails);
        dashboard.add(breakdownReason);

        Container notesPhotosRow = new Container(new GridLayout(3));
        notesPhotosRow.add(notes);
        notesPhotosRow.add(voiceNotes);
        notesPhotosRow.add(photos);

        dashboard.add(notesPhotosRow);

        add("Center", dashboard);


        // Done sits in the centre of the bottom bar, with Back below it.
        Container cnt = new Container(new BorderLayout());
        Button backButton = new Button("Back");

        backButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent value) {
                // Reload the stored row, as the reason listener does, so that what the sync wrote
                // since (the server's record id and job number) is kept.
                Query reload = new Query(QueryType.SELECT, JobsEntity.class);
                reload.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);
                try {
                    JobsEntity stored = AppController.getDatabase().selectOne(reload, JobsEntity.class);
                    breakdownRecord = stored != null ? stored : breakdownRecord;
                } catch (QueryException e) {
                }
                // Back saves whatever reason is selected, including the placeholder, ignores a
                // failed write, and then returns to BreakdownsScreen.
                if (breakdownReason.getSelectedItem() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.getSelectedItem());
                }

                try {
                    AppController.getDatabase().save(breakdownRecord);

                } catch (WriteException ex) {
                }
                new BreakdownsScreen();
            }
        });
        cnt.add("South", backButton);
        cnt.add("Center", completeJob);
        add("South", cnt);
    }

}
