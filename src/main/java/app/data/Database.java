package app.data;

import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.SortOrder;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.model.core.Field;
import app.model.core.FieldType;
import app.model.core.Record;
import app.model.data.PendingRequest;
import app.net.ServerClient;
import app.Session;
import app.main.AppController;

import com.codename1.db.Cursor;
import com.codename1.db.Row;
import com.codename1.io.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's local database on Codename One's SQLite. Each record class is a table named by its
 * constructor string, with a column per field and recordID as the row id. Values are stored by
 * field type: text, integer, real, 1 or 0 for flags, and milliseconds for dates and times.
 * A subclass moves the data between the server and this store through the sync hooks.
 */
public class Database {
	private final String name;
	private com.codename1.db.Database db;
	private boolean onlineOnly;
	private final List<Record> uploadQueue = new ArrayList<Record>();
	private static final Map<Class<?>, Record> templates = new HashMap<Class<?>, Record>();

	public Database(String name) throws QueryException {
		if (name == null || name.length() == 0) {
			throw new QueryException("A database needs a name");
		}
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Opens the database file, creating it when missing. Calling it again does nothing while the
	 * file is there; a file deleted since is created anew.
	 */
	public synchronized void create() throws QueryException {
		if (db != null && !com.codename1.db.Database.exists(name)) {
			reset();
		}
		if (db == null) {
			try {
				db = com.codename1.db.Database.openOrCreate(name);
			} catch (IOException ex) {
				throw new QueryException("Failed to open database " + name + ": " + ex.getMessage());
			}
		}
	}

	/**
	 * Creates the table of each class unless it exists already.
	 */
	public synchronized void createTables(List<Class<? extends Record>> classes) {
		if (db == null) {
			return;
		}
		for (Class<? extends Record> cls : classes) {
			Record rec = template(cls);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(rec.getTableName())).append(" (");
			for (Field field : rec.getFieldSet().getFields()) {
				sql.append(field == rec.recordId ? "" : ", ").append(quote(field.getName()))
					.append(field == rec.recordId ? " INTEGER PRIMARY KEY AUTOINCREMENT" : columnType(field.getType()));
			}
			try {
				db.execute(sql.append(")").toString());
			} catch (IOException ex) {
				Log.p("Failed to create table " + rec.getTableName() + ": " + ex.getMessage());
			}
		}
	}

	/**
	 * Closes the database and clears the sync state, so that create opens it again.
	 */
	public synchronized void reset() {
		if (db != null) {
			try {
				db.close();
			} catch (IOException ex) {
				// closed anyway
			}
			db = null;
		}
		uploadQueue.clear();
		onlineOnly = false;
	}

	/**
	 * True once the session is to end after its last sync (set when logout is confirmed).
	 */
	public boolean isOnlineOnly() {
		return onlineOnly;
	}

	public void setOnlineOnly(boolean onlineOnly) {
		this.onlineOnly = onlineOnly;
	}

	/**
	 * Records waiting to be sent.
	 */
	public List<Record> getUploadQueue() {
		return uploadQueue;
	}

