package asd.mechanicapp.entity;

import app.framework.base.model.fields.Field;
import app.framework.base.model.fields.FieldType;
import app.framework.base.model.fields.RecordDescriptor;
import app.framework.base.model.records.Record;

import java.util.List;

public class ItemsEntity extends Record{
	public Field itemId;
	public Field itemReference;
	public Field itemDescription;
	public Field itemGroup;
	public Field itemType;
	
	@Override
	public RecordDescriptor createDescriptor() {
		return new RecordDescriptor(this);
	}

	@Override
	public void defineFields() {			

		itemId = new Field(FieldType.STRING, "itemId", null);				
		itemReference = new Field(FieldType.STRING, "itemReference", null);				
		itemDescription = new Field(FieldType.STRING, "itemDescription", null);				
		itemGroup = new Field(FieldType.STRING, "itemGroup", null);				
		itemType = new Field(FieldType.STRING, "itemType", null);				
		
	}

	@Override
	protected void addFields(List<Field> fields) {
		fields.add(itemId);
		fields.add(itemReference);
		fields.add(itemDescription);
		fields.add(itemGroup);
		fields.add(itemType);
	}

	@Override
	protected List<Field> addKeyFields(List<Field> keyFields) {
		keyFields.add(itemId);
		
		return keyFields;
	}
	
	public ItemsEntity(){
		super("ItemsEntity");
	}
}
