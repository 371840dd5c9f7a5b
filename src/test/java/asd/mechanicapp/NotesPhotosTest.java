/*
 * Covers the attachment screens of scheduled job J5120: notes, the asset manual, voice notes and
 * photos, and then DitherImageLoader on its own. Screens are reached from the job form or built
 * directly with the job and FORM, and each step waits for the expected screen or data. The tests
 * share one login and run in name order, so a5's photo count includes the photo a4 stores.
 */
package asd.mechanicapp;

import static asd.mechanicapp.AppTestSupport.*;
import static org.junit.Assert.*;

import app.main.AppController;
import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.AttachmentsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.NotesEntity;
import asd.mechanicapp.screens.MapImageScreen;
import asd.mechanicapp.screens.NotesForm;
import asd.mechanicapp.screens.NotesScreen;
import asd.mechanicapp.screens.PhotoAnnotationScreen;
import asd.mechanicapp.screens.PhotoListScreen;
import asd.mechanicapp.screens.PhotoSourceScreen;
import asd.mechanicapp.screens.ScheduledJobDetailsForm;
import asd.mechanicapp.screens.VoiceNotesForm;
import asd.mechanicapp.screens.VoiceNotesScreen;
import asd.mechanicapp.sync.DitherImageLoader;
import com.codename1.components.MultiButton;
import com.codename1.io.FileSystemStorage;
import com.codename1.ui.Button;
import com.codename1.ui.CN;
import com.codename1.ui.Label;
import com.codename1.ui.Component;

import java.util.List;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import com.codename1.ui.Image;

