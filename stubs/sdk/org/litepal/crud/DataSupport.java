// Small working replacement for LitePal's DataSupport, on android.database.sqlite.
// The database is <dbname>.db from assets/litepal.xml, opened in the context given to
// LitePal.initialize; the tables of its <mapping> classes are made when it opens, others on first use.
// Table = lower-cased simple class name; columns = the non-static, non-transient String / number /
// boolean fields of the class and its superclasses below DataSupport; "id" is the autoincrement key,
// written back into a field named id. Conditions are a raw SQL WHERE fragment followed by its ? args.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.litepal.LitePal;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataSupport {
	private static SQLiteDatabase db;
	private static Context dbContext;
	private static final Set<Class<?>> made = new HashSet<>();
	private static final Map<Class<?>, List<Field>> columns = new HashMap<>();

	/** Row id once saved or loaded, 0 before. */
	private transient long baseObjId;

	// ---- static API ----

	public static <T> List<T> findAll(Class<T> modelClass) {
		return query(modelClass, new String[0], "");
	}

	public static <T> T findFirst(Class<T> modelClass) {
		List<T> list = query(modelClass, new String[0], " ORDER BY id LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	public static Cursor findBySQL(String... sql) {
		return db().rawQuery(sql[0], args(sql));
	}

	public static int delete(Class<?> modelClass, long id) {
		return db().delete(table(modelClass), "id = ?", new String[]{String.valueOf(id)});
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return db().delete(table(modelClass), clause(conditions), args(conditions));
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return db().update(table(modelClass), values, clause(conditions), args(conditions));
	}

	public static <T extends DataSupport> void saveAll(Collection<T> collection) {
		SQLiteDatabase d = db();
		d.beginTransaction();
		try {
			for (T model : collection)
				model.saveThrows();
			d.setTransactionSuccessful();
		} finally {
			d.endTransaction();
		}
	}

	// ---- instance API ----

	/** Inserts the object (or rewrites its row when already saved); failures throw. */
	public void saveThrows() {
		if (baseObjId > 0) {
			update(baseObjId);
			return;
		}
		// Failures surface as android.database.SQLException from insertOrThrow, not as LitePal's
		// DataSupportException.
		baseObjId = db().insertOrThrow(table(getClass()), null, values());
		Field id = idField(getClass());
		if (id != null)
			set(id, this, baseObjId);
	}

	/** Writes all of this object's columns into row {@code id}. */
	public int update(long id) {
		// This writes every column, zeros and nulls included. LitePal's update(id) skips fields
		// left at their default values unless setToDefault names them.
		return db().update(table(getClass()), values(), "id = ?", new String[]{String.valueOf(id)});
	}

	public int delete() {
		if (baseObjId <= 0)
			return 0;
		int n = delete(getClass(), baseObjId);
		baseObjId = 0;
		return n;
	}

	// ---- internals ----

	static <T> List<T> query(Class<T> c, String[] conditions, String tail) {
		String where = clause(conditions);
		Cursor cur = db().rawQuery("SELECT * FROM " + table(c) + (where == null ? "" : " WHERE " + where) + tail,
				args(conditions));
		List<T> list = new ArrayList<>();
		try {
			Constructor<T> ctor = c.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (cur.moveToNext()) {
				T o = ctor.newInstance();
				for (Field f : fields(c)) {
					int i = cur.getColumnIndex(f.getName());
					if (i >= 0 && !cur.isNull(i))
						f.set(o, read(f.getType(), cur, i));
				}
				((DataSupport) o).baseObjId = cur.getLong(cur.getColumnIndex("id"));
				list.add(o);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cur.close();
		}
		return list;
	}

	private static String clause(String[] c) {
		return c == null || c.length == 0 || TextUtils.isEmpty(c[0]) ? null : c[0];
	}

	private static String[] args(String[] c) {
		return c == null || c.length < 2 ? null : Arrays.copyOfRange(c, 1, c.length);
	}

	private static synchronized SQLiteDatabase db() {
		Context ctx = LitePal.getContext();
		if (db == null || dbContext != ctx) {
			if (db != null)
				db.close();
			made.clear();
			String xml = "";
			try (InputStream in = ctx.getAssets().open("litepal.xml")) {
				xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			} catch (Exception e) {
				// no litepal.xml: default name, tables made on first use
			}
			// Only dbname and mapping are read from litepal.xml. Its version is ignored, so no
			// upgrade runs here, and table() only ever adds missing columns, where LitePal's
			// upgrade would also drop removed ones.
			Matcher m = Pattern.compile("<dbname\\s+value=\"([^\"]+)\"").matcher(xml);
			db = ctx.openOrCreateDatabase((m.find() ? m.group(1) : "litepal") + ".db", Context.MODE_PRIVATE, null);
			dbContext = ctx;
			m = Pattern.compile("<mapping\\s+class=\"([^\"]+)\"").matcher(xml);
			while (m.find()) {
				try {
					table(Class.forName(m.group(1)));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException("litepal.xml maps a missing class " + m.group(1), e);
				}
			}
		}
		return db;
	}

	/** Returns the table name, creating the table / adding missing columns on first use. */
	private static synchronized String table(Class<?> c) {
		String t = c.getSimpleName().toLowerCase(Locale.US);
		SQLiteDatabase d = db();
		if (made.add(c)) {
			d.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
			Set<String> have = new HashSet<>();
			Cursor cur = d.rawQuery("PRAGMA table_info(" + t + ")", null);
			while (cur.moveToNext())
				have.add(cur.getString(1).toLowerCase(Locale.US));
			cur.close();
			for (Field f : fields(c)) {
				String name = f.getName().toLowerCase(Locale.US);
				if (have.add(name))
					d.execSQL("ALTER TABLE " + t + " ADD COLUMN \"" + f.getName() + "\" " + sqlType(f.getType()));
			}
		}
		return t;
	}

	private static synchronized List<Field> fields(Class<?> c) {
		List<Field> list = columns.get(c);
		if (list == null) {
			list = new ArrayList<>();
			for (Class<?> k = c; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f.getType()) == null)
						continue;
					f.setAccessible(true);
					list.add(f);
				}
			}
			columns.put(c, list);
		}
		return list;
	}

	private static Field idField(Class<?> c) {
		for (Field f : fields(c))
			if (f.getName().equalsIgnoreCase("id"))
				return f;
		return null;
	}

	private ContentValues values() {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(getClass())) {
				if (f.getName().equalsIgnoreCase("id"))
					continue;
				Object v = f.get(this);
				String key = "\"" + f.getName() + "\"";
				if (v == null)
					cv.putNull(key);
				else if (v instanceof Boolean)
					cv.put(key, (Boolean) v ? 1 : 0);
				else
					cv.put(key, v.toString()); // numeric text takes the column's numeric affinity
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == boolean.class || t == Boolean.class)
			return "INTEGER";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class)
			return "REAL";
		// Date, char and byte[] fields, which LitePal stores, give null here, so they are left out
		// of the table and never saved or loaded.
		return null;
	}

	private static Object read(Class<?> t, Cursor cur, int i) {
		if (t == String.class)
			return cur.getString(i);
		if (t == int.class || t == Integer.class)
			return cur.getInt(i);
		if (t == long.class || t == Long.class)
			return cur.getLong(i);
		if (t == short.class || t == Short.class)
			return cur.getShort(i);
		if (t == boolean.class || t == Boolean.class)
			return cur.getInt(i) != 0;
		if (t == double.class || t == Double.class)
			return cur.getDouble(i);
		return cur.getFloat(i);
	}

	private static void set(Field f, Object o, long n) {
		try {
			Class<?> t = f.getType();
			f.set(o, t == int.class || t == Integer.class ? (Object) (int) n : (Object) n);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
