package data.sqlite.orm.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the outside SQLite ORM (not served by any registry): the data
 * access object, doing real SQLite work through android.database.sqlite.
 *
 * - One database file for the app, DB_NAME, opened through a SQLiteOpenHelper.
 * - An entity's table name comes from getTableName() of a fresh instance, asked on every call,
 *   so a DAO follows the current user's tables. Without that method the simple class name is used.
 * - Columns are the @HttpHelper fields declared by the entity class itself (getDeclaredFields;
 *   fields of its superclasses are not columns), named after the field. long, int, short, byte
 *   and boolean map to INTEGER, float and double to REAL, byte[] to BLOB, anything else (String)
 *   to TEXT. The primaryKey field is "INTEGER PRIMARY KEY" (plus AUTOINCREMENT when asked).
 * - Rows map back to entities through the no-arg constructor and reflection.
 * - Values always go in as parameters; identifiers are quoted (table names carry user ids).
 * - Lists returned are never null.
 */
public class BaseDao<T> {
	public static final String DB_NAME = "tasks.db";
	private static final int DB_VERSION = 1;

	private static SQLiteOpenHelper openHelper = null;
	private static Context openHelperContext = null;

	private final Class<T> clazz;
	private final Context context;

	public BaseDao(Class<T> clazz, Context context) {
		this.clazz = clazz;
		this.context = context;
	}

