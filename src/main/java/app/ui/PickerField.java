package app.ui;

import app.model.core.Field;
import app.model.core.Record;
import com.codename1.ui.Command;
import com.codename1.ui.Dialog;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.list.DefaultListModel;

import java.util.ArrayList;
import java.util.List;
import com.codename1.ui.TextField;

/**
 * A field for picking one of a list of records: tapping it opens the list of "key:description"
 * entries. Choosing one shows it in the field, keeps
 * its key, and tells the list listeners (the event source is the list) and then the action
 * listeners (the source is this field).
 */
public class PickerField extends TextField {
	private final List<String> keys = new ArrayList<String>();
	private final List<String> entries = new ArrayList<String>();
	private final List<ActionListener> listListeners = new ArrayList<ActionListener>();
	private final List<ActionListener> actionListeners = new ArrayList<ActionListener>();
	private String selectedKey = "";

	/**
	 * @param records the records to choose from
	 * @param keyField column of the key
	 * @param displayField column of the description
	 */
	public PickerField(List<? extends Record> records, String keyField, String displayField) {
		this(records, keyField, displayField, ":");
	}

	/**
	 * @param separator text between the key and the description of an entry
	 */
	protected PickerField(List<? extends Record> records, String keyField, String displayField, String separator) {
		for (Record record : records) {
			Field key = record.getFieldSet().getField(keyField);
			Field display = record.getFieldSet().getField(displayField);
			String k = key == null || key.value == null ? "" : String.valueOf(key.value);
			keys.add(k);
			entries.add(k + separator + (display == null || display.value == null ? "" : display.value));
		}
		setHint("Select");
		setEditable(false);
	}

	/**
	 * Adds a listener told after a choice, with this field as the source.
	 */
	public void addChoiceListener(ActionListener listener) {
		actionListeners.add(listener);
	}

	/**
	 * Adds a listener told after a choice, with the list as the source.
	 */
	public void addListListener(ActionListener listener) {
		listListeners.add(listener);
	}

	/**
	 * The key of the chosen entry, blank when none is chosen.
	 */
	public String getSelectedKey() {
		return selectedKey;
	}

	/**
	 * Chooses the entry whose key or text is the value, without telling the listeners. The text
	 * may carry a "~" suffix, which is kept in the field.
	 */
	public void setSelectedValue(String value) {
		String entry = value.contains("~") ? value.substring(0, value.indexOf('~')) : value;
		for (int i = 0; i < entries.size(); i++) {
			if (keys.get(i).equals(value) || entries.get(i).equals(entry)) {
				selectedKey = keys.get(i);
				setText(keys.get(i).equals(value) ? entries.get(i) : value);
				return;
			}
		}
	}

	/**
	 * Sets the text; a text that is one of the keys makes its entry the chosen one. The text
	 * field's constructor sets the text before the keys exist.
	 */
	@Override
	public void setText(String text) {
		int index = keys == null ? -1 : keys.indexOf(text);
		if (index >= 0) {
			selectedKey = text;
			text = entries.get(index);
		}
		super.setText(text);
	}

	@Override
	public void pointerReleased(int x, int y) {
		openList();
	}

	/**
	 * Shows the entries and takes the one chosen.
	 */
	protected void openList() {
		final com.codename1.ui.List<String> list = new com.codename1.ui.List<String>();
		list.setModel(new DefaultListModel<String>(entries));
		final Dialog dialog = new Dialog(getHint());
		dialog.setLayout(new BorderLayout());
		dialog.add(BorderLayout.CENTER, list);
		final boolean[] picked = new boolean[1];
		list.addActionListener(e -> {
			picked[0] = true;
			dialog.dispose();
		});
		dialog.addCommand(new Command("Cancel"));
		dialog.setDisposeWhenPointerOutOfBounds(true);
		dialog.show();
		if (picked[0] && list.getSelectedItem() != null) {
			choose(list, list.getSelectedItem());
		}
	}

	/**
	 * Takes an entry of the list as the choice and tells the listeners.
	 */
	protected void choose(com.codename1.ui.List<String> list, String entry) {
		selectedKey = keys.get(entries.indexOf(entry));
		setText(entry);
		for (ActionListener l : listListeners) {
			l.actionPerformed(new ActionEvent(list));
		}
		for (ActionListener l : actionListeners) {
			l.actionPerformed(new ActionEvent(this));
		}
	}
}
