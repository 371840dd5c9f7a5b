/*
 * Walks mike's checklist for asset A100 from generation to upload, in JUnit's name order with
 * state shared between tests. a1 creates the two open checks, a2 and a3 leave them open, a4
 * answers them and leaves the section screen showing, and a5 presses Done on that screen. a6 turns
 * on the forced reading photo and regenerates the records, and a7 reaches the same checklist from
 * scheduled job J5120. Open checks are the AssetCheckList rows whose masterDone is false.
 */
package asd.mechanicapp;

import static asd.mechanicapp.AppTestSupport.*;
import static org.junit.Assert.*;

import app.main.AppController;
import app.model.core.AppParameter;
import app.ui.PickerField;
import asd.mechanicapp.checklist.ChecklistDetailPage;
import asd.mechanicapp.checklist.ChecklistPhotoScreen;
import asd.mechanicapp.checklist.ChecklistScreen;
import asd.mechanicapp.checklist.ChecklistScreen2;
import asd.mechanicapp.checklist.ChecklistSectionScreen;
import asd.mechanicapp.checklist.NewChecklistPage;
import asd.mechanicapp.entity.checklist.AssetCheckList;
import asd.mechanicapp.entity.checklist.AssetCheckListPhoto;
import asd.mechanicapp.entity.checklist.CheckListMaster;
import asd.mechanicapp.entity.checklist.CompletedCheckLists;
import asd.mechanicapp.screens.ScheduledJobDetailsForm;
import asd.mechanicapp.sync.ChecklistHelper;
import com.codename1.ui.CN;
import com.codename1.ui.ComboBox;
import server.StandInServer;

