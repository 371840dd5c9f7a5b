/*
 * Lets a mechanic record the start and end date and time of one job, writing each accepted change
 * straight to the database. The constructor reloads the job by record ID, then buildContent fills
 * four pickers from the job's stored values. It also overrides each picker's updateValue to run a
 * matching check: validateStartDate, validateStartTime, validateDates or validateDateTimes. When a
 * check passes, saveHours writes all four picker values; when it fails, the picker is reset and
 * the change is dropped. Time pickers hold minutes since midnight, with 0 read as not set, and
 * toDate and toHourMinute convert between that and Date.
 */
package asd.mechanicapp.screens;


import asd.mechanicapp.entity.JobsEntity;
import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

import java.util.Calendar;
import java.util.Date;
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.GridLayout;
import com.codename1.ui.spinner.Picker;
import com.codename1.util.DateUtil;
import com.codename1.ui.Display;

public class MachineHoursForm extends BaseForm {

  /**
   * Name of the form the Back button opens; it is matched case-insensitively against three fixed
   * names, and any other value leaves Back doing nothing.
   */
  private String returnFormName;

  /**
   * Job shown and edited here: the copy just loaded from the database or, if that lookup fails or
   * finds nothing, the object passed to the constructor.
   */
  private JobsEntity machineJob;

  /**
   * Date pickers hold a Date; time pickers hold minutes since midnight, where 0 means no time
   * entered, so a picked midnight is treated the same as unset.
   */
  Picker startDate, endDate, startTime, endTime;

  public MachineHoursForm(final JobsEntity machineJob, final String backFormName) {
    super("My Hours", true, false);


    String jobDescriptionText = (String) machineJob.jobDescription.value;

    this.setTitle("My Hours");

    // Reloads the job by record ID so the pickers start from what the database holds; a query
    // error or no match falls back to the caller's object.
    Query query = new Query(QueryType.SELECT, JobsEntity.class);
    query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, machineJob.recordId.value);

    JobsEntity storedJob = null;
    try {
      storedJob = AppController.getDatabase().selectOne(query, JobsEntity.class);
    } catch (QueryException qe) {
      // fall back to the job that was passed in
    }
    if (storedJob != null) {
      this.machineJob = storedJob;
    } else {
      this.machineJob = machineJob;
    }

