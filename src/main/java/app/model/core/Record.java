package app.model.core;

import java.util.List;

/**
 * A row of a local table. The table is named by the constructor string. A subclass makes its
 * fields in initFields and lists them in addFields; the constructor calls initFields, then
 * newFieldSet, which calls addFields and addKeyFields once.
 */
public abstract class Record {
	/**
	 * Row id, set by the database when the record is first saved.
	 */
	public Field recordId = new Field(FieldType.INTEGER, "recordID", null);
	/**
	 * Stamped when the record is first saved.
	 */
	public Field createdDate = new Field(FieldType.DATE, "createdDate", null);
	public Field createdTime = new Field(FieldType.TIME, "createdTime", null);
	/**
	 * Set by the sync when it changes the record; a save leaves it as it is.
	 */
	public Field modifiedDate = new Field(FieldType.DATE, "modifiedDate", null);
	public Field completedDate = new Field(FieldType.DATE, "completedDate", null);

	private final String tableName;
	private final FieldSet fieldSet;

	protected Record(String tableName) {
		this.tableName = tableName;
		initFields();
		fieldSet = newFieldSet();
	}

	/**
	 * Creates the record's own fields.
	 */
	public abstract void initFields();

	public FieldSet newFieldSet() {
		return new FieldSet(this);
	}

	/**
	 * Adds the record's own fields in column order.
	 */
	protected abstract void addFields(List<Field> fields);

	/**
	 * Adds the key fields and returns the list.
	 */
	protected List<Field> addKeyFields(List<Field> keyFields) {
		return keyFields;
	}

	public String getTableName() {
		return tableName;
	}

	public FieldSet getFieldSet() {
		return fieldSet;
	}
}
