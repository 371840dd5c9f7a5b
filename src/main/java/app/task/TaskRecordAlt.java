package app.task;

import java.util.List;

import app.model.core.Field;
import app.model.core.Record;

/**
 * Second task table registered by the controller; it has only the base columns.
 */
public class TaskRecordAlt extends Record {
	public TaskRecordAlt() {
		super("TaskRecordAlt");
	}

	@Override
	public void initFields() {
	}

	@Override
	protected void addFields(List<Field> fields) {
	}
}
