package app.model.core;

import java.util.List;

/**
 * Settings table registered by the controller; it has only the base columns.
 */
public class SettingsRecord extends Record {
	public SettingsRecord() {
		super("SettingsRecord");
	}

	@Override
	public void initFields() {
	}

	@Override
	protected void addFields(List<Field> fields) {
	}
}
