package app.data.query.error;

/**
 * A record could not be written or deleted.
 */
public class WriteException extends Exception {
	public WriteException(String message) {
		super(message);
	}
}
