package asd.mechanicapp.entity;

import app.framework.base.model.fields.Field;
import app.framework.base.model.fields.FieldType;
import app.framework.base.model.fields.RecordDescriptor;
import app.framework.base.model.records.Record;

import java.util.List;

public class AttachmentsEntity extends Record{
	public Field jobRecordId;
	 
	public Field attachmentFilePath;
	public Field emcFileName;
	public Field type;
		
	@Override
	public RecordDescriptor createDescriptor() {
		return new RecordDescriptor(this);
	}

	@Override
	public void defineFields() {			
	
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
