package app.data.query.clause;

/**
 * Kind of query: SELECT reads rows, DELETE removes the rows that match.
 */
public enum QueryType {
	SELECT, DELETE
}
