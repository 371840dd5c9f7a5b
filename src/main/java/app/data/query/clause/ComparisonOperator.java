package app.data.query.clause;

/**
 * Comparison of a condition. EQUALS null matches a null column, NOT null a column that is set;
 * LESS_THAN matches a column below the value.
 */
public enum ComparisonOperator {
	EQUALS, NOT, LESS_THAN
}
