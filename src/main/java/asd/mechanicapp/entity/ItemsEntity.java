/*
 * Record for an item with five string fields, all defaulting to null, listed by addFields in
 * declaration order. Only itemId is a key field. Reference, description, group and type are plain
 * values.
 */
package asd.mechanicapp.entity;

import app.model.core.Field;
import app.model.core.FieldType;
import app.model.core.FieldSet;
import app.model.core.Record;

import java.util.List;

public class ItemsEntity extends Record{
	public Field itemId;
	public Field itemReference;
	public Field itemDescription;
	public Field itemGroup;
	public Field itemType;
	
	@Override
	public FieldSet newFieldSet() {
		return new FieldSet(this);
	}

	@Override
	public void initFields() {			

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
		// Only itemId is added, so records with the same itemReference but different itemId values
		// have different keys.
		keyFields.add(itemId);
		
		return keyFields;
	}
	
	public ItemsEntity(){
		super("ItemsEntity");
	}
}
