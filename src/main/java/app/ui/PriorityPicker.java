package app.ui;

import com.codename1.ui.spinner.Picker;
import com.codename1.ui.Display;


/**
 * A picker of one of a list of strings; blank until one is chosen.
 */
public class PriorityPicker extends Picker {
	public PriorityPicker(String hint) {
		setType(Display.PICKER_TYPE_STRINGS);
		setText(hint);
	}
}
