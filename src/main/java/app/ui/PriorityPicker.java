package app.ui;

import b.a.q.i1.k;

/**
 * A picker of one of a list of strings; blank until one is chosen.
 */
public class PriorityPicker extends k {
	public PriorityPicker(String hint) {
		o8(com.codename1.ui.Display.PICKER_TYPE_STRINGS);
		setText(hint);
	}
}
