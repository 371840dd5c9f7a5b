package app.data.query.clause;

/**
 * Comparison of a condition. EQUALS null matches a null column, NOT null a column that is set.
 */
public enum ComparisonOperator {
	EQUALS, NOT
}
