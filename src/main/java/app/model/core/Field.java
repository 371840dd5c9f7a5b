package app.model.core;

import java.util.Date;

/**
 * One column of a record. The value is public and may be written directly; it is brought to
 * the field's type when the record is saved and when it is read back.
 */
public class Field {
	public Object value;
	private final FieldType type;
	private final String name;

	/**
	 * @param type Field type
	 * @param name Column name
	 * @param defaultValue Initial value, brought to the field type
	 */
	public Field(FieldType type, String name, Object defaultValue) {
		this.type = type;
		this.name = name;
		this.value = coerce(type, defaultValue);
	}

	/**
	 * Returns the value, typed as the caller expects.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue() {
		return (T) value;
	}

	/**
	 * Sets the value, brought to the field type.
	 */
	public void set(Object value) {
		this.value = coerce(type, value);
	}

	public FieldType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/**
	 * Converts a value to the Java type of a field type: numbers from the server arrive as
	 * Double and flags as strings, so both are narrowed or parsed here. A value that cannot be
	 * converted is returned unchanged.
	 */
	public static Object coerce(FieldType type, Object v) {
		if (v == null) {
			return null;
		}
		try {
			switch (type) {
			case STRING:
				if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
					return String.valueOf(((Double) v).longValue());
				}
				return v instanceof String ? v : String.valueOf(v);
			case INTEGER:
				if (v instanceof Number) {
					return ((Number) v).intValue();
				}
				if (v instanceof Boolean) {
					return ((Boolean) v) ? 1 : 0;
				}
				return (int) Double.parseDouble(v.toString().trim());
			case DOUBLE:
				if (v instanceof Number) {
					return ((Number) v).doubleValue();
				}
				return Double.valueOf(v.toString().trim());
			case BOOLEAN:
				if (v instanceof Number) {
					return ((Number) v).doubleValue() != 0;
				}
				return v instanceof Boolean ? v : Boolean.valueOf("1".equals(v.toString()) || Boolean.parseBoolean(v.toString()));
			case DATE:
			case TIME:
				if (v instanceof Number) {
					return new Date(((Number) v).longValue());
				}
				return v instanceof Date ? v : new Date(Long.parseLong(v.toString().trim()));
			}
		} catch (RuntimeException ex) {
			// left as it is
		}
		return v;
	}
}
