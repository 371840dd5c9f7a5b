package app.data.query.clause;

/**
 * Aggregate function of a selected column.
 */
public enum AggregateType {
	MAX
}
