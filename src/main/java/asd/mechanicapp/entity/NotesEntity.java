/*
 * Record holding one free-text note for a job through jobRecordId, a DOUBLE with default 0. Like
 * AttachmentsEntity, it adds no key fields and returns the given list unchanged.
 */
package asd.mechanicapp.entity;

import app.model.core.Field;
import app.model.core.FieldType;
import app.model.core.FieldSet;
import app.model.core.Record;

import java.util.List;

public class NotesEntity extends Record{
	
	public Field jobRecordId; 
	public Field note;

	@Override
	public FieldSet newFieldSet() {
		return new FieldSet(this);
	}

	@Override
	public void initFields() {			

		jobRecordId = new Field(FieldType.DOUBLE, "jobRecordId", 0);
		// The note text defaults to null until it is set.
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
