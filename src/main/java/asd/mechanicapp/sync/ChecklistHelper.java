/*
 * Writes the records for a checklist and reports whether the checklists required for a job are
 * done. saveChecklistById looks up a CheckListMaster and hands it to saveChecklistRecords, which
 * walks master, then lines, then details and writes one AssetCheckList row per detail.
 * isJobChecklistsComplete calls getChecklistStatus for each checklist linked to a job. Every query
 * swallows QueryException, so a failed read is treated the same as an empty result.
 */
package asd.mechanicapp.sync;

import asd.mechanicapp.checklist.ChecklistScreen;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.checklist.AssetCheckList;
import asd.mechanicapp.entity.checklist.AssetCheckListPhoto;
import asd.mechanicapp.entity.checklist.CheckListDetails;
import asd.mechanicapp.entity.checklist.CheckListLines;
import asd.mechanicapp.entity.checklist.CheckListMaster;
import asd.mechanicapp.entity.checklist.CompletedCheckLists;
import asd.mechanicapp.entity.checklist.JobChecklist;

import app.Session;
import app.main.AppController;
import app.ui.Dialogs;
import app.model.core.AppParameter;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

import java.util.Date;
import java.util.List;

public class ChecklistHelper {
	/**
	 * The three codes returned by getChecklistStatus; isJobChecklistsComplete accepts only
	 * STATUS_COMPLETED.
	 */
	public static int STATUS_OPEN = 0;
	public static int STATUS_COMPLETED = 1;
	public static int STATUS_NOT_STARTED = 2;
	
	/**
	 * Each path that returns from here hides the loading indicator it shows first. showResult only
	 * affects the success message and screen, and the failure messages appear either way.
	 */
	public static void saveChecklistRecords(String assetNo, CheckListMaster master, boolean showResult) {	
		AppUtil.showLoading();
		
		//begin saving on DB
		//get lines
		Query lines = new Query(QueryType.SELECT, CheckListLines.class);
		// Lines are matched on the master's recordId and details on each line's recordId, which
		// gives the master, lines, details tree.
		lines.addCondition(CheckListLines.class, "masterRecordId", ComparisonOperator.EQUALS, master.recordId.getValue());
		List<CheckListLines> checkListLines = null;
		try {
			checkListLines = AppController.getDatabase().selectList(lines, CheckListLines.class);
		}
		catch(QueryException e) {
		}
		if( checkListLines != null && !checkListLines.isEmpty()) {
			boolean isAdded = false;
			//get group id
			String groupId = Session.getUserId()+"_"+System.currentTimeMillis();
			// A single Date is taken so every row written in this save gets the same checkedDate.
			Date now = new Date();
			//start saving
			for(CheckListLines l : checkListLines) {
				Query query = new Query(QueryType.SELECT, CheckListDetails.class);
				query.addCondition(CheckListDetails.class, "linesRecordId", ComparisonOperator.EQUALS, l.recordId.getValue());
				List<CheckListDetails> details = null;
				try {
					details = AppController.getDatabase().selectList(query, CheckListDetails.class);
				}
				catch(QueryException e) {
				}
				if( details != null && !details.isEmpty()) {
					// This is set before any write, so it means "some line had details", not "a
					// row was saved".
					isAdded = true;
					//save details
					for(CheckListDetails d : details) {
						AssetCheckList list = new AssetCheckList();
						list.groupId.set(groupId);
						list.checkedDate.set(now);
						list.assetNo.set(assetNo);
						list.checkListId.set(master.checkListId.getValue());
						list.sectionId.set(l.sectionId.getValue());
						list.checkId.set(d.checkId.getValue());
						try {
							AppController.getDatabase().save(list);
						}
						catch(WriteException e) {
							// A failed write ends the save at once, and rows already written
							// earlier in the loop are left in place. No photo row is written on
							// this path.
							AppUtil.hideLoading();
							Dialogs.showMessage("Checklist", "Failed to save the Asset Checklist Details. Please try again.");
							return;
						}
					}
				}
			}
			//force save photo
			AppParameter photoParam = AppController.getAppParameter("Force Photo at Start of Checklist");
			// The photo row is written only when the parameter exists and its value is Boolean
			// true. If that write fails, the failure is ignored.
			if( photoParam != null && photoParam.value.getValue() != null && (Boolean) photoParam.value.getValue()) {
				AssetCheckListPhoto photo = new AssetCheckListPhoto();
				photo.assetNo.set(assetNo);
				photo.checkListId.set(master.checkListId.getValue());
				photo.groupId.set(groupId);
				try {
					AppController.getDatabase().save(photo);
				}
				catch(WriteException e) {
				}
			}
			
			//check if there is atleast one saved
			if( isAdded ) {
				AppUtil.hideLoading();
				if( showResult ) {
					Dialogs.showMessage("Checklist", "New Checklist Added.");
					// The screen is only built after the success message, and only when showResult
					// is set.
					new ChecklistScreen(true);
				}
			}
			else {
				// Lines were found, but none had details. The photo step above has already run by
				// this point, so a photo row may exist even though no checks were saved.
				AppUtil.hideLoading();
				Dialogs.showMessage("Checklist", "No checks found for the checklist.");
			}
		}
		else {
			AppUtil.hideLoading();
			Dialogs.showMessage("Checklist", "No checks found for the checklist.");
		}
	}
	
