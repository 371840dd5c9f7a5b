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
import b.a.q.e0;
import b.a.q.v0;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Form for one breakdown job: travel, machine and employee hours, parts, notes, the breakdown
 * reason, and completing the job. The job record is reloaded from the database at many steps so
 * that saves start from the stored row.
 */
public class BreakdownJobForm extends BaseForm {

    private JobsEntity breakdownRecord;
    private b.a.q.j<String> breakdownReason;
    private v0 oilQuantity;
    private boolean oilDialogAccepted = true;

    /**
     * Uses the stored copy of the job when a lookup by record ID finds it, and otherwise the
     * object passed in.
     */
    public BreakdownJobForm(JobsEntity JobsEntity) {

        super("New Breakdowns", true, false);
        Calendar.getInstance();

        setTitle(JobsEntity.jobDescription.getValue());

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

        // The error dialog is skipped when the passed-in job's error status reads "In Progress",
        // in any case.
        if (breakdownRecord.errorStatus.getValue() != null &&
                !"In Progress".equalsIgnoreCase(JobsEntity.errorStatus.getValue())) {
            Dialogs.showMessage("Error on Job", breakdownRecord.errorStatus.getValue());
        }


        // The layout is built only after breakdownRecord is set, because it queries by that
        // record's ID.
        buildContent();

        U7();
    }

