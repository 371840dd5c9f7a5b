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
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.GridLayout;
import com.codename1.ui.spinner.Picker;
import com.codename1.ui.Display;

/**
 * This is the second form of the journey for the mechanic to report completing a Preventative job against a
 * machine/Asset. It is where the mechanic will confirm he has completed the job, select more media such as photos and voice
 * notes or add additional messages as notes.
 * 
 */
public class PreventativeJobForm2 extends BaseForm {

	private Picker dateField;
	private JobsEntity job;

	//constructor
	
	public PreventativeJobForm2 (JobsEntity job){
		super("Preventative", true, false);

		Calendar cal = Calendar.getInstance();
		// Local cal is not used in the constructor; the Done handler takes its own timestamp.
		setTitle(((String) job.jobDescription.value));
		
		//Read the current Job from the DB. Need to do this so that all the data in the Job is the latest update, 
    	//eg if we have close the form and come back to it later then data will be old unless a new job entity is re-read from the DB.
    	Query q = new Query(QueryType.SELECT, JobsEntity.class);		
			q.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, job.recordId.value);
			JobsEntity storedJob = null;
			try {
				storedJob = AppController.getDatabase().selectOne(q, JobsEntity.class);
			} catch (QueryException e) {
			}
			// Falls back to the job passed in when the lookup fails or finds no row, so this.job
			// is never null here.
			if (storedJob!=null) {
				this.job = storedJob;
			} else {
				this.job = job;
			}
		
		buildContent();
		showOrRevalidate();
	}
	
	//This is the entry point to the content of the form and through buildContent we add elements to the form and then code these elements.
	
	@Override
	protected void buildContent() {	
	
		setLayout(new BorderLayout());
		Container mainPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		Container bottomPanel = new Container(new BorderLayout());
		mainPanel.setScrollableY(true);
		
			dateField = new Picker();
			dateField.setType(Display.PICKER_TYPE_DATE);
			
			// A stored date of 0 ms is treated as unset, the same as null, so the field shows
			// today's date instead.
			Long lvalue = 0L;
			if (this.job.jobDate.value != null && ((Date)this.job.jobDate.value).getTime()!=lvalue) {
				dateField.setDate((Date) this.job.jobDate.value);
			} else {
				dateField.setDate(new Date());
			}
			
			MultiButton jobLabel = new MultiButton();
			jobLabel.setTextLine1((String)this.job.jobDescription.value);
			jobLabel.setEnabled(false);

			MultiButton assetNoLabel = new MultiButton();
			assetNoLabel.setTextLine1((String)this.job.assetNo.value);
			assetNoLabel.setEnabled(false);

		MultiButton notes = new MultiButton();
		notes.setTextLine1("Notes");
		notes.setTextLine2("Manual");
		notes.setIcon(AppUtil.scaleImage(resources.getImage("notes_icon.png"), getFormWidth()/8, 0));
		notes.setIconPosition("North");
		notes.setUIID("MultiButtonBlackLeft");
		notes.setUIIDLine1("MultiLine1Black");
		notes.setUIIDLine2("MultiLine2Black");

		// Each media button first writes the chosen date into the job and saves it, so the date is
		// kept when the user leaves this form. A failed save is ignored and navigation still goes
		// ahead.
		notes.addActionListener(new ActionListener() {
					@Override
				    public void actionPerformed(ActionEvent evt) {
						if (dateField.getDate()!=null) {
							job.jobDate.set(dateField.getDate());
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
		
		MultiButton photos = new MultiButton();
		photos.setTextLine1("Photos");
		photos.setIcon(AppUtil.scaleImage(resources.getImage("photo_icon.png"), getFormWidth()/8, 0));
		photos.setIconPosition("North");
		photos.setUIID("MultiButtonBlackRight");
		photos.setUIIDLine1("MultiLine1Black");
		photos.setUIIDLine2("MultiLine2Black");
		photos.setUIIDLine3("MultiLine3Black");

		
		photos.addActionListener(new ActionListener() {
				@Override
			    public void actionPerformed(ActionEvent evt) {
						if (dateField.getDate()!=null) {
							job.jobDate.set(dateField.getDate());
							try{
								Database db = AppController.getDatabase();
								db.save((job));
							}catch(WriteException e){}
						}

						new PhotoSourceScreen(job, "PrevantativeMachineHoursForm");
				}
		});

		
		MultiButton voiceNotes = new MultiButton();
		voiceNotes.setTextLine1("Voice");
		voiceNotes.setTextLine2("Notes");
		voiceNotes.setIcon(AppUtil.scaleImage(resources.getImage("voice_note_icon.png"), getFormWidth()/8, 0));
		voiceNotes.setIconPosition("North");
		voiceNotes.setUIID("MultiButtonBlack");
		voiceNotes.setUIIDLine1("MultiLine1Black");
		voiceNotes.setUIIDLine2("MultiLine2Black");
		voiceNotes.setUIIDLine3("MultiLine3Black");

		voiceNotes.addActionListener(new ActionListener() {
			@Override
		    public void actionPerformed(ActionEvent evt) {
				if (dateField.getDate()!=null) {
					job.jobDate.set(dateField.getDate());
					try {
						Database db = AppController.getDatabase();
						db.save((job));
					} catch(WriteException e) {}
				}
				new VoiceNotesScreen(job, "PrevantativeMachineHoursForm");
			}
		});
		
		Button done = new Button();
		done.setText("Done");
		done.addActionListener(new ActionListener() {
			@Override
		    public void actionPerformed(ActionEvent evt) {
				// mark the job as completed and save it
				
		    	Query q = new Query(QueryType.SELECT, JobsEntity.class);
		    	q.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, job.recordId.value);
		    	JobsEntity savedJob = null;
					try {
						savedJob = AppController.getDatabase().selectOne(q, JobsEntity.class);
					} catch (QueryException e) {
						//the job cannot be found
					}
					if (savedJob == null) {
						Dialogs.showMessage("Failed ", "Failed to save Job.");
						return;
					}
					
					savedJob.jobDate.set(dateField.getDate());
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
		
		mainPanel.add(assetNoLabel);
		mainPanel.add(dateField);
		mainPanel.add(jobLabel);

		
		Container middle = new Container(new BorderLayout());
		Container buttonHolder = new Container(new GridLayout(3));
		
		buttonHolder.add(notes);
		buttonHolder.add(voiceNotes);
		buttonHolder.add(photos);
		middle.add("Center",buttonHolder);
		
		add("Center", mainPanel);
		
		//Back Button

		Button back = new Button("Back");
		back.addActionListener(new ActionListener() {
			@Override
		    public void actionPerformed(ActionEvent evt) {
				new PreventativeJobsScreen();
			}
		});
		// From top to bottom: the row of media buttons, then Done, then Back.
		bottomPanel.add("North", middle);
		bottomPanel.add("Center",done);
		bottomPanel.add("South",back);
		
		add("South", bottomPanel);
}

}
