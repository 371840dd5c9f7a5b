/*
 * Fills the current job's travel details from earlier data, either by picking a previous travel
 * record from a dropdown or by scanning a code. The constructor stores the job, the direction and
 * the calling form's name, then buildContent queries UsedAssetsEntity rows for that direction and
 * lists the descriptions of their jobs. Choosing an entry passes the job, the chosen description
 * and formName to TravelSharing.copyJobTravel, and scanning passes the scanned value to
 * TravelSharing.scanTravelQrCode. formName is also what Back uses to decide which job form to
 * reopen.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.UsedAssetsEntity;
import asd.mechanicapp.sync.TravelSharing;
import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.util.BarcodeScanner;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

import java.util.ArrayList;
import java.util.List;
import com.codename1.components.SpanLabel;
import com.codename1.ui.Button;
import com.codename1.ui.ComboBox;
import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.events.SelectionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

public class PreviousTravelDetailsForm extends BaseForm {

	/**
	 * Kept as a field because the selection listener reads the chosen item back from it.
	 */
	private ComboBox existingDropdown;
	private List<UsedAssetsEntity> travelDetails;
	private String direction;
	private JobsEntity job;
	private String formName;

	//direction filters the previous travel records offered in the dropdown, eg To Site or From Site.
	public PreviousTravelDetailsForm(JobsEntity job, String direction, String formName){
		// The fields must be set before buildContent runs, since the query and the listeners read
		// them.
		super("Previous Travel Details", true, false);

		this.job = job;
		this.direction = direction;
		this.formName = formName;
		

		buildContent();
		showOrRevalidate();
	}
	
	@Override
	protected void buildContent() {

		setLayout(new BorderLayout());
		
		Container mainPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));

		mainPanel.setScrollableY(true);
		

		Button scanTravelDetailsButton = new Button("Scan Travel Details");
		
		// Both the scan and the dropdown change the job through TravelSharing rather than in this
		// form.
		scanTravelDetailsButton.addActionListener(new ActionListener() {
			@Override
		    public void actionPerformed(ActionEvent evt) {
				//Scan the travel record and copy its data into our current travel record.
				String value = null;
		    	try{
		    		// If scanning throws, the message is shown and value stays null when it is
		    		// handed on below.
		    		value = BarcodeScanner.scan();
		    	}catch (Exception e){
		    		 Dialogs.showMessage("Scanning Not Supported", "Scanning is not available on this device.");
		    	}
		    	
		    	TravelSharing.scanTravelQrCode(job, value, formName);
		  }
		});
		
		//Done button, no action attached
		Button done = new Button();
		done.setText("Done");
		done.addActionListener(new ActionListener() {
			@Override
		    public void actionPerformed(ActionEvent evt) {
				
			}
		});
		
		
		//this is the dropdown list populated from the db.
		existingDropdown = new ComboBox("Select Existing");


		// this is the action listener for the drop down
		existingDropdown.getModel().addSelectionListener(new SelectionListener() {
			@Override
			public void selectionChanged(int oldSelected, int newSelected) {
				// The ComboBox is built with "Select Existing" as its first item, so selecting it
				// does nothing; the check ignores case, so a description matching it in any case
				// is also ignored.
				if (existingDropdown.getSelectedItem() != null && !"Select Existing".equalsIgnoreCase((String)existingDropdown.getSelectedItem())) {
					//Copy the selected previous travel data to the currently selected job.
					TravelSharing.copyJobTravel(job, (String)existingDropdown.getSelectedItem(), formName);
				}
			}
		});
		

		// The dropdown offers only records for the given direction, further narrowed by the
		// assetNo condition.
		Query q = new Query(QueryType.SELECT, UsedAssetsEntity.class);
		q.addCondition(UsedAssetsEntity.class, "direction", ComparisonOperator.EQUALS, direction);
		q.addCondition(UsedAssetsEntity.class, "assetNo", ComparisonOperator.NOT, null);
		try {
			travelDetails =  AppController.getDatabase().selectList(q, UsedAssetsEntity.class);
		} catch (QueryException e) {
			Dialogs.showMessage("Previous Travel Details", "Failed to load the travel details: " + e.getMessage());
			// On failure the list becomes empty, so the dropdown holds only the placeholder.
			travelDetails = new ArrayList<>();
		}
		
		// put the descriptions of the jobs of the matching travel records into the dropdown.
		for (UsedAssetsEntity travelRecord : travelDetails) {
			Query jobQuery = new Query(QueryType.SELECT, JobsEntity.class);
			jobQuery.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, (Integer)travelRecord.jobRecordId.value);
			List<JobsEntity> travelJobs = new ArrayList<>();
			try {
				travelJobs = AppController.getDatabase().selectList(jobQuery, JobsEntity.class);
			} catch (QueryException e) {
			}
			for (JobsEntity travelJob: travelJobs) {
				// Jobs without a description are skipped, since the item text would be null.
				if (travelJob.jobDescription.value !=null) {
					existingDropdown.addItem((String)travelJob.jobDescription.value);
				}
			}
		}

		
		mainPanel.add(existingDropdown);

		Label orLabel = new Label("Or");
		orLabel.setUIID("LabelLeftWhite");
		mainPanel.add(orLabel);
		mainPanel.add(scanTravelDetailsButton);
		mainPanel.add(new Label());
		mainPanel.add(new Label());
		SpanLabel additional = new SpanLabel("Please note that both the To Site and From Site Details will be set if chosen/scanned. Enter travel details if you cannot find  suitable previous/scan data.");
		additional.setTextUIID("LabelLeftWhite");
		mainPanel.add(additional);
		
		
		
		add("Center",mainPanel);

		
		//panel at the bottom of the screen with back button
		
		Container bottomPanel = new Container(new BorderLayout());

		//Back Button

		Button back = new Button("Back");
		back.addActionListener(new ActionListener() {
			@Override
		    public void actionPerformed(ActionEvent evt) {
				
				// The checks are independent and match case-insensitively; if formName matches
				// none of the three names, Back leaves this form showing.
				if(formName.equalsIgnoreCase("ScheduledMachineDetailsForm")){
					new ScheduledJobDetailsForm(job);
				}
				
				if(formName.equalsIgnoreCase("PrevantativeMachineHoursForm")){
					new PreventativeJobForm2(job);
				}
				
				if(formName.equalsIgnoreCase("BreakdownsMachineHoursForm")){
					new BreakdownJobForm(job);
				}
			 }
		});
		
		bottomPanel.add("South",back);
		
		add("South", bottomPanel);
	}

}
