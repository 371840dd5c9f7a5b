/*
 * Record for a job, the largest entity here with twenty-nine fields. They cover identity
 * (jobRecordId, jobNumber, jobMasterKey), links to other records by value (assetNo, employeeId,
 * teamId, reasonCode, supervisorId), dates and times, start and end readings as doubles, status
 * text and customer details. initFields and addFields both follow declaration order. The key is
 * jobNumber alone, not the numeric jobRecordId.
 */
package asd.mechanicapp.entity;

import app.model.core.Field;
import app.model.core.FieldType;
import app.model.core.FieldSet;
import app.model.core.Record;

import java.util.List;

public class JobsEntity extends Record{
	public Field jobRecordId;
	public Field jobType;
	public Field jobNumber;
	public Field assetNo;
	public Field jobDescription;
	public Field jobStatus;
	public Field reasonCode;
	public Field jobDate;
	public Field startRead;
	public Field endRead;
	public Field startDate;
	public Field startTime;
	public Field endDate;
	public Field endTime;
	public Field employeeId;
	public Field uniqueIDKey;
	public Field jobMasterKey;
	public Field didYouTravelToJob;
	public Field didYouUseOtherJobTravelDetails;
	public Field errorStatus;
	public Field hasMeter;
	public Field jobPriority;
	public Field expectedDate;
	public Field teamId;
	public Field jobCompletedByMechDate;
	public Field assignedMechanic;
	public Field supervisorId;
	public Field customerName;
	public Field customerSignature;
	
	@Override
	public FieldSet newFieldSet() {
		return new FieldSet(this);
	}

	@Override
	public void initFields() {			
	
		// jobRecordId is INTEGER with default 0. AttachmentsEntity and NotesEntity each hold a
		// jobRecordId of their own as DOUBLE.
		jobRecordId = new Field(FieldType.INTEGER, "jobRecordId", 0);
		jobType = new Field(FieldType.STRING, "jobType", null);				
		jobNumber = new Field(FieldType.STRING, "jobNumber", null);				
		assetNo = new Field(FieldType.STRING, "assetNo", null);
		jobDescription = new Field(FieldType.STRING, "jobDescription", null);
		jobStatus = new Field(FieldType.STRING, "jobStatus", null);
		reasonCode = new Field(FieldType.STRING, "reasonCode", null);
		// jobDate, expectedDate and jobCompletedByMechDate are date-only. Start and end each split
		// into a DATE field and a TIME field: startDate with startTime, endDate with endTime.
		jobDate = new Field(FieldType.DATE, "jobDate", null);
		startRead = new Field(FieldType.DOUBLE, "startRead", 0.0);
		endRead = new Field(FieldType.DOUBLE, "endRead", 0.0);
		startDate = new Field(FieldType.DATE, "startDate", null);
		startTime = new Field(FieldType.TIME, "startTime", null);
		endDate = new Field(FieldType.DATE, "endDate", null);
		endTime = new Field(FieldType.TIME, "endTime", null);
		employeeId = new Field(FieldType.STRING, "employeeId", null);
		// uniqueIDKey is the only BOOLEAN field and starts false.
		uniqueIDKey = new Field(FieldType.BOOLEAN, "uniqueIDKey", false);
		jobMasterKey = new Field(FieldType.STRING, "jobMasterKey", null);
		// didYouTravelToJob starts as Yes. Most string fields here start null instead.
		didYouTravelToJob = new Field(FieldType.STRING, "didYouTravelToJob", "Yes");
		didYouUseOtherJobTravelDetails = new Field(FieldType.STRING, "didYouUseOtherJobTravelDetails", "");
		errorStatus = new Field(FieldType.STRING, "errorStatus", null);
		hasMeter = new Field(FieldType.STRING, "hasMeter", null);
		jobPriority = new Field(FieldType.STRING, "jobPriority", null); 
		expectedDate = new Field(FieldType.DATE, "expectedDate", null);
		teamId = new Field(FieldType.STRING, "teamId", null);
		jobCompletedByMechDate = new Field (FieldType.DATE, "jobCompletedByMechDate", null);
		assignedMechanic = new Field(FieldType.STRING, "assignedMechanic", null);
		supervisorId = new Field(FieldType.STRING, "supervisorId", null);
		customerName = new Field(FieldType.STRING, "customerName", null);
		customerSignature = new Field(FieldType.STRING, "customerSignature", null);
		
	}

	@Override
	protected void addFields(List<Field> fields) {
		// Order follows the declarations. A new field has to be created in initFields and added
		// here, or it is left out of the field list.
		fields.add(jobRecordId);
		fields.add(jobType);
		fields.add(jobNumber);
		fields.add(assetNo);
		fields.add(jobDescription);
		fields.add(jobStatus);
		fields.add(reasonCode);
		fields.add(jobDate);
		fields.add(startRead);
		fields.add(endRead);
		fields.add(startDate);
		fields.add(startTime);
		fields.add(endDate);
		fields.add(endTime);
		fields.add(employeeId);
		fields.add(uniqueIDKey);
		fields.add(jobMasterKey);
		fields.add(didYouTravelToJob);
		fields.add(didYouUseOtherJobTravelDetails);
		fields.add(errorStatus);
		fields.add(hasMeter);
		fields.add(jobPriority);
		fields.add(expectedDate);
		fields.add(teamId);
		fields.add(jobCompletedByMechDate);
		fields.add(assignedMechanic);
		fields.add(supervisorId);
		fields.add(customerName);
		fields.add(customerSignature);
	}

	@Override
	protected List<Field> addKeyFields(List<Field> keyFields) {
		// jobNumber is the only key field, so two jobs with the same jobNumber share a key even
		// when their jobRecordId values differ.
		keyFields.add(jobNumber);
		return keyFields;
	}
	
	public JobsEntity(){
		super("JobsEntity");
	}
}
