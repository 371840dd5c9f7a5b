package app.model.core;

import java.util.List;

/**
 * List table registered by the controller; it has only the base columns.
 */
public class ListRecord extends Record {
	public ListRecord() {
		super("ListRecord");
	}

	@Override
	public void initFields() {
	}

	@Override
	protected void addFields(List<Field> fields) {
	}
}
