/*
 * Lets one job reuse the travel records of another, either by scanning a QR code or by naming the
 * other job. createShareCode reads a job's TO record and optional FROM record, checks that their
 * dates and times are filled in, encodes them as JSON in a QR image and shows it. scanTravelQrCode
 * parses that JSON, asks the user through confirmSharedDetails, and on Yes stores TO and FROM link
 * records through saveTravelPair. copyJobTravel takes the same confirm-and-link path, but reads
 * the source job from the local database by its description. The static accepted flag carries the
 * dialog answer back to the caller.
 */
package asd.mechanicapp.sync;

import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.UsedAssetsEntity;
import asd.mechanicapp.screens.BreakdownJobForm;
import asd.mechanicapp.screens.PreventativeJobForm2;
import asd.mechanicapp.screens.ScheduledJobDetailsForm;

import app.main.AppController;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.util.StringContentReader;
import app.ui.Dialogs;


import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.codename1.components.SpanLabel;
import com.codename1.io.JSONParser;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.GridLayout;

/**
 * Has only static members, so callers use it without creating an instance.
 */
public class TravelSharing {
	/**
	 * Static, so one value is shared by every call and every dialog. It is written by the Yes and
	 * No handlers in confirmSharedDetails and read by that method after its dialog closes.
	 */
	private static boolean accepted;
	/**
	 * Replaces whatever is stored for the record's job id and direction with the given record. The
	 * lookup and deletes run before the save, so each successful call leaves one row per job and
	 * direction. For example, two old TO rows for job 7 are both deleted before the new TO row is
	 * saved. It returns true only when the save succeeds. A failed query, delete or save shows a
	 * message and returns false.
	 */
	public static boolean saveTravelPair(UsedAssetsEntity travelPair) {
		
		Query query = new Query(QueryType.SELECT, UsedAssetsEntity.class);
		// Both conditions must match, so a TO record never removes the FROM record of the same
		// job.
		query.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, travelPair.jobRecordId.getValue());
		query.addCondition(UsedAssetsEntity.class, "direction", ComparisonOperator.EQUALS,  travelPair.direction.getValue());
				
		List<UsedAssetsEntity> travelPairs = null;
		
		try {
			// The result is checked for null below, so a null list is treated as "nothing stored"
			// rather than as an error.
			travelPairs = AppController.getDatabase().selectList(query, UsedAssetsEntity.class);
		} catch (QueryException e1) {
			Dialogs.showMessage("Travel Details", "Failed to save your travel details: " + e1.getMessage());
			return false;
		}
		
		//Remove any existing records for this job and direction before saving
		if(travelPairs != null) {
			// Deletes every match, including duplicates left by earlier saves.
			for(UsedAssetsEntity savedTravelPair : travelPairs) {
				
				try {
					// If a delete fails partway, the matches already deleted stay deleted and the
					// new record is not saved.
					AppController.getDatabase().delete(savedTravelPair);
				} catch (WriteException e1) {
					Dialogs.showMessage("Travel Details", "Failed to save your travel details: " + e1.getMessage());
					return false;
				}
			}
		}
		
		try {
			AppController.getDatabase().save(travelPair);
		} catch (WriteException e) {
			Dialogs.showMessage("Travel Details", "Failed to save your travel details: " + e.getMessage());
			return false;
		}
		
