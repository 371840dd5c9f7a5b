/*
 * Holds the saved server connection as one row of the ConnectionDetails table, each value a string
 * column, the ports included.
 */
package app.model.data;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldType;
import app.model.core.Record;

/**
 * The saved server connection: protocol, host, port, alternate host and port, and app key.
 */
public class ConnectionDetails extends Record {
	/**
	 * These fields must stay without initializers: initFields sets them inside the Record
	 * constructor, and an initializer would run afterwards and reset them.
	 */
	public Field protocol;
	public Field host;
	public Field port;
	public Field alternateHost;
	public Field alternatePort;
	public Field appKey;

	public ConnectionDetails() {
		super("ConnectionDetails");
	}

	@Override
	public void initFields() {
		protocol = new Field(FieldType.STRING, "protocol", null);
		host = new Field(FieldType.STRING, "host", null);
		port = new Field(FieldType.STRING, "port", null);
		alternateHost = new Field(FieldType.STRING, "alternateHost", null);
		alternatePort = new Field(FieldType.STRING, "alternatePort", null);
		appKey = new Field(FieldType.STRING, "appKey", null);
	}

	@Override
	protected void addFields(List<Field> fields) {
		fields.add(protocol);
		fields.add(host);
		fields.add(port);
		fields.add(alternateHost);
		fields.add(alternatePort);
		fields.add(appKey);
	}
}