	public boolean existsById(long id) {
		SQLiteDatabase db = ensureTable();
		Cursor cursor = db.rawQuery("SELECT 1 FROM " + quote(tableName()) + " WHERE "
				+ quote(primaryKeyColumn(clazz)) + "=? LIMIT 1", new String[] { String.valueOf(id) });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** Returns the new row id, or -1 when the row was not inserted (for example a taken key). */
	public long insert(T entity) {
		SQLiteDatabase db = ensureTable();
		return db.insert(quote(tableName()), null, toValues(entity, true));
	}

	/** Returns the number of rows changed. */
	public int update(long id, T entity) {
		SQLiteDatabase db = ensureTable();
		return db.update(quote(tableName()), toValues(entity, false), quote(primaryKeyColumn(clazz)) + "=?",
				new String[] { String.valueOf(id) });
	}

	/** Returns the row with this key, or null when there is none. */
	public T getById(long id) {
		List<T> list = query(ensureTable(), tableName(), quote(primaryKeyColumn(clazz)) + "=?",
				new String[] { String.valueOf(id) }, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Rows whose column equals value, ordered by orderColumn in direction ("ASC" or "DESC"). */
	public List<T> queryByField(String column, String value, String orderColumn, String direction) {
		return query(ensureTable(), tableName(), quote(column) + "=?", new String[] { value }, orderColumn,
				direction);
	}

	/** Rows matching a selection with "?" placeholders filled from args. */
	public List<T> queryWhere(String selection, String[] args, String orderColumn, String direction) {
		return query(ensureTable(), tableName(), selection, args, orderColumn, direction);
	}

	/** Same as queryWhere on a named table of the same entity; a missing table gives no rows. */
	public List<T> queryWhereInTable(String selection, String[] args, String orderColumn, String direction,
			String table) {
		SQLiteDatabase db = database(context);
		if (!tableExists(db, table)) {
			return new ArrayList<T>();
		}
		return query(db, table, selection, args, orderColumn, direction);
	}

	/** Deletes every row of the named table; a missing table is left alone. */
	public void clearTable(String table) {
		SQLiteDatabase db = database(context);
		if (tableExists(db, table)) {
			db.delete(quote(table), null, null);
		}
	}

	public List<T> queryAll() {
		return query(ensureTable(), tableName(), null, null, null, null);
	}

	/* ---------------------------------------------------------------------------------------- */

	/**
	 * The app's database. The helper is made again when the application context changes (a new
	 * process, or a new test application).
	 */
	public static synchronized SQLiteDatabase database(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		if (openHelper == null || openHelperContext != appContext) {
			openHelper = new SQLiteOpenHelper(appContext, DB_NAME, null, DB_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// Tables are made per entity and per user, see createTable.
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
			openHelperContext = appContext;
		}
		return openHelper.getWritableDatabase();
	}

	/** Creates the current table of an entity class if it does not exist yet. */
	public static void createTable(SQLiteDatabase db, Class<?> entityClass) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(quote(tableNameOf(entityClass))).append(" (");
		List<Field> fields = columns(entityClass);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			HttpHelper column = field.getAnnotation(HttpHelper.class);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(quote(field.getName())).append(' ');
			if (column.primaryKey()) {
				sql.append("INTEGER PRIMARY KEY");
				if (column.autoIncrement()) {
					sql.append(" AUTOINCREMENT");
				}
			} else {
				sql.append(sqlType(field.getType()));
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
	}

	/** The table name a fresh instance of the entity class reports now. */
	public static String tableNameOf(Class<?> entityClass) {
		Object entity = newInstance(entityClass);
		try {
			Method method = entityClass.getMethod("getTableName");
			return String.valueOf(method.invoke(entity));
		} catch (NoSuchMethodException e) {
			return entityClass.getSimpleName();
		} catch (Exception e) {
			throw new RuntimeException("getTableName failed for " + entityClass.getName(), e);
		}
	}

	/* ---------------------------------------------------------------------------------------- */

	private String tableName() {
		return tableNameOf(clazz);
	}

	private SQLiteDatabase ensureTable() {
		SQLiteDatabase db = database(context);
		createTable(db, clazz);
		return db;
	}

	private List<T> query(SQLiteDatabase db, String table, String selection, String[] args, String orderColumn,
			String direction) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table));
		if (selection != null && selection.length() > 0) {
			sql.append(" WHERE ").append(selection);
		}
		if (orderColumn != null && orderColumn.length() > 0) {
			sql.append(" ORDER BY ").append(quote(orderColumn));
			if ("DESC".equalsIgnoreCase(direction)) {
				sql.append(" DESC");
			} else {
				sql.append(" ASC");
			}
		}
		List<T> result = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql.toString(), args);
		try {
			List<Field> fields = columns(clazz);
			while (cursor.moveToNext()) {
				result.add(fromCursor(cursor, fields));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private T fromCursor(Cursor cursor, List<Field> fields) {
		T entity = newInstance(clazz);
		try {
			for (Field field : fields) {
				int index = cursor.getColumnIndex(field.getName());
				if (index < 0) {
					continue;
				}
				Class<?> type = field.getType();
				if (cursor.isNull(index)) {
					if (!type.isPrimitive()) {
						field.set(entity, null);
					}
				} else if (type == long.class || type == Long.class) {
					field.set(entity, Long.valueOf(cursor.getLong(index)));
				} else if (type == int.class || type == Integer.class) {
					field.set(entity, Integer.valueOf(cursor.getInt(index)));
				} else if (type == short.class || type == Short.class) {
					field.set(entity, Short.valueOf(cursor.getShort(index)));
				} else if (type == byte.class || type == Byte.class) {
					field.set(entity, Byte.valueOf((byte) cursor.getInt(index)));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(entity, Boolean.valueOf(cursor.getInt(index) != 0));
				} else if (type == double.class || type == Double.class) {
					field.set(entity, Double.valueOf(cursor.getDouble(index)));
				} else if (type == float.class || type == Float.class) {
					field.set(entity, Float.valueOf(cursor.getFloat(index)));
				} else if (type == byte[].class) {
					field.set(entity, cursor.getBlob(index));
				} else {
					field.set(entity, cursor.getString(index));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return entity;
	}

	private ContentValues toValues(T entity, boolean forInsert) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(clazz)) {
				HttpHelper column = field.getAnnotation(HttpHelper.class);
				String name = quote(field.getName());
				Object value = field.get(entity);
				if (forInsert && column.primaryKey() && column.autoIncrement() && value instanceof Number
						&& ((Number) value).longValue() == 0) {
					// Let SQLite assign the key.
					continue;
				}
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Long) {
					values.put(name, (Long) value);
				} else if (value instanceof Integer) {
					values.put(name, (Integer) value);
				} else if (value instanceof Short) {
					values.put(name, (Short) value);
				} else if (value instanceof Byte) {
					values.put(name, (Byte) value);
				} else if (value instanceof Boolean) {
					values.put(name, ((Boolean) value).booleanValue() ? 1 : 0);
				} else if (value instanceof Double) {
					values.put(name, (Double) value);
				} else if (value instanceof Float) {
					values.put(name, (Float) value);
				} else if (value instanceof byte[]) {
					values.put(name, (byte[]) value);
				} else {
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private static List<Field> columns(Class<?> entityClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : entityClass.getDeclaredFields()) {
			if (field.isAnnotationPresent(HttpHelper.class) && !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String primaryKeyColumn(Class<?> entityClass) {
		for (Field field : columns(entityClass)) {
			if (field.getAnnotation(HttpHelper.class).primaryKey()) {
				return field.getName();
			}
		}
		return "id";
	}

	private static String sqlType(Class<?> type) {
		if (type == long.class || type == Long.class || type == int.class || type == Integer.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}

	private static boolean tableExists(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { table });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	private static <E> E newInstance(Class<E> entityClass) {
		try {
			Constructor<E> constructor = entityClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("No usable no-arg constructor in " + entityClass.getName(), e);
		}
	}
}
