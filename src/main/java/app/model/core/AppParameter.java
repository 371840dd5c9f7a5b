/*
 * Record for the AppParameter table: initFields builds the typed fields, addFields lists them as
 * its columns in that order, and addKeyFields marks paramKey as the key.
 */
package app.model.core;

import java.util.List;

/**
 * An app parameter from the server (APP_PARAMETERS): a key with a text, number and flag value.
 */
public class AppParameter extends Record {
	public Field paramKey;
	public Field paramAlpha;
	public Field paramNumeric;
	public Field value;

	public AppParameter() {
		super("AppParameter");
	}

	@Override
	public void initFields() {
		paramKey = new Field(FieldType.STRING, "paramKey", null);
		paramAlpha = new Field(FieldType.STRING, "paramAlpha", null);
		paramNumeric = new Field(FieldType.DOUBLE, "paramNumeric", null);
		// Stored as 1 or 0; read back as true from 1, "true" or any nonzero number.
		value = new Field(FieldType.BOOLEAN, "value", null);
	}

	@Override
	protected void addFields(List<Field> fields) {
		fields.add(paramKey);
		fields.add(paramAlpha);
		fields.add(paramNumeric);
		fields.add(value);
	}

	@Override
	protected List<Field> addKeyFields(List<Field> keyFields) {
		keyFields.add(paramKey);
		return keyFields;
	}
}
