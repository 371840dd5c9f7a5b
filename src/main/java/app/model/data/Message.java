package app.model.data;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldType;
import app.model.core.Record;

/**
 * A message shown in the Messages dialog; its date and time are stamped when it is saved.
 */
public class Message extends Record {
	public Field type;
	public Field key;
	public Field detail;

	public Message() {
		super("Message");
	}

	@Override
	public void initFields() {
		type = new Field(FieldType.INTEGER, "type", 0);
		key = new Field(FieldType.STRING, "key", null);
		detail = new Field(FieldType.STRING, "detail", null);
	}

	@Override
	protected void addFields(List<Field> fields) {
		fields.add(type);
		fields.add(key);
		fields.add(detail);
	}
}
