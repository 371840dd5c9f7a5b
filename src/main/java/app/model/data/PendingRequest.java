package app.model.data;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldType;
import app.model.core.Record;

/**
 * Progress of one kind of download (ASS, EMP, ITM or REA): the number of rows requested and the number received so far (count).
 */
public class PendingRequest extends Record {
	public Field requestType;
	public Field requested;
	public Field count;
	public Field lastSyncDate;

	public PendingRequest() {
		super("PendingRequest");
	}

	@Override
	public void initFields() {
		requestType = new Field(FieldType.STRING, "requestType", null);
		requested = new Field(FieldType.INTEGER, "requested", 0);
		count = new Field(FieldType.INTEGER, "count", 0);
		lastSyncDate = new Field(FieldType.DATE, "lastSyncDate", null);
	}

	@Override
	protected void addFields(List<Field> fields) {
		fields.add(requestType);
		fields.add(requested);
		fields.add(count);
		fields.add(lastSyncDate);
	}

	@Override
	protected List<Field> addKeyFields(List<Field> keyFields) {
		keyFields.add(requestType);
		return keyFields;
	}
}
