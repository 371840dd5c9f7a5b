package asd.mechanicapp.screens;

import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.UsedItemsEntity;
import app.main.AppController;
import app.model.core.AppParameter;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

import java.util.ArrayList;
import java.util.List;
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

//This class lists the scheduled jobs which are in Open status.
public class ScheduledJobsForm extends BaseForm {

	private List<JobsEntity> jobs;
	private boolean showAssetDescription;

	@SuppressWarnings("unchecked")
	public ScheduledJobsForm() {
		
		super("Scheduled Jobs", true, false);
		
		// Returns before any query, so jobs is never set and buildContent is not called for this
		// instance.
		if  (!AppController.isDownloadComplete()){
			Dialogs.showMessage("Data Download", "Please wait for the initial data download to complete.");
			new HomeScreen();
			return;
		}
		
		//Select all jobs that are status Open and Type Scheduled.
		Query q = new Query(QueryType.SELECT, JobsEntity.class);
		q.addCondition(JobsEntity.class, "jobType", ComparisonOperator.EQUALS, "Scheduled");
		q.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS, "Open");
		
		//Sort them
		q.orderBy(JobsEntity.class, "expectedDate");
		q.orderBy(JobsEntity.class, "assetNo");

		
		try {
			jobs = AppController.getDatabase().selectList(q, JobsEntity.class);
		} catch (QueryException e) {
			Dialogs.showMessage("Scheduled Jobs", "Failed to load the jobs: " + e.getMessage());
			jobs = new ArrayList<>();
		}

		
		AppParameter param = AppController.getAppParameter("Show Asset Description in Dropdowns");
		// A missing parameter or a null value counts as false.
		if (param!=null && param.value.getValue()!=null && (Boolean) param.value.getValue()) {
			showAssetDescription = true;
		}
		
