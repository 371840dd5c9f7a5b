/*
 * Exercises the scheduled-job screens: the job list, Done's checks, machine and personal hours,
 * vehicle usage, shared and copied travel details, parts and completion. Tests run in name order
 * with one login and one database, so each builds on the last. a3 and a4 edit J5120, a5 logs
 * travel for J5121, a6b copies travel details to J5120 and a7 links J5122 to K5121. a9 and b1 save
 * their own jobs, 7001 and 7002, through openJob. Data is checked by reading the saved entity
 * rows.
 */
package asd.mechanicapp;

import static asd.mechanicapp.AppTestSupport.*;
import static org.junit.Assert.*;

import app.main.AppController;
import app.ui.PickerField;
import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.UsedAssetsEntity;
import asd.mechanicapp.entity.UsedItemsEntity;
import asd.mechanicapp.screens.JobItemsScreen;
import asd.mechanicapp.screens.MachineHoursForm;
import asd.mechanicapp.screens.PartsListForm;
import asd.mechanicapp.screens.PreviousTravelDetailsForm;
import asd.mechanicapp.screens.ScheduledJobDetailsForm;
import asd.mechanicapp.screens.ScheduledJobsForm;
import asd.mechanicapp.screens.VehicleUsageForm;
import asd.mechanicapp.sync.TravelSharing;
import com.codename1.components.MultiButton;
import com.codename1.ui.CN;
import com.codename1.ui.TextField;
import com.codename1.ui.spinner.Picker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The scheduled-job jobs from the app's start, logged in as mike against the stand-in server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScheduledJobsTest {
	@BeforeClass
	public static void login() throws Exception {
		loginAs("mike", "spanner");
	}

	/**
	 * Yesterday at the given hour, minute 0. Seconds and milliseconds are left as now's, so at
	 * 14:23:45 today, yesterdayAt(7) is 07:00:45 yesterday.
	 */
	static Date yesterdayAt(int hour) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		return cal.getTime();
	}

	/** An open scheduled job "J" + id on the asset, worked yesterday from 7 to 10, not yet saved. */
	static JobsEntity openJob(int id, String asset, String description) {
		JobsEntity job = new JobsEntity();
		job.jobNumber.value = "J" + id;
		job.jobRecordId.value = id;
		job.jobType.value = "Scheduled";
		job.jobStatus.value = "Open";
		job.assetNo.value = asset;
		job.jobDescription.value = description;
		job.startDate.set(yesterdayAt(7));
		job.startTime.set(yesterdayAt(7));
		job.endDate.set(yesterdayAt(10));
		job.endTime.set(yesterdayAt(10));
		return job;
	}

	/**
	 * From the scheduled jobs list, pressing the job number has to open its details form.
	 */
	static void openDetails(String number) {
		open(() -> new ScheduledJobsForm(), ScheduledJobsForm.class);
		press(number);
		assertTrue(waitFor(() -> current() instanceof ScheduledJobDetailsForm, 15000));
	}

	/** Saves the vehicle form with the readings and an hour's trip yesterday. */
	static void saveUsage(String start, String end, int hour) {
		List<TextField> fields = plainFields();
		List<Picker> pickers = find(Picker.class);
		// Fields 0 and 1 take the start and end readings, and pickers 0 to 3 take the start date,
		// start time, end date and end time. Hour 8, for example, gives a trip from 8:00 to 9:00
		// yesterday.
		CN.callSeriallyAndWait(() -> {
			fields.get(0).setText(start);
			fields.get(1).setText(end);
			pickers.get(0).setDate(yesterdayAt(hour));
			pickers.get(1).setTime(hour, 0);
			pickers.get(2).setDate(yesterdayAt(hour + 1));
			pickers.get(3).setTime(hour + 1, 0);
		});
		// Back saves the form and returns to the job.
		press("Back");
		assertTrue(waitFor(() -> current() instanceof ScheduledJobDetailsForm, 15000));
	}

	@Test
	public void a1_theListColoursEachOpenJobByItsItemsAndOpensItsDetails() {
		open(() -> new ScheduledJobsForm(), ScheduledJobsForm.class);
		String uiid5120 = null;
		String uiid5121 = null;
		// Each job's UIID is read off the button whose first line is that job's number.
		for (MultiButton b : find(MultiButton.class)) {
			uiid5120 = "J5120".equals(b.getTextLine1()) ? b.getUIID() : uiid5120;
			uiid5121 = "J5121".equals(b.getTextLine1()) ? b.getUIID() : uiid5121;
		}
		assertEquals("an item still on order", "MultiButtonRed", uiid5120);
		assertEquals("no items", "MultiButtonGreen", uiid5121);
		press("J5120");
		assertTrue(waitFor(() -> current() instanceof ScheduledJobDetailsForm, 15000));
		assertEquals("250 hour service", current().getTitle());
	}

	@Test
	public void a2_doneStopsAtTheFirstMissingStep() {
		openDetails("J5120");
		press("Done");
		// J5120 has no employee start date yet, so Done stops there.
		answer("Please set employee start date", "OK");
	}

	@Test
	public void a3_machineHoursAreConfirmedAndCheckedAgainstTheDailyLimit() throws Exception {
		openDetails("J5120");
		press("Machine");
		assertTrue(waitFor(() -> current() instanceof com.codename1.ui.Dialog, 15000));
		TextField reading = find(TextField.class).get(0);
		// The dialog starts from the stored reading 1520.0, and 1530, ten hours on, is confirmed
		// and saved.
		assertEquals("1520.0", reading.getText());
		CN.callSeriallyAndWait(() -> reading.setText("1530"));
		press("OK");
		answer("Are you sure you entered the correct value?", "Yes");
		assertTrue(waitFor(() -> current() instanceof ScheduledJobDetailsForm, 15000));
		assertEquals(Double.valueOf(1530.0), job("J5120").startRead.getValue());

		assertTrue(waitFor(() -> current() instanceof ScheduledJobDetailsForm, 15000));
		press("Machine");
		assertTrue(waitFor(() -> current() instanceof com.codename1.ui.Dialog, 15000));
		TextField again = find(TextField.class).get(0);
		// 1600 is 70 hours past the saved 1530, over the limit of 24. After it is confirmed the
		// office has to be contacted, and the reading stays 1530.
		CN.callSeriallyAndWait(() -> again.setText("1600"));
		press("OK");
		answer("Are you sure you entered the correct value?", "Yes");
		answer("Please contact the Office", "OK");
		assertEquals("refused above the daily limit of 24", Double.valueOf(1530.0), job("J5120").startRead.getValue());
		press("Cancel");
	}

	@Test
	public void a4_myHoursRefuseAFutureEndAndSaveTheStartAndEnd() throws Exception {
		openDetails("J5120");
		press("My");
		assertTrue(waitFor(() -> current() instanceof MachineHoursForm, 15000));
		Picker endDate = find(Picker.class).get(2);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// callSerially is used rather than callSeriallyAndWait because a future end date raises a
		// dialog, which answer has to dismiss from this thread.
		CN.callSerially(() -> endDate.setDate(tomorrow.getTime()));
		answer("End Date may not be in the future.", "OK");
		// Start and End fill in the start and the end, which are then saved to the job.
		press("Start");
		press("End");
		assertTrue(waitFor(() -> {
			try {
				return job("J5120").endDate.getValue() != null;
			} catch (Exception e) {
				return false;
			}
		}, 15000));
		assertNotNull(job("J5120").startTime.getValue());

		List<Picker> pickers = find(Picker.class);
		// One hour past now, capped at 23: at 14:10 it is 15, and at 23:30 it stays 23.
		int hour = Math.min(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, 23);
		// A start yesterday at that hour and 59 minutes falls later in the day than today's end.
		// The poll checks that the start time was saved with that hour.
		CN.callSeriallyAndWait(() -> pickers.get(0).setDate(yesterdayAt(6)));
		CN.callSerially(() -> pickers.get(1).setTime(hour, 59));
		assertTrue("a start yesterday after today's end time", waitFor(() -> {
			try {
				Calendar start = Calendar.getInstance();
				start.setTime((Date) job("J5120").startTime.getValue());
				return start.get(Calendar.HOUR_OF_DAY) == hour;
			} catch (Exception e) {
				return false;
			}
		}, 10000));
	}

	@Test
	public void a5_vehicleUsageToSiteNeedsAStartReadingAndIsSavedOnBack() throws Exception {
		JobsEntity job = job("J5121");
		open(() -> new VehicleUsageForm(job, "TO", "ScheduledMachineDetailsForm"), VehicleUsageForm.class);
		// The vehicle picker and the combo box have to be laid out at least at their preferred
		// height.
		for (com.codename1.ui.Component c : List.of(find(PickerField.class).get(0), find(com.codename1.ui.ComboBox.class).get(0))) {
			assertTrue("shown at its normal height", c.getHeight() >= c.getPreferredH());
		}
		pick(find(PickerField.class).get(0), "V12");
		TextField start = plainFields().get(0);
		// Picking V12 fills in its last reading, and a start of 0.0 is then refused on Back.
		assertEquals("the vehicle's last reading", "45210.0", start.getText());
		CN.callSeriallyAndWait(() -> start.setText("0.0"));
		press("Back");
		answer("Please enter the start reading.", "OK");
		// A trip from 8:00 to 9:00 yesterday, from 45215 to 45250, saves a TO row and raises V12's
		// reading to the end reading.
		saveUsage("45215", "45250", 8);
		UsedAssetsEntity to = rows(UsedAssetsEntity.class, "jobRecordId", job.recordId.getValue()).get(0);
		assertEquals("V12", to.assetNo.getValue());
		assertEquals("TO", to.direction.getValue());
		assertEquals(Double.valueOf(45250.0), to.endRead.getValue());
		assertEquals("the vehicle's reading rises", Double.valueOf(45250.0), rows(AssetsEntity.class, "assetNo", "V12").get(0).startRead.getValue());

		open(() -> new VehicleUsageForm(job, "FROM", "ScheduledMachineDetailsForm"), VehicleUsageForm.class);
		PickerField vehicle = find(PickerField.class).get(0);
		// On the FROM leg, choosing another vehicle prompts that V12 was used to reach the site,
		// and Yes switches back to V12.
		pick(vehicle, "A200");
		answer("You used V12 to travel to site.", "Yes");
		assertEquals("the same vehicle is chosen", "V12", vehicle.getSelectedKey());
		// A trip from 16:00 to 17:00, from 45250 to 45290, so V12's reading becomes 45290.
		saveUsage("45250", "45290", 16);
		UsedAssetsEntity from = rows(UsedAssetsEntity.class, "jobRecordId", job.recordId.getValue()).get(1);
		assertEquals("FROM", from.direction.getValue());
		assertEquals("V12", from.assetNo.getValue());
		assertEquals("the end reading raises the vehicle's", Double.valueOf(45290.0), rows(AssetsEntity.class, "assetNo", "V12").get(0).startRead.getValue());

		open(() -> new VehicleUsageForm(job, "TO", "ScheduledMachineDetailsForm"), VehicleUsageForm.class);
		List<Picker> times = find(Picker.class);
		// Start Drive on a new TO form starts a drive after yesterday's, and the end-time picker
		// then reads 0.
		press("Start Drive");
		assertTrue("a new drive starts after yesterday's end", waitFor(() -> times.get(3).getTime() == 0 && current() instanceof VehicleUsageForm, 5000));
	}

	@Test
	public void a6_sharedTravelDetailsShowAQrCode() throws Exception {
		JobsEntity job = job("J5121");
		// Sharing J5121's travel shows its QR code in a dialog.
		onEdt(() -> TravelSharing.createShareCode(job));
		answer("Scan this code", "OK");
	}

	@Test
	public void a6b_previousTravelDetailsAreCopiedFromAnotherJob() throws Exception {
		JobsEntity job = job("J5120");
		open(() -> new PreviousTravelDetailsForm(job, "TO", "ScheduledMachineDetailsForm"), PreviousTravelDetailsForm.class);
		// Opening the combo shows its list in a dialog. The job is chosen by its description and
		// confirmed with the fire key, sent with callSerially so that the V12 confirmation can be
		// answered here.
		tap(find(com.codename1.ui.ComboBox.class).get(0));
		assertTrue(waitFor(() -> current() instanceof com.codename1.ui.Dialog && !find(com.codename1.ui.List.class).isEmpty(), 5000));
		com.codename1.ui.List<Object> list = find(com.codename1.ui.List.class).get(0);
		CN.callSerially(() -> {
			list.setSelectedItem("Replace bucket teeth");
			list.keyPressed(com.codename1.ui.Display.getInstance().getKeyCode(com.codename1.ui.Display.GAME_FIRE));
			list.keyReleased(com.codename1.ui.Display.getInstance().getKeyCode(com.codename1.ui.Display.GAME_FIRE));
		});
		answer("V12", "Yes");
		answer("Job Travel details successfully added.", "OK");
		assertTrue(waitFor(() -> current() instanceof ScheduledJobDetailsForm, 15000));
		List<UsedAssetsEntity> legs = rows(UsedAssetsEntity.class, "jobRecordId", job.recordId.getValue());
		// Both of J5121's legs are copied, and the first is keyed to K5121, the job it came from.
		assertEquals(2, legs.size());
		assertEquals("K5121", legs.get(0).fromJobUniqueKey.getValue());
		assertEquals("Yes", job("J5120").didYouUseOtherJobTravelDetails.getValue());
	}

	@Test
	public void a7_scannedTravelDetailsLinkTheJobToTheSharedJob() throws Exception {
		JobsEntity job = job("J5122");
		open(() -> new PreviousTravelDetailsForm(job, "TO", "ScheduledMachineDetailsForm"), PreviousTravelDetailsForm.class);
		// Without a scanner, the scan first reports that scanning is unavailable and then reports
		// the result as an invalid QR code.
		press("Scan Travel Details");
		answer("Scanning is not available", "OK");
		answer("Invalid QR Code scanned.", "OK");

		// The scanned text is passed in directly: a JSON object naming the shared job K5121 and
		// its to-site leg on V12, from 08:00 to 09:00.
		onEdt(() -> TravelSharing.scanTravelQrCode(job,
				"{\"job\":\"K5121\",\"toSite\":{\"asset\":\"V12\",\"date\":\"2026-12-15\",\"from\":\"08:00\",\"to\":\"09:00\"}}",
				"ScheduledMachineDetailsForm"));
		answer("V12", "Yes");
		answer("Travel details successfully added.", "OK");
		assertTrue(waitFor(() -> current() instanceof ScheduledJobDetailsForm, 15000));
		assertEquals("Yes", job("J5122").didYouUseOtherJobTravelDetails.getValue());
		List<UsedAssetsEntity> legs = rows(UsedAssetsEntity.class, "jobRecordId", job.recordId.getValue());
		assertEquals(2, legs.size());
		assertEquals("K5121", legs.get(0).fromJobUniqueKey.getValue());
	}

	@Test
	public void a8_partsAreAddedByScannedOrTypedCode() throws Exception {
		openDetails("J5121");
		press("Parts");
		assertTrue(waitFor(() -> current() instanceof PartsListForm, 15000));
		press("Add Part");
		assertTrue(waitFor(() -> current() instanceof JobItemsScreen, 15000));
		press("Add Item");
		answer("Please select the item you want to add.", "OK");
		press("Scan Item");
		// Scanning FLT-01 selects item I1, and Add Item then still needs a quantity.
		answerInput("FLT-01", "OK");
		waitFor(() -> current() instanceof JobItemsScreen, 15000);
		press("Add Item");
		answer("Please enter the quantity.", "OK");
		CN.callSeriallyAndWait(() -> plainFields().get(0).setText("2"));
		press("Add Item");
		assertTrue(waitFor(() -> current() instanceof PartsListForm, 15000));
		UsedItemsEntity used = rows(UsedItemsEntity.class, "jobRecordId", job("J5121").recordId.getValue()).get(0);
		assertEquals("I1", used.itemId.getValue());
		assertEquals(Double.valueOf(2.0), used.quantityUsed.getValue());

		press("Add Part");
		assertTrue(waitFor(() -> current() instanceof JobItemsScreen, 15000));
		press("Scan Item");
		// A code with a tilde carries an item code and a warehouse. It selects I5 with warehouse
		// W1 and shows three fields, given 1, Full service and 50 here.
		answerInput("SRV-01~W1", "OK");
		assertTrue(waitFor(() -> current() instanceof JobItemsScreen && plainFields().size() == 3, 15000));
		List<TextField> fields = plainFields();
		CN.callSeriallyAndWait(() -> {
			fields.get(0).setText("1");
			fields.get(1).setText("Full service");
			fields.get(2).setText("50");
		});
		press("Add Item");
		assertTrue(waitFor(() -> current() instanceof PartsListForm, 15000));
		UsedItemsEntity service = rows(UsedItemsEntity.class, "jobRecordId", job("J5121").recordId.getValue()).get(1);
		assertEquals("I5", service.itemId.getValue());
		assertEquals("the scanned warehouse", "W1", service.warehouse.getValue());
	}

	@Test
	public void a9_doneCompletesTheJobAfterItsChecks() throws Exception {
		// A new open job is saved so that the list shows J7001. Done asks its questions and
		// completes the job with reason Normal and travel No.
		JobsEntity job = openJob(7001, "A300", "Check the generator");
		job.didYouUseOtherJobTravelDetails.value = null;
		AppController.getDatabase().save(job);
		openDetails("J7001");
		press("Done");
		answer("Did you travel to the job?", "No");
		answer("Did you use any oil?", "No");
		answer("Job has been completed.", "OK");
		assertTrue(waitFor(() -> current() instanceof ScheduledJobsForm, 15000));
		assertEquals("Completed", job("J7001").jobStatus.getValue());
		assertEquals("Normal", job("J7001").reasonCode.getValue());
		assertEquals("No", job("J7001").didYouTravelToJob.getValue());
		assertNotNull(job("J7001").jobCompletedByMechDate.getValue());
	}

	@Test
	public void b1_aMeteredJobWithNoReadingAsksForOne() throws Exception {
		// b1 sorts after every a test. With no reading on A200 or on the job, Done asks for
		// machine hours, and the entered 900 is saved to both.
		AssetsEntity loader = rows(AssetsEntity.class, "assetNo", "A200").get(0);
		loader.startRead.value = null;
		AppController.getDatabase().save(loader);
		JobsEntity job = openJob(7002, "A200", "Check the loader");
		job.startRead.value = null;
		AppController.getDatabase().save(job);
		openDetails("J7002");
		press("Done");
		answer("Please enter machine hours", "OK");
		press("Machine");
		assertTrue(waitFor(() -> current() instanceof com.codename1.ui.Dialog, 15000));
		TextField reading = find(TextField.class).get(0);
		CN.callSeriallyAndWait(() -> reading.setText("900"));
		press("OK");
		assertTrue(waitFor(() -> current() instanceof ScheduledJobDetailsForm, 15000));
		assertEquals(Double.valueOf(900.0), job("J7002").startRead.getValue());
		assertEquals(Double.valueOf(900.0), rows(AssetsEntity.class, "assetNo", "A200").get(0).startRead.getValue());
	}
}
