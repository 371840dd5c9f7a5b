/*
 * Sort direction of an order-by column; anything but DESC sorts ascending.
 */
package app.data.query.clause;

public enum SortOrder {
	ASC, DESC
}