import java.util.List;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The checklist jobs from the app's start, logged in as mike, whose required checklist is CL1 on
 * asset A100.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChecklistTest {
	/**
	 * Kept so a5 can read the uploads the server recorded.
	 */
	static StandInServer server;

	@BeforeClass
	public static void login() throws Exception {
		server = loginAs("mike", "spanner");
	}

	static List<AssetCheckList> openChecks() throws Exception {
		return rows(AssetCheckList.class, "masterDone", false);
	}

	/**
	 * Sets the first combo box on the current screen by its item text, on the EDT. The cast drops
	 * the wildcard type, which would not accept a String.
	 */
	static void chooseOutcome(String outcome) {
		ComboBox<?> dropdown = find(ComboBox.class).get(0);
		CN.callSeriallyAndWait(() -> ((ComboBox<Object>) dropdown).setSelectedItem(outcome));
	}

	/**
	 * Goes from the checklist list through asset A100 and its checklist to the section screen,
	 * waiting for each screen before the next press.
	 */
	static void openSection() {
		open(() -> new ChecklistScreen(false), ChecklistScreen.class);
		press("A100");
		assertTrue(waitFor(() -> current() instanceof ChecklistScreen2, 15000));
		press("Daily excavator check");
		assertTrue(waitFor(() -> current() instanceof ChecklistSectionScreen, 15000));
	}

	@Test
	public void a1_theHomeGeneratesTheRequiredChecklists() throws Exception {
		// Built with true, the screen generates the required checklists and says so in a dialog;
		// the other tests pass false and answer no such dialog.
		onEdt(() -> new ChecklistScreen(true));
		answer("We have generated the required checklists for you.", "OK");
		assertTrue(waitFor(() -> current() instanceof ChecklistScreen, 15000));
		assertEquals("one row per check", 2, openChecks().size());
		assertEquals(ChecklistHelper.STATUS_OPEN, ChecklistHelper.getChecklistStatus("A100", "CL1"));
		assertTrue(text(current()).contains("A100"));
	}

	@Test
	public void a2_aChecklistInProgressIsNotAddedAgain() throws Exception {
		open(() -> new ChecklistScreen(false), ChecklistScreen.class);
		press("New Checklist");
		assertTrue(waitFor(() -> current() instanceof NewChecklistPage, 15000));
		// A200 has no checklist to offer, so the page says so; A100 then lists the daily check.
		pick(find(PickerField.class).get(0), "A200");
		assertTrue(waitFor(() -> text(current()).contains("No Checklists found for Asset"), 15000));
		pick(find(PickerField.class).get(0), "A100");
		assertTrue(waitFor(() -> text(current()).contains("Daily excavator check"), 15000));
		press("Daily excavator check");
		answer("Do you want to add the new checklist", "Yes");
		// CL1 is already open on A100 from a1, so adding it again is refused and the count stays
		// at two.
		answer("The selected checklist already exists", "OK");
		assertEquals(2, openChecks().size());
	}

	@Test
	public void a3_doneBeforeEveryCheckIsAnsweredNamesTheFirstOpenCheck() {
		openSection();
		press("Done");
		// answer returns the dialog's text, which names the first check still open.
		assertTrue(answer("has not been done yet", "OK").contains("Oil level"));
	}

	@Test
	public void a4_checksAreAnsweredWithoutCarryingAPhotoToTheNextCheck() throws Exception {
		// C1 gets a stored picture first, so the test can show that the picture does not follow
		// onto C2.
		String picture = storedPicture("check1.png");
		AssetCheckList first = rows(AssetCheckList.class, "checkId", "C1").get(0);
		first.photoPath.set(picture);
		AppController.getDatabase().save(first);

		openSection();
		press("Engine");
		assertTrue(waitFor(() -> current() instanceof ChecklistDetailPage, 15000));
		press("Next");
		// Next with no outcome chosen is refused.
		answer("Please select the check outcome from the dropdown.", "OK");
		chooseOutcome("In Order");
		press("Next");
		assertTrue(waitFor(() -> text(current()).contains("Coolant level"), 15000));
		chooseOutcome("Finding");
		type("Remarks", "Slightly low");
		// A Finding on C2 needs its own photo, even though C1 already has one.
		press("Next");
		answer("Please add a photo", "OK");

		// The outcome is reset so that Back leaves C2 unanswered. Its outcome is then written
		// straight to the database as the id O3.
		chooseOutcome("Please Select...");
		press("Back");
		assertTrue(waitFor(() -> current() instanceof ChecklistSectionScreen, 15000));
		AssetCheckList second = rows(AssetCheckList.class, "checkId", "C2").get(0);
		second.outcome.set("O3");
		AppController.getDatabase().save(second);
		// A copy of C1, moved to A200 with detailDone false, sits beside A100's rows while Engine
		// is reopened. It is deleted at the end so that a5 counts only A100's open checks.
		AssetCheckList otherAsset = rows(AssetCheckList.class, "checkId", "C1").get(0);
		otherAsset.recordId.set(null);
		otherAsset.assetNo.set("A200");
		otherAsset.detailDone.set(false);
		AppController.getDatabase().save(otherAsset);
		// Engine now opens at C2, the first check left, and the stored id O3 shows as In Order.
		press("Engine");
		assertTrue(waitFor(() -> text(current()).contains("Coolant level"), 15000));
		assertEquals("the stored outcome id shows as its description", "In Order", find(ComboBox.class).get(0).getSelectedItem());
		press("Next");
		assertTrue(waitFor(() -> current() instanceof ChecklistSectionScreen, 15000));
		AppController.getDatabase().delete(otherAsset);
	}

	@Test
	public void a5_doneCompletesTheChecklistAndTheSyncUploadsIt() throws Exception {
		// Continues on the section screen that a4 left open.
		press("Done");
		assertTrue(waitFor(() -> current() instanceof ChecklistScreen, 15000));
		assertTrue(openChecks().isEmpty());
		assertEquals(1, rows(CompletedCheckLists.class, "assetNo", "A100").size());
		assertEquals("completed today", ChecklistHelper.STATUS_COMPLETED, ChecklistHelper.getChecklistStatus("A100", "CL1"));
		// Uploads run on the timed sync, so both the checklist and its photo are polled for up to
		// 20 seconds.
		assertTrue(waitFor(() -> server.uploads.stream().anyMatch(u -> "uploadCheckList".equals(u.get("service"))), 20000));
		assertTrue("the check's photo, by its module's name", waitFor(() -> server.uploads.stream()
				.anyMatch(u -> "uploadFile".equals(u.get("service")) && "Fixed Asset Maintenance".equals(u.get("module"))), 20000));
	}

	@Test
	public void a6_aForcedReadingPhotoMustBeTakenBeforeDone() throws Exception {
		// With this parameter on, regenerating the records for A100 adds one reading-photo row,
		// and Done then asks for that photo.
		AppParameter force = AppController.getAppParameter("Force Photo at Start of Checklist");
		force.value.set(true);
		AppController.getDatabase().save(force);
		CheckListMaster master = rows(CheckListMaster.class, "checkListId", "CL1").get(0);
		CN.callSeriallyAndWait(() -> ChecklistHelper.saveChecklistRecords("A100", master, false));
		assertEquals(1, rows(AssetCheckListPhoto.class, "assetNo", "A100").size());
		openSection();
		press("Done");
		answer("Please take a photo of the assets reading.", "OK");
		press("Photo");
		assertTrue(waitFor(() -> current() instanceof ChecklistPhotoScreen, 15000));
		press("Back");
		assertTrue(waitFor(() -> current() instanceof ChecklistSectionScreen, 15000));
	}

	@Test
	public void a7_aScheduledJobOpensItsChecklists() throws Exception {
		// job can throw a checked exception, which this lambda cannot throw, so the exception is
		// wrapped.
		open(() -> {
			try {
				new ScheduledJobDetailsForm(job("J5120"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, ScheduledJobDetailsForm.class);
		press("Checklist");
		assertTrue(waitFor(() -> current() instanceof ChecklistScreen2 && text(current()).contains("Daily excavator check"), 15000));
	}
}
