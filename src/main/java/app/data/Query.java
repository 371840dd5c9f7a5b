package app.data;

import app.data.query.clause.AggregateType;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import app.data.query.clause.SortOrder;
import app.model.core.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * A select or delete on the table of one record class. Conditions are joined with AND, except
 * those added with addOrCondition, which are joined with OR among themselves. Joins are inner
 * joins; the rows of the query's own class are returned. Column names are the fields' column
 * names.
 */
public class Query {
	final QueryType type;
	final Class<? extends Record> recordClass;
	final List<Object[]> conditions = new ArrayList<Object[]>();
	final List<Object[]> orConditions = new ArrayList<Object[]>();
	final List<Object[]> joins = new ArrayList<Object[]>();
	final List<Object[]> orders = new ArrayList<Object[]>();
	final List<Object[]> groups = new ArrayList<Object[]>();
	final List<Object[]> columns = new ArrayList<Object[]>();

	public Query(QueryType type, Class<? extends Record> recordClass) {
		this.type = type;
		this.recordClass = recordClass;
	}

	/**
	 * Adds a condition on a column of the given class's table.
	 */
	public void addCondition(Class<? extends Record> cls, String column, ComparisonOperator op, Object value) {
		conditions.add(new Object[] {cls, column, op, value});
	}

	/**
	 * Adds a condition that is ORed with the other OR conditions; the group is ANDed with the rest.
	 */
	public void addOrCondition(Class<? extends Record> cls, String column, ComparisonOperator op, Object value) {
		orConditions.add(new Object[] {cls, column, op, value});
	}

	/**
	 * Joins the table of whichever class is not in the query yet, on a.columnA = b.columnB.
	 */
	public void join(Class<? extends Record> a, String columnA, Class<? extends Record> b, String columnB) {
		joins.add(new Object[] {a, columnA, b, columnB});
	}

	public void orderBy(Class<? extends Record> cls, String column) {
		orderBy(cls, column, SortOrder.ASC);
	}

	public void orderBy(Class<? extends Record> cls, String column, SortOrder order) {
		orders.add(new Object[] {cls, column, order});
	}

	public void addGroupBy(Class<? extends Record> cls, String column) {
		groups.add(new Object[] {cls, column});
	}

	/**
	 * Selects a column for selectRows and selectValues.
	 */
	public void addSelectColumn(Class<? extends Record> cls, String column) {
		columns.add(new Object[] {cls, column, null});
	}

	public void addAggregate(AggregateType aggregate, Class<? extends Record> cls, String column) {
		columns.add(new Object[] {cls, column, aggregate});
	}
}