    /**
     * Asks which oil and how much was used, and on OK saves a used-item row for the job.
     */
    private void showOilDialog(final JobsEntity breakDownRecord) {
        // This starts false so that only a completed OK, which saves the used oil, leaves it true,
        // and cancel sets it false again. The Done handler reads it after this method returns and
        // stops when it is false.
        oilDialogAccepted = false;
        Query oilQuery = new Query(QueryType.SELECT, ItemsEntity.class);
        oilQuery.addCondition(ItemsEntity.class, "itemGroup", ComparisonOperator.EQUALS, "Oil");
        List<ItemsEntity> oilList = null;

        try {
            oilList = AppController.getDatabase().selectList(oilQuery, ItemsEntity.class);
        } catch (QueryException e) {
        }

        final b.a.q.q dialog = new b.a.q.q("OIL Usage");
        dialog.d8(new b.a.q.e1.a_2());

        final b.a.q.j<String> oilNames = new b.a.q.j<>();
        // "Select Oil" is the first entry, and the OK handler treats it, like a null selection, as
        // no choice.
        oilNames.m6("Select Oil");
        for (ItemsEntity data : oilList) {
            oilNames.m6(data.itemDescription.getValue());

        }


        b.a.q.l lblOil = new e0("Quantity");
        lblOil.a1().K0(0xff6600);


        oilQuantity = new v0() {
            @Override
            public void w7(final String value) {
                super.w7(b.a.r.l.a(value, ",", "."));
                U7();
            }
        };
        oilQuantity.n7(5);

        e0 lblSelectOil = new e0("Select Oil");
        final b.a.q.o deviceDetailsPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
        deviceDetailsPanel.j8(true);
        deviceDetailsPanel.s6(lblSelectOil);
        deviceDetailsPanel.s6(oilNames);
        deviceDetailsPanel.s6(lblOil);
        deviceDetailsPanel.s6(oilQuantity);
        dialog.x6("Center", deviceDetailsPanel);


        b.a.q.o cmdArea = new b.a.q.o(new b.a.q.e1.g(2));
        cmdArea.R5("DialogCommandArea");

        b.a.q.f okFtf = new b.a.q.f("OK");

        okFtf.R5("DialogButton");
        okFtf.b7(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 value) {
                if (oilNames.F6() != null && !oilNames.F6().equals("Select Oil")) {
                    // An empty quantity is refused and the dialog stays open.
                    if (AppUtil.isEmpty(oilQuantity.M6())) {
                        Dialogs.showMessage("Add Oil Quantity", "Please add oil quantity.");
                    } else {

                        Query oilQuery = new Query(QueryType.SELECT, ItemsEntity.class);
                        // The chosen item is found again by its description, the same text shown
                        // in the list.
                        oilQuery.addCondition(ItemsEntity.class, "itemDescription", ComparisonOperator.EQUALS, oilNames.F6());
                        ItemsEntity oil = null;
                        try {
                            oil = AppController.getDatabase().selectOne(oilQuery, ItemsEntity.class);
                        } catch (QueryException e) {
                        }

                        UsedItemsEntity usedOil = new UsedItemsEntity();
                        usedOil.itemId.set(oil.itemId.value);
                        usedOil.jobRecordId.set(breakDownRecord.recordId.value);
                        usedOil.quantityUsed.set(Double.valueOf(oilQuantity.M6()));
                        // The available quantity starts equal to the quantity used.
                        usedOil.quantityAvailable.set(Double.valueOf(oilQuantity.M6()));
                        usedOil.itemType.set(oil.itemType.getValue());

                        try {
                            AppController.getDatabase().save(usedOil);
                        } catch (WriteException e) {
                            Dialogs.showMessage("Oil", "Failed to add  oil to the job.");
                            return;
                        }
                        dialog.L8();
                        oilDialogAccepted = true;
                    }
                } else {
                    Dialogs.showMessage("Add Oil", "Please select oil.");
                }
            }
        });

        b.a.q.f cancelFtf = new b.a.q.f("Cancel");
        cancelFtf.R5("DialogButton");
        cancelFtf.b7(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 value) {
                oilDialogAccepted = false;
                dialog.L8();
            }
        });
        cmdArea.w6(okFtf);
        cmdArea.w6(cancelFtf);
        dialog.x6("South", cmdArea);

        dialog.La();


    }

    /**
     * Captures the machine meter reading for the job and keeps the asset's stored reading up to
     * date.
     */
    private void showMachineHoursDialog(final JobsEntity breakDownRecord) {

        final b.a.q.q dialog = new b.a.q.q("Machine Hours");
        dialog.d8(new b.a.q.e1.a_2());
        e0 lblReadingFrom = new e0("Reading");
        final v0 readingFrom = new v0() {
            @Override
            protected void U0() {
                // A shown reading of "0" or "0.0" is replaced by an empty string before the
                // superclass handling runs.
                if (M6().equalsIgnoreCase("0.0")
                        || M6().equalsIgnoreCase("0")) {
                    w7("");
                }
                super.U0();
            }

            @Override
            public void w7(final String value) {
                super.w7(b.a.r.l.a(value, ",", "."));
                U7();
            }
        };
        readingFrom.n7(5);

        // Prefill from the job's own start reading when it is set and not zero. Otherwise fall
        // back on the asset's last stored reading.
        if (breakDownRecord.startRead.value != null && (Double) breakDownRecord.startRead.value != 0) {
            readingFrom.w7(String.valueOf(breakDownRecord.startRead.value));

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
                    readingFrom.w7(String.valueOf(retrievedAssetRecord.startRead.value));
                    Calendar c = Calendar.getInstance();
                    breakDownRecord.jobDate.set(c.getTime());
                }
            }

        }

        final b.a.q.o deviceDetailsPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
        deviceDetailsPanel.j8(true);
        deviceDetailsPanel.s6(lblReadingFrom);
        deviceDetailsPanel.s6(readingFrom);
        dialog.x6("Center", deviceDetailsPanel);

        b.a.q.o cmdArea = new b.a.q.o(new b.a.q.e1.g(2));
        cmdArea.R5("DialogCommandArea");
        b.a.q.f okFtf = new b.a.q.f("OK");
        okFtf.R5("DialogButton");
        okFtf.b7(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 value) {


                // Reload the job by record ID so the save below writes the stored row with the new
                // reading, not the object passed in.
                Query localJob = new Query(QueryType.SELECT, JobsEntity.class);
                localJob.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakDownRecord.recordId.value);
                JobsEntity job = null;
                try {
                    job = AppController.getDatabase().selectOne(localJob, JobsEntity.class);
                } catch (QueryException e) {
                }

                // An empty reading is refused before any asset lookup or save.
                if (AppUtil.isEmpty(readingFrom.M6())) {
                    Dialogs.showMessage("Machine Start Reading", "Please enter the machine reading.");
                    return;
                }

                Query reading = new Query(QueryType.SELECT, AssetsEntity.class);
                reading.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS,
                        job.assetNo.value);
                AssetsEntity retrievedAssetRecord = null;
                try {
                    retrievedAssetRecord = AppController.getDatabase().selectOne(reading, AssetsEntity.class);
                } catch (QueryException e) {
                }

                Double maxDiff = retrievedAssetRecord.maxPerDay.getValue();
                if (maxDiff == null) {
                    maxDiff = 0.0;
                }


                // This is the absolute gap between the entered reading and the asset's last stored
                // reading. Entering 1200 or 1300 against a stored 1250 both give 50.
                Double diff = Double.valueOf(readingFrom.M6()) - (Double) retrievedAssetRecord.startRead.value;
                if (diff < 0) {
                    diff = diff * -1;


                }
                // round the difference to two decimal places
                double power = b.a.r.i.j(10.0, 2.0);
                Double reqPlaces = Double.valueOf(Long.valueOf(b.a.r.i.k(diff * power)) / power);

                // Any non-zero gap must be confirmed, and only after confirming is it checked
                // against the asset's daily maximum. A null maximum becomes 0, which turns that
                // limit off. With a maximum of 12, a gap of 15 is refused and a gap of 8 is saved.
                if (reqPlaces != 0.0) {

                    if (!Dialogs.showConfirm("Machine Reading", "The difference between the last machine reading and this reading is " + reqPlaces + ". Are you sure you entered the correct value?")) {
                        return;
                    } else if (maxDiff > 0 && reqPlaces > maxDiff) {
                        Dialogs.showMessage("Machine Reading", "The difference between the last machine reading and this reading is " + reqPlaces + " which is greater than the max difference of " + maxDiff + ". Please contact the Office to get the latest hours.");
                        return;
                    }
                }

                // The job's start and end readings both take the entered value, and the job date
                // is reset to now.
                job.startRead.value = Double.valueOf(readingFrom.M6());
                job.endRead.value = Double.valueOf(readingFrom.M6());
                Calendar c = Calendar.getInstance();
                job.jobDate.set(c.getTime());
                try {

                    AppController.getDatabase().save(job);

                    // The asset's stored reading only moves forward. A lower entry is saved on the
                    // job but leaves the asset's reading as it was.
                    if ((Double) job.startRead.getValue() > (Double) retrievedAssetRecord.startRead.getValue()) {
                        retrievedAssetRecord.startRead.set(job.startRead.getValue());

                        if ((Double) job.endRead.getValue() > (Double) retrievedAssetRecord.startRead.getValue()) {
                            retrievedAssetRecord.startRead.set(job.startRead.getValue());
                        }

                        AppController.getDatabase().save(retrievedAssetRecord);

                    }
                } catch (WriteException ex) {
                    System.out.println("Failed");
                }
                dialog.L8();
            }
        });
        b.a.q.f cancelFtf = new b.a.q.f("Cancel");
        cancelFtf.R5("DialogButton");
        cancelFtf.b7(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 value) {

                dialog.L8();
            }
        });
        cmdArea.w6(okFtf);
        cmdArea.w6(cancelFtf);
        dialog.x6("South", cmdArea);

        dialog.La();
    }

    @Override
    protected void buildContent() {
        Query query = new Query(QueryType.SELECT, JobsEntity.class);
        query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);
        JobsEntity retrievedBreakdownRecord = null;
        try {
            retrievedBreakdownRecord = AppController.getDatabase().selectOne(query, JobsEntity.class);
        } catch (QueryException e) {
            retrievedBreakdownRecord = null;
        }

        // If the reload finds nothing, the current record is kept.
        if (retrievedBreakdownRecord != null) {
            breakdownRecord = retrievedBreakdownRecord;
        }

        b.a.q.o dashboard = null;
        d8(new b.a.q.e1.a_2());
        dashboard = new b.a.q.o(new b.a.q.e1.b_2(2));
        final b.a.q.o vehicleUsageFB = new b.a.q.o(new b.a.q.e1.g(2));
        dashboard.j8(true);
        Query reason = new Query(QueryType.SELECT, ReasonEntity.class);
        List<ReasonEntity> reasonList = null;

        try {
            reasonList = AppController.getDatabase().selectList(reason, ReasonEntity.class);
        } catch (QueryException e) {
        }

        final b.a.q.f jobNo = new b.a.q.f();
        jobNo.U6(breakdownRecord.assetNo.getValue());
        jobNo.f5(false);

        b.a.f.f vehicleFrom = new b.a.f.f();
        vehicleFrom.v8("Vehicle");
        vehicleFrom.w8("To Site");
        vehicleFrom.q(AppUtil.scaleImage(IconResources.m("vehicle_from_icon.png"), o2() / 8, 0));
        vehicleFrom.p8(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 evt) {
                // Every button that leaves this form first copies the current reason into
                // breakdownRecord, so the next screen receives it.
                if (breakdownReason.F6() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.F6());
                }

                // Travel details from a QR share or a previous job must be cleared, after a yes,
                // before entering them by hand. Answering no opens nothing.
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

                        // If the reload fails, the record in memory is changed and saved instead.
                        if (retrievedBreakdownRecord != null) {
                            breakdownRecord = retrievedBreakdownRecord;
                        }
                        breakdownRecord.didYouUseOtherJobTravelDetails.set("No");
                        breakdownRecord.uniqueIDKey.set(Boolean.FALSE);
                        try {
                            AppController.getDatabase().save(breakdownRecord);
                        } catch (WriteException ex) {

                        }

                        // The direction passed follows the button's second label, so "To Site"
                        // passes "TO".
                        new VehicleUsageForm(breakdownRecord,"TO","BreakdownsMachineHoursForm");
                    }
                }else{
                    new VehicleUsageForm(breakdownRecord,"TO","BreakdownsMachineHoursForm");
                }

            }
        });

        b.a.f.f vehicleTo = new b.a.f.f();
        vehicleTo.v8("Vehicle");
        vehicleTo.w8("From Site");
        vehicleTo.q(AppUtil.scaleImage(IconResources.m("vehicle_from_icon.png"), o2() / 8, 0));
        vehicleTo.p8(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 evt) {
                if (breakdownReason.F6() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.F6());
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
                        // "From Site" passes "FROM".
                        new VehicleUsageForm(breakdownRecord,"FROM","BreakdownsMachineHoursForm");
                    }
                }else{
                    new VehicleUsageForm(breakdownRecord,"FROM","BreakdownsMachineHoursForm");
                }
            }
        });


        breakdownReason = new b.a.q.j<>("Breakdown Reason");
        for (ReasonEntity retrivedReason : reasonList) {
            breakdownReason.m6(retrivedReason.reasonDescription.getValue());
        }


        // Each change of reason is saved at once, except the "Breakdown Reason" entry, which
        // counts as no choice.
        breakdownReason.A6().b(new b.a.q.b1.h() {

            @Override
            public void a(int previousSelection, int newSelection) {

                if (breakdownReason.F6() != null) {
                    if (!"Breakdown Reason".equalsIgnoreCase(breakdownReason.F6())) {

                        // Reload before saving so the write starts from the stored row and not an
                        // older copy. If the lookup fails, the record in memory is saved.
                        Query retriveJobQuery = new Query(QueryType.SELECT, JobsEntity.class);
                        retriveJobQuery.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);

                        JobsEntity retrievedJob = null;

                        try {
                            retrievedJob = AppController.getDatabase().selectOne(retriveJobQuery, JobsEntity.class);
                        } catch (QueryException e) {
                        }
                        if (retrievedJob != null) {
                            breakdownRecord = retrievedJob;
                        }

                        breakdownRecord.reasonCode.set(breakdownReason.F6());
                        try {
                            AppController.getDatabase().save(breakdownRecord);
                        } catch (WriteException ex) {

                        }
                    }
                }
            }

        });


        b.a.q.f scanTravelDetail = new b.a.q.f();
        scanTravelDetail.U6("Scan/Use Existing Travel Detail");
        scanTravelDetail.b7(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 value) {
                if (breakdownReason.F6() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.F6());
                }

                Query query = new Query(QueryType.SELECT, UsedAssetsEntity.class);
                query.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);
                List<UsedAssetsEntity> retrievedSubJobRecord = null;
                try {
                    retrievedSubJobRecord = AppController.getDatabase().selectList(query, UsedAssetsEntity.class);
                } catch (QueryException e) {
                }

                // Any travel rows already captured for this job are deleted, after a yes, before
                // choosing other travel details. A failed delete of one row does not stop the
                // others, and answering no opens nothing.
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
                    new PreviousTravelDetailsForm(breakdownRecord, "TO", "BreakdownsMachineHoursForm");
                }

            }

        });

        b.a.q.f shareTravelDetails = new b.a.q.f();
        shareTravelDetails.U6("Share Travel Details ");
        shareTravelDetails.b7(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 value) {
                if (breakdownReason.F6() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.F6());
                }

                try {
                    // The record is saved before the share code is created, so the stored row
                    // carries the current reason.
                    AppController.getDatabase().save(breakdownRecord);
                } catch (WriteException ex) {
                    System.out.println("failed " + ex);
                }

                TravelSharing.createShareCode(breakdownRecord);
            }
        });


        String assetNo = breakdownRecord.assetNo.getValue();


        b.a.f.f machineHours = new b.a.f.f();
        machineHours.v8("Machine");
        machineHours.w8("Hours");
        machineHours.q(AppUtil.scaleImage(IconResources.m("Asset_meter_reading_icon.png"), o2() / 8, 0));
        machineHours.u8("North");
        machineHours.p8(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 evt) {
                // Reload the job so the reading checks and the save below start from the stored
                // row.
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
                if (breakdownReason.F6() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.F6());
                }

                Boolean hasReadings = false;
                Query reading = new Query(QueryType.SELECT, AssetsEntity.class);
                reading.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, breakdownRecord.assetNo.value);
                AssetsEntity retrievedAssetRecord = null;
                try {
                    retrievedAssetRecord = AppController.getDatabase().selectOne(reading, AssetsEntity.class);
                } catch (QueryException e) {
                }

                // hasMeter is text and counts as true only when it reads "true" in any case.
                if (retrievedAssetRecord != null) {
                    if (retrievedAssetRecord.hasMeter.value != null &&
                            ((String) retrievedAssetRecord.hasMeter.value).equalsIgnoreCase("true")) {
                        hasReadings = true;
                    }
                } else {
                    // With no asset row yet, readings cannot be judged, so the user is told to
                    // wait.
                    Dialogs.showMessage("Machine Readings", "Machine data download is incomplete. Please wait for a few minutes for download data to complete.");
                    return;
                }

                if (hasReadings) {

                    showMachineHoursDialog(breakdownRecord);
                } else {

                    // A machine without a meter gets both readings set to 0.0 and the job date set
                    // to now, and the dialog is not shown.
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

        b.a.f.f machineMyHours = new b.a.f.f();
        machineMyHours.v8("My");
        machineMyHours.w8("Hours");
        machineMyHours.q(AppUtil.scaleImage(IconResources.m("employee_hours_icon.png"), o2() / 8, 0));
        machineMyHours.u8("North");
        machineMyHours.R5("MultiButton");
        machineMyHours.z8("MultiLine1");
        machineMyHours.A8("MultiLine2");
        machineMyHours.B8("MultiLine3");
        machineMyHours.p8(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 evt) {

                if (breakdownReason.F6() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.F6());
                }
                new MachineHoursForm(breakdownRecord, "BreakdownsMachineHoursForm");
            }
        });


        b.a.f.f parts = new b.a.f.f();
        parts.v8("Parts");
        parts.q(AppUtil.scaleImage(IconResources.m("parts_list_icon.png"), o2() / 8, 0));
        parts.u8("North");
        parts.p8(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 evt) {
                if (breakdownReason.F6() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.F6());
                }
                new PartsListForm(breakdownRecord, "BreakdownsMachineHoursForm");
            }
        });

        b.a.f.f notes = new b.a.f.f();
        notes.v8("Notes");
        notes.w8("Manual");
        notes.q(AppUtil.scaleImage(IconResources.m("notes_icon.png"), o2() / 8, 0));
        notes.u8("North");
        notes.R5("MultiButtonBlackLeft");
        notes.z8("MultiLine1Black");
        notes.A8("MultiLine2Black");
        notes.p8(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 evt) {
                if (breakdownReason.F6() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.F6());
                }
                new NotesForm(breakdownRecord, "BreakdownsMachineHoursForm");
            }
        });

        b.a.f.f photos = new b.a.f.f();
        photos.v8("Photos");
        photos.q(AppUtil.scaleImage(IconResources.m("photo_icon.png"), o2() / 8, 0));
        photos.u8("North");
        photos.R5("MultiButtonBlackRight");
        photos.z8("MultiLine1Black");
        photos.A8("MultiLine2Black");
        photos.B8("MultiLine3Black");
        photos.p8(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 evt) {
                if (breakdownReason.F6() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.F6());
                }
                new PhotoSourceScreen(breakdownRecord, "BreakdownsMachineHoursForm");
            }
        });

        b.a.f.f voiceNotes = new b.a.f.f();
        voiceNotes.v8("Voice");
        voiceNotes.w8("Notes");
        voiceNotes.q(AppUtil.scaleImage(IconResources.m("voice_note_icon.png"), o2() / 8, 0));
        voiceNotes.u8("North");
        voiceNotes.R5("MultiButtonBlack");
        voiceNotes.z8("MultiLine1Black");
        voiceNotes.A8("MultiLine2Black");
        voiceNotes.B8("MultiLine3Black");
        voiceNotes.p8(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 evt) {
                if (breakdownReason.F6() != null) {

                    breakdownRecord.reasonCode.set(breakdownReason.F6());
                }
                new VoiceNotesScreen(breakdownRecord, "BreakdownsMachineHoursForm");
            }
        });

        if (breakdownRecord.reasonCode.value != null) {
            breakdownReason.n7(breakdownRecord.reasonCode.getValue());
        }


        final b.a.q.f completeJob = new b.a.q.f("Done");
        completeJob.b7(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 evt) {
                Query query = new Query(QueryType.SELECT, JobsEntity.class);
                query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);
                JobsEntity retrievedBreakdownRecord = null;
                try {
                    retrievedBreakdownRecord = AppController.getDatabase().selectOne(query, JobsEntity.class);
                } catch (QueryException e) {
                    retrievedBreakdownRecord = null;
                }


                // Checks run in this order and stop at the first failure: reason, employee dates
                // and times, asset and machine hours, travel, and then oil.
                if (breakdownReason.F6() == null || breakdownReason.F6().equals("Breakdown Reason")) {
                    Dialogs.showMessage("Breakdown Reason", "Please set Breakdown reason ");
                    return;
                }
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

                // A date stored as epoch millisecond 0 counts as not set, in addition to the null
                // checks above.
                if (Long.valueOf(0) == ((Date) retrievedBreakdownRecord.startDate.value).getTime()) {
                    Dialogs.showMessage("Employee Hours", "Please set employee start date and time ");
                    return;
                }

                if (Long.valueOf(0) == ((Date) retrievedBreakdownRecord.endDate.value).getTime()) {
                    Dialogs.showMessage("Employee Hours", "Please set employee end date and time ");
                    return;
                }


                Calendar c1 = Calendar.getInstance();
                c1.setTime(retrievedBreakdownRecord.startTime.getValue());

                Calendar c2 = Calendar.getInstance();
                c2.setTime(retrievedBreakdownRecord.endTime.getValue());


                // A start or end time of exactly 00:00 counts as not set, so a real midnight time
                // is refused while 00:01 passes. These checks read the copy just loaded from the
                // database, while the null checks above read breakdownRecord as held in memory.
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

                // A missing asset row means machine data has not finished downloading, so
                // completion waits.
                if (retrievedAssetRecord == null) {
                    Dialogs.showMessage("Machine Readings", "Machine data download is incomplete. Please wait for a few minutes for download data to complete.");
                    return;
                }
                if(retrievedAssetRecord != null&&retrievedAssetRecord.hasMeter.value != null &&
                        ((String) retrievedAssetRecord.hasMeter.value).equalsIgnoreCase("true") ){
                    // For a metered asset a start reading of 0.0 means hours were not entered. For
                    // an asset without a meter the reading is forced to 0.0 on the copy that gets
                    // saved.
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
                // Travel details taken from a shared code or another job count as travel without
                // looking at this job's own travel rows.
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

                    // The number of travel rows decides the outcome. None asks whether the user
                    // travelled and stops only on yes. Exactly one always stops, whatever its
                    // direction. Exactly two must both pass the leg checks below. More than two
                    // skip the leg checks and count as travelled.
                    if (assets.size() < 1) {
                        travelToJob = false;
                        // we check if the user did travel to this job
                        if (Dialogs.showConfirm("Travel", "Did you travel to the job?")) {
                            Dialogs.showMessage("Travel", "Please enter and complete your travel details");
                            return;
                        }
                    } else if (assets.size() == 1) {
                        if ("TO".equals(assets.get(0).direction.value)) {
                            Dialogs.showMessage("Travel Details", "Please complete your travel details");
                            return;
                        } else {
                            Dialogs.showMessage("Travel Details", "Please complete your travel  details");
                            return;
                        }

                    } else {
                        if (assets.size() == 2) {
                            UsedAssetsEntity vehicleFrom = assets.get(0);
                            UsedAssetsEntity vehicleTo = assets.get(1);

                            if (vehicleFrom != null) {
                                // A leg needs a chosen vehicle; null, empty and "Using Vehicle" in
                                // any case all count as none.
                                if (vehicleFrom.assetNo.value == null || ((String) vehicleFrom.assetNo.value).equalsIgnoreCase("Using Vehicle") ||
                                        ((String) vehicleFrom.assetNo.value).equalsIgnoreCase("")) {
                                    Dialogs.showMessage("Travel Details", "Please Select vehicle used on travel");
                                    return;
                                }

                                // Both meter readings of a leg must be non-zero, since a reading
                                // of exactly 0.0 counts as not entered.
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
                        // Two legs that pass the checks, or more than two rows, mean the user
                        // travelled.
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

                // Fill a missing job date with now, and keep an existing date.
                if(retrievedBreakdownRecord.jobDate.value == null){
                    Calendar c = Calendar.getInstance();

                    retrievedBreakdownRecord.jobDate.set(c.getTime());



                }

                String oilUsed = Dialogs.ask("OIL Usage", "Did you use any oil?", "Yes", "No", "Cancel");

                if ("Cancel".equals(oilUsed)) {
                    return;
                } else {
                    if ("Yes".equals(oilUsed)) {
                        String oilUsedForParts = Dialogs.ask("OIL Usage", "Did you add oil to your parts?", "Yes", "No", "Cancel");
                        if ("Cancel".equals(oilUsedForParts)) {
                            return;
                        } else {
                            // The oil dialog opens only when oil was used and was not already
                            // added through parts. Cancel at either question stops completing the
                            // job.
                            if (!"Yes".equals(oilUsedForParts)) {

                                PendingRequest pendingOilParts = AppController.getDatabase().getPendingRequest("ITM");
                                if (pendingOilParts != null) {

                                    // Warns when the "ITM" pending request has completed fewer
                                    // than its total, but carries on to the oil dialog anyway.
                                    // With no pending request there is no warning.
                                    boolean partsDownloaded = (Integer) pendingOilParts.count.getValue() >= (Integer) pendingOilParts.requested.getValue();
                                    if (!partsDownloaded) {
                                        Dialogs.showMessage("Parts download", "parts download is incomplete, there may be parts not available on the app yet.");
                                    }

                                }

                                showOilDialog(breakdownRecord);
                                if (!oilDialogAccepted) {
                                    return;
                                }
                            }
                        }
                    }

                }


                // The reason is checked again here, and both null and an empty string are refused.
                if (!(breakdownReason.F6() == null || breakdownReason.F6().equalsIgnoreCase(""))) {
                    retrievedBreakdownRecord.reasonCode.set(breakdownReason.F6());
                    if(retrievedBreakdownRecord.jobDate.value == null){
                        Calendar c = Calendar.getInstance();

                        retrievedBreakdownRecord.jobDate.set(c.getTime());



                    }
                    if (travelToJob) {

                        retrievedBreakdownRecord.didYouTravelToJob.set("Yes");
                    } else {
                        retrievedBreakdownRecord.didYouTravelToJob.set("No");
                    }
                    // Completing clears the customer name and signature, marks the job Completed
                    // and stamps the completion time. A failed save shows the error and stays on
                    // this form.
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


        // Rows top to bottom are the vehicle buttons, share and scan buttons, hours and parts, the
        // reason list, and then notes, voice notes and photos.
        vehicleUsageFB.s6(vehicleFrom);
        vehicleUsageFB.s6(vehicleTo);

        dashboard.s6(vehicleUsageFB);
        dashboard.s6(shareTravelDetails);
        dashboard.s6(scanTravelDetail);
        b.a.q.o jobDetails = new b.a.q.o(new b.a.q.e1.a_2());

        final b.a.q.o jobFB = new b.a.q.o(new b.a.q.e1.g(3));

        jobFB.s6(machineHours);
        jobFB.s6(machineMyHours);
        jobFB.s6(parts);


        jobDetails.u6("Center", jobFB);

        dashboard.s6(jobDetails);
        dashboard.s6(breakdownReason);

        b.a.q.o notesFB = new b.a.q.o(new b.a.q.e1.g(3));
        notesFB.s6(notes);
        notesFB.s6(voiceNotes);
        notesFB.s6(photos);

        dashboard.s6(notesFB);

        u6("Center", dashboard);


        b.a.q.o cnt = new b.a.q.o(new b.a.q.e1.a_2());
        b.a.q.f backFtf = new b.a.q.f("Back");

        backFtf.b7(new b.a.q.b1.b_2() {

            @Override
            public void D(b.a.q.b1.a_2 value) {
                // Reload the stored row, as the reason listener does, so that what the sync wrote
                // since (the server's record id and job number) is kept.
                Query reload = new Query(QueryType.SELECT, JobsEntity.class);
                reload.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, breakdownRecord.recordId.value);
                try {
                    JobsEntity stored = AppController.getDatabase().selectOne(reload, JobsEntity.class);
                    breakdownRecord = stored != null ? stored : breakdownRecord;
                } catch (QueryException e) {
                }
                // Back saves the current reason before leaving, and a failed save is ignored.
                if (breakdownReason.F6() != null) {
                    breakdownRecord.reasonCode.set(breakdownReason.F6());
                }

                try {
                    AppController.getDatabase().save(breakdownRecord);

                } catch (WriteException ex) {
                }
                new BreakdownsScreen();
            }
        });
        // Back and Done sit at the bottom, outside the scrolling dashboard.
        cnt.u6("South", backFtf);
        cnt.u6("Center", completeJob);
        u6("South", cnt);
    }

}
