package app.task;

import java.util.List;

import app.model.core.Field;
import app.model.core.Record;

/**
 * Task table registered by the controller; it has only the base columns.
 */
public class TaskRecord extends Record {
	public TaskRecord() {
		super("TaskRecord");
	}

	@Override
	public void initFields() {
	}

	@Override
	protected void addFields(List<Field> fields) {
	}
}
