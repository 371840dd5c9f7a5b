package asd.mechanicapp.screens;

import asd.mechanicapp.entity.JobsEntity;
import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.Database;
import app.data.Query;
import app.data.query.error.WriteException;
import app.data.query.error.QueryException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

import java.util.Calendar;
import java.util.Date;

/**
 * This is the second form of the journey for the mechanic to report completing a Preventative job against a
 * machine/Asset. It is where the mechanic will confirm he has completed the job, select more media such as photos and voice
 * notes or add additional messages as notes.
 * 
 */
public class PreventativeJobForm2 extends BaseForm {

	private b.a.q.i1.k dateField;
	private JobsEntity job;

	//constructor
	
	public PreventativeJobForm2 (JobsEntity job){
		super("Preventative", true, false);

		Calendar cal = Calendar.getInstance();
		// Local cal is not used in the constructor; the Done handler takes its own timestamp.
		Ea(((String) job.jobDescription.value));
		
		//Read the current Job from the DB. Need to do this so that all the data in the Job is the latest update, 
    	//eg if we have close the form and come back to it later then data will be old unless a new job entity is re-read from the DB.
    	Query q = new Query(QueryType.SELECT, JobsEntity.class);		
			q.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, job.recordId.value);
			JobsEntity j = null;
			try {
				j = (JobsEntity) AppController.getDatabase().selectOne(q, JobsEntity.class);
			} catch (QueryException e) {
			}
			// Falls back to the job passed in when the lookup fails or finds no row, so this.job
			// is never null here.
			if (j!=null) {
				this.job = j;
			} else {
				this.job = job;
			}
		
