package app.ui;

import com.codename1.ui.TextArea;


/**
 * A multi-line text shown to the user.
 */
public class MessageArea extends TextArea {
	public MessageArea(String text, int rows, int columns) {
		super(text, rows, columns);
	}
}
