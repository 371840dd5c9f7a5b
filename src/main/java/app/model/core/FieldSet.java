package app.model.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns and key columns of a record, in column order, with the base columns first.
 */
public class FieldSet {
	private final List<Field> fields = new ArrayList<Field>();
	private final List<Field> keyFields;

	public FieldSet(Record record) {
		fields.add(record.recordId);
		fields.add(record.createdDate);
		fields.add(record.createdTime);
		fields.add(record.modifiedDate);
		fields.add(record.completedDate);
		record.addFields(fields);
		keyFields = record.addKeyFields(new ArrayList<Field>());
	}

	public List<Field> getFields() {
		return fields;
	}

	/**
	 * Finds a field by its column name, ignoring case as SQLite does; null when there is none.
	 */
	public Field getField(String column) {
		for (Field field : fields) {
			if (field.getName().equalsIgnoreCase(column)) {
				return field;
			}
		}
		return null;
	}
}
