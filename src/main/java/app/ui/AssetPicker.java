package app.ui;

import app.model.core.Record;

import java.util.List;

/**
 * A picker of assets by asset number.
 */
public class AssetPicker extends PickerField {
	public AssetPicker(List<? extends Record> records, String keyField, String displayField) {
		super(records, keyField, displayField);
	}
}
