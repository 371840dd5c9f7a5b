package app.model.core;

import java.util.List;

/**
 * The app settings row, kept as one row with id 1.
 */
public class AppSettings extends Record {
	public Field id;

	public AppSettings() {
		super("AppSettings");
	}

	@Override
	public void initFields() {
		id = new Field(FieldType.INTEGER, "id", null);
	}

	@Override
	protected void addFields(List<Field> fields) {
		fields.add(id);
	}
}