/**
 * Notes, the asset manual, voice notes and photos from the app's start, logged in as mike.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotesPhotosTest {
	/**
	 * The form name handed to each screen built directly; ScheduledJobsTest passes the same text.
	 */
	static final String FORM = "ScheduledMachineDetailsForm";

	@BeforeClass
	public static void login() throws Exception {
		loginAs("mike", "spanner");
	}

	@Test
	public void a1_notesAreAddedEditedAndDeletedButNeverEmpty() throws Exception {
		JobsEntity job = job("J5120");
		open(() -> new ScheduledJobDetailsForm(job), ScheduledJobDetailsForm.class);
		press("Notes");
		assertTrue(waitFor(() -> current() instanceof NotesForm, 15000));
		// J5120 starts with one note from the server, so after a note is added there are two rows.
		assertTrue("the server's note", text(current()).contains("Check the track tension too."));
		press("Add Note");
		assertTrue(waitFor(() -> current() instanceof NotesScreen, 15000));
		// Saving an empty note is refused.
		press("Save");
		answer("Please enter a note.", "OK");
		type("Note", "Bolt loose on the boom");
		press("Save");
		assertTrue(waitFor(() -> current() instanceof NotesForm && text(current()).contains("Bolt loose on the boom"), 15000));

		press("Bolt loose on the boom");
		assertTrue(waitFor(() -> current() instanceof NotesScreen, 15000));
		type("Note", "Bolt tightened");
		press("Save");
		assertTrue(waitFor(() -> current() instanceof NotesForm && text(current()).contains("Bolt tightened"), 15000));
		// Editing rewrites the added note instead of adding a third row: the server's note plus
		// this one make two.
		assertEquals("edited in place", 2, rows(NotesEntity.class, "jobRecordId", job.recordId.getValue()).size());

		press("Bolt tightened");
		assertTrue(waitFor(() -> current() instanceof NotesScreen, 15000));
		press("Delete");
		assertTrue(waitFor(() -> current() instanceof NotesForm, 15000));
		// Deleting the note leaves only the server's note.
		assertEquals(1, rows(NotesEntity.class, "jobRecordId", job.recordId.getValue()).size());
	}

	@Test
	public void a2_theManualIsDownloadedOnceThenOpened() throws Exception {
		JobsEntity job = job("J5120");
		open(() -> new NotesForm(job, FORM), NotesForm.class);
		press("View Manual");
		// The first View Manual offers a download, and the asset row records the file name once
		// the file is stored.
		answer("Do you want to download it now?", "Yes");
		assertTrue(waitFor(() -> {
			try {
				return "A100_manual.pdf".equals(rows(AssetsEntity.class, "assetNo", "A100").get(0).manualDownloaded.getValue());
			} catch (Exception e) {
				return false;
			}
		}, 15000));
		FileSystemStorage fs = FileSystemStorage.getInstance();
		// The manual is kept under the app home, in a folder named by the login token.
		String path = fs.getAppHomePath() + fs.getFileSystemSeparator() + AppController.getLoginToken() + fs.getFileSystemSeparator() + "A100_manual.pdf";
		assertTrue(fs.exists(path));
		press("View Manual");
		// A second press finds the manual already downloaded, so no dialog appears; the short 1.5
		// second wait keeps this negative check quick.
		assertFalse("no second download", waitFor(() -> current() instanceof com.codename1.ui.Dialog, 1500));
	}

	@Test
	public void a3_voiceNotesAreDownloadedAndListed() throws Exception {
		JobsEntity job = job("J5120");
		open(() -> new VoiceNotesScreen(job, FORM), VoiceNotesScreen.class);
		press("Select");
		assertTrue(waitFor(() -> current() instanceof VoiceNotesForm, 15000));
		press("Download Voice Notes");
		AttachmentsEntity note = rows(AttachmentsEntity.class, "type", "VN").get(0);
		// Each downloaded voice note is listed as "Voice", then its record id, then a colon;
		// record 12, for example, gives "Voice12:".
		String label = "Voice" + note.recordId.getValue() + ":";
		assertTrue(waitFor(() -> find(MultiButton.class).stream().anyMatch(b -> String.valueOf(b.getTextLine1()).startsWith(label)), 15000));
		// The row is read again after the listing appears, since the download is what stores the
		// file path.
		note = rows(AttachmentsEntity.class, "type", "VN").get(0);
		assertTrue(FileSystemStorage.getInstance().exists((String) note.attachmentFilePath.getValue()));
	}

	@Test
	public void a4_aNewPhotoIsAnnotatedAndStoredAsAnAttachment() throws Exception {
		JobsEntity job = job("J5120");
		open(() -> new PhotoSourceScreen(job, FORM), PhotoSourceScreen.class);
		press("Take Photo");
		// pickFile supplies this file as the taken photo, and its length is kept to compare with
		// the saved copy.
		String picture = "stubs/server/data/files/Job Processing/pump.png";
		pickFile(picture);
		assertTrue(waitFor(() -> current() instanceof PhotoAnnotationScreen, 15000));
		long before = new java.io.File(picture).length();
		List<Button> tools = find(Button.class);
		// The buttons are narrowed to those whose UIID ends in NoMargin. Of these, the second is
		// tapped before drawing, and the fifth leads to the photo list.
		tools.removeIf(b -> !b.getUIID().endsWith("NoMargin"));
		tap(tools.get(1));
		Component canvas = find(app.ui.AnnotationCanvas.class).get(0);
		// Sends a drag from 10,10 inside the canvas to 70,50 to the form on the EDT, as a press, a
		// drag and a release.
		CN.callSeriallyAndWait(() -> {
			int x = canvas.getAbsoluteX() + 10;
			int y = canvas.getAbsoluteY() + 10;
			current().pointerPressed(x, y);
			current().pointerDragged(x + 60, y + 40);
			current().pointerReleased(x + 60, y + 40);
		});
		tap(tools.get(4));
		assertTrue(waitFor(() -> current() instanceof PhotoListScreen, 15000));
		// Picks the image attachment that has a file path, which the stored photo has; that path
		// lies under the storage path's Capture folder.
		AttachmentsEntity stored = rows(AttachmentsEntity.class, "type", "IMAGE").stream().filter(a -> a.attachmentFilePath.getValue() != null).findFirst().get();
		assertTrue("kept in the app's Capture folder", ((String) stored.attachmentFilePath.getValue()).startsWith(app.data.AppUtil.getStoragePath() + "Capture"));
		assertNotEquals("the drawing was saved into the picture", before,
				FileSystemStorage.getInstance().getLength((String) stored.attachmentFilePath.getValue()));
	}

	@Test
	public void a5_photosAreDownloadedViewedAndDeleted() throws Exception {
		JobsEntity job = job("J5120");
		open(() -> new PhotoListScreen(job, FORM), PhotoListScreen.class);
		press("Download Photos");
		// The download counts as done once at least two labels show and the Download Photos button
		// is gone.
		assertTrue(waitFor(() -> current() instanceof PhotoListScreen && find(Label.class).size() >= 2
				&& find(Button.class).stream().noneMatch(b -> "Download Photos".equals(b.getText())), 15000));
		AttachmentsEntity pump = rows(AttachmentsEntity.class, "emcFileName", "pump.png").get(0);
		assertNotNull(pump.attachmentFilePath.getValue());

		// Thumbnails are labels with an icon; buttons are excluded because Button is a Label
		// subclass.
		Label thumbnail = find(Label.class).stream().filter(l -> l.getIcon() != null && !(l instanceof Button)).findFirst().get();
		tap(thumbnail);
		answer("View, Edit or Delete", "View");
		assertTrue(waitFor(() -> current() instanceof MapImageScreen, 15000));
		press("Back");
		assertTrue(waitFor(() -> current() instanceof PhotoListScreen, 15000));
		// Counted before the delete, so the poll below waits for one row fewer.
		int photos = rows(AttachmentsEntity.class, "type", "IMAGE").size();
		Label first = find(Label.class).stream().filter(l -> l.getIcon() != null && !(l instanceof Button)).findFirst().get();
		tap(first);
		answer("View, Edit or Delete", "Delete");
		assertTrue(waitFor(() -> {
			try {
				return rows(AttachmentsEntity.class, "type", "IMAGE").size() == photos - 1;
			} catch (Exception e) {
				return false;
			}
		}, 15000));
	}

	@Test
	public void a6_aStoredPictureIsDitheredToBlackAndWhite() throws Exception {
		// Dithering gives a width that is a multiple of 64 and only pure black or white pixels.
		// Masking with 0xffffff drops the alpha byte, so 0xFF000000 reads as 0.
		String path = storedPicture("dither.png");
		Image image = DitherImageLoader.loadDitheredBitmap(path);
		assertEquals(0, image.getWidth() % 64);
		for (int pixel : image.getRGB()) {
			int rgb = pixel & 0xffffff;
			assertTrue(rgb == 0 || rgb == 0xffffff);
		}
	}
}
