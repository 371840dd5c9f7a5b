package app.ui;

import b.a.q.u0;

/**
 * A multi-line text shown to the user.
 */
public class MessageArea extends u0 {
	public MessageArea(String text, int rows, int columns) {
		super(text, rows, columns);
	}
}