	/**
	 * Inserts a record that has no recordId yet, then sets its recordId and created date and
	 * time; a record with a recordId is updated in place.
	 */
	public synchronized void save(Record record) throws WriteException {
		if (db == null) {
			throw new WriteException("The database is not open");
		}
		List<Field> fields = record.getFieldSet().getFields();
		for (Field field : fields) {
			field.set(field.value);
		}
		Integer id = (Integer) record.recordId.value;
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		try {
			if (id != null && id != 0) {
				sql.append("UPDATE ").append(quote(record.getTableName())).append(" SET ");
				for (Field field : fields) {
					if (field != record.recordId) {
						sql.append(params.isEmpty() ? "" : ", ").append(quote(field.getName())).append(" = ?");
						params.add(toDb(field.value));
					}
				}
				sql.append(" WHERE `recordID` = ?");
				params.add(id);
				db.execute(sql.toString(), params.toArray());
			} else {
				Date now = new Date();
				if (record.createdDate.value == null) {
					record.createdDate.value = now;
					record.createdTime.value = now;
				}
				StringBuilder values = new StringBuilder();
				sql.append("INSERT INTO ").append(quote(record.getTableName())).append(" (");
				for (Field field : fields) {
					if (field != record.recordId) {
						sql.append(params.isEmpty() ? "" : ", ").append(quote(field.getName()));
						values.append(params.isEmpty() ? "?" : ", ?");
						params.add(toDb(field.value));
					}
				}
				db.execute(sql.append(") VALUES (").append(values).append(")").toString(), params.toArray());
				Cursor c = db.executeQuery("SELECT last_insert_rowid()");
				c.next();
				record.recordId.value = c.getRow().getInteger(0);
				c.close();
			}
		} catch (IOException ex) {
			throw new WriteException("Failed to save " + record.getTableName() + ": " + ex.getMessage());
		}
	}

	/**
	 * Deletes the record's row; a record that was never saved has none.
	 */
	public synchronized void delete(Record record) throws WriteException {
		if (db == null) {
			throw new WriteException("The database is not open");
		}
		if (record.recordId.value != null) {
			try {
				db.execute("DELETE FROM " + quote(record.getTableName()) + " WHERE `recordID` = ?", toDb(record.recordId.value));
			} catch (IOException ex) {
				throw new WriteException("Failed to delete from " + record.getTableName() + ": " + ex.getMessage());
			}
		}
	}

	/**
	 * Runs a DELETE query: every row that matches its conditions is removed.
	 */
	public synchronized void execute(Query query) throws QueryException {
		open();
		List<Object> params = new ArrayList<Object>();
		String sql = "DELETE FROM " + quote(template(query.recordClass).getTableName()) + where(query, params);
		try {
			db.execute(sql, params.toArray());
		} catch (IOException ex) {
			throw new QueryException(ex.getMessage());
		}
	}

