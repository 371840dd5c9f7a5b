/*
 * Record linking a team to an asset, with three string fields that default to null. initFields
 * creates the Field objects, and addFields lists them in order. addKeyFields makes teamId and
 * assetNumber together the key.
 */
package asd.mechanicapp.entity;

import app.model.core.Field;
import app.model.core.FieldType;
import app.model.core.FieldSet;
import app.model.core.Record;

import java.util.List;

public class AssetTeamsEntity extends Record{
	public Field teamId;
	 
	public Field description; 
	public Field assetNumber;

	@Override
	public FieldSet newFieldSet() {
		return new FieldSet(this);
	}

	@Override
	public void initFields() {			


		teamId = new Field(FieldType.STRING, "teamId", null);
		 
		description = new Field(FieldType.STRING, "description", null);
		assetNumber = new Field(FieldType.STRING, "assetNumber", null);
		
	}

	@Override
	protected void addFields(List<Field> fields) {
		fields.add(teamId);
		fields.add(description);
		fields.add(assetNumber);
		
	}

	@Override
	protected List<Field> addKeyFields(List<Field> keyFields) {
		// Both fields are added, so a record is identified by the pair, not by either field alone.
		keyFields.add(teamId);
		keyFields.add(assetNumber);
		return keyFields;
	}
	
	public AssetTeamsEntity(){
		super("AssetTeamsEntity");
	}
	
	
}
