/*
 * Stores one boolean preference, false until set, as the table's only own column after the base
 * columns.
 */
package app.model.data;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldType;
import app.model.core.Record;

/**
 * The saved preference flag.
 */
public class Preferences extends Record {
	public Field flag;

	public Preferences() {
		super("Preferences");
	}

	@Override
	public void initFields() {
		flag = new Field(FieldType.BOOLEAN, "flag", false);
	}

	@Override
	protected void addFields(List<Field> fields) {
		fields.add(flag);
	}
}