		buildContent();
		U7();
	}
	
	//This is the entry point to the content of the form and through buildContent we add elements to the form and then code these elements.
	
	@Override
	protected void buildContent() {	
	
		d8(new b.a.q.e1.a_2());
		b.a.q.o mainPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
		b.a.q.o bottomPanel = new b.a.q.o(new b.a.q.e1.a_2());
		mainPanel.j8(true);
		
			dateField = new b.a.q.i1.k();
			dateField.o8(1);
			
			// A stored date of 0 ms is treated as unset, the same as null, so the field shows
			// today's date instead.
			Long lvalue = 0L;
			if (this.job.jobDate.value != null && ((Date)this.job.jobDate.value).getTime()!=lvalue) {
				dateField.k8((Date) this.job.jobDate.value);
			} else {
				dateField.k8(new Date());
			}
			
			b.a.f.f jobLabel = new b.a.f.f();
			jobLabel.v8((String)this.job.jobDescription.value);
			jobLabel.f5(false);

			b.a.f.f assetNoLabel = new b.a.f.f();
			assetNoLabel.v8((String)this.job.assetNo.value);
			assetNoLabel.f5(false);

		b.a.f.f notes = new b.a.f.f();
		notes.v8("Notes");
		notes.w8("Manual");
		notes.q(AppUtil.scaleImage(IconResources.m("notes_icon.png"), o2()/8, 0));
		notes.u8("North");
		notes.R5("MultiButtonBlackLeft");
		notes.z8("MultiLine1Black");
		notes.A8("MultiLine2Black");

		// Each media button first writes the chosen date into the job and saves it, so the date is
		// kept when the user leaves this form. A failed save is ignored and navigation still goes
		// ahead.
		notes.p8(new b.a.q.b1.b_2() {
					@Override
				    public void D(b.a.q.b1.a_2 evt) {
						if (dateField.a8()!=null) {
							job.jobDate.set(dateField.a8());
							try{
								Database db = AppController.getDatabase();
								db.save((job));
							}catch(WriteException e){}
						}
						// "PrevantativeMachineHoursForm" must keep this exact spelling:
						// PreviousTravelDetailsForm matches this string to return to
						// PreventativeJobForm2.
						new NotesForm(job, "PrevantativeMachineHoursForm");
					}
		});
		
		b.a.f.f photos = new b.a.f.f();
		photos.v8("Photos");
		photos.q(AppUtil.scaleImage(IconResources.m("photo_icon.png"), o2()/8, 0));
		photos.u8("North");
		photos.R5("MultiButtonBlackRight");
		photos.z8("MultiLine1Black");
		photos.A8("MultiLine2Black");
		photos.B8("MultiLine3Black");

		
		photos.p8(new b.a.q.b1.b_2() {
				@Override
			    public void D(b.a.q.b1.a_2 evt) {
						if (dateField.a8()!=null) {
							job.jobDate.set(dateField.a8());
							try{
								Database db = AppController.getDatabase();
								db.save((job));
							}catch(WriteException e){}
						}

						new PhotoSourceScreen(job, "PrevantativeMachineHoursForm");
				}
		});

		
		b.a.f.f voiceNotes = new b.a.f.f();
		voiceNotes.v8("Voice");
		voiceNotes.w8("Notes");
		voiceNotes.q(AppUtil.scaleImage(IconResources.m("voice_note_icon.png"), o2()/8, 0));
		voiceNotes.u8("North");
		voiceNotes.R5("MultiButtonBlack");
		voiceNotes.z8("MultiLine1Black");
		voiceNotes.A8("MultiLine2Black");
		voiceNotes.B8("MultiLine3Black");

		voiceNotes.p8(new b.a.q.b1.b_2() {
			@Override
		    public void D(b.a.q.b1.a_2 evt) {
				if (dateField.a8()!=null) {
					job.jobDate.set(dateField.a8());
					try {
						Database db = AppController.getDatabase();
						db.save((job));
					} catch(WriteException e) {}
				}
				new VoiceNotesScreen(job, "PrevantativeMachineHoursForm");
			}
		});
		
		b.a.q.f done = new b.a.q.f();
		done.U6("Done");
		done.b7(new b.a.q.b1.b_2() {
			@Override
		    public void D(b.a.q.b1.a_2 evt) {
				// mark the job as completed and save it
				
		    	Query q = new Query(QueryType.SELECT, JobsEntity.class);
		    	q.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, job.recordId.value);
		    	JobsEntity savedJob = null;
					try {
						savedJob = (JobsEntity) AppController.getDatabase().selectOne(q, JobsEntity.class);
					} catch (QueryException e) {
						//the job cannot be found
					}
					if (savedJob == null) {
						Dialogs.showMessage("Failed ", "Failed to save Job.");
						return;
					}
					
					savedJob.jobDate.set(dateField.a8());
					savedJob.assignedMechanic.set(null);

					// Status is the literal "Completed". List screens filter on exact status
					// strings such as "Open".
					savedJob.jobStatus.set("Completed");
					
					Calendar cal = Calendar.getInstance();
					savedJob.jobCompletedByMechDate.set(cal.getTime());
					
					try{
						// The success message and the return to the jobs list happen only if the
						// save does not throw. On failure the user stays on this form.
						AppController.getDatabase().save(savedJob);
						Dialogs.showMessage("Job Saved", "Preventative Job successfully saved.");
						new PreventativeJobsScreen();
					}catch(WriteException e){
						Dialogs.showMessage("Failed ", "Failed to save Job.");
					}
					
			  }
		});
		
		mainPanel.s6(assetNoLabel);
		mainPanel.s6(dateField);
		mainPanel.s6(jobLabel);

		
		b.a.q.o middle = new b.a.q.o(new b.a.q.e1.a_2());
		b.a.q.o buttonHolder = new b.a.q.o(new b.a.q.e1.g(3));
		
		buttonHolder.s6(notes);
		buttonHolder.s6(voiceNotes);
		buttonHolder.s6(photos);
		middle.u6("Center",buttonHolder);
		
		u6("Center", mainPanel);
		
		//Back Button

		b.a.q.f back = new b.a.q.f("Back");
		back.b7(new b.a.q.b1.b_2() {
			@Override
		    public void D(b.a.q.b1.a_2 evt) {
				new PreventativeJobsScreen();
			}
		});
		// From top to bottom: the row of media buttons, then Done, then Back.
		bottomPanel.u6("North", middle);
		bottomPanel.u6("Center",done);
		bottomPanel.u6("South",back);
		
		u6("South", bottomPanel);
}

}
