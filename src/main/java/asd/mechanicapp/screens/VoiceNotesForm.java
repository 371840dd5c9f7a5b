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

//This class lists the voice notes attached to a job and lets the user download the ones not yet stored on the device.
public class VoiceNotesForm extends BaseForm {
	
	private JobsEntity job;
	private String returnFormName;
	
	
	public VoiceNotesForm(JobsEntity job, String returnFormName){
		
		super("Voice Notes", true, false);
		
		// Re-reads the job so the form shows the latest saved data. The passed-in job is used if
		// the lookup fails or finds no row.
		Query q = new Query(QueryType.SELECT, JobsEntity.class);		
		q.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, job.recordId.value);
		JobsEntity j = null;
		try {
			j = (JobsEntity) AppController.getDatabase().selectOne(q, JobsEntity.class);
		} catch (QueryException e) {
		}
		if (j!=null) {
			this.job = j;
		} else {
			this.job = job;
		}
		this.returnFormName = returnFormName;
		
		buildContent();
		U7();
	}

	@Override
	protected void buildContent() {
	
	d8(new b.a.q.e1.a_2());

		
	b.a.q.o voiceNotesPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
	voiceNotesPanel.j8(true);
		
		Query q = new Query(QueryType.SELECT, AttachmentsEntity.class);
		q.addCondition(AttachmentsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer)job.recordId.value);
		// Only attachments of type "VN" are voice notes.
		q.addCondition(AttachmentsEntity.class, "type", ComparisonOperator.EQUALS, "VN");

		List<AttachmentsEntity> ad = null;
		try {
			ad = AppController.getDatabase().selectList(q, AttachmentsEntity.class);
		} catch (QueryException e2) {
			Dialogs.showMessage("Voice Notes", "Failed to load the voice notes: " + e2.getMessage());
		}
	
		List<AttachmentsEntity> fileDownLoad = new ArrayList<AttachmentsEntity>();
		
		if (ad!=null) {
			for (final AttachmentsEntity att : ad) {
				if (!AppUtil.isEmpty((String)att.attachmentFilePath.value)) {
					final b.a.i.j lapi = b.a.i.j.f();
					// An attachment that has a local path is listed only when this check passes.
					// It is never offered for download, even when the check fails.
					if (att.attachmentFilePath.value !=null && lapi.b((String)att.attachmentFilePath.value) ) {
						
						// For example, record 42 gives "Voice42:" followed by the formatted
						// attachment date.
						String fileName = "Voice"+att.recordId.value+":"+AppUtil.formatDate((Date) att.createdDate.value);
					b.a.f.f noteButton = new b.a.f.f(fileName);
					noteButton.p8(new b.a.q.b1.b_2() {
						@Override
						public void D(b.a.q.b1.a_2 evt) {
							// A listed note opens its sound file.
							b.a.q.r.h0().F((String) att.attachmentFilePath.value);
						}
					});
					voiceNotesPanel.s6(noteButton);
					} 
				} else if (!AppUtil.isEmpty((String)att.emcFileName.value)) {
					//Not on the device yet, offer it for download
					fileDownLoad.add(att);
				}
			}
		}
				
		u6("Center", voiceNotesPanel);
		

		b.a.q.o bottomPanel = new b.a.q.o(new b.a.q.e1.b_2(2));

		
		// The download button appears only when at least one note is pending.
		if (!fileDownLoad.isEmpty()) {
			b.a.q.f download = new b.a.q.f("Download Voice Notes");
			final List<AttachmentsEntity> pending = fileDownLoad;
	    	download.b7(new b.a.q.b1.b_2() {
	    		@Override
				public void D(b.a.q.b1.a_2 evt) {

	    			AppController.showLoadingDialog();
	    			try {

						b.a.i.j lapi = null;
						lapi = lapi.f();
	    			// All files in one press share this prefix. Each file's server name is
	    			// appended to it to make the local path.
	    			String uuid = AppUtil.getStoragePath()+"Capture"+lapi.e();
		    		 for (AttachmentsEntity att : pending) {
		    			 

		    			 boolean s = ServerClient.downloadFile("Job Processing", (String)att.emcFileName.getValue(), uuid+(String)att.emcFileName.getValue(), true);
		    			 // The local path is stored only after a successful download. A file that
		    			 // fails stays pending and is offered again.
		    			 if (s) {
		    				 att.attachmentFilePath.set(uuid+(String)att.emcFileName.getValue());
		    				 try {
								AppController.getDatabase().save(att);
							} catch (WriteException e) {
								Dialogs.showMessage("Voice Notes", "Failed to save the voice note: " + e.getMessage());
							}
		    			 }
		    		 }
		    		 // The form is rebuilt after the loop so new files are listed. The button also
		    		 // disappears once nothing is pending.
		    		 K7();
		    		 buildContent();
		    		 U7();
	    			} finally {
	    			// Runs even if a download throws, so the busy indicator is always cleared.
	    			AppController.closeLoadingDialog();
	    			}
	    	  }
			});
	    	bottomPanel.s6(download);
		}
		
		b.a.q.f back = new b.a.q.f("Back");
		back.b7(new b.a.q.b1.b_2() {
			@Override
		    public void D(b.a.q.b1.a_2 evt) {
				// Passes returnFormName along so the voice notes screen can still return to the
				// form that opened this flow.
				new VoiceNotesScreen(job, returnFormName);
			  }
		});
		bottomPanel.s6(back);
		
    	u6("South",bottomPanel);

	}

}
