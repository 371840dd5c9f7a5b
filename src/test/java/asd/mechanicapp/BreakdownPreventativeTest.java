/*
 * Drives the breakdown and preventative screens as a user would, then checks the saved JobsEntity
 * rows and the server's part in them. JUnit runs the tests in name order, and they share one login
 * and one local database, so later tests rely on earlier ones: a3 completes the breakdown that a2
 * creates, and a5 stops the server last so the other tests can still sync. Most steps wait up to
 * 15 seconds for the expected screen before asserting.
 */
package asd.mechanicapp;

import static asd.mechanicapp.AppTestSupport.*;
import static org.junit.Assert.*;

import app.main.AppController;
import app.ui.PickerField;
import app.ui.PriorityPicker;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.screens.BreakdownJobForm;
import asd.mechanicapp.screens.BreakdownsScreen;
import asd.mechanicapp.screens.NewBreakdownForm;
import asd.mechanicapp.screens.PreventativeJobForm;
import asd.mechanicapp.screens.PreventativeJobForm2;
import asd.mechanicapp.screens.PreventativeJobsScreen;
import com.codename1.ui.CN;
import com.codename1.ui.ComboBox;

import java.util.Calendar;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The breakdown and preventative jobs from the app's start, logged in as mike.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BreakdownPreventativeTest {
	/**
	 * Kept from the login so a5 can stop it; once it is stopped, pushing updates fails.
	 */
	static server.StandInServer server;

	@BeforeClass
	public static void login() throws Exception {
		// One login serves the whole class, and every test below works in the session and database
		// it sets up.
		server = loginAs("mike", "spanner");
	}

	/**
	 * Breakdown jobs are stored with the asset number in front, so a2's "Fuel line split" on A300
	 * is looked up as "A300:Fuel line split".
	 */
	static List<JobsEntity> byDescription(String description) throws Exception {
		return rows(JobsEntity.class, "jobDescription", description);
	}

	@Test
	public void a1_theBreakdownListOpensAJobAndNewOpensTheNewJobForm() {
		open(() -> new BreakdownsScreen(), BreakdownsScreen.class);
		press("J5122");
		// Pressing a job number opens that job's form, titled with the job's description.
		assertTrue(waitFor(() -> current() instanceof BreakdownJobForm, 15000));
		assertEquals("Generator will not start", current().getTitle());
		open(() -> new BreakdownsScreen(), BreakdownsScreen.class);
		press("New");
		assertTrue(waitFor(() -> current() instanceof NewBreakdownForm, 15000));
	}

	@Test
	public void a2_aNewBreakdownNeedsADescriptionAndWarnsOfSimilarOpenJobs() throws Exception {
		open(() -> new NewBreakdownForm(), NewBreakdownForm.class);
		// The form checks the asset before the description. The first OK, with both empty, names
		// the asset, and the second, after A300 is picked, names the description.
		press("OK");
		answer("Please select asset.", "OK");
		pick(find(PickerField.class).get(0), "A300");
		press("OK");
		answer("Please enter job description.", "OK");
		CN.callSeriallyAndWait(() -> plainFields().get(0).setText("Fuel line split"));
		press("OK");
		assertTrue(waitFor(() -> current() instanceof BreakdownJobForm, 15000));
		JobsEntity created = byDescription("A300:Fuel line split").get(0);
		assertEquals("Breakdown", created.jobType.getValue());
		assertEquals("Open", created.jobStatus.getValue());
		// The timed sync registers the new job with the server, which numbers it.
		assertTrue(waitFor(() -> {
			try {
				return ((String) byDescription("A300:Fuel line split").get(0).jobNumber.getValue()).startsWith("BD");
			} catch (Exception e) {
				return false;
			}
		}, 20000));
		Object number = byDescription("A300:Fuel line split").get(0).jobNumber.getValue();
		press("Back");
		assertTrue(waitFor(() -> current() instanceof BreakdownsScreen, 15000));
		// Leaving the form saves the job again, and the number read before Back has to survive
		// that save.
		assertEquals("Back keeps the server's number", number, byDescription("A300:Fuel line split").get(0).jobNumber.getValue());

		// Entering the same asset and description a second time meets the open job saved above, so
		// OK asks about similar jobs; answering No leaves just the one row.
		open(() -> new NewBreakdownForm(), NewBreakdownForm.class);
		pick(find(PickerField.class).get(0), "A300");
		CN.callSeriallyAndWait(() -> plainFields().get(0).setText("Fuel line split"));
		press("OK");
		answer("We found similar open jobs", "No");
		assertEquals("No was chosen", 1, byDescription("A300:Fuel line split").size());
	}

	@Test
	public void a3_aBreakdownIsCompletedOnceItHasAReason() throws Exception {
		// Works on the job a2 left open. It gives the job yesterday from 9:00 to 11:00, so its
		// start and end are in the past and in order before Done is pressed.
		JobsEntity job = byDescription("A300:Fuel line split").get(0);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		cal.set(Calendar.HOUR_OF_DAY, 9);
		job.startDate.set(cal.getTime());
		job.startTime.set(cal.getTime());
		cal.set(Calendar.HOUR_OF_DAY, 11);
		job.endDate.set(cal.getTime());
		job.endTime.set(cal.getTime());
		// This field is cleared before the save; with it empty, Done goes on to ask about travel
		// below.
		job.didYouUseOtherJobTravelDetails.value = null;
		AppController.getDatabase().save(job);
		open(() -> new BreakdownJobForm(job), BreakdownJobForm.class);
		press("Done");
		answer("Please set Breakdown reason", "OK");
		ComboBox<?> reasons = find(ComboBox.class).get(0);
		// Index 2 of the reason list is read back as "Engine fault", and choosing it saves the job
		// at once, before Done is pressed.
		CN.callSeriallyAndWait(() -> reasons.setSelectedIndex(2));
		assertEquals("saved when chosen", "Engine fault", byDescription("A300:Fuel line split").get(0).reasonCode.getValue());
		press("Done");
		// Once a reason is set, Done asks its questions in this order, and each answer dismisses
		// one dialog before the next appears.
		answer("Did you travel to the job?", "No");
		answer("Did you use any oil?", "No");
		answer("Job has been completed", "OK");
		assertTrue(waitFor(() -> current() instanceof BreakdownsScreen, 15000));
		JobsEntity done = byDescription("A300:Fuel line split").get(0);
		assertEquals("Completed", done.jobStatus.getValue());
		assertNotNull(done.jobCompletedByMechDate.getValue());
	}

	@Test
	public void a4_aPreventativeJobIsCreatedWithItsPriorityAndCompleted() throws Exception {
		open(() -> new PreventativeJobsScreen(), PreventativeJobsScreen.class);
		press("New");
		assertTrue(waitFor(() -> current() instanceof PreventativeJobForm, 15000));
		pick(find(PickerField.class).get(0), "A100");
		CN.callSeriallyAndWait(() -> plainFields().get(0).setText("Grease the boom"));
		press("OK");
		// Priority is checked after the asset and the description, so OK with only those two set
		// asks for it.
		answer("Please select the priority.", "OK");
		PriorityPicker priority = find(PriorityPicker.class).get(0);
		CN.callSeriallyAndWait(() -> priority.setSelectedString("Critical"));
		press("OK");
		assertTrue(waitFor(() -> current() instanceof PreventativeJobForm2, 15000));
		// Saving the first form creates a Preventative job with the chosen priority before the
		// second form opens.
		JobsEntity created = byDescription("Grease the boom").get(0);
		assertEquals("Preventative", created.jobType.getValue());
		assertEquals("Critical", created.jobPriority.getValue());

		// Done on the second form marks the job Completed and stamps its completion time.
		press("Done");
		answer("Preventative Job successfully saved.", "OK");
		assertTrue(waitFor(() -> current() instanceof PreventativeJobsScreen, 15000));
		JobsEntity done = byDescription("Grease the boom").get(0);
		assertEquals("Completed", done.jobStatus.getValue());
		assertNotNull("the completion time is saved", done.jobCompletedByMechDate.getValue());

		open(() -> new PreventativeJobForm(), PreventativeJobForm.class);
		PriorityPicker first = find(PriorityPicker.class).get(0);
		// This time the priority is chosen before the asset. Its listeners are called by hand on
		// the EDT so the form acts on the choice, and the team asserted below still comes from the
		// asset: T1 for A100.
		CN.callSeriallyAndWait(() -> {
			first.setSelectedString("Critical");
			first.getListeners().forEach(l -> l.actionPerformed(new com.codename1.ui.events.ActionEvent(first)));
		});
		pick(find(PickerField.class).get(0), "A100");
		CN.callSeriallyAndWait(() -> plainFields().get(0).setText("Check the boom pins"));
		press("OK");
		assertTrue(waitFor(() -> current() instanceof PreventativeJobForm2, 15000));
		assertEquals("the asset's team, with the priority picked first", "T1", byDescription("Check the boom pins").get(0).teamId.getValue());
	}

	@Test
	public void a5_aJobThatCannotBeSentStaysForTheNextSync() throws Exception {
		// The server is stopped only in the last test, since a5 sorts after every other test and
		// nothing here restarts it.
		server.stop();
		// The breakdown is built in code rather than through the form, so only the push is
		// exercised.
		JobsEntity job = new JobsEntity();
		job.jobType.value = "Breakdown";
		job.jobStatus.value = "Open";
		job.assetNo.value = "A200";
		job.jobDescription.value = "A200:Cracked window";
		AppController.getDatabase().save(job);
		// With the server down, the push reports failure and the job keeps record id 0, so a later
		// sync can still send it. The status level then becomes 1, which shows as yellow.
		assertFalse(AppController.getDatabase().pushUpdates());
		assertEquals(Integer.valueOf(0), byDescription("A200:Cracked window").get(0).jobRecordId.getValue());
		assertTrue("the status icon turns yellow", waitFor(() -> AppController.getStatusLevel() == 1, 5000));
	}
}
