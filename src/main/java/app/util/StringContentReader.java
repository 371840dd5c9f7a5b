/*
 * Serves a string's characters as a Reader, copying from a moving position; null reads as empty.
 */
package app.util;

import java.io.IOException;
import java.io.Reader;

/**
 * A Reader over the characters of a string.
 */
public class StringContentReader extends Reader {
	private final String content;
	private int position;

	public StringContentReader(String content) {
		this.content = content == null ? "" : content;
	}

	@Override
	public int read(char[] buffer, int offset, int length) throws IOException {
		if (position >= content.length()) {
			return -1;
		}
		// Copies at most what remains, so a request for 10 chars with 4 left returns 4.
		int count = Math.min(length, content.length() - position);
		content.getChars(position, position + count, buffer, offset);
		position += count;
		return count;
	}

	@Override
	public void close() {
		position = content.length();
	}
}
