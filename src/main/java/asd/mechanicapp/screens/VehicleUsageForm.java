/*
 * Records how a vehicle was used for one trip of a job, in the direction given as "TO" or "FROM".
 * The screen takes an asset, start and end meter readings, and start and end date and time, and
 * saves the trip when Back is pressed. The constructor reloads the job, loads every asset and the
 * teammates of the signed-in employee, then builds the screen. buildContent prefills each field
 * from any usage record already stored for this job and direction. Focus loss on the reading
 * fields, picker changes and asset list selections each call validateEntry with a single check
 * flag set. Back runs saveUsage, which checks the required fields, passes the usage to
 * TravelSharing, raises the asset's stored reading and then opens the form named by callerForm.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.EmployeesEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.UsedAssetsEntity;
import asd.mechanicapp.screens.widgets.AssetPickerFactory;
import asd.mechanicapp.sync.TravelSharing;
import app.Session;
import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.ui.PickerField;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.AggregateType;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.ComboBox;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.GridLayout;
import com.codename1.ui.spinner.Picker;
import com.codename1.util.DateUtil;
import com.codename1.util.MathUtil;
import com.codename1.util.StringUtil;
import com.codename1.ui.TextArea;

/**
 * The widget fields are null until buildContent assigns them, and the picker callbacks test all
 * four pickers for null before they validate.
 */
public class VehicleUsageForm extends BaseForm {

    private PickerField assetSelect;
    private Picker startDate;
    private Picker endDate;
    private TextField startReading;
    private TextField endReading;
    private Picker startTime;
    private Picker endTime;
    private boolean selectionMade;
    /**
     * Filled in the constructor with employee names before buildContent places it; its selected
     * item is copied to the usage's travelledWith on save.
     */
    private ComboBox travelledWith = new ComboBox("Travelled With");
    /**
     * Holds the stored copy of the job when the lookup finds one, otherwise the object passed in;
     * its recordId keys every usage lookup and the saved usage.
     */
    private JobsEntity job;
    /**
     * Loaded once in the constructor and handed to AssetPickerFactory in buildContent, so it must
     * be filled before buildContent runs.
     */
    private List<AssetsEntity> assets;
    /**
     * Paired with the job's record id to find this trip's record, compared with "TO" and "FROM"
     * when the asset is checked, and stored on the saved usage.
     */
    private String direction;
    /**
     * Compared case-insensitively on Back to pick the job form to open; a name that matches none
     * of the three opens nothing.
     */
    private String callerForm;

