package app.model.data;

import java.util.List;

import app.model.core.Field;
import app.model.core.Record;

/**
 * Upload table registered by the controller; it has only the base columns.
 */
public class UploadRecord extends Record {
	public UploadRecord() {
		super("UploadRecord");
	}

	@Override
	public void initFields() {
	}

	@Override
	protected void addFields(List<Field> fields) {
	}
}