		buildContent();
		showOrRevalidate();
	}
	
	private MultiButton buildJobButton(String style, final JobsEntity job) {
		//Get the asset details for detail line
		Query q = new Query(QueryType.SELECT, AssetsEntity.class);
		q.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, job.assetNo.getValue());
		AssetsEntity asset = null;
		try {
			asset = AppController.getDatabase().selectOne(q, AssetsEntity.class);
		} catch (QueryException e) {
			//the asset cannot be found
		}
		
		MultiButton currentJob = new MultiButton();
		
		currentJob.setUIID(style);
		//Format the screen dropdown text for the current job
		currentJob.setTextLine1((String)job.jobNumber.value);
		// Title is the asset number, plus ": " and the asset description (or its name if the
		// description is blank), for example "A12: Forklift". The suffix is skipped when it equals
		// the number, ignoring case.
		String description = "";
		if (!AppUtil.isEmpty((String)job.assetNo.value)) {
			description = (String)job.assetNo.value;
		}
		if (showAssetDescription) {
			if (asset!=null) {
				//Prefer asset description if available.
				if (!AppUtil.isEmpty((String)asset.description.getValue())) {
					if (!description.equalsIgnoreCase(asset.description.getValue().toString()))
						description += ": " +(String) asset.description.getValue();
				} else if (!AppUtil.isEmpty((String)asset.assetName.getValue())) {
					//If asset description not there then use name.
					if (!description.equalsIgnoreCase(asset.assetName.getValue().toString()))
						description += ": " + (String)asset.assetName.getValue();
				}
			}
		} 
		currentJob.setTextLine2(description);
		String detailLine = "";
		//For the detail line if available include Department, Location, WC
		if (asset!=null) {
			if (!AppUtil.isEmpty((String)asset.department.getValue())) {
				if (!AppUtil.isEmpty(detailLine)) 
					detailLine +=" | ";
				detailLine += (String)asset.department.getValue();
			}
			if (!AppUtil.isEmpty((String)asset.location.getValue())) {
				if (!AppUtil.isEmpty(detailLine)) 
					detailLine +=" | ";
				detailLine += (String)asset.location.getValue();
			}
			if (!AppUtil.isEmpty((String)asset.workCenter.getValue())) {
				if (!AppUtil.isEmpty(detailLine)) 
					detailLine +=" | ";
				detailLine += (String)asset.workCenter.getValue();
			}
		}
		//If no asset details records or the detail line is blank then include job description
		if (AppUtil.isEmpty(detailLine)) {
			detailLine = (String)job.jobDescription.getValue();
		} else {
			currentJob.setTextLine4((String)job.jobDescription.getValue());
		}
		currentJob.setTextLine3(detailLine);

		// No error status and "In Progress" both get the red jobs icon. Any other value gets the
		// error icon.
		if (job.errorStatus.value==null) {
			currentJob
					.setIcon(AppUtil.scaleImage(resources.getImage("jobs_icon_red.png"), getFormWidth()/8, 0));
		} else if (job.errorStatus.value!=null && ((String)job.errorStatus.value).equalsIgnoreCase("In Progress") ) {
			currentJob
			.setIcon(AppUtil.scaleImage(resources.getImage("jobs_icon_red.png"), getFormWidth()/8, 0));
		} else {
		currentJob
				.setIcon(AppUtil.scaleImage(resources.getImage("errorIcon.png"), getFormWidth()/8, 0));
		}

		currentJob.addActionListener(new ActionListener() {
			@Override
		    public void actionPerformed(ActionEvent evt) {
				// When the user selects a job we go to the ScheduledJobDetailsForm and pass the selected job
				new ScheduledJobDetailsForm(job);
				
		  }
		});
			
		
		return currentJob;
	}
	
	@Override
	protected void buildContent() {
		setLayout(new BorderLayout());
		Container jobPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		jobPanel.setScrollableY(true);

		//Create a button for each job. For each job we also don't want greyed out buttons less the user ignore them, so use the "see-through" buttons
		//which are set to green if there are no material issues, orange in the case of materials reserved and red if any materials are sitll on order.
			
		for (JobsEntity j: jobs) {
			Query materialQuery = new Query(QueryType.SELECT, UsedItemsEntity.class);
			materialQuery.addCondition(UsedItemsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer)j.recordId.value);
			List<UsedItemsEntity> listMaterial = new ArrayList<>();
			try {
				listMaterial = AppController.getDatabase().selectList(materialQuery, UsedItemsEntity.class);
			} catch(QueryException e){}
			
			
			// Priority: any material still on order gives red. Otherwise Reserved gives yellow,
			// and otherwise Picked or Cancelled gives yellow. A job with no materials gives green.
			if(listMaterial.size()>0 ){// we have some materials
				boolean materialInOrder = false;
				boolean materialReserved = false;
				boolean materialIssued = false;

				for (UsedItemsEntity e: listMaterial) {
					// A null status counts as still on order. The continue skips the equals checks
					// below, which would be called on null.
					if  (e.status.value==null){
						materialInOrder = true;
						continue;
					}
					if (e.status.value.equals("Ordered")) {
						materialInOrder = true;
					}
					if (e.status.value.equals("Reserved")) {
						materialReserved = true;
					}
					if (e.status.value.equals("Picked")) {
						materialIssued = true;
					}
					if (e.status.value.equals("Cancelled")) {
						materialIssued = true;
					}
				}
				
				
				if (materialInOrder) {
					//RED 
					jobPanel.add(buildJobButton("MultiButtonRed", j)); 
					continue;
				}
				if (materialReserved) {
					//Orange
					jobPanel.add(buildJobButton("MultiButtonYellow",j)); 
					continue;
				}
				if (materialIssued) {
					//Orange
					jobPanel.add(buildJobButton("MultiButtonYellow",j)); 
					continue;
				}
			}
				//There are no materials, or none ordered, reserved, picked or cancelled, so we are good to go.
				jobPanel.add(buildJobButton("MultiButtonGreen", j)); 
				continue;
		}
		add("Center", jobPanel);
		

//Back Button at South
		
		Container bottomPanel = new Container(new BorderLayout());
		Button back = new Button("Back");
		back.addActionListener(new ActionListener() {
			@Override
		    public void actionPerformed(ActionEvent evt) {
				new HomeScreen();
			}
		});
		
		bottomPanel.add("South",back);
		
		add("South", bottomPanel);
		
	}
}