    /**
     * The order of steps matters: job, direction and assets must be set before buildContent,
     * because buildContent queries by job record id and direction and hands the assets to the
     * picker.
     */
    public VehicleUsageForm(JobsEntity currentJob, String direction, String formName) {
        super("Using Vehicle", true, false);
        // The title comes from the job passed in, before the stored copy replaces it.
        setTitle((String) currentJob.jobNumber.value);
        // Reloading by recordID lets the form use the stored values; a failed query or a missing
        // row leaves dbJob null, and the passed job is used.
        Query jobQuery = new Query(QueryType.SELECT, JobsEntity.class);
        jobQuery.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, currentJob.recordId.value);
        List teammatesList = null;
        JobsEntity dbJob = null;
        try {
            dbJob = AppController.getDatabase().selectOne(jobQuery, JobsEntity.class);
        } catch (QueryException ex) {
        }
        if (dbJob != null) {
            this.job = dbJob;
        } else {
            this.job = currentJob;
        }
        this.direction = direction;
        this.callerForm = formName;
        // get assets
        Query assetsQuery = new Query(QueryType.SELECT, AssetsEntity.class);
        try {
            this.assets = AppController.getDatabase().selectList(assetsQuery, AssetsEntity.class);
        } catch (QueryException ex) {
        }
        // get employee record
        Query employeeQuery = new Query(QueryType.SELECT, EmployeesEntity.class);
        // Only the signed-in employee's record is wanted here, to learn which department to list.
        employeeQuery.addCondition(EmployeesEntity.class, "employeeId", ComparisonOperator.EQUALS, Session.getEmployeeId());
        EmployeesEntity emp = null;
        try {
            emp = AppController.getDatabase().selectOne(employeeQuery, EmployeesEntity.class);
        } catch (QueryException ex) {
        }
        Query teammatesQuery = new Query(QueryType.SELECT, EmployeesEntity.class);
        // With no employee record or a blank department no condition is added, so every employee
        // is listed.
        if (emp != null && !AppUtil.isEmpty((String) emp.department.value)) {
            teammatesQuery.addCondition(EmployeesEntity.class, "department", ComparisonOperator.EQUALS, (String) emp.department.value);
        }
        try {
            teammatesList = AppController.getDatabase().selectList(teammatesQuery, EmployeesEntity.class);
        } catch (QueryException ex) {
        }
        // Names are added in the order the query returns them; the signed-in employee shares the
        // department, so their own name is listed too.
        for (EmployeesEntity teammate : (List<EmployeesEntity>) teammatesList) {
            travelledWith.addItem((String) teammate.employeeName.value);
        }
        // The widgets must exist before the form is shown, so buildContent runs first.
        this.buildContent();
        this.showOrRevalidate();
    }

    /**
     * The start reading is preferred from the highest endRead already logged for this asset. Then
     * the asset's startRead is used, and finally "0.0". The end reading is always reset to "0.0".
     */
    private void setReadingsFromAsset(String selectedAsset, AssetsEntity assetRecord) {
        // The MAX covers every usage record for this asset, from any job or direction. Example:
        // records ending at 1180.5 and 1200 give a start reading of "1200.0".
        Query previousQuery = new Query(QueryType.SELECT, UsedAssetsEntity.class);
        previousQuery.addCondition(UsedAssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, selectedAsset);
        previousQuery.addAggregate(AggregateType.MAX, UsedAssetsEntity.class, "endRead");
        Object[] previousReading = null;
        try {
            previousReading = AppController.getDatabase().selectValues(previousQuery, UsedAssetsEntity.class);
        } catch (QueryException ex) {
        }
        // A MAX of 0 is treated the same as no earlier usage, so the asset's own startRead is used
        // instead.
        if (previousReading != null && (Double) previousReading[0] != 0) {
            Double reading = (Double) previousReading[0];
            startReading.setText(String.valueOf(reading));
            endReading.setText("0.0");
        } else {
            // saveUsage raises this value after each save, so it holds the highest reading that
            // has been saved through this form.
            Object reading = assetRecord.startRead.value;
            if (reading != null) {
                startReading.setText(String.valueOf(reading));
                endReading.setText("0.0");
            } else {
                startReading.setText("0.0");
                endReading.setText("0.0");
            }
        }
    }

    /**
     * Splits a stored time into a 24-hour hour and a minute in the device's time zone, so it can
     * be loaded into a time picker. Example: 14:35 gives {14, 35}.
     */
    private int[] toHourMinute(Date date) {
        int[] result = new int[2];
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        result[0] = cal.get(Calendar.HOUR_OF_DAY);
        result[1] = cal.get(Calendar.MINUTE);
        return result;
    }

    /**
     * Turns a time picker value, in minutes past midnight, into a Date on the current day.
     * Example: 615 gives hour 10 and minute 15, and 0 gives midnight. Only hour, minute and second
     * are set; the date part stays today.
     */
    private Date minutesToDate(Integer minutes) {
        int hour = minutes / 60;
        int minute = minutes - (hour * 60);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    /**
     * Returns false only after showing a message for a failed check. With no asset selected it
     * saves nothing and returns true, so Back can still leave the form.
     */
    private boolean saveUsage() {
        // "Using Vehicle" is handled like an empty key, meaning no asset has been chosen.
        if (!AppUtil.isEmpty(assetSelect.getSelectedKey()) && !"Using Vehicle".equalsIgnoreCase(assetSelect.getSelectedKey())) {
            // valid vehicle selected, now get selected vehicle
            Query assetQuery = new Query(QueryType.SELECT, AssetsEntity.class);
            assetQuery.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, assetSelect.getSelectedKey());
            AssetsEntity selectedAsset = null;
            try {
                selectedAsset = AppController.getDatabase().selectOne(assetQuery, AssetsEntity.class);
            } catch (QueryException ex) {
            }
            // The key must match a stored asset, because that asset's reading may be updated
            // further down.
            if (selectedAsset == null) {
                Dialogs.showMessage("Asset", "Invalid Asset Selected.");
                return false;
            }
            // "0.0" is the placeholder the reading fields fall back to, so it counts as missing.
            if (AppUtil.isEmpty(startReading.getText()) || "0.0".equalsIgnoreCase(startReading.getText())) {
                Dialogs.showMessage("Start Reading", "Please enter the start reading.");
                return false;
            }
            if (startDate.getDate() == null) {
                Dialogs.showMessage("Start Date", "Please enter the start date.");
                return false;
            }
            // A time picker value of 0 is the unset marker used throughout this form.
            if (startTime.getTime() == 0) {
                Dialogs.showMessage("Start Time", "Please enter the start time.");
                return false;
            }
            // End data is optional only as a whole. A placeholder end reading with end time 0
            // saves the trip without an end. An end time with no end reading is rejected here. An
            // end reading with end time 0 passes this test and is stopped by the end time check
            // below.
            boolean enteredEndData = true;
            if ((AppUtil.isEmpty(endReading.getText()) || "0.0".equalsIgnoreCase(endReading.getText())) && endTime.getTime() == 0) {
                enteredEndData = false;
            } else if ((AppUtil.isEmpty(endReading.getText()) || "0.0".equalsIgnoreCase(endReading.getText()))) {
                Dialogs.showMessage("End Reading", "Please enter the end reading.");
                return false;
            }
            if (enteredEndData && endDate.getDate() == null) {
                Dialogs.showMessage("End Date", "Please enter the end date.");
                return false;
            }
            if (enteredEndData && endTime.getTime() == 0) {
                Dialogs.showMessage("End Time", "Please enter the end time.");
                return false;
            }
            UsedAssetsEntity usage = new UsedAssetsEntity();
            usage.assetNo.set(assetSelect.getSelectedKey());
            usage.travelledWith.set(travelledWith.getSelectedItem());
            // Commas become dots before parsing, so "1200,5" is stored as 1200.5.
            usage.startRead.set(Double.valueOf(StringUtil.replaceAll(startReading.getText(), ",", ".")));
            usage.startDate.set(startDate.getDate());
            usage.startTime.set(minutesToDate(startTime.getTime()));
            // An empty end text leaves endRead unset; the placeholder "0.0" is stored as 0.0.
            if (!AppUtil.isEmpty(endReading.getText())) {
                usage.endRead.set(Double.valueOf(StringUtil.replaceAll(endReading.getText(), ",", ".")));
            }
            // End date and time are stored even when no end data was entered; an end time of 0
            // becomes midnight of the current day through minutesToDate.
            usage.endDate.set(endDate.getDate());
            usage.endTime.set(minutesToDate(endTime.getTime()));
            usage.jobRecordId.set((Integer) this.job.recordId.value);
            usage.direction.set(this.direction);
            // The status is "Started" whether or not end data was entered.
            usage.status.set("Started");
            // The usage is passed to TravelSharing before the asset reading is raised.
            TravelSharing.saveTravelPair(usage);
            // update asset last reading if relevant
            if (selectedAsset.startRead.getValue() == null || (Double) usage.startRead.getValue() > (Double) selectedAsset.startRead.getValue()
                    || (Double) usage.endRead.getValue() > (Double) selectedAsset.startRead.getValue()) {
                // The asset reading becomes the new start reading and then the end reading if that
                // is higher. This happens when the stored value is unset or below either reading.
                // Example: stored 1200, start 1200 and end 1235.5 give 1200, then 1235.5. Stored
                // 1200, start 1210 and end 0.0 give 1210.
                selectedAsset.startRead.set(usage.startRead.getValue());
                // startRead now holds the new start reading, so the end reading wins only when it
                // is above the start.
                if ((Double) usage.endRead.getValue() > (Double) selectedAsset.startRead.getValue()) {
                    selectedAsset.startRead.set(usage.endRead.getValue());
                }
                // The method returns true whether or not this write succeeds.
                try {
                    AppController.getDatabase().save(selectedAsset);
                } catch (WriteException ex) {
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Each flag turns on one block. The blocks run in the order of the parameters, and the first
     * failure shows a message and returns false; true means every enabled check passed. Every
     * caller in this form sets exactly one flag. Without a usable asset key it shows a message,
     * resets both readings and returns false, whatever flags are set.
     */
    private boolean validateEntry(String selectedAsset, boolean checkAsset, boolean checkStartReading, boolean checkEndReading,
            boolean checkStartDate, boolean checkStartTime, boolean checkEndDate, boolean checkEndTime) {
        if (!AppUtil.isEmpty(selectedAsset) && !"Using Vehicle".equalsIgnoreCase(selectedAsset)) {
            // get selected vehicle
            Query assetQuery = new Query(QueryType.SELECT, AssetsEntity.class);
            assetQuery.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, selectedAsset);
            AssetsEntity assetRecord = null;
            try {
                assetRecord = AppController.getDatabase().selectOne(assetQuery, AssetsEntity.class);
            } catch (QueryException ex) {
            }
            // An unknown asset key also resets both readings to the placeholder.
            if (assetRecord == null) {
                Dialogs.showMessage("Asset", "Invalid Asset Selected.");
                startReading.setText("0.0");
                endReading.setText("0.0");
                return false;
            }
            // Only the asset list listener sets checkAsset. This block may swap the asset for the
            // one used on the opposite trip, and then it reloads the readings.
            if (checkAsset) {
                // check if use of same asset mentioned if direction is from job site
                if (this.direction.equals("FROM")) {
                    Query travelHome = new Query(QueryType.SELECT, UsedAssetsEntity.class);
                    travelHome.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer) this.job.recordId.value);
                    travelHome.addCondition(UsedAssetsEntity.class, "direction", ComparisonOperator.EQUALS, "TO");
                    UsedAssetsEntity travellingTo = null;
                    try {
                        travellingTo = AppController.getDatabase().selectOne(travelHome, UsedAssetsEntity.class);
                    } catch (QueryException ex) {
                    }
                    if (travellingTo != null && !AppUtil.isEmpty(selectedAsset)) {
                        String travelledToAsid = (String) travellingTo.assetNo.value;
                        if (!AppUtil.isEmpty(travelledToAsid) && !selectedAsset.equalsIgnoreCase(travelledToAsid)) {
                            boolean sameAsset = Dialogs.showConfirm("Travel", "You used " + travelledToAsid + " to travel to site. Did you use same vehicle returning from job?");
                            if (sameAsset == true) {
                                assetSelect.setText(travelledToAsid);
                                selectedAsset = travelledToAsid;
                                Query assetQuery2 = new Query(QueryType.SELECT, AssetsEntity.class);
                                assetQuery2.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, selectedAsset);
                                // The swapped asset must also exist; if it does not, the readings
                                // are reset and validation fails.
                                assetRecord = null;
                                try {
                                    assetRecord = AppController.getDatabase().selectOne(assetQuery2, AssetsEntity.class);
                                } catch (QueryException ex) {
                                }
                                if (assetRecord == null) {
                                    Dialogs.showMessage("Asset", "Invalid Asset Selected.");
                                    startReading.setText("0.0");
                                    endReading.setText("0.0");
                                    return false;
                                }
                            }
                        }
                    }
                }
                // check if use of same asset mentioned if direction is to job site
                if (this.direction.equals("TO")) {
                    Query travelFrom = new Query(QueryType.SELECT, UsedAssetsEntity.class);
                    travelFrom.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer) this.job.recordId.value);
                    travelFrom.addCondition(UsedAssetsEntity.class, "direction", ComparisonOperator.EQUALS, "FROM");
                    UsedAssetsEntity travellingFrom = null;
                    try {
                        travellingFrom = AppController.getDatabase().selectOne(travelFrom, UsedAssetsEntity.class);
                    } catch (QueryException ex) {
                    }
                    if (travellingFrom != null && !AppUtil.isEmpty(selectedAsset)) {
                        String travelledFromAsid = (String) travellingFrom.assetNo.value;
                        if (!AppUtil.isEmpty(travelledFromAsid) && !selectedAsset.equalsIgnoreCase(travelledFromAsid)) {
                            boolean sameAsset = Dialogs.showConfirm("Travel", "You used " + travelledFromAsid + " to travel from job. Did you use same vehicle travelling to job?");
                            if (sameAsset == true) {
                                assetSelect.setText(travelledFromAsid);
                                Query assetQuery2 = new Query(QueryType.SELECT, AssetsEntity.class);
                                assetQuery2.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, travelledFromAsid);
                                assetRecord = null;
                                try {
                                    assetRecord = AppController.getDatabase().selectOne(assetQuery2, AssetsEntity.class);
                                } catch (QueryException ex) {
                                }
                                if (assetRecord == null) {
                                    Dialogs.showMessage("Asset", "Invalid Asset Selected.");
                                    startReading.setText("0.0");
                                    endReading.setText("0.0");
                                    return false;
                                }
                                // selectedAsset changes only after the swapped asset is found, so
                                // the readings below load for the asset now shown.
                                selectedAsset = travelledFromAsid;
                            }
                        }
                    }
                }
                // The readings are reloaded for the final asset whether or not a swap happened,
                // which replaces anything typed earlier.
                this.setReadingsFromAsset(selectedAsset, assetRecord);
            }
            if (checkStartReading) {
                // A missing maxPerDay becomes 0, which turns the limit check off.
                Double maxHours = (Double) assetRecord.maxPerDay.getValue();
                if (maxHours == null) {
                    maxHours = 0.0;
                }
                // setText on the field has already turned commas into dots, so the text parses as
                // a decimal.
                Double startValue = Double.valueOf(startReading.getText());
                Double lastHours = (Double) assetRecord.startRead.value;
                // The start reading is compared with the asset's startRead, not with the latest
                // usage record. The sign is dropped, so readings below startRead are checked too.
                // With no startRead there is nothing to compare, and the reading counts as unchanged.
                Double diff = lastHours == null ? 0.0 : startValue - lastHours;
                if (diff < 0) {
                    diff *= -1.0;
                }
                int precision = 2;
                // round to 2 decimal places
                double p = MathUtil.pow(10.0, precision);
                double val = diff * p;
                long tmp = MathUtil.round(val);
                double result = ((double) tmp) / p;

                diff = result;

                // Any non-zero difference asks for confirmation. The max-hours limit applies only
                // after the user confirms and only when maxPerDay is above 0. Example: startRead
                // 1200, entry 1250, maxPerDay 40 gives a difference of 50, which is rejected, and
                // both readings are reset from the asset.
                if (diff != 0) {
                    boolean correctEntry = Dialogs.showConfirm("Machine Reading", "The difference between the last machine reading and this reading is " + diff + ". Are you sure you entered the correct value?");
                    if (correctEntry == true) {
                        // check max hours
                        if (maxHours > 0) {
                            if (diff > maxHours) {
                                Dialogs.showMessage("Machine Reading", "The difference between the last machine reading and this reading is " + diff + " which is greater than the max difference of " + maxHours + ". Please contact the Office to get the latest hours.");
                                // A rejected or unconfirmed value is replaced by reloading both
                                // readings from the asset and earlier usage.
                                this.setReadingsFromAsset(selectedAsset, assetRecord);
                                return false;
                            }
                        }
                    } else {
                        this.setReadingsFromAsset(selectedAsset, assetRecord);
                        return false;
                    }
                }
            }
            // The end reading is compared with the start reading on the form, not with the asset,
            // and no confirmation is asked. Only the maxPerDay limit applies. Example: start 1200,
            // end 1215 and maxPerDay 10 give 15, which is rejected, and only the end reading is
            // reset.
            if (checkEndReading) {
                Double maxHours = (Double) assetRecord.maxPerDay.getValue();
                if (maxHours == null) {
                    maxHours = 0.0;
                }
                // startValue here holds the end reading.
                Double startValue = Double.valueOf(endReading.getText());
                Double startReadingDouble = Double.valueOf(startReading.getText());
                Double diff = startValue - startReadingDouble;
                if (diff < 0) {
                    diff *= -1.0;
                }
                int precision = 2;
                // round to 2 decimal places
                double p = MathUtil.pow(10.0, precision);
                double val = diff * p;
                long tmp = MathUtil.round(val);
                double result = ((double) tmp) / p;

                diff = result;
                if (diff != 0) {
                    // check max hours
                    if (maxHours > 0) {
                            if (diff > maxHours) {
                                Dialogs.showMessage("Machine Reading", "The difference between the last machine reading and this reading is " + diff + " which is greater than the max difference of " + maxHours + ". Please contact the Office to get the latest hours.");
                                endReading.setText("0.0");
                                return false;
                            }
                    }
                }
            }
            // AppUtil.compareDates results of 1 and -1 are read as after and before. The start
            // date must not be later than today, not before seven days ago and not after the end
            // date. Example: on the 10th the limit is the 3rd, so a start on the 2nd is rejected.
            if (checkStartDate) {
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(startDate.getDate());
                // The end date calendar is needed only for the start-after-end comparison.
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(endDate.getDate());
                if (AppUtil.compareDates(startCal.getTime(), Calendar.getInstance().getTime()) == 1) {
                    Dialogs.showMessage("Invalid Date", "Start Date may not be in the future.");
                    return false;
                }
                Date aWeekBack = AppUtil.addDays(Calendar.getInstance().getTime(), -7);
                if (AppUtil.compareDates(startCal.getTime(), aWeekBack) == -1) {
                    Dialogs.showMessage("Invalid Date", "Start Date may not be set more than a week ago");
                    return false;
                }
                if (AppUtil.compareDates(startCal.getTime(), endCal.getTime()) == 1) {
                    Dialogs.showMessage("Invalid Date", "Start Date may not be after the End Date ");
                    return false;
                }
            }
            // The start moment joins the start date with the picker's hour and minute. Seconds and
            // milliseconds are zeroed so the comparisons work to the minute.
            if (checkStartTime) {
                Calendar startDateCal = Calendar.getInstance();
                startDateCal.setTime(startDate.getDate());
                Calendar startTimeCal = Calendar.getInstance();
                startTimeCal.setTime(this.minutesToDate(startTime.getTime()));
                startDateCal.set(Calendar.HOUR_OF_DAY, startTimeCal.get(Calendar.HOUR_OF_DAY));
                startDateCal.set(Calendar.MINUTE, startTimeCal.get(Calendar.MINUTE));
                startDateCal.set(Calendar.SECOND, 0);
                startDateCal.set(Calendar.MILLISECOND, 0);
                Date startMoment = startDateCal.getTime();
                if (DateUtil.compare(startMoment, Calendar.getInstance().getTime()) == 1) {
                    Dialogs.showMessage("Invalid Date", "Start Time may not be in the future.");
                    return false;
                }
                // The end moment reuses startDateCal, so it sits on the start date and only times
                // of day are compared. Example: start 14:00 and end 13:30 are rejected.
                if (endTime.getTime() != 0) {
                    Calendar endTimeCal = Calendar.getInstance();
                    endTimeCal.setTime(this.minutesToDate(endTime.getTime()));
                    startDateCal.set(Calendar.HOUR_OF_DAY, endTimeCal.get(Calendar.HOUR_OF_DAY));
                    startDateCal.set(Calendar.MINUTE, endTimeCal.get(Calendar.MINUTE));
                    startDateCal.set(Calendar.SECOND, 0);
                    startDateCal.set(Calendar.MILLISECOND, 0);
                    Date endMoment = startDateCal.getTime();
                    if (DateUtil.compare(startMoment, endMoment) == 1) {
                        Dialogs.showMessage("Invalid Date", "Start  Time may not be after the end Time.");
                        return false;
                    }
                }
            }
            // Mirrors the start date check for the end date, with the same seven-day window and
            // the same start-after-end rule.
            if (checkEndDate) {
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(startDate.getDate());
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(endDate.getDate());
                if (AppUtil.compareDates(endCal.getTime(), Calendar.getInstance().getTime()) == 1) {
                    Dialogs.showMessage("Invalid Date", "End Date may not be in the future.");
                    return false;
                }
                Date aWeekBack = AppUtil.addDays(Calendar.getInstance().getTime(), -7);
                if (AppUtil.compareDates(endCal.getTime(), aWeekBack) == -1) {
                    Dialogs.showMessage("Invalid Date", "You may not set an end date more than a week ago");
                    return false;
                }
                if (AppUtil.compareDates(startCal.getTime(), endCal.getTime()) == 1) {
                    Dialogs.showMessage("Invalid Date", "Start Date may not be after the End Date ");
                    return false;
                }
            }
            // Here each moment is built on its own date, so a trip over two days compares
            // correctly. Example: start 23:00 on the 10th and end 01:00 on the 11th pass.
            if (checkEndTime) {
                Calendar startTimeCal = Calendar.getInstance();
                startTimeCal.setTime(this.minutesToDate(startTime.getTime()));
                Calendar endTimeCal = Calendar.getInstance();
                endTimeCal.setTime(this.minutesToDate(endTime.getTime()));

                Calendar startDateCal = Calendar.getInstance();
                startDateCal.setTime(startDate.getDate());
                startDateCal.set(Calendar.HOUR_OF_DAY, startTimeCal.get(Calendar.HOUR_OF_DAY));
                startDateCal.set(Calendar.MINUTE, startTimeCal.get(Calendar.MINUTE));
                startDateCal.set(Calendar.SECOND, 0);
                startDateCal.set(Calendar.MILLISECOND, 0);
                Date startMoment = startDateCal.getTime();

                // startMoment is already a separate Date, so reusing startDateCal for the end
                // moment leaves it unchanged.
                startDateCal.setTime(endDate.getDate());
                startDateCal.set(Calendar.HOUR_OF_DAY, endTimeCal.get(Calendar.HOUR_OF_DAY));
                startDateCal.set(Calendar.MINUTE, endTimeCal.get(Calendar.MINUTE));
                startDateCal.set(Calendar.SECOND, 0);
                startDateCal.set(Calendar.MILLISECOND, 0);

                Date endMoment = startDateCal.getTime();
                int startTimeInt = startTime.getTime();
                int endTimeInt = endTime.getTime();
                // An end time with no start time is rejected before any moment is compared.
                if (startTimeInt == 0 && endTimeInt != 0) {
                    Dialogs.showMessage("Invalid Date", "Please set start time first");
                    return false;
                }
                if (endTimeInt != 0) {
                    if (DateUtil.compare(startMoment, endMoment) == 1) {
                        Dialogs.showMessage("Invalid Date", "Start  Time may not be after the End Time.");
                        return false;
                    }
                    if (DateUtil.compare(endMoment, Calendar.getInstance().getTime()) == 1) {
                        Dialogs.showMessage("Invalid Date", "End Time may not be in the future.");
                        return false;
                    }
                }
            }
            return true;
        } else {
            // Reached for an empty key or "Using Vehicle"; both readings return to the
            // placeholder.
            Dialogs.showMessage("Asset", "Please select the asset first.");
            startReading.setText("0.0");
            endReading.setText("0.0");
            return false;
        }
    }

    /**
     * Loads the stored record for this job and direction, if any, and prefills every field from
     * it; otherwise readings become "0.0", dates today and times the 0 marker. Widgets are created
     * in a fixed order, and endTime is last. Until it is assigned, the null guard in each picker
     * callback stays false, so setting the first pickers' values does not run validation.
     */
    @Override
    protected void buildContent() {
        // see if entry exists
        Query travelQuery = new Query(QueryType.SELECT, UsedAssetsEntity.class);
        // selectOne is used because one record is expected for each job and direction.
        travelQuery.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer) this.job.recordId.value);
        travelQuery.addCondition(UsedAssetsEntity.class, "direction", ComparisonOperator.EQUALS, this.direction);
        UsedAssetsEntity travelRecord = null;
        try {
            travelRecord = AppController.getDatabase().selectOne(travelQuery, UsedAssetsEntity.class);
        } catch (QueryException ex) {
        }
        this.setLayout(new BorderLayout());
        // drivePanel holds the main fields, endTimePanel holds the end date and time row only in
        // the stacked layout, and buttonPanel holds Back.
        Container drivePanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        drivePanel.setScrollableY(true);
        Container endTimePanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        endTimePanel.setScrollableY(true);
        Container buttonPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        buttonPanel.setScrollableY(true);
        // focusGained clears the placeholder so the user types from empty, and focusLost puts
        // "0.0" back for a blank or zero entry. focusLost then validates the start reading;
        // validateEntry itself resets the readings on failure, so its result is not used here.
        startReading = new TextField() {
            @Override
            protected void focusGained() {
                if (this.getText().equalsIgnoreCase("0.0") || this.getText().equalsIgnoreCase("0")) {
                    this.setText("");
                }
                super.focusGained();
            }

            @Override
            protected void focusLost() {
                if (this.getText().equalsIgnoreCase("0.0") || this.getText().equalsIgnoreCase("0") || this.getText().equalsIgnoreCase("")) {
                    this.setText("0.0");
                }
                super.focusLost();
                VehicleUsageForm.this.validateEntry(assetSelect.getSelectedKey(), false, true, false, false, false, false, false);
            }

            @Override
            public void setText(String text) {
                // Every setText call on this field also lays the form out again.
                text = (!AppUtil.isEmpty(text)) ? StringUtil.replaceAll(text, ",", ".") : text;
                super.setText(text);
                VehicleUsageForm.this.showOrRevalidate();
            }
        };
        startReading.setConstraint(TextArea.DECIMAL);
        // A stored start reading of 0 counts as none, and the placeholder is shown instead.
        if (travelRecord != null && (Double) travelRecord.startRead.value != null && (Double) travelRecord.startRead.value != 0) {
            startReading.setText(String.valueOf((Double) travelRecord.startRead.value));
        } else {
            startReading.setText("0.0");
        }
        assetSelect = AssetPickerFactory.createAssetPicker(assets);
        assetSelect.addListListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The selected item text is split at ":" and its first piece is used as the asset
                // number. Example: "V12:Truck" gives "V12".
                String currentItem = (String) ((com.codename1.ui.List) evt.getSource()).getSelectedItem();
                if (!AppUtil.isEmpty(currentItem)) {
                    selectionMade = true;
                    List chunks = StringUtil.tokenize(currentItem, ":");
                    validateEntry((String) chunks.get(0), true, false, false, false, false, false, false);
                } else {
                    startReading.setText("0.0");
                    endReading.setText("0.0");
                }
            }
        });
        // make selection if exists
        if (travelRecord != null && travelRecord.assetNo.value != null) {
            assetSelect.setSelectedValue((String) travelRecord.assetNo.value);
        }
        Component vehicleLabel = new Label("Select Vehicle");
        Component startReadLabel = new Label("Start Read");
        Component endReadLabel = new Label("End Read");
        Component startDateLabel = new Label("Start Date");
        Component endDateLabel = new Label("End Date");
        Component startTimeLabel = new Label("Start Time");
        Component endTimeLabel = new Label("End Time");
        vehicleLabel.getAllStyles().setFgColor(0xFF6600);
        startReadLabel.getAllStyles().setFgColor(0xFF6600);
        endReadLabel.getAllStyles().setFgColor(0xFF6600);
        startDateLabel.getAllStyles().setFgColor(0xFF6600);
        endDateLabel.getAllStyles().setFgColor(0xFF6600);
        startTimeLabel.getAllStyles().setFgColor(0xFF6600);
        endTimeLabel.getAllStyles().setFgColor(0xFF6600);
        // Behaves like startReading, but focus loss runs only the end reading check.
        endReading = new TextField() {
            @Override
            protected void focusGained() {
                if (this.getText().equalsIgnoreCase("0.0") || this.getText().equalsIgnoreCase("0")) {
                    this.setText("");
                }
                super.focusGained();
            }

            @Override
            protected void focusLost() {
                if (this.getText().equalsIgnoreCase("0.0") || this.getText().equalsIgnoreCase("0") || this.getText().equalsIgnoreCase("")) {
                    this.setText("0.0");
                }
                super.focusLost();
                VehicleUsageForm.this.validateEntry(assetSelect.getSelectedKey(), false, false, true, false, false, false, false);
            }

            @Override
            public void setText(String text) {
                text = (!AppUtil.isEmpty(text)) ? StringUtil.replaceAll(text, ",", ".") : text;
                super.setText(text);
                VehicleUsageForm.this.showOrRevalidate();
            }
        };
        endReading.setConstraint(TextArea.DECIMAL);
        if (travelRecord != null && (Double) travelRecord.endRead.value != null && (Double) travelRecord.endRead.value != 0) {
            endReading.setText(String.valueOf((Double) travelRecord.endRead.value));
        } else {
            endReading.setText("0.0");
        }
        // After each date change the start date check runs, once all four pickers exist.
        startDate = new Picker() {
            @Override
            protected void updateValue() {
                super.updateValue();
                if (endTime != null && startDate != null && startTime != null && endDate != null) {
                    VehicleUsageForm.this.validateEntry(
                            assetSelect.getSelectedKey(), false, false, false, true, false, false, false);
                }
            }
        };
        startDate.setType(Display.PICKER_TYPE_DATE);
        if (travelRecord != null && (Date) travelRecord.startDate.value != null) {
            startDate.setDate((Date) travelRecord.startDate.value);
        } else {
            // Without a stored start date the picker shows today.
            startDate.setDate(new Date());
        }
        startTime = new Picker() {
            @Override
            protected void updateValue() {
                super.updateValue();
                if (endTime != null && startDate != null && startTime != null && endDate != null) {
                    // A start time of 0 means unset, so it is not validated.
                    if (startTime.getTime() != 0) {
                        VehicleUsageForm.this.validateEntry(
                                assetSelect.getSelectedKey(), false, false, false, false, true, false, false);
                    }
                }
            }
        };
        startTime.setType(Display.PICKER_TYPE_TIME);
        if (travelRecord != null && (Date) travelRecord.startTime.value != null) {
            int[] hourMinute = this.toHourMinute((Date) travelRecord.startTime.value);
            startTime.setTime(hourMinute[0], hourMinute[1]);
        } else {
            // Setting 0:00 makes getTime return 0, the unset marker that saveUsage and
            // validateEntry test.
            startTime.setTime(0, 0);
        }
        endDate = new Picker() {
            @Override
            protected void updateValue() {
                super.updateValue();
                if (endTime != null && startDate != null && startTime != null && endDate != null) {
                    VehicleUsageForm.this.validateEntry(
                            assetSelect.getSelectedKey(), false, false, false, false, false, true, false);
                }
            }
        };
        endDate.setType(Display.PICKER_TYPE_DATE);
        if (travelRecord != null && (Date) travelRecord.endDate.value != null) {
            endDate.setDate((Date) travelRecord.endDate.value);
        } else {
            endDate.setDate(new Date());
        }
        endTime = new Picker() {
            @Override
            protected void updateValue() {
                super.updateValue();
                if (endTime != null && startDate != null && startTime != null && endDate != null) {
                    // An end time of 0 means no end yet, so it is not validated.
                    if (endTime.getTime() != 0) {
                        VehicleUsageForm.this.validateEntry(
                                assetSelect.getSelectedKey(), false, false, false, false, false, false, true);
                    }
                }
            }
        };
        endTime.setType(Display.PICKER_TYPE_TIME);
        if (travelRecord != null && (Date) travelRecord.endTime.value != null) {
            int[] hourMinute = this.toHourMinute((Date) travelRecord.endTime.value);
            endTime.setTime(hourMinute[0], hourMinute[1]);
        } else {
            endTime.setTime(0, 0);
        }
        // make selection if exists
        if (travelRecord != null && travelRecord.assetNo.value != null) {
            // The stored asset number is also written into the picker text, after all widgets
            // exist.
            assetSelect.setText((String) travelRecord.assetNo.value);
        }
        // Fills the end date and time with the current moment and checks each one. The first
        // failure stops the handler and leaves the fields as they were set up to that point.
        MultiButton endDriveButton = new MultiButton();
        endDriveButton.setTextLine1("End Drive");
        endDriveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                if (AppUtil.isEmpty(assetSelect.getSelectedKey()) || "Using Vehicle".equalsIgnoreCase(assetSelect.getSelectedKey())) {
                    Dialogs.showMessage("Asset", "Please select the asset first.");
                    return;
                }
                Calendar now = Calendar.getInstance();
                endDate.setDate(now.getTime());
                if (endTime != null && startDate != null && startTime != null && endDate != null) {
                    boolean isValid = VehicleUsageForm.this.validateEntry(
                            assetSelect.getSelectedKey(), false, false, false, false, false, true, false);
                    if (!isValid) {
                        return;
                    }
                }
                int[] hourMinute = new int[2];
                hourMinute[0] = now.get(Calendar.HOUR_OF_DAY);
                hourMinute[1] = now.get(Calendar.MINUTE);
                // At exactly 00:00 the picker reads 0, the unset marker, so the end time check is
                // skipped.
                endTime.setTime(hourMinute[0], hourMinute[1]);
                if (endTime != null && startDate != null && startTime != null && endDate != null) {
                    if (endTime.getTime() != 0) {
                        boolean isValid = VehicleUsageForm.this.validateEntry(
                                assetSelect.getSelectedKey(), false, false, false, false, false, false, true);
                        if (!isValid) {
                            return;
                        }
                    }
                }
            }
        });
        // Stamps the start date and time with the current moment, checks them, and clears the end
        // time for a new trip.
        MultiButton startDriveButton = new MultiButton();
        startDriveButton.setTextLine1("Start Drive");
        startDriveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                if (AppUtil.isEmpty(assetSelect.getSelectedKey()) || "Using Vehicle".equalsIgnoreCase(assetSelect.getSelectedKey())) {
                    Dialogs.showMessage("Asset", "Please select the asset first.");
                    return;
                }
                Calendar now = Calendar.getInstance();
                // The end date is set to now first, so the start-after-end date check does not trip.
                endDate.setDate(now.getTime());
                startDate.setDate(now.getTime());
                if (endTime != null && startDate != null && startTime != null && endDate != null) {
                    boolean isValid = VehicleUsageForm.this.validateEntry(
                            assetSelect.getSelectedKey(), false, false, false, true, false, false, false);
                    if (!isValid) {
                        return;
                    }
                }
                int[] hourMinute = new int[2];
                hourMinute[0] = now.get(Calendar.HOUR_OF_DAY);
                hourMinute[1] = now.get(Calendar.MINUTE);
                startTime.setTime(hourMinute[0], hourMinute[1]);
                if (endTime != null && startDate != null && startTime != null && endDate != null) {
                    if (startTime.getTime() != 0) {
                        boolean isValid = VehicleUsageForm.this.validateEntry(
                                assetSelect.getSelectedKey(), false, false, false, false, true, false, false);
                        if (!isValid) {
                            return;
                        }
                    }
                }
                // The end time is reset to 0 after a new start, so with a zero end reading the
                // record saves as in progress.
                endTime.setTime(0, 0);
            }
        });
        // A blank platform name is treated as "ios".
        String platformName = Display.getInstance().getPlatformName();
        if (AppUtil.isEmpty(platformName)) {
            platformName = "ios";
        }
        // contentPane stacks drivePanel above endTimePanel; in the "and" layout endTimePanel stays
        // empty.
        Container contentPane = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        // Only the "and" platform places each date beside its time. A blank platform name falls
        // back to "ios", so it gets the stacked layout with end date and time in endTimePanel.
        if ("and".equalsIgnoreCase(platformName)) {
            // Each date sits in the center with its time to the east, and the label sits above
            // each picker.
            Container content1Wrapper = new Container(new GridLayout(1));
            content1Wrapper.add(assetSelect);

            drivePanel.add(content1Wrapper);
            drivePanel.add(travelledWith);
            drivePanel.setScrollableY(true);
            Container content2Wrapper = new Container(new GridLayout(2));
            content2Wrapper.add(startReadLabel);
            content2Wrapper.add(endReadLabel);
            drivePanel.add(content2Wrapper);
            drivePanel.setScrollableY(true);
            Container content3Wrapper = new Container(new GridLayout(2));
            content3Wrapper.add(startReading);
            content3Wrapper.add(endReading);
            drivePanel.add(content3Wrapper);
            drivePanel.setScrollableY(true);
            Container content4Wrapper = new Container(new GridLayout(1));
            content4Wrapper.add(startDriveButton);

            drivePanel.add(content4Wrapper);
            drivePanel.setScrollableY(true);
            Container content5Wrapper0 = new Container(new BoxLayout(BoxLayout.Y_AXIS));
            content5Wrapper0.add(startDateLabel);
            content5Wrapper0.add(startDate);
            Container content5Wrapper1 = new Container(new BoxLayout(BoxLayout.Y_AXIS));
            content5Wrapper1.add(startTimeLabel);
            content5Wrapper1.add(startTime);
            Container content5Wrapper = new Container(new BorderLayout());
            content5Wrapper.add("Center", content5Wrapper0);
            content5Wrapper.add("East", content5Wrapper1);
            drivePanel.add(content5Wrapper);
            drivePanel.setScrollableY(true);
            Container content6Wrapper = new Container(new BoxLayout(BoxLayout.Y_AXIS));
            content6Wrapper.add(endDriveButton);
            drivePanel.add(content6Wrapper);
            drivePanel.setScrollableY(true);
            Container content7Wrapper0 = new Container(new BoxLayout(BoxLayout.Y_AXIS));
            content7Wrapper0.add(endDateLabel);
            content7Wrapper0.add(endDate);

            Container content7Wrapper1 = new Container(new BoxLayout(BoxLayout.Y_AXIS));
            content7Wrapper1.add(endTimeLabel);
            content7Wrapper1.add(endTime);

            Container content7Wrapper = new Container(new BorderLayout());
            content7Wrapper.add("Center", content7Wrapper0);
            content7Wrapper.add("East", content7Wrapper1);

            drivePanel.add(content7Wrapper);
            drivePanel.setScrollableY(true);

            contentPane.setScrollableY(true);
            contentPane.add(drivePanel);
            contentPane.add(endTimePanel);

        } else {
            // Labels and pickers sit in two-column rows; the end date and time row goes into
            // endTimePanel.
            Container content1Wrapper = new Container(new GridLayout(1));
            content1Wrapper.add(assetSelect);

            drivePanel.add(content1Wrapper);
            drivePanel.add(travelledWith);
            drivePanel.setScrollableY(true);
            Container content2Wrapper = new Container(new GridLayout(2));
            content2Wrapper.add(startReadLabel);
            content2Wrapper.add(endReadLabel);
            drivePanel.add(content2Wrapper);
            drivePanel.setScrollableY(true);
            Container content3Wrapper = new Container(new GridLayout(2));
            content3Wrapper.add(startReading);
            content3Wrapper.add(endReading);
            drivePanel.add(content3Wrapper);
            drivePanel.setScrollableY(true);
            Container content4Wrapper = new Container(new GridLayout(1));
            content4Wrapper.add(startDriveButton);

            drivePanel.add(content4Wrapper);
            drivePanel.setScrollableY(true);
            Container content5Wrapper0 = new Container(new GridLayout(2));
            content5Wrapper0.add(startDateLabel);
            content5Wrapper0.add(startTimeLabel);
            drivePanel.add(content5Wrapper0);
            drivePanel.setScrollableY(true);
            Container content5Wrapper1 = new Container(new GridLayout(2));
            content5Wrapper1.add(startDate);
            content5Wrapper1.add(startTime);
            drivePanel.add(content5Wrapper1);
            drivePanel.setScrollableY(true);
            Container content6Wrapper = new Container(new GridLayout(1));
            content6Wrapper.add(endDriveButton);
            drivePanel.add(content6Wrapper);
            drivePanel.setScrollableY(true);
            Container content7Wrapper0 = new Container(new GridLayout(2));
            content7Wrapper0.add(endDateLabel);
            content7Wrapper0.add(endTimeLabel);

            drivePanel.add(content7Wrapper0);
            drivePanel.setScrollableY(true);
            Container content7Wrapper1 = new Container(new GridLayout(2));
            content7Wrapper1.add(endDate);
            content7Wrapper1.add(endTime);
            endTimePanel.add(content7Wrapper1);
            endTimePanel.setScrollableY(true);
            contentPane.setScrollableY(true);
            contentPane.add(drivePanel);
            contentPane.add(endTimePanel);
        }
        // Back saves first when an asset is chosen; a failed save keeps the user on this form.
        Button backButton = new Button("Back");
        backButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                // check entry
                if (assetSelect.getSelectedKey() != null && !"Using Vehicle".equalsIgnoreCase(assetSelect.getSelectedKey())) {
                    boolean isValid = VehicleUsageForm.this.saveUsage();
                    if (!isValid) {
                        return;
                    }
                }
                // The caller's name decides which job form opens with the job; a name that matches
                // none opens nothing.
                if (callerForm.equalsIgnoreCase("ScheduledMachineDetailsForm")) {
                    new ScheduledJobDetailsForm(job);
                }
                if (callerForm.equalsIgnoreCase("PrevantativeMachineHoursForm")) {
                    new PreventativeJobForm2(job);
                }
                if (callerForm.equalsIgnoreCase("BreakdownsMachineHoursForm")) {
                    new BreakdownJobForm(job);
                }
            }
        });
        buttonPanel.add(backButton);
        // The fields fill the center and the Back button sits at the bottom.
        this.add("Center", contentPane);
        this.add("South", buttonPanel);
    }
}
