package asd.mechanicapp.entity;

import app.framework.base.model.fields.Field;
import app.framework.base.model.fields.FieldType;
import app.framework.base.model.fields.RecordDescriptor;
import app.framework.base.model.records.Record;

import java.util.List;

public class AssetTeamsEntity extends Record{
	public Field teamId;
	 
	public Field description; 
	public Field assetNumber;

	@Override
	public RecordDescriptor createDescriptor() {
		return new RecordDescriptor(this);
	}

	@Override
	public void defineFields() {			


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
		keyFields.add(teamId);
		keyFields.add(assetNumber);
		return keyFields;
	}
	
	public AssetTeamsEntity(){
		super("AssetTeamsEntity");
	}
	
	
}
