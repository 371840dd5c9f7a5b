package asd.mechanicapp.screens;

import b.a.q.e0;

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

/**
 * Lets the user record start and end date and time for one job. Each picker edit that passes its
 * check is written straight to the database through saveHours.
 */
public class MachineHoursForm extends BaseForm {

  private String returnFormName;

  private JobsEntity machineJob;

  /**
   * These four fields are assigned one after another in buildContent. Every q8 override checks all
   * four for null, so nothing is validated or saved until the last one exists.
   */
  b.a.q.i1.k startDate, endDate, startTime, endTime;

  public MachineHoursForm(final JobsEntity machineJob, final String backFormName) {
    super("My Hours", true, false);

    b.a.q.j<String> travelledWith = new b.a.q.j<String>("Travelled With");

    String jobDescriptionText = (String) machineJob.jobDescription.value;

    this.Ea("My Hours");

    // Re-read the job by recordID so the pickers start from the stored row rather than the
    // caller's copy. If the query fails or finds nothing, the passed-in job is used.
    Query query = new Query(QueryType.SELECT, JobsEntity.class);
    query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, machineJob.recordId.value);

    JobsEntity tempJ = null;
    try {
      tempJ = (JobsEntity) AppController.getDatabase().selectOne(query, JobsEntity.class);
    } catch (QueryException qe) {
      // fall back to the job that was passed in
    }
    if (tempJ != null) {
      this.machineJob = tempJ;
    } else {
      this.machineJob = machineJob;
    }

