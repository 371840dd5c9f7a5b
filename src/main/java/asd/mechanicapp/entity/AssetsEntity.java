/*
 * Record for one asset, keyed by assetNo alone. initFields builds thirteen fields. startRead,
 * endRead and maxPerDay are doubles defaulting to 0.0; the rest are strings defaulting to null.
 * addFields lists the same objects in declaration order.
 */
package asd.mechanicapp.entity;

import app.model.core.Field;
import app.model.core.FieldType;
import app.model.core.FieldSet;
import app.model.core.Record;

import java.util.List;

public class AssetsEntity extends Record{
	public Field assetNo;
	public Field assetName;
	public Field description;
	public Field startRead;
	public Field endRead;
	public Field manualAttached;
	public Field manualDownloaded;
	public Field hasMeter;
	public Field lSyncDate;
	public Field maxPerDay;
	public Field workCenter;
	public Field location;
	public Field department;
	
	@Override
	public FieldSet newFieldSet() {
		return new FieldSet(this);
	}

	@Override
	public void initFields() {			
	
		assetNo = new Field(FieldType.STRING, "assetNo", null);				
		assetName = new Field(FieldType.STRING, "assetName", null);				
		description = new Field(FieldType.STRING, "description", null);				
		// The double fields default to 0.0 instead of null, so an unset value reads the same as
		// zero.
		startRead = new Field(FieldType.DOUBLE, "startRead", 0.0);
		endRead = new Field(FieldType.DOUBLE, "endRead", 0.0);
		manualAttached = new Field(FieldType.STRING, "manualAttached", null);
		manualDownloaded = new Field(FieldType.STRING, "manualDownloaded", null);
		hasMeter = new Field(FieldType.STRING, "hasMeter", null);
		// lSyncDate is a STRING field, not a DATE field like the dates in JobsEntity.
		lSyncDate = new Field(FieldType.STRING, "lSyncDate", null);
		maxPerDay = new Field(FieldType.DOUBLE, "maxPerDay", 0.0);
		workCenter = new Field(FieldType.STRING, "workCenter", null);
		location = new Field(FieldType.STRING, "location", null);
		department = new Field(FieldType.STRING, "department", null);
		
	}

	/**
	 * addFields adds the objects that initFields created, so it relies on initFields having run
	 * first. A field declared here but not created there would be added as null. A new field needs
	 * a line in both methods.
	 */
	@Override
	protected void addFields(List<Field> fields) {
		fields.add(assetNo);
		fields.add(assetName);
		fields.add(description);
		fields.add(startRead);
		fields.add(endRead);
		fields.add(manualAttached);
		fields.add(manualDownloaded);
		fields.add(hasMeter);
		fields.add(lSyncDate);
		fields.add(maxPerDay);
		fields.add(workCenter); 
		fields.add(location);
		fields.add(department);
	}

	@Override
	protected List<Field> addKeyFields(List<Field> keyFields) {
		// assetNo is the only key field. JobsEntity holds a matching assetNo value.
		keyFields.add(assetNo);
		return keyFields;
	}
	
	public AssetsEntity(){
		super("AssetsEntity");
	}
}