	/**
	 * The first row as a new record of the given class, or null when no row matches.
	 */
	public <T extends Record> T selectOne(Query query, Class<T> cls) throws QueryException {
		List<T> list = selectList(query, cls);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Every matching row as a new record of the given class; empty when none match.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends Record> List<T> selectList(Query query, Class<T> cls) throws QueryException {
		Record main = template(query.recordClass);
		List<Object[]> columns = new ArrayList<Object[]>();
		for (Field field : main.getFieldSet().getFields()) {
			columns.add(new Object[] {query.recordClass, field.getName(), null});
		}
		List<T> result = new ArrayList<T>();
		for (String[] row : rows(query, columns)) {
			T rec = (T) newRecord(cls);
			List<Field> fields = rec.getFieldSet().getFields();
			for (int i = 0; i < fields.size(); i++) {
				fields.get(i).value = fromDb(row[i], fields.get(i).getType());
			}
			result.add(rec);
		}
		return result;
	}

	/**
	 * Rows of the selected columns, as Object arrays. With no selected column, the group-by
	 * columns are returned, or else the order-by columns.
	 */
	public synchronized List selectRows(Query query) throws QueryException {
		List<Object[]> columns = new ArrayList<Object[]>(query.columns);
		if (columns.isEmpty()) {
			for (Object[] col : query.groups.isEmpty() ? query.orders : query.groups) {
				columns.add(new Object[] {col[0], col[1], null});
			}
		}
		List<Object[]> result = new ArrayList<Object[]>();
		for (String[] row : rows(query, columns)) {
			Object[] values = new Object[row.length];
			for (int i = 0; i < row.length; i++) {
				Field field = template((Class<?>) columns.get(i)[0]).getFieldSet().getField((String) columns.get(i)[1]);
				values[i] = fromDb(row[i], field == null ? FieldType.STRING : field.getType());
			}
			result.add(values);
		}
		return result;
	}

	/**
	 * The selected or aggregate values of the first row; null when there is no row, or when an
	 * aggregate found no values.
	 */
	public Object[] selectValues(Query query, Class<? extends Record> cls) throws QueryException {
		List rows = selectRows(query);
		if (!rows.isEmpty()) {
			for (Object value : (Object[]) rows.get(0)) {
				if (value != null) {
					return (Object[]) rows.get(0);
				}
			}
		}
		return null;
	}

	/**
	 * The download progress row of one request type, or null when there is none.
	 */
	public PendingRequest getPendingRequest(String requestType) {
		Query query = new Query(app.data.query.clause.QueryType.SELECT, PendingRequest.class);
		query.addCondition(PendingRequest.class, "requestType", ComparisonOperator.EQUALS, requestType);
		try {
			return selectOne(query, PendingRequest.class);
		} catch (QueryException ex) {
			return null;
		}
	}

	/**
	 * Stores the number of rows received for a request type and the date of that sync, creating
	 * the row when it is missing.
	 */
	public void updatePendingRequest(String requestType, Date syncDate, int received) {
		PendingRequest request = getPendingRequest(requestType);
		if (request == null) {
			request = new PendingRequest();
			request.requestType.value = requestType;
		}
		request.count.value = received;
		request.lastSyncDate.value = syncDate;
		try {
			save(request);
		} catch (WriteException ex) {
			Log.p("Failed to store the download progress: " + ex.getMessage());
		}
	}

	/**
	 * Starts the initial download: the server's download service (the app id) tells how many
	 * rows of each request type the user is to receive, and a PendingRequest row per type records
	 * that number with none received yet.
	 */
	public void startDownload() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("employeeId", Session.getEmployeeId());
		List<Map<String, Object>> rows = ServerClient.getInstance(true).callService(AppController.getAppId(), false, params);
		if (rows != null) {
			for (Map<String, Object> row : rows) {
				PendingRequest request = getPendingRequest((String) row.get("requestType"));
				if (request == null) {
					request = new PendingRequest();
					request.requestType.value = row.get("requestType");
				}
				request.requested.set(row.get("requested"));
				request.count.value = 0;
				try {
					save(request);
				} catch (WriteException ex) {
					Log.p("Failed to store the download request: " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Prepares the sync of a session: the first timed sync pulls from the server at once.
	 */
	public void initSync() {
		AppController.setLastSyncMillis(0);
	}

	/**
	 * Pushes the local updates to the server.
	 */
	public boolean pushUpdates() {
		return uploadData();
	}

	/**
	 * Pulls the server's updates; with initData the initial download goes on.
	 */
	public boolean pullUpdates(boolean initData) {
		return downloadData(initData);
	}

	/**
	 * Decides whether logout may go ahead.
	 */
	public boolean checkIncompleteJobs() {
		return true;
	}

	/**
	 * Downloads the server's data into this store.
	 */
	public boolean downloadData(boolean initData) {
		return true;
	}

	/**
	 * Sends the local work to the server.
	 */
	public boolean uploadData() {
		return true;
	}

	private void open() throws QueryException {
		if (db == null) {
			throw new QueryException("The database is not open");
		}
	}

	private List<String[]> rows(Query query, List<Object[]> columns) throws QueryException {
		open();
		boolean qualify = !query.joins.isEmpty();
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < columns.size(); i++) {
			Object[] col = columns.get(i);
			String expr = column(col, qualify);
			sql.append(i == 0 ? "" : ", ").append(col[2] == null ? expr : col[2] + "(" + expr + ")");
		}
		String table = template(query.recordClass).getTableName();
		sql.append(" FROM ").append(quote(table));
		List<String> tables = new ArrayList<String>();
		tables.add(table);
		List<String> joinConditions = new ArrayList<String>();
		for (Object[] join : query.joins) {
			String a = template((Class<?>) join[0]).getTableName();
			String b = template((Class<?>) join[2]).getTableName();
			String on = quote(a) + "." + quote((String) join[1]) + " = " + quote(b) + "." + quote((String) join[3]);
			if (!tables.contains(b) || !tables.contains(a)) {
				String added = tables.contains(b) ? a : b;
				tables.add(added);
				sql.append(" JOIN ").append(quote(added)).append(" ON ").append(on);
			} else {
				joinConditions.add(on);
			}
		}
		sql.append(where(query, params));
		for (String on : joinConditions) {
			sql.append(sql.indexOf(" WHERE ") < 0 ? " WHERE " : " AND ").append(on);
		}
		for (int i = 0; i < query.groups.size(); i++) {
			sql.append(i == 0 ? " GROUP BY " : ", ").append(column(query.groups.get(i), qualify));
		}
		for (int i = 0; i < query.orders.size(); i++) {
			Object[] order = query.orders.get(i);
			sql.append(i == 0 ? " ORDER BY " : ", ").append(column(order, qualify)).append(order[2] == SortOrder.DESC ? " DESC" : " ASC");
		}
		List<String[]> result = new ArrayList<String[]>();
		try {
			Cursor c = db.executeQuery(sql.toString(), params.toArray());
			try {
				while (c.next()) {
					Row row = c.getRow();
					String[] values = new String[columns.size()];
					for (int i = 0; i < values.length; i++) {
						values[i] = row.getString(i);
					}
					result.add(values);
				}
			} finally {
				c.close();
			}
		} catch (IOException | RuntimeException ex) {
			throw new QueryException(ex.getMessage());
		}
		return result;
	}

	private String where(Query query, List<Object> params) {
		boolean qualify = !query.joins.isEmpty();
		StringBuilder sql = new StringBuilder();
		for (Object[] cond : query.conditions) {
			sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(condition(cond, qualify, params));
		}
		for (int i = 0; i < query.orConditions.size(); i++) {
			sql.append(i > 0 ? " OR " : sql.length() == 0 ? " WHERE (" : " AND (").append(condition(query.orConditions.get(i), qualify, params));
		}
		return sql.append(query.orConditions.isEmpty() ? "" : ")").toString();
	}

	private String condition(Object[] cond, boolean qualify, List<Object> params) {
		String col = column(cond, qualify);
		boolean not = cond[2] == ComparisonOperator.NOT;
		if (cond[3] == null) {
			return col + (not ? " IS NOT NULL" : " IS NULL");
		}
		Field field = template((Class<?>) cond[0]).getFieldSet().getField((String) cond[1]);
		params.add(toDb(field == null ? cond[3] : Field.coerce(field.getType(), cond[3])));
		return col + (not ? " <> ?" : cond[2] == ComparisonOperator.LESS_THAN ? " < ?" : " = ?");
	}

	private String column(Object[] col, boolean qualify) {
		return (qualify ? quote(template((Class<?>) col[0]).getTableName()) + "." : "") + quote((String) col[1]);
	}

	private static String quote(String name) {
		return "`" + name + "`";
	}

	private static String columnType(FieldType type) {
		switch (type) {
		case STRING:
			return " TEXT";
		case DOUBLE:
			return " REAL";
		default:
			return " INTEGER";
		}
	}

	private static Object toDb(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		return value;
	}

	private static Object fromDb(String text, FieldType type) {
		if (text == null) {
			return null;
		}
		if ((type == FieldType.DATE || type == FieldType.TIME) && text.matches("-?\\d+(\\.\\d+)?")) {
			return new Date((long) Double.parseDouble(text));
		}
		return Field.coerce(type, text);
	}

	private static synchronized Record template(Class<?> cls) {
		Record rec = templates.get(cls);
		if (rec == null) {
			rec = newRecord(cls);
			templates.put(cls, rec);
		}
		return rec;
	}

	private static Record newRecord(Class<?> cls) {
		try {
			return (Record) cls.newInstance();
		} catch (InstantiationException | IllegalAccessException ex) {
			throw new IllegalArgumentException("Cannot create a record of " + cls.getName(), ex);
		}
	}
}
