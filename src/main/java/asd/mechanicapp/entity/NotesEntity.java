package asd.mechanicapp.entity;

import app.framework.base.model.fields.Field;
import app.framework.base.model.fields.FieldType;
import app.framework.base.model.fields.RecordDescriptor;
import app.framework.base.model.records.Record;

import java.util.List;

public class NotesEntity extends Record{
	
	public Field jobRecordId; 
	public Field note;

	@Override
	public RecordDescriptor createDescriptor() {
		return new RecordDescriptor(this);
	}

	@Override
	public void defineFields() {			

		jobRecordId = new Field(FieldType.DOUBLE, "jobRecordId", 0);
		note = new Field(FieldType.STRING, "note", null);
		
	}

	@Override
	protected void addFields(List<Field> fields) {
		fields.add(jobRecordId);	
		fields.add(note);
	}

	@Override
	protected List<Field> addKeyFields(List<Field> keyFields) {
		return keyFields;
	}	
	
	public NotesEntity(){
		super("NotesEntity");
	}
}
