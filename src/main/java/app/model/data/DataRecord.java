package app.model.data;

import java.util.List;

import app.model.core.Field;
import app.model.core.Record;

/**
 * Data table registered by the controller; it has only the base columns.
 */
public class DataRecord extends Record {
	public DataRecord() {
		super("DataRecord");
	}

	@Override
	public void initFields() {
	}

	@Override
	protected void addFields(List<Field> fields) {
	}
}