	/**
	 * If the master is missing or the lookup fails, the method does nothing and shows no message.
	 */
	public static void saveChecklistById(String assetNo, String checklistId, boolean showResult) {
		Query checklistMaster = new Query(QueryType.SELECT, CheckListMaster.class);
		checklistMaster.addCondition(CheckListMaster.class, "checkListId", ComparisonOperator.EQUALS, checklistId);
		CheckListMaster master = null;
		try {
			master = AppController.getDatabase().selectOne(checklistMaster, CheckListMaster.class);
		}
		catch(QueryException e) {
		}
		if( master != null) {
			saveChecklistRecords(assetNo, master, showResult);
		}
	}
	
	public static boolean isJobChecklistsComplete(JobsEntity job) {
		Query query = new Query(QueryType.SELECT, JobChecklist.class);
		// The join keeps only job checklists whose id exists in CheckListMaster.
		query.join(JobChecklist.class, "checkListId", CheckListMaster.class, "checkListId");
		query.addCondition(JobChecklist.class, "jobNumber", ComparisonOperator.EQUALS, job.jobNumber.getValue());
		List<JobChecklist> checklist = null;
		try {
			checklist = AppController.getDatabase().selectList(query, JobChecklist.class);
		}
		catch(QueryException e) {
		}
		if( checklist != null && !checklist.isEmpty()) {
			//check for existence of checklist
			for(JobChecklist jobChecklist : checklist) {
				// Both open and not-started count as incomplete. The loop stops and shows a
				// message at the first such checklist.
				if( getChecklistStatus((String) job.assetNo.getValue(), (String) jobChecklist.checkListId.getValue()) != STATUS_COMPLETED) {
					Dialogs.showMessage("Job", "You have not completed the required checklists for asset "+job.assetNo.getValue()+" yet.");
					return false;
				}
			}
			return true;
		}
		else {
			//should not check on checklist completion
			return true;
		}
	}
	
	public static int getChecklistStatus(String assetNo, String checkListId) {
		// Any row for this asset and checklist with masterDone false returns STATUS_OPEN before
		// the completed table is queried.
		Query query = new Query(QueryType.SELECT, AssetCheckList.class);
		query.addCondition(AssetCheckList.class, "assetNo", ComparisonOperator.EQUALS, assetNo);
		query.addCondition(AssetCheckList.class, "checkListId", ComparisonOperator.EQUALS, checkListId);
		query.addCondition(AssetCheckList.class, "masterDone", ComparisonOperator.EQUALS, false);
		List<AssetCheckList> checklist = null;
		try {
			checklist = AppController.getDatabase().selectList(query, AssetCheckList.class);
		}
		catch(QueryException e) {
		}
		if (checklist != null && !checklist.isEmpty()) {
			//checklist open
			return STATUS_OPEN;
		}
		//checklist is not open
		query = new Query(QueryType.SELECT, CompletedCheckLists.class);
		query.addCondition(CompletedCheckLists.class, "assetNo", ComparisonOperator.EQUALS, assetNo);
		query.addCondition(CompletedCheckLists.class, "checkListId", ComparisonOperator.EQUALS, checkListId);
		// Completion counts only for today's date as formatted by AppUtil.formatDate. A checklist
		// finished on an earlier day therefore falls through to STATUS_NOT_STARTED.
		query.addCondition(CompletedCheckLists.class, "checkedDate", ComparisonOperator.EQUALS, AppUtil.formatDate(new Date()));
		List<CompletedCheckLists> list = null;
		try {
			list = AppController.getDatabase().selectList(query, CompletedCheckLists.class);
		}
		catch(QueryException e) {
		}
		if( list == null || list.isEmpty()) {
			//return not yet done and not yet started
			return STATUS_NOT_STARTED;
		}
		else {
			//completed today
			return STATUS_COMPLETED;
		}
	}
}