    this.returnFormName = backFormName;
    // buildContent reads this.machineJob and returnFormName, so both must be assigned before it
    // runs.
    this.buildContent();
    this.U7();

  }

  /**
   * Returns {hour of day, minute} in the default time zone, e.g. 14:05 gives {14, 5}.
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
    // Example: 570 gives hours 9 and minutes 30. The date part is today, so callers that need a
    // particular day copy only the hour and minute from the result.
    hours = hoursMinutes / 60;
    minutes = hoursMinutes - (hours * 60);
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, hours);
    c.set(Calendar.MINUTE, minutes);
    c.set(Calendar.SECOND, 0);

    return c.getTime();

  }

  /**
   * Writes the picker values onto a fresh copy of the job read by recordID. It falls back to this
   * form's job when the read fails or returns nothing.
   */
  private void saveHours() {
    Query query = new Query(QueryType.SELECT, JobsEntity.class);
    query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, this.machineJob.recordId.value);

    JobsEntity tempJ = null;
    try {
      tempJ = (JobsEntity) AppController.getDatabase().selectOne(query, JobsEntity.class);
    } catch (QueryException qe) {
      // fall back to the job held by this form
    }
    if (tempJ == null) {
      tempJ = this.machineJob;
    }

    tempJ.startDate.set(startDate.a8());
    tempJ.startTime.set(toDate(startTime.g()));
    tempJ.endDate.set(endDate.a8());
    tempJ.endTime.set(toDate(endTime.g()));

    try {
      AppController.getDatabase().save(tempJ);

      // The held job is updated only after the save succeeds, so after a WriteException it keeps
      // the values last written.
      this.machineJob.startDate.set(startDate.a8());
      this.machineJob.startTime.set(toDate(startTime.g()));
      this.machineJob.endDate.set(endDate.a8());
      this.machineJob.endTime.set(toDate(endTime.g()));
    } catch (WriteException we) {
      Dialogs.showMessage("Employee Hours", "Failed to save your hours. Please try again.");

    }
  }

  /**
   * Checks in order that the end date is not in the future, not more than seven days back, and not
   * before the start date. The first failure shows its message and returns false. A compareDates
   * result of 1 is read as later and -1 as earlier.
   */
  private Boolean validateDates() {
    Boolean result = false;
    Date dStartDate = startDate.a8();
    Date dEndDate = endDate.a8();
    Calendar cStartDate = Calendar.getInstance();
    cStartDate.setTime(dStartDate);

    Calendar cEndDate = Calendar.getInstance();
    cEndDate.setTime(dEndDate);

    if (AppUtil.compareDates(cEndDate.getTime(), Calendar.getInstance().getTime()) == 1) {
      Dialogs.showMessage("Invalid Date", "End Date may not be in the future.");
      return result;
    }

    // addDays with -7 gives the point seven days before now, and an end date before it is refused.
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
   * toDate puts times on today, so each time's hour and minute are copied onto its own chosen date
   * before comparing. Seconds and milliseconds are zeroed so only minutes count.
   */
  private Boolean validateDateTimes() {
    Boolean result = false;
    Date dStartDate = startDate.a8();
    Date dStartTime = this.toDate(startTime.g());

    Date dEndDate = endDate.a8();
    Date dEndTime = this.toDate(endTime.g());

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

    int startMinutes = this.startTime.g();
    int endMinutes = this.endTime.g();

    // A time value of 0 (00:00) is treated as unset, so an end time without a start time is
    // refused. When the end time is 0 the comparisons are skipped and true is returned.
    if ((startMinutes == 0) && (endMinutes != 0)) {
      Dialogs.showMessage("Invalid Date", "Please set start time first");

      return result;

    } else if (endMinutes != 0) {
      int a = b.a.r.e.a(startTime, endTime);

      if (a == 1) {
        Dialogs.showMessage("Invalid Date", "Start  Time may not be after the End Time.");
        return result;
      } else {
        a = b.a.r.e.a(endTime, Calendar.getInstance().getTime());
        if (a == 1) {
          Dialogs.showMessage("Invalid Date", "End Time may not be in the future.");
          return result;
        }

      }

    }

    return true;

  }

  /**
   * Same checks as validateDates, applied to the start date: not in the future, not more than
   * seven days back, not after the end date.
   */
  private Boolean validateStartDate() {
    Boolean result = false;
    Date dStartDate = startDate.a8();
    Date dEndDate = endDate.a8();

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
   * Refuses a start date and time later than now. When an end time is set, it also compares the
   * two times.
   */
  private Boolean validateStartTime() {

    Boolean result = false;

    Calendar cStartDate = Calendar.getInstance();
    cStartDate.setTime(startDate.a8());

    Calendar cStartTime = Calendar.getInstance();
    cStartTime.setTime(this.toDate(startTime.g()));

    Calendar c = Calendar.getInstance();
    c.setTime(cStartDate.getTime());
    c.set(Calendar.HOUR_OF_DAY, cStartTime.get(Calendar.HOUR_OF_DAY));
    c.set(Calendar.MINUTE, cStartTime.get(Calendar.MINUTE));
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    Date startDateTime = c.getTime();

    if (b.a.r.e.a(startDateTime, Calendar.getInstance().getTime()) == 1) {
      Dialogs.showMessage("Invalid Date", "Start Time may not be in the future.");
      return result;
    }

    if (endTime.g() != 0) {

      Calendar cEndTime = Calendar.getInstance();
      cEndTime.setTime(this.toDate(endTime.g()));

      // The end time is placed on the end date, so a start on an earlier day may have a later
      // clock time.
      Calendar ce = Calendar.getInstance();
      ce.setTime(endDate.a8());
      ce.set(Calendar.HOUR_OF_DAY, cEndTime.get(Calendar.HOUR_OF_DAY));
      ce.set(Calendar.MINUTE, cEndTime.get(Calendar.MINUTE));
      ce.set(Calendar.SECOND, 0);
      ce.set(Calendar.MILLISECOND, 0);
      Date endDateTime = ce.getTime();

      int a = b.a.r.e.a(startDateTime, endDateTime);

      if (a == 1) {
        Dialogs.showMessage("Invalid Date", "Start  Time may not be after the end Time.");
        return result;
      }

    }

    return true;

  }

  @Override
  protected void buildContent() {

    Calendar now = Calendar.getInstance();

    this.d8(new b.a.q.e1.a_2());

    b.a.q.o dateTimePanel = new b.a.q.o(new b.a.q.e1.b_2(2));
    dateTimePanel.j8(true);

    b.a.q.o endTimePanel = new b.a.q.o(new b.a.q.e1.b_2(2));
    endTimePanel.j8(true);

    b.a.q.o buttonPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
    buttonPanel.j8(true);

    e0 lblStartDate = new e0("Start Date");
    // On a failed check the start date goes back to the now captured when buildContent began, and
    // super.q8() is skipped.
    this.startDate = new b.a.q.i1.k() {

      @Override
      protected void q8() {

        if (endTime != null && startDate != null && startTime != null && endDate != null) {

          if (validateStartDate() == false) {
            startDate.k8(now.getTime());
            return;
          } else {
            saveHours();
          }
        }
        super.q8();
      }
    };
    startDate.o8(1);

    // A stored time of 0 means the value was never set
    if (machineJob.startDate.value == null || ((Date) machineJob.startDate.value).getTime() == 0) {
      startDate.k8(now.getTime());
    } else {
      startDate.k8((Date) machineJob.startDate.value);
    }

    e0 lblStartTime = new e0("Start Time");
    this.startTime = new b.a.q.i1.k() {


      @Override
      protected void q8() {

        if (endTime != null && startDate != null && startTime != null && endDate != null) {

          // A start time of 0 counts as unset, so it is neither validated nor saved.
          if (startTime.g() != 0) {

            if (validateStartTime() == false) {
              startTime.n8(0, 0);
              return;
            } else {
              saveHours();
            }
          }
        }
        super.q8();
      }
    };

    startTime.o8(2);


    // A null value and a Date at time 0 both load as 00:00, the unset value.
    if (machineJob.startTime.value != null) {
      Object thisTime = machineJob.startTime.value;
      if (thisTime != null && (((Date) thisTime).getTime() == 0)) {
        startTime.n8(0, 0);
      } else {
        int[] times = this.toHourMinute((Date) machineJob.startTime.value);

        startTime.n8(times[0], times[1]);
      }

    } else {
      startTime.n8(0, 0);
    }


    e0 lblEndDate = new e0("End Date");
    this.endDate = new b.a.q.i1.k() {

      @Override
      protected void q8() {
        if (endTime != null && startDate != null && startTime != null && endDate != null) {
          if (validateDates() == false) {
            // Unlike the start date, a rejected end date is reset to the current moment rather
            // than to the time buildContent ran.
            endDate.k8(new Date());
            return;
          } else {
            saveHours();
          }
        }
        super.q8();
      }
    };
    endDate.o8(1);

    if (machineJob.endDate.value == null || ((Date) machineJob.endDate.value).getTime() == 0) {
      endDate.k8(now.getTime());
    } else {
      endDate.k8((Date) machineJob.endDate.value);
    }

    e0 lblEndTime = new e0("End Time");
    this.endTime = new b.a.q.i1.k() {


      @Override
      protected void q8() {
        if (endTime != null && startDate != null && startTime != null && endDate != null) {
          // An end time of 0 is not saved from here, although validateDateTimes would accept it.
          if (endTime.g() != 0) {
            if (validateDateTimes() == false) {
              endTime.n8(0, 0);
              return;
            } else {
              saveHours();
            }
          }
        }

        super.q8();
      }
    };
    endTime.o8(2);

    if (machineJob.endTime.value != null) {
      Object thisTime = machineJob.endTime.value;
      if (thisTime != null && (((Date) thisTime).getTime() == 0)) {
        endTime.n8(0, 0);
      } else {
        int[] times = this.toHourMinute((Date) machineJob.endTime.value);
        endTime.n8(times[0], times[1]);
      }

    } else {
      endTime.n8(0, 0);
    }


    b.a.f.f start = new b.a.f.f();
    start.v8("Start");
    // Stamps the start date and time with the current moment and saves without running any
    // validate method.
    start.p8(new b.a.q.b1.b_2() {

      @Override
      public void D(b.a.q.b1.a_2 arg0) {

        Calendar now = Calendar.getInstance();

        startDate.k8(now.getTime());

        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);

        startTime.n8(hour, minutes);

        saveHours();

      }
    });

    b.a.f.f end = new b.a.f.f();
    end.v8("End");
    // Stamps the end date and time with the current moment and saves, also without validation.
    end.p8(new b.a.q.b1.b_2() {

      @Override
      public void D(b.a.q.b1.a_2 arg0) {

        Calendar now = Calendar.getInstance();

        endDate.k8(now.getTime());

        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);

        endTime.n8(hour, minutes);

        saveHours();

      }
    });

    final b.a.q.o startDateButton = new b.a.q.o(new b.a.q.e1.g(1));

    startDateButton.s6(start);

    dateTimePanel.s6(startDateButton);
    dateTimePanel.j8(true);

    final b.a.q.o startDateLabel = new b.a.q.o(new b.a.q.e1.g(1));
    startDateLabel.s6(lblStartDate);

    dateTimePanel.s6(startDateLabel);
    dateTimePanel.j8(true);


    final b.a.q.o startDateBox = new b.a.q.o(new b.a.q.e1.g(1));
    startDateBox.s6(this.startDate);
    dateTimePanel.s6(startDateBox);
    dateTimePanel.j8(true);

    final b.a.q.o startTimeLabel = new b.a.q.o(new b.a.q.e1.g(1));
    startTimeLabel.s6(lblStartTime);

    dateTimePanel.s6(startTimeLabel);
    dateTimePanel.j8(true);

    final b.a.q.o startTimeBox = new b.a.q.o(new b.a.q.e1.g(1));
    startTimeBox.s6(this.startTime);
    dateTimePanel.s6(startTimeBox);
    dateTimePanel.j8(true);

    final b.a.q.o endDateButton = new b.a.q.o(new b.a.q.e1.g(1));
    endDateButton.s6(end);
    dateTimePanel.s6(endDateButton);
    dateTimePanel.j8(true);

    final b.a.q.o endDateLabel = new b.a.q.o(new b.a.q.e1.g(1));
    endDateLabel.s6(lblEndDate);
    dateTimePanel.s6(endDateLabel);
    dateTimePanel.j8(true);

    final b.a.q.o endDateBox = new b.a.q.o(new b.a.q.e1.g(1));
    endDateBox.s6(this.endDate);
    dateTimePanel.s6(endDateBox);
    dateTimePanel.j8(true);

    final b.a.q.o endTimeLabel = new b.a.q.o(new b.a.q.e1.g(1));
    endTimeLabel.s6(lblEndTime);
    dateTimePanel.s6(endTimeLabel);
    dateTimePanel.j8(true);

    final b.a.q.o endTimeBox = new b.a.q.o(new b.a.q.e1.g(1));
    endTimeBox.s6(this.endTime);
    endTimePanel.s6(endTimeBox);
    endTimePanel.j8(true);

    b.a.q.o formPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
    formPanel.j8(true);
    formPanel.s6(dateTimePanel);
    formPanel.s6(endTimePanel);

    b.a.q.f backButton = new b.a.q.f("Back");
    backButton.b7(new b.a.q.b1.b_2() {

      @Override
      public void D(b.a.q.b1.a_2 ev) {

        // Compared case-insensitively with the name given to the constructor. A name matching none
        // of these creates no form.
        if (returnFormName.equalsIgnoreCase("ScheduledMachineDetailsForm")) {
          ScheduledJobDetailsForm nextForm = new ScheduledJobDetailsForm(machineJob);
        }
        if (returnFormName.equalsIgnoreCase("PrevantativeMachineHoursForm")) {
          PreventativeJobForm2 nextForm = new PreventativeJobForm2(machineJob);
        }

        if (returnFormName.equalsIgnoreCase("BreakdownsMachineHoursForm")) {
          BreakdownJobForm nextForm = new BreakdownJobForm(machineJob);
        }

      }
    });

    buttonPanel.s6(backButton);


    this.u6("Center", formPanel);
    this.u6("South", buttonPanel);
  }

}