		return true;
	}
	/**
	 * details is the raw QR text. travelJob is the job that receives the link records. formName
	 * chooses which form is rebuilt afterwards. Every rejection path shows a message and returns
	 * without touching the database, and a No answer in the dialog also returns without any
	 * change.
	 */
	public static void scanTravelQrCode(final JobsEntity travelJob, String details, String formName) {
		// Empty text is rejected before parsing.
		if (AppUtil.isEmpty(details)) {
			Dialogs.showMessage("Travel Details","Invalid QR Code scanned.");
			return;
		}
		
		JSONParser parser = new JSONParser();
		Map<String, Object> map = null;
		try {
			// An IOException is swallowed and leaves map null, so bad text falls through to the
			// same "Invalid QR Code" message as an empty object.
			map = parser.parseJSON(new StringContentReader(details));
		} catch (IOException e1) {
		
		}
		
		if (map == null || map.isEmpty()) {
			Dialogs.showMessage("Travel Details", "Invalid QR Code scanned.");
			return;
		} else {
			// The accepted shape is a "job" key plus at least one of "fromSite" and "toSite".
			// Anything else is rejected in the else branch below.
			if(map.containsKey("job") && (map.containsKey("fromSite") || map.containsKey("toSite"))) {
				// A missing section is replaced with an empty map, so the lookups below yield null
				// instead of failing on a null map.
				Map<String, Object> toSiteDetailDetails = (Map<String, Object>)map.get("toSite");
				if(toSiteDetailDetails == null) {
					toSiteDetailDetails = new HashMap<String, Object>();
				}
				Map<String, Object> fromSiteDetailDetails = (Map<String, Object>)map.get("fromSite");
				if(fromSiteDetailDetails == null) {
					fromSiteDetailDetails = new HashMap<String, Object>();
				}
				
				
				// A section that carries only a "fromJob" link, as createShareCode writes for
				// linked records, has no asset, date, from or to values, so all four come back
				// null. A null toTo makes confirmSharedDetails return true without showing any
				// dialog.
				String toAsset = (String)toSiteDetailDetails.get("asset");
				String toDate = (String)toSiteDetailDetails.get("date");
				String toFrom = (String)toSiteDetailDetails.get("from");
				String toTo = (String)toSiteDetailDetails.get("to");
				String fromAsset = (String)fromSiteDetailDetails.get("asset");
				String fromDate = (String)fromSiteDetailDetails.get("date");
				String fromFrom = (String)fromSiteDetailDetails.get("from");
				String fromTo = (String)fromSiteDetailDetails.get("to");
				if (confirmSharedDetails(toAsset, toDate, toFrom, toTo, fromAsset, fromDate, fromFrom, fromTo)) {
					// The job flags are set and saved before the link records are written. A
					// failed save here is ignored, and the links are still stored.
					travelJob.uniqueIDKey.set(Boolean.TRUE);
					travelJob.didYouUseOtherJobTravelDetails.set("Yes");
					try {
						AppController.getDatabase().save(travelJob);
					} catch (WriteException e) {
						//Continue regardless
					}
					
					// The stored records carry only the job id, the scanned "job" value as
					// fromJobUniqueKey, and a direction. No asset, date or times are stored. Both TO and
					// FROM are written even when the code held only one section.
					UsedAssetsEntity toTravelDetails = new UsedAssetsEntity();
					toTravelDetails.jobRecordId.set(travelJob.recordId.getValue());
					// The scanned "job" value is the sender's jobMasterKey, as createShareCode
					// puts it. It becomes this job's link back to the source job.
					toTravelDetails.fromJobUniqueKey.set(map.get("job"));
					toTravelDetails.direction.set("TO");
					// saveTravelPair shows its own message on failure, and then the success message
					// below is not shown.
					if (!saveTravelPair(toTravelDetails))
						return;
					

					UsedAssetsEntity fromTravelDetails = new UsedAssetsEntity();
					fromTravelDetails.jobRecordId.set(travelJob.recordId.getValue());
					fromTravelDetails.fromJobUniqueKey.set(map.get("job"));
					fromTravelDetails.direction.set("FROM");
					// Same rule as the TO save: on failure the message comes from saveTravelPair,
					// and neither the success message nor the form is shown.
					if (!saveTravelPair(fromTravelDetails))
						return;
					Dialogs.showMessage("Travel", "Travel details successfully added.");
							
					// The name is compared ignoring case against three names. Any other value
					// saves the records but opens no form.
					if (formName.equalsIgnoreCase("ScheduledMachineDetailsForm"))
						new ScheduledJobDetailsForm(travelJob);
					else if (formName.equalsIgnoreCase("PrevantativeMachineHoursForm"))
						new PreventativeJobForm2(travelJob);
					else if (formName.equalsIgnoreCase("BreakdownsMachineHoursForm"))
						new BreakdownJobForm(travelJob);
				} 
			} else {
				Dialogs.showMessage("Travel Details", "Invalid QR Code scanned.");
				return;
			}
		}

	}
	/**
	 * Builds the share code for a job in three steps: reload the job, check its TO and FROM travel
	 * records, then build the JSON map. The TO record is required and the FROM record is optional.
	 * Any failed check shows a message and returns before a QR image is made.
	 */
	public static void createShareCode(JobsEntity job) {
		JobsEntity travelDetailsJob = job;
		JobsEntity loadedJob = null;
		Query query = new Query(QueryType.SELECT, JobsEntity.class);
		// If the query throws or finds no row, loadedJob stays null and the job passed in is used
		// as it stands.
		query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, job.recordId.value);
		try {
			loadedJob = AppController.getDatabase().selectOne(query, JobsEntity.class);
		} catch (QueryException e) {
			//Do nothing. Falls back to the given job
		}
		
		if(loadedJob != null) {
			travelDetailsJob = loadedJob;
		}
		
		//Retrieve the toTravel
		Query travelQuery = new Query(QueryType.SELECT, UsedAssetsEntity.class);
		// The record id is cast to Integer here. The cast fails at run time if the value holds any
		// other type.
		travelQuery.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer) travelDetailsJob.recordId.value);
		travelQuery.addCondition(UsedAssetsEntity.class, "direction", ComparisonOperator.EQUALS, "TO");
		UsedAssetsEntity toTravel = null;
		try {
			toTravel = AppController.getDatabase().selectOne(travelQuery, UsedAssetsEntity.class);
		} catch (QueryException e) {
		
		}
		
		// A missing TO record, or a query error that leaves it null, stops the share.
		if(toTravel == null) {
			Dialogs.showMessage("Travel Details", "No To Site travel details found.");
			return;
		} else
		{
			if(toTravel.startDate.value == null) {
				Dialogs.showMessage("Travel Details", "Please set travel to start date ");
				return;
			} else if(new Long(0).longValue() == ((Date)toTravel.startDate.value).getTime()) {
				Dialogs.showMessage("Travel Details", "Please set travel to start date ");
				return;
			}
			if(toTravel.startTime.value == null) {
				Dialogs.showMessage("Travel Details", "Please set travel to start time ");
				return;
			} else  {
				Calendar start = Calendar.getInstance();
				start.setTime(((Date)toTravel.startTime.value));
				// A time of 00:00 in the device's default time zone counts as unset, because
				// Calendar.getInstance uses that zone. For example, 00:00 is rejected and 00:01 is
				// accepted, so a real midnight start cannot be shared.
				if(start.get(Calendar.HOUR_OF_DAY) == 0 && start.get(Calendar.MINUTE) == 0) {
					Dialogs.showMessage("Employee Hours", "Please set travel to start time ");
					return;
				}
			}
			if(toTravel.endTime.value == null) {
				Dialogs.showMessage("Employee Hours", "Please set travel to end time ");
				return;
			} else {
				Calendar end = Calendar.getInstance();
				end.setTime(((Date)toTravel.endTime.value));
				if(end.get(Calendar.HOUR_OF_DAY) == 0 && end.get(Calendar.MINUTE) == 0) {
					Dialogs.showMessage("Employee Hours", "Please set travel to end time ");
					return;
				}
			}
		}
		
		//Retrieve the FROM record
		Query travelFromQuery = new Query(QueryType.SELECT, UsedAssetsEntity.class);
		travelFromQuery.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer) travelDetailsJob.recordId.value);
		travelFromQuery.addCondition(UsedAssetsEntity.class, "direction", ComparisonOperator.EQUALS, "FROM");
		
		UsedAssetsEntity fromTravel = null;
		try {
			fromTravel = AppController.getDatabase().selectOne(travelFromQuery, UsedAssetsEntity.class);
		} catch (QueryException e) {
		
		}
		
		// The FROM record is checked only when one exists. When it is absent, the share goes ahead
		// with no "fromSite" section.
		if(fromTravel != null) {
			if(fromTravel.startDate.value == null) {
				Dialogs.showMessage("Travel From Details", "Please set travel to start date ");
				return;
			} else if(new Long(0).longValue() == ((Date)fromTravel.startDate.value).getTime()) {
				Dialogs.showMessage("Travel Details", "Please set travel to start date ");
				return;
			}
			if(fromTravel.startTime.value == null) {
				Dialogs.showMessage("Travel Details", "Please set travel to start time ");
				return;
			} else  {
				Calendar start = Calendar.getInstance();
				start.setTime(((Date)fromTravel.startTime.value));
				if(start.get(Calendar.HOUR_OF_DAY) == 0 && start.get(Calendar.MINUTE) == 0) {
					Dialogs.showMessage("Employee Hours", "Please set travel to start time ");
					return;
				}
			}
			if(fromTravel.endTime.value == null) {
				Dialogs.showMessage("Employee Hours", "Please set travel to end time ");
				return;
			} else {
				Calendar end = Calendar.getInstance();
				end.setTime(((Date)fromTravel.endTime.value));
				if(end.get(Calendar.HOUR_OF_DAY) == 0 && end.get(Calendar.MINUTE) == 0) {
					Dialogs.showMessage("Employee Hours", "Please set travel to end time ");
					return;
				}
			}
		}
		
		Map<String, Object> travelDetailsMap = new HashMap<String, Object>();
		// The receiver stores this jobMasterKey as fromJobUniqueKey on its own TO and FROM links.
		travelDetailsMap.put("job",  (String)travelDetailsJob.jobMasterKey.getValue());
		//Setup From section
		if(fromTravel != null) {
			// An empty fromJobUniqueKey means the record holds its own times. Otherwise only the link is
			// shared under "fromJob".
			if(AppUtil.isEmpty((String)fromTravel.fromJobUniqueKey.getValue())) {
				Map<String, Object> fromMap = new HashMap<String, Object>();
				fromMap.put("asset",  (String)fromTravel.assetNo.getValue());
				fromMap.put("date",  AppUtil.formatDate((Date)fromTravel.startDate.getValue()));
				fromMap.put("from",  AppUtil.formatTime((Date)fromTravel.startTime.getValue()));
				fromMap.put("to",  AppUtil.formatTime((Date)fromTravel.endTime.getValue()));
				travelDetailsMap.put("fromSite", fromMap);
			} else {
				Map<String, Object> fromMap = new HashMap<String, Object>();
				fromMap.put("fromJob", (String)fromTravel.fromJobUniqueKey.getValue());
				travelDetailsMap.put("fromSite", fromMap);
			}
		}
		
		//Setup To section
		if(AppUtil.isEmpty((String)toTravel.fromJobUniqueKey.getValue())) {
			Map<String, Object> toMap = new HashMap<String, Object>();
			toMap.put("asset", (String)toTravel.assetNo.getValue());
			toMap.put("date", AppUtil.formatDate((Date)toTravel.startDate.getValue()));
			toMap.put("from", AppUtil.formatTime((Date)toTravel.startTime.getValue()));
			toMap.put("to", AppUtil.formatTime((Date)toTravel.endTime.getValue()));
			travelDetailsMap.put("toSite", toMap);
		} else {
			Map<String, Object> toMap = new HashMap<String, Object>();
			toMap.put("fromJob", (String)toTravel.fromJobUniqueKey.getValue());
			travelDetailsMap.put("toSite", toMap);
		}

		// The map is serialised to JSON text, and QrCodeGenerator turns that text into the image
		// shown to the other user.
		Image code = QrCodeGenerator.generate(JSONParser.mapToJson(travelDetailsMap));
		
		//Show the dialog
		showShareDialog(code);
		
	}
	/**
	 * Shows the TO and FROM values read-only and returns true only if the user taps Yes. An empty
	 * toTo skips the dialog entirely and counts as accepted, so a TO section that holds only a
	 * link is taken without asking.
	 */
	public static boolean confirmSharedDetails(String toAsset, String toDate, String toFrom, String toTo, String fromAsset, String fromDate, String fromFrom, String fromTo ) {
		// For example, toTo null or "" returns true at once, whatever the other seven arguments
		// hold.
		if(AppUtil.isEmpty(toTo)) {
			return true;
		}
		
		// accepted is a static field shared with the button handlers. It is reset here so a
		// previous answer cannot carry over. Only the Yes handler sets it to true, and the method
		// returns whatever it holds once the dialog closes.
		accepted = false;

		Container container = new Container(new BoxLayout(BoxLayout.Y_AXIS));		
		container.getAllStyles().setBgColor(0xFFFFFF);
		container.getAllStyles().setBgTransparency(0xff);
		container.setScrollableY(true);
		
		container.add(new Label("To Site"));
		// Each value sits in a non-editable TextField, so the user can read the values but not
		// change them before accepting.
		TextField toAssetLabel = new TextField(toAsset);
		toAssetLabel.setEditable(false);
		container.add(new Label("Asset"));
		container.add(toAssetLabel);
		
		TextField toDateLabel = new TextField(toDate);
		toDateLabel.setEditable(false);
		container.add(new Label("Date"));
		container.add(toDateLabel);
		
		TextField toFromLabel = new TextField(toFrom);
		toFromLabel.setEditable(false);
		container.add(new Label("Start Time"));
		container.add(toFromLabel);
		
		TextField toToLabel = new TextField(toTo);
		toToLabel.setEditable(false);
		container.add(new Label("To Time"));
		container.add(toToLabel);
		
		container.add(new Label(" "));
		container.add(new Label(" "));

		
		container.add(new Label("From Site"));
		
		// The FROM fields are shown only when fromAsset is non-empty. Otherwise one note takes
		// their place, even if the FROM date or times are set.
		if(AppUtil.isEmpty(fromAsset)) {
			container.add(new SpanLabel("No From Details Available Yet"));
		} else {
			TextField fromAssetLabel = new TextField(fromAsset);
			fromAssetLabel.setEditable(false);
			container.add(new Label("Asset"));
			container.add(fromAssetLabel);
			
			TextField fromDateLabel = new TextField(fromDate);
			fromDateLabel.setEditable(false);
			container.add(new Label("Date"));
			container.add(fromDateLabel);
			
			TextField fromFromLabel = new TextField(fromFrom);
			fromFromLabel.setEditable(false);
			container.add(new Label("Start Time"));
			container.add(fromFromLabel);
			
			TextField fromToLabel = new TextField(fromTo);
			fromToLabel.setEditable(false);
			container.add(new Label("To Time"));
			container.add(fromToLabel);
		}
		
		container.add(new Label(" "));
		container.add(new Label(" "));
		
		//Confirmation
		SpanLabel confirmLbl = new SpanLabel("Are you sure you want to accept the following trave details?");
		container.add(confirmLbl);
		container.add(new Label(" "));
		container.add(new Label(" "));
		
		// Yes and No are added inside the scrolling container rather than as dialog commands, so
		// they scroll with the details.
		final Dialog dialog = new Dialog("Shared Travel Details");
		dialog.setLayout(new BorderLayout());

		Button yes = new Button("Yes");
		yes.setUIID("DialogButton");
		yes.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				accepted = true;
				dialog.dispose();
			}
		});
		container.add(yes);
		
		Button no = new Button("No");
		no.setUIID("DialogButton");
		no.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				accepted = false;
				dialog.dispose();
			}
		});
		container.add(no);
		
		dialog.addComponent("Center", container);
		// The Codename One dialog is modal, so show blocks until a button handler disposes it.
		// Only then is accepted read and returned.
		dialog.show(0, 0, 0, 0);
		
		return accepted;
	}
	/**
	 * Displays the QR image with instructions in a dialog padded by 5 on each side. Only the OK
	 * button is placed in the dialog. Closing the dialog just disposes it and does nothing else.
	 */
	private static void showShareDialog(Image code) {
		final Dialog dialog = new Dialog("Share Travel Details");
		dialog.setLayout(new BorderLayout());
		
		Container container = new Container(new BoxLayout(BoxLayout.Y_AXIS));		
		container.getAllStyles().setBgColor(0xFFFFFF);
		container.getAllStyles().setBgTransparency(0xff);
		container.setScrollableY(true);
		
		container.add(new Label("  "));
		container.add(new SpanLabel("Scan this code from Scan/Use existing travel details to share details if you traveled together"));
		container.add(new Label("  "));
		container.add(code);
		container.add(new Label("  "));
		
		SpanLabel note = new SpanLabel("Please note that both the To Site and From Site Details will be shared. If you want to make any changes to the Travel Details you will have to manually enter both set.");
		container.add(note);
		
		dialog.addComponent("Center", container);
		
		Container dialogButtons = new Container(new GridLayout(1));
		dialogButtons.getAllStyles().setBgColor(0xFFFFFF);
		dialogButtons.getAllStyles().setBgTransparency(0xff);
		
		Button ok = new Button("OK");
		ok.setUIID("DialogButton");
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				dialog.dispose();
			}
		});
		
		Button cancel = new Button("Cancel");
		cancel.setUIID("DialogButton");
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				dialog.dispose();
			}
		});
		
		dialogButtons.addComponent(ok);
		
		dialog.addComponent("South", dialogButtons);
		
		dialog.show(5, 5, 5, 5);
	}
	
	/**
	 * Copies another job's travel onto travelDetailsJob by linking to it, not by copying its
	 * times. The source job is found by its description, its TO and FROM records are checked, and
	 * the user confirms before the link records are written. formName chooses the form that is
	 * rebuilt afterwards, as in scanTravelQrCode.
	 */
	public static void copyJobTravel(JobsEntity travelDetailsJob, String jobName, String formName) {
		//Get the JobEntity
		JobsEntity loadedJob = null;
		Query query = new Query(QueryType.SELECT, JobsEntity.class);
		// selectOne takes the job whose jobDescription equals jobName. If no job is found or the
		// query fails, the method ends silently, with no message.
		query.addCondition(JobsEntity.class, "jobDescription", ComparisonOperator.EQUALS, jobName);
		try {
			loadedJob = AppController.getDatabase().selectOne(query, JobsEntity.class);
		} catch (QueryException e) {
			//Do nothing; loadedJob should be null
		}

		if(loadedJob != null) {
			//Retrieve the toTravel
			Query travelQuery = new Query(QueryType.SELECT, UsedAssetsEntity.class);
			travelQuery.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, loadedJob.recordId.value);
			travelQuery.addCondition(UsedAssetsEntity.class, "direction", ComparisonOperator.EQUALS, "TO");
			UsedAssetsEntity toTravel = null;
			try {
				toTravel = AppController.getDatabase().selectOne(travelQuery, UsedAssetsEntity.class);
			} catch (QueryException e) {
			
			}
			
			if(toTravel == null) {
				Dialogs.showMessage("Travel Details ", "Please complete your Travel TO  details for selected job first before using them on this job ");
				return;
			} else
			{
				// The TO checks run in this order: start date null, start time null, date at epoch
				// zero, then start time at 00:00. Each failure shows the same prompt to complete
				// the source job first.
				if(toTravel.startDate.value == null) {
					Dialogs.showMessage("Travel Hours", "Please complete your Travel TO  details for selected job first before using them on this job ");
					return;
				}
				if(toTravel.startTime.value == null) {
					Dialogs.showMessage("Travel Hours", "Please complete your Travel TO  details for selected job first before using them on this job ");
					return;
				} 
				else if(new Long(0).longValue() == ((Date)toTravel.startDate.value).getTime()) {
					Dialogs.showMessage("Travel Hours", "Please complete your Travel TO  details for selected job first before using them on this job  ");
					return;
				} else  {
					Calendar start = Calendar.getInstance();
					start.setTime(((Date)toTravel.startTime.value));
					if(start.get(Calendar.HOUR_OF_DAY) == 0 && start.get(Calendar.MINUTE) == 0) {
						Dialogs.showMessage("Travel Hours", "Please complete your Travel TO  details for selected job first before using them on this job ");
						return;
					}
				}
			}
			
			//Retrieve the FROM record
			Query travelFromQuery = new Query(QueryType.SELECT, UsedAssetsEntity.class);
			travelFromQuery.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, loadedJob.recordId.value);
			travelFromQuery.addCondition(UsedAssetsEntity.class, "direction", ComparisonOperator.EQUALS, "FROM");
			
			UsedAssetsEntity fromTravel = null;
			try {
				fromTravel = AppController.getDatabase().selectOne(travelFromQuery, UsedAssetsEntity.class);
			} catch (QueryException e) {
			
			}
			
			// A FROM record is optional. When one exists, it must pass the same start date and
			// start time checks as TO.
			if(fromTravel != null) {
				if(fromTravel.startDate.value == null) {
					Dialogs.showMessage("Travel Hours", "Please complete your Travel TO  details for selected job first before using them on this job ");
					return ;
				}
				if(fromTravel.startTime.value == null) {
					Dialogs.showMessage("Travel Hours", "Please complete your Travel TO  details for selected job first before using them on this job ");
					return ;
				} else if(new Long(0).longValue() == ((Date)fromTravel.startDate.value).getTime()) {
					Dialogs.showMessage("Travel Hours", "Please complete your Travel TO  details for selected job first before using them on this job  ");
					return ;
				} else  {
					Calendar start = Calendar.getInstance();
					start.setTime(((Date)fromTravel.startTime.value));
					if(start.get(Calendar.HOUR_OF_DAY) == 0 && start.get(Calendar.MINUTE) == 0) {
						Dialogs.showMessage("Travel Hours", "Please complete your Travel TO  details for selected job first before using them on this job ");
						return ;
					}
				}
			}
		
			//OK all good
			String toAsset = (String)toTravel.assetNo.getValue();
			// These formatted strings are only for display in confirmSharedDetails. The link
			// records below do not store them.
			String toDate = toTravel.startDate  == null  ? null:AppUtil.formatDate((Date)toTravel.startDate .getValue());
			String toFrom = toTravel.startTime  == null  ? null:AppUtil.formatTime((Date)toTravel.startTime .getValue());
			String toTo = toTravel.endTime == null  ? null:AppUtil.formatTime((Date)toTravel.endTime.getValue());
			
			// With no FROM record, all four FROM values are null, so the dialog shows "No From
			// Details Available Yet".
			String fromAsset = fromTravel == null  ? null: (String)fromTravel.assetNo.getValue();
			String fromDate = (fromTravel != null && fromTravel.startDate  != null)  ? AppUtil.formatDate((Date)fromTravel.startDate .getValue()): null;
			String fromFrom = (fromTravel != null && fromTravel.startTime  != null)  ? AppUtil.formatTime((Date)fromTravel.startTime .getValue()): null;
			String fromTo = (fromTravel != null && fromTravel.endTime  != null)  ? AppUtil.formatTime((Date)fromTravel.endTime .getValue()): null;
			
			if (confirmSharedDetails(toAsset, toDate, toFrom, toTo, fromAsset, fromDate, fromFrom, fromTo) ) {
				travelDetailsJob.uniqueIDKey.set(Boolean.TRUE);
				travelDetailsJob.didYouUseOtherJobTravelDetails.set("Yes");
				try {
					AppController.getDatabase().save(travelDetailsJob);
				} catch (WriteException e) {
					//Continue regardless
				}
				
				UsedAssetsEntity toTravelDetails = new UsedAssetsEntity();
				toTravelDetails.jobRecordId.set(travelDetailsJob.recordId.getValue());
				// The link key is the source job's jobMasterKey, the same value the QR path
				// receives as "job". Both paths therefore store links in the same form.
				toTravelDetails.fromJobUniqueKey.set(loadedJob.jobMasterKey.getValue());
				toTravelDetails.direction.set("TO");
				saveTravelPair(toTravelDetails);
				

				UsedAssetsEntity fromTravelDetails = new UsedAssetsEntity();
				fromTravelDetails.jobRecordId.set(travelDetailsJob.recordId.getValue());
				fromTravelDetails.fromJobUniqueKey.set(loadedJob.jobMasterKey.getValue());
				fromTravelDetails.direction.set("FROM");
				saveTravelPair(fromTravelDetails);
				Dialogs.showMessage("Job Travel Details", "Job Travel details successfully added.");
						
				// The same three form names are matched ignoring case. Any other name opens no
				// form.
				if (formName.equalsIgnoreCase("ScheduledMachineDetailsForm"))
					new ScheduledJobDetailsForm(travelDetailsJob);
				else if (formName.equalsIgnoreCase("PrevantativeMachineHoursForm"))
					new PreventativeJobForm2(travelDetailsJob);
				else if (formName.equalsIgnoreCase("BreakdownsMachineHoursForm"))
					new BreakdownJobForm(travelDetailsJob);
			} 
			
		}
	}
}
