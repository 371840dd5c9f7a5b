package asd.mechanicapp.screens;

import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.UsedAssetsEntity;
import asd.mechanicapp.sync.TravelSharing;
import b.a.q.e0;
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

public class PreviousTravelDetailsForm extends BaseForm {

	private b.a.q.j existingDropdown;
	private List<UsedAssetsEntity> travelDetails;
	private String direction;
	private JobsEntity job;
	private String formName;

	//direction filters the previous travel records offered in the dropdown, eg To Site or From Site.
	public PreviousTravelDetailsForm(JobsEntity job, String direction, String formName){
		super("Previous Travel Details", true, false);

		this.job = job;
		this.direction = direction;
		this.formName = formName;
		

		buildContent();
		U7();
	}
	
	@Override
	protected void buildContent() {

		d8(new b.a.q.e1.a_2());
		
		b.a.q.o mainPanel = new b.a.q.o(new b.a.q.e1.b_2(2));

		mainPanel.j8(true);
		

		b.a.q.f scanTravelDetailsButton = new b.a.q.f("Scan Travel Details");
		
		scanTravelDetailsButton.b7(new b.a.q.b1.b_2() {
			@Override
		    public void D(b.a.q.b1.a_2 evt) {
				//Scan the travel record and copy its data into our current travel record.
				String value = null;
		    	try{
		    		value = BarcodeScanner.scan();
		    	}catch (Exception e){
		    		 Dialogs.showMessage("Scanning Not Supported", "Scanning is not available on this device.");
		    	}
		    	
		    	// Called even when scanning threw, in which case value is still null.
		    	TravelSharing.scanTravelQrCode(job, value, formName);
		  }
		});
		
		//Done button, no action attached
		b.a.q.f done = new b.a.q.f();
		done.U6("Done");
		done.b7(new b.a.q.b1.b_2() {
			@Override
		    public void D(b.a.q.b1.a_2 evt) {
				
			}
		});
		
		
		//this is the dropdown list populated from the db.
		existingDropdown = new b.a.q.j("Select Existing");


		// this is the action listener for the drop down
		existingDropdown.A6().b(new b.a.q.b1.h() {
			@Override
			public void a(int oldSelected, int newSelected) {
				// The placeholder is the dropdown's own label, and choosing it copies nothing. The
				// comparison ignores case. Any other choice copies on every selection change.
				if (existingDropdown.F6() != null && !"Select Existing".equalsIgnoreCase((String)existingDropdown.F6())) {
					//Copy the selected previous travel data to the currently selected job.
					TravelSharing.copyJobTravel(job, (String)existingDropdown.F6(), formName);
				}
			}
		});
		

		Query q = new Query(QueryType.SELECT, UsedAssetsEntity.class);
		q.addCondition(UsedAssetsEntity.class, "direction", ComparisonOperator.EQUALS, direction);
		// NOT null leaves out travel records that have no asset number.
		q.addCondition(UsedAssetsEntity.class, "assetNo", ComparisonOperator.NOT, null);
		try {
			travelDetails =  AppController.getDatabase().selectList(q, UsedAssetsEntity.class);
		} catch (QueryException e) {
			Dialogs.showMessage("Previous Travel Details", "Failed to load the travel details: " + e.getMessage());
			travelDetails = new ArrayList<>();
		}
		
		// put the descriptions of the jobs of the matching travel records into the dropdown.
		for (UsedAssetsEntity o : travelDetails) {
			Query q2 = new Query(QueryType.SELECT, JobsEntity.class);
			q2.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, (Integer)o.jobRecordId.value);
			List<JobsEntity> results2 = new ArrayList<>();
			try {
				results2 = AppController.getDatabase().selectList(q2, JobsEntity.class);
			} catch (QueryException e) {
			}
			for (JobsEntity r: results2) {
				// Jobs with no description are not offered.
				if (r.jobDescription.value !=null) {
					existingDropdown.m6((String)r.jobDescription.value);
				}
			}
		}

		
		mainPanel.s6(existingDropdown);

		e0 or = new e0("Or");
		or.R5("LabelLeftWhite");
		mainPanel.s6(or);
		mainPanel.s6(scanTravelDetailsButton);
		mainPanel.s6(new e0());
		mainPanel.s6(new e0());
		b.a.f.h additional = new b.a.f.h("Please note that both the To Site and From Site Details will be set if chosen/scanned. Enter travel details if you cannot find  suitable previous/scan data.");
		additional.w8("LabelLeftWhite");
		mainPanel.s6(additional);
		
		
		
		u6("Center",mainPanel);

		
		//panel at the bottom of the screen with back button
		
		b.a.q.o bottomPanel = new b.a.q.o(new b.a.q.e1.a_2());

		//Back Button

		b.a.q.f back = new b.a.q.f("Back");
		back.b7(new b.a.q.b1.b_2() {
			@Override
		    public void D(b.a.q.b1.a_2 evt) {
				
				// formName must equal one of these strings, case ignored. Any other value makes
				// Back do nothing. The checks are independent ifs, so only the first matching name
				// should be able to match.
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
		
		bottomPanel.u6("South",back);
		
		u6("South", bottomPanel);
	}

}
