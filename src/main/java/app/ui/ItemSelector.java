package app.ui;

import app.model.core.Record;

import java.util.List;

/**
 * A picker of items; its entries read "reference: description".
 */
public class ItemSelector extends PickerField {
	public ItemSelector(List<? extends Record> records, String keyField, String displayField) {
		super(records, keyField, displayField, ": ");
	}
}