    this.returnFormName = backFormName;
    // buildContent reads machineJob, so the field must be assigned before this call.
    this.buildContent();
    this.showOrRevalidate();

  }

  /**
   * Splits a Date into local hour of day (0-23) and minute, the form Picker.setTime(hour, minute)
   * takes; for example 14:05 gives {14, 5}.
   */
  private int[] toHourMinute(Date date) {
    int[] results = new int[2];
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    results[0] = c.get(Calendar.HOUR_OF_DAY);
    results[1] = c.get(Calendar.MINUTE);
    return results;
  }

  // Turns minutes since midnight into today's date at that time
  private Date toDate(Integer hoursMinutes) {
    int minutes = 0;
    int hours = 0;
    // Example: 570 minutes gives hours 9 and minutes 570 - 540 = 30, so today at 09:30:00;
    // milliseconds keep the current instant's value.
    hours = hoursMinutes / 60;
    minutes = hoursMinutes - (hours * 60);
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, hours);
    c.set(Calendar.MINUTE, minutes);
    c.set(Calendar.SECOND, 0);

    return c.getTime();

  }

  /**
   * Re-reads the job, copies all four picker values onto that copy and saves it; the same values
   * are copied onto machineJob only after the save succeeds. On a write failure only a message is
   * shown.
   */
  private void saveHours() {
    Query query = new Query(QueryType.SELECT, JobsEntity.class);
    query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, this.machineJob.recordId.value);

    JobsEntity storedJob = null;
    try {
      storedJob = AppController.getDatabase().selectOne(query, JobsEntity.class);
    } catch (QueryException qe) {
      // fall back to the job held by this form
    }
    if (storedJob == null) {
      storedJob = this.machineJob;
    }

    // Times are stored as today's date at the picked clock time, so only the hour and minute of
    // startTime and endTime carry meaning; the day lives in startDate and endDate.
    storedJob.startDate.set(startDate.getDate());
    storedJob.startTime.set(toDate(startTime.getTime()));
    storedJob.endDate.set(endDate.getDate());
    storedJob.endTime.set(toDate(endTime.getTime()));

    try {
      AppController.getDatabase().save(storedJob);

      this.machineJob.startDate.set(startDate.getDate());
      this.machineJob.startTime.set(toDate(startTime.getTime()));
      this.machineJob.endDate.set(endDate.getDate());
      this.machineJob.endTime.set(toDate(endTime.getTime()));
    } catch (WriteException we) {
      Dialogs.showMessage("Employee Hours", "Failed to save your hours. Please try again.");

    }
  }

  /**
   * Check run when the end date changes: the end date may not be after today, may not be earlier
   * than seven days before now, and may not precede the start date. It stops at the first broken
   * rule, shows its message and returns false.
   */
  private Boolean validateDates() {
    Boolean result = false;
    Date dStartDate = startDate.getDate();
    Date dEndDate = endDate.getDate();
    Calendar cStartDate = Calendar.getInstance();
    cStartDate.setTime(dStartDate);

    Calendar cEndDate = Calendar.getInstance();
    cEndDate.setTime(dEndDate);

    // A compareDates result of 1 is treated as the first date being later than the second, and -1
    // as earlier.
    if (AppUtil.compareDates(cEndDate.getTime(), Calendar.getInstance().getTime()) == 1) {
      Dialogs.showMessage("Invalid Date", "End Date may not be in the future.");
      return result;
    }

    Date twoDaysAgo = AppUtil.addDays(Calendar.getInstance().getTime(), -7);
    if (AppUtil.compareDates(cEndDate.getTime(), twoDaysAgo) == -1) {
      Dialogs.showMessage("Invalid Date", "You may not set an end date more than a week ago");
      return result;
    }

    if (AppUtil.compareDates(cStartDate.getTime(), cEndDate.getTime()) == 1) {
      Dialogs.showMessage("Invalid Date", "Start Date may not be after the End Date ");
      return result;
    }

    return true;

  }

  /**
   * Check run when the end time changes. It joins each date picker with its time picker into one
   * date-time with seconds and milliseconds zeroed, so a 23:00 start on Monday and a 01:00 end on
   * Tuesday compare as start before end.
   */
  private Boolean validateDateTimes() {
    Boolean result = false;
    Date dStartDate = startDate.getDate();
    Date dStartTime = this.toDate(startTime.getTime());

    Date dEndDate = endDate.getDate();
    Date dEndTime = this.toDate(endTime.getTime());

    Calendar cStartTime = Calendar.getInstance();
    cStartTime.setTime(dStartTime);

    Calendar cEndTime = Calendar.getInstance();
    cEndTime.setTime(dEndTime);

    Calendar c = Calendar.getInstance();
    c.setTime(dStartDate);
    c.set(Calendar.HOUR_OF_DAY, cStartTime.get(Calendar.HOUR_OF_DAY));
    c.set(Calendar.MINUTE, cStartTime.get(Calendar.MINUTE));
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    Date startTime = c.getTime();

    Calendar ce = Calendar.getInstance();
    ce.setTime(dEndDate);
    ce.set(Calendar.HOUR_OF_DAY, cEndTime.get(Calendar.HOUR_OF_DAY));
    ce.set(Calendar.MINUTE, cEndTime.get(Calendar.MINUTE));
    ce.set(Calendar.SECOND, 0);
    ce.set(Calendar.MILLISECOND, 0);
    Date endTime = ce.getTime();

    int startMinutes = this.startTime.getTime();
    int endMinutes = this.endTime.getTime();

    // An end time without a start time is refused; with no end time (0) every time check is
    // skipped and the method returns true.
    if ((startMinutes == 0) && (endMinutes != 0)) {
      Dialogs.showMessage("Invalid Date", "Please set start time first");

      return result;

    } else if (endMinutes != 0) {
      int a = DateUtil.compare(startTime, endTime);

      if (a == 1) {
        Dialogs.showMessage("Invalid Date", "Start  Time may not be after the End Time.");
        return result;
      } else {
        a = DateUtil.compare(endTime, Calendar.getInstance().getTime());
        if (a == 1) {
          Dialogs.showMessage("Invalid Date", "End Time may not be in the future.");
          return result;
        }

      }

    }

    return true;

  }

  /**
   * Applies the same rules as validateDates to the start date: not in the future, not more than
   * seven days back, and not after the end date.
   */
  private Boolean validateStartDate() {
    Boolean result = false;
    Date dStartDate = startDate.getDate();
    Date dEndDate = endDate.getDate();

    Calendar cStartDate = Calendar.getInstance();
    cStartDate.setTime(dStartDate);

    Calendar cEndDate = Calendar.getInstance();
    cEndDate.setTime(dEndDate);

    if (AppUtil.compareDates(cStartDate.getTime(), Calendar.getInstance().getTime()) == 1) {
      Dialogs.showMessage("Invalid Date", "Start Date may not be in the future.");
      return result;
    }

    Date twoDaysAgo = AppUtil.addDays(Calendar.getInstance().getTime(), -7);
    if (AppUtil.compareDates(cStartDate.getTime(), twoDaysAgo) == -1) {
      Dialogs.showMessage("Invalid Date", "Start Date may not be set more than a week ago");
      return result;
    }

    if (AppUtil.compareDates(cStartDate.getTime(), cEndDate.getTime()) == 1) {
      Dialogs.showMessage("Invalid Date", "Start Date may not be after the End Date ");
      return result;
    }

    return true;

  }

  /**
   * Check run when the start time changes: the combined start date-time may not be in the future
   * and, if an end time is set, may not be after the combined end date-time.
   */
  private Boolean validateStartTime() {

    Boolean result = false;

    Calendar cStartDate = Calendar.getInstance();
    cStartDate.setTime(startDate.getDate());

    Calendar cStartTime = Calendar.getInstance();
    cStartTime.setTime(this.toDate(startTime.getTime()));

    Calendar c = Calendar.getInstance();
    c.setTime(cStartDate.getTime());
    c.set(Calendar.HOUR_OF_DAY, cStartTime.get(Calendar.HOUR_OF_DAY));
    c.set(Calendar.MINUTE, cStartTime.get(Calendar.MINUTE));
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    Date startDateTime = c.getTime();

    if (DateUtil.compare(startDateTime, Calendar.getInstance().getTime()) == 1) {
      Dialogs.showMessage("Invalid Date", "Start Time may not be in the future.");
      return result;
    }

    if (endTime.getTime() != 0) {

      Calendar cEndTime = Calendar.getInstance();
      cEndTime.setTime(this.toDate(endTime.getTime()));

      // The end time is placed on the end date, so a start on an earlier day may have a later
      // clock time.
      Calendar ce = Calendar.getInstance();
      ce.setTime(endDate.getDate());
      ce.set(Calendar.HOUR_OF_DAY, cEndTime.get(Calendar.HOUR_OF_DAY));
      ce.set(Calendar.MINUTE, cEndTime.get(Calendar.MINUTE));
      ce.set(Calendar.SECOND, 0);
      ce.set(Calendar.MILLISECOND, 0);
      Date endDateTime = ce.getTime();

      int a = DateUtil.compare(startDateTime, endDateTime);

      if (a == 1) {
        Dialogs.showMessage("Invalid Date", "Start  Time may not be after the end Time.");
        return result;
      }

    }

    return true;

  }

  @Override
  protected void buildContent() {

    // Default for the date pickers whose stored date is missing or zero.
    Calendar now = Calendar.getInstance();

    this.setLayout(new BorderLayout());

    Container dateTimePanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    dateTimePanel.setScrollableY(true);

    Container endTimePanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    endTimePanel.setScrollableY(true);

    Container buttonPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    buttonPanel.setScrollableY(true);

    Label lblStartDate = new Label("Start Date");
    // On a failed check the start date goes back to the now captured when buildContent began, and
    // super.updateValue() is skipped.
    this.startDate = new Picker() {

      @Override
      protected void updateValue() {

        // The null guard skips checking and saving until all four picker fields are assigned, as
        // they are not yet while the earlier pickers are being built.
        if (endTime != null && startDate != null && startTime != null && endDate != null) {

          if (validateStartDate() == false) {
            startDate.setDate(now.getTime());
            return;
          } else {
            saveHours();
          }
        }
        super.updateValue();
      }
    };
    startDate.setType(Display.PICKER_TYPE_DATE);

    // A stored time of 0 means the value was never set
    if (machineJob.startDate.value == null || ((Date) machineJob.startDate.value).getTime() == 0) {
      startDate.setDate(now.getTime());
    } else {
      startDate.setDate((Date) machineJob.startDate.value);
    }

    Label lblStartTime = new Label("Start Time");
    this.startTime = new Picker() {


      @Override
      protected void updateValue() {

        if (endTime != null && startDate != null && startTime != null && endDate != null) {

          // A start time of 0 counts as cleared, so it is neither checked nor saved.
          if (startTime.getTime() != 0) {

            if (validateStartTime() == false) {
              // Resetting to 0,0 marks the start time as unset rather than restoring the previous
              // value.
              startTime.setTime(0, 0);
              return;
            } else {
              saveHours();
            }
          }
        }
        super.updateValue();
      }
    };

    startTime.setType(Display.PICKER_TYPE_TIME);


    // Stored times that are null or epoch zero both load as 0, the unset marker; otherwise only
    // the hour and minute of the stored Date are used.
    if (machineJob.startTime.value != null) {
      Object thisTime = machineJob.startTime.value;
      if (thisTime != null && (((Date) thisTime).getTime() == 0)) {
        startTime.setTime(0, 0);
      } else {
        int[] times = this.toHourMinute((Date) machineJob.startTime.value);

        startTime.setTime(times[0], times[1]);
      }

    } else {
      startTime.setTime(0, 0);
    }


    Label lblEndDate = new Label("End Date");
    this.endDate = new Picker() {

      @Override
      protected void updateValue() {
        if (endTime != null && startDate != null && startTime != null && endDate != null) {
          if (validateDates() == false) {
            // A failed end-date check puts the picker back on the current date.
            endDate.setDate(new Date());
            return;
          } else {
            saveHours();
          }
        }
        super.updateValue();
      }
    };
    endDate.setType(Display.PICKER_TYPE_DATE);

    if (machineJob.endDate.value == null || ((Date) machineJob.endDate.value).getTime() == 0) {
      endDate.setDate(now.getTime());
    } else {
      endDate.setDate((Date) machineJob.endDate.value);
    }

    Label lblEndTime = new Label("End Time");
    this.endTime = new Picker() {


      @Override
      protected void updateValue() {
        if (endTime != null && startDate != null && startTime != null && endDate != null) {
          // A cleared end time is neither checked nor saved.
          if (endTime.getTime() != 0) {
            if (validateDateTimes() == false) {
              endTime.setTime(0, 0);
              return;
            } else {
              saveHours();
            }
          }
        }

        super.updateValue();
      }
    };
    endTime.setType(Display.PICKER_TYPE_TIME);

    if (machineJob.endTime.value != null) {
      Object thisTime = machineJob.endTime.value;
      if (thisTime != null && (((Date) thisTime).getTime() == 0)) {
        endTime.setTime(0, 0);
      } else {
        int[] times = this.toHourMinute((Date) machineJob.endTime.value);
        endTime.setTime(times[0], times[1]);
      }

    } else {
      endTime.setTime(0, 0);
    }


    // Sets both start pickers to the current date, hour and minute and then calls saveHours, so
    // the start is recorded without choosing the values by hand.
    MultiButton start = new MultiButton();
    start.setTextLine1("Start");
    start.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {

        Calendar now = Calendar.getInstance();

        startDate.setDate(now.getTime());

        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);

        startTime.setTime(hour, minutes);

        saveHours();

      }
    });

    // Sets both end pickers to the current date, hour and minute and then calls saveHours.
    MultiButton end = new MultiButton();
    end.setTextLine1("End");
    end.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {

        Calendar now = Calendar.getInstance();

        endDate.setDate(now.getTime());

        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);

        endTime.setTime(hour, minutes);

        saveHours();

      }
    });

    // Each control sits in its own one-column grid so it spans the panel's width.
    final Container startDateButton = new Container(new GridLayout(1));

    startDateButton.add(start);

    dateTimePanel.add(startDateButton);
    dateTimePanel.setScrollableY(true);

    final Container startDateLabel = new Container(new GridLayout(1));
    startDateLabel.add(lblStartDate);

    dateTimePanel.add(startDateLabel);
    dateTimePanel.setScrollableY(true);


    final Container startDateBox = new Container(new GridLayout(1));
    startDateBox.add(this.startDate);
    dateTimePanel.add(startDateBox);
    dateTimePanel.setScrollableY(true);

    final Container startTimeLabel = new Container(new GridLayout(1));
    startTimeLabel.add(lblStartTime);

    dateTimePanel.add(startTimeLabel);
    dateTimePanel.setScrollableY(true);

    final Container startTimeBox = new Container(new GridLayout(1));
    startTimeBox.add(this.startTime);
    dateTimePanel.add(startTimeBox);
    dateTimePanel.setScrollableY(true);

    final Container endDateButton = new Container(new GridLayout(1));
    endDateButton.add(end);
    dateTimePanel.add(endDateButton);
    dateTimePanel.setScrollableY(true);

    final Container endDateLabel = new Container(new GridLayout(1));
    endDateLabel.add(lblEndDate);
    dateTimePanel.add(endDateLabel);
    dateTimePanel.setScrollableY(true);

    final Container endDateBox = new Container(new GridLayout(1));
    endDateBox.add(this.endDate);
    dateTimePanel.add(endDateBox);
    dateTimePanel.setScrollableY(true);

    final Container endTimeLabel = new Container(new GridLayout(1));
    endTimeLabel.add(lblEndTime);
    dateTimePanel.add(endTimeLabel);
    dateTimePanel.setScrollableY(true);

    final Container endTimeBox = new Container(new GridLayout(1));
    endTimeBox.add(this.endTime);
    // The end-time picker goes in a separate panel that formPanel adds after dateTimePanel, so it
    // still appears last.
    endTimePanel.add(endTimeBox);
    endTimePanel.setScrollableY(true);

    Container formPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    formPanel.setScrollableY(true);
    formPanel.add(dateTimePanel);
    formPanel.add(endTimePanel);

    Button backButton = new Button("Back");
    backButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ev) {

        // Opens the screen named by returnFormName with the in-memory job, which holds the hours
        // last saved here.
        if (returnFormName.equalsIgnoreCase("ScheduledMachineDetailsForm")) {
          new ScheduledJobDetailsForm(machineJob);
        }
        if (returnFormName.equalsIgnoreCase("PrevantativeMachineHoursForm")) {
          new PreventativeJobForm2(machineJob);
        }

        if (returnFormName.equalsIgnoreCase("BreakdownsMachineHoursForm")) {
          new BreakdownJobForm(machineJob);
        }

      }
    });

    buttonPanel.add(backButton);


    this.add("Center", formPanel);
    this.add("South", buttonPanel);
  }

}
