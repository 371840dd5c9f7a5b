package app.data.query.error;

/**
 * A query could not be run: no open database, a missing table or column, or an SQL error.
 */
public class QueryException extends Exception {
	public QueryException(String message) {
		super(message);
	}
}
