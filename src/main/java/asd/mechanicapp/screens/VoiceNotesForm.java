/*
 * Lists a job's voice-note attachments (type "VN") and downloads those not yet on the device. The
 * constructor re-reads the job by recordID so later reads see its latest saved state, then
 * buildContent sorts the attachments into buttons that open an existing sound file and a pending
 * list of attachments that have no local path but do have an emcFileName. The download button
 * fetches each pending file into a Capture folder under the storage path, records and saves the
 * new path, and rebuilds the form so the fetched notes show up as buttons.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.entity.AttachmentsEntity;
import asd.mechanicapp.entity.JobsEntity;
import app.main.AppController;
import app.net.ServerClient;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.WriteException;
import app.data.query.error.QueryException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.codename1.components.MultiButton;
import com.codename1.io.FileSystemStorage;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

//This class lists the voice notes attached to a job and lets the user download the ones not yet stored on the device.
public class VoiceNotesForm extends BaseForm {
	
	private JobsEntity job;
	private String returnFormName;
	
	
	public VoiceNotesForm(JobsEntity job, String returnFormName){
		
		super("Voice Notes", true, false);
		
		Query q = new Query(QueryType.SELECT, JobsEntity.class);		
		q.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, job.recordId.value);
		JobsEntity storedJob = null;
		try {
			// If the job cannot be read, the object passed in is used instead.
			storedJob = AppController.getDatabase().selectOne(q, JobsEntity.class);
		} catch (QueryException e) {
		}
		if (storedJob!=null) {
			this.job = storedJob;
		} else {
			this.job = job;
		}
		this.returnFormName = returnFormName;
		
		buildContent();
		showOrRevalidate();
	}

	@Override
	protected void buildContent() {
	
	setLayout(new BorderLayout());

		
	Container voiceNotesPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
	voiceNotesPanel.setScrollableY(true);
		
		Query q = new Query(QueryType.SELECT, AttachmentsEntity.class);
		q.addCondition(AttachmentsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer)job.recordId.value);
		q.addCondition(AttachmentsEntity.class, "type", ComparisonOperator.EQUALS, "VN");

		List<AttachmentsEntity> voiceNotes = null;
		// On a query failure voiceNotes stays null and the panel is left empty.
		try {
			voiceNotes = AppController.getDatabase().selectList(q, AttachmentsEntity.class);
		} catch (QueryException e2) {
			Dialogs.showMessage("Voice Notes", "Failed to load the voice notes: " + e2.getMessage());
		}
	
		List<AttachmentsEntity> fileDownLoad = new ArrayList<AttachmentsEntity>();
		
		if (voiceNotes!=null) {
			for (final AttachmentsEntity att : voiceNotes) {
				if (!AppUtil.isEmpty((String)att.attachmentFilePath.value)) {
					final FileSystemStorage lapi = FileSystemStorage.getInstance();
					// An attachment whose path is set but missing from storage is neither listed
					// nor queued for download, because the download branch needs an empty path.
					if (att.attachmentFilePath.value !=null && lapi.exists((String)att.attachmentFilePath.value) ) {
						
						// For example, recordId 12 gives "Voice12:" followed by the formatted
						// created date.
						String fileName = "Voice"+att.recordId.value+":"+AppUtil.formatDate((Date) att.createdDate.value);
					MultiButton noteButton = new MultiButton(fileName);
					noteButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							// A listed note opens its sound file.
							Display.getInstance().execute((String) att.attachmentFilePath.value);
						}
					});
					voiceNotesPanel.add(noteButton);
					} 
				} else if (!AppUtil.isEmpty((String)att.emcFileName.value)) {
					//Not on the device yet, offer it for download
					fileDownLoad.add(att);
				}
			}
		}
				
		add("Center", voiceNotesPanel);
		

		Container bottomPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));

		
		if (!fileDownLoad.isEmpty()) {
			Button download = new Button("Download Voice Notes");
			// Copied into a final local so the listener can capture it.
			final List<AttachmentsEntity> pending = fileDownLoad;
	    	download.addActionListener(new ActionListener() {
	    		@Override
				public void actionPerformed(ActionEvent evt) {

	    			AppController.showLoadingDialog();
	    			try {

						FileSystemStorage lapi = null;
						lapi = lapi.getInstance();
	    			// The folder is the storage path plus "Capture" and the separator, and each
	    			// file is saved there under its emcFileName.
	    			String uuid = AppUtil.getStoragePath()+"Capture"+lapi.getFileSystemSeparator();
		    		 for (AttachmentsEntity att : pending) {
		    			 

		    			 boolean s = ServerClient.downloadFile("Job Processing", (String)att.emcFileName.getValue(), uuid+(String)att.emcFileName.getValue(), true);
		    			 // Only successful downloads get a path; failed ones keep an empty path
		    			 // and are offered again after the rebuild.
		    			 if (s) {
		    				 att.attachmentFilePath.set(uuid+(String)att.emcFileName.getValue());
		    				 try {
								AppController.getDatabase().save(att);
							} catch (WriteException e) {
								Dialogs.showMessage("Voice Notes", "Failed to save the voice note: " + e.getMessage());
							}
		    			 }
		    		 }
		    		 // The old components are removed first because buildContent adds everything
		    		 // anew, which would otherwise duplicate the panels.
		    		 removeAll();
		    		 buildContent();
		    		 showOrRevalidate();
	    			} finally {
	    			// Runs in finally so the loading dialog closes even if a download or the
	    			// rebuild throws.
	    			AppController.closeLoadingDialog();
	    			}
	    	  }
			});
	    	bottomPanel.add(download);
		}
		
		Button back = new Button("Back");
		back.addActionListener(new ActionListener() {
			@Override
		    public void actionPerformed(ActionEvent evt) {
				// Returns to the voice notes screen with the same return name, so its own Back can
				// still find the original job form.
				new VoiceNotesScreen(job, returnFormName);
			  }
		});
		bottomPanel.add(back);
		
    	add("South",bottomPanel);

	}

}
