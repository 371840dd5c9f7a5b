/*
 * Record tying a file to a job through jobRecordId. It has a file path, a file name and a type as
 * string fields that default to null. addKeyFields adds nothing and returns the list as given, so
 * this record defines no key fields of its own.
 */
package asd.mechanicapp.entity;

import app.model.core.Field;
import app.model.core.FieldType;
import app.model.core.FieldSet;
import app.model.core.Record;

import java.util.List;

public class AttachmentsEntity extends Record{
	public Field jobRecordId;
	 
	public Field attachmentFilePath;
	public Field emcFileName;
	public Field type;
		
	@Override
	public FieldSet newFieldSet() {
		return new FieldSet(this);
	}

	@Override
	public void initFields() {			
	
		// jobRecordId is a DOUBLE with default 0 here, while JobsEntity declares its jobRecordId
		// as INTEGER.
		jobRecordId = new Field(FieldType.DOUBLE, "jobRecordId", 0);
		 
		attachmentFilePath = new Field(FieldType.STRING, "attachmentFilePath", null);
		emcFileName = new Field(FieldType.STRING, "emcFileName", null);
		type = new Field(FieldType.STRING, "type", null);
		 
		
	}

	@Override
	protected void addFields(List<Field> fields) {
		fields.add(jobRecordId);
		fields.add(attachmentFilePath);
		fields.add(emcFileName);
		fields.add(type);
		
	}

	@Override
	protected List<Field> addKeyFields(List<Field> keyFields) {
		return keyFields;
	}
	
	public AttachmentsEntity(){
		super("AttachmentsEntity");
	}
}
