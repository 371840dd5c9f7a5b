package app.model.core;

/**
 * Type of a record field. It decides the column type and the Java type a field value is read
 * back as: String, Integer, Double, Boolean, or a java.util.Date for DATE and TIME.
 */
public enum FieldType {
	STRING, INTEGER, DOUBLE, BOOLEAN, DATE, TIME
}
