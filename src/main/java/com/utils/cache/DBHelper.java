package com.utils.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bririrex.R;
import com.palmtrends.entity.part;
import com.palmtrends.weibo.WeiboUserInfor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 应用唯一的数据库。表结构来自 R.array.app_sql，对象按公有字段与同名列对应。
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "palmtrends.db";
	public static final int DB_VERSION = 1;
	/**
	 * Paired by index with PART_SAS: entry i of each array becomes one default row in initparts,
	 * so both arrays must have the same length.
	 */
	public static final String[] PART_NAMES = { "热点", "观点", "产经", "新知", "政要" };
	public static final String[] PART_SAS = { "redian", "guandian", "chanjing", "xinzhi", "zhengyao" };

	private static DBHelper dbHelper;
	private Context context;
	/**
	 * Maps a table name to its column names; each entry is filled on the first use of that table
	 * and never cleared.
	 */
	private Map<String, Set<String>> columns = new HashMap<String, Set<String>>();

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public static synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		// A helper bound to a different application context is closed and replaced. Repeated calls
		// with the same application context keep the existing instance.
		if (dbHelper == null || dbHelper.context != app) {
			if (dbHelper != null) {
				dbHelper.close();
			}
			dbHelper = new DBHelper(app);
		}
	}

	public static DBHelper getDBHelper() {
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String[] sqls = context.getResources().getStringArray(R.array.app_sql);
		for (int i = 0; i < sqls.length; i++) {
			db.execSQL(sqls[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs every upgrade statement and then the whole creation list, so the creation
		// statements must succeed on whatever the upgrade list leaves behind.
		String[] sqls = context.getResources().getStringArray(R.array.app_sql_upgrade);
		for (int i = 0; i < sqls.length; i++) {
			db.execSQL(sqls[i]);
		}
		onCreate(db);
	}

	private synchronized Set<String> getColumns(String table) {
		Set<String> cols = columns.get(table);
		if (cols == null) {
			cols = new HashSet<String>();
			Cursor c = getWritableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
			try {
				while (c.moveToNext()) {
					cols.add(c.getString(c.getColumnIndex("name")));
				}
			} finally {
				c.close();
			}
			// An unknown table yields no rows. Throwing here keeps the empty set out of the cache,
			// so the lookup is tried again next time.
			if (cols.isEmpty()) {
				throw new IllegalArgumentException("no table " + table);
			}
			columns.put(table, cols);
		}
		return cols;
	}

	private static List<Field> getFields(Class<?> c) {
		List<Field> fs = new ArrayList<Field>();
		// getFields returns public fields, inherited ones included. Static ones are dropped so
		// that constants never become columns.
		Field[] all = c.getFields();
		for (int i = 0; i < all.length; i++) {
			if (!Modifier.isStatic(all[i].getModifiers())) {
				fs.add(all[i]);
			}
		}
		return fs;
	}

	private ContentValues toValues(Object o, String table) throws Exception {
		Set<String> cols = getColumns(table);
		ContentValues cv = new ContentValues();
		for (Field f : getFields(o.getClass())) {
			// Fields with no matching column are skipped, so a class may carry extra public
			// fields.
			if (!cols.contains(f.getName())) {
				continue;
			}
			Object v = f.get(o);
			if (v == null) {
				cv.putNull(f.getName());
			} else if (v instanceof Integer) {
				cv.put(f.getName(), (Integer) v);
			} else if (v instanceof Long) {
				cv.put(f.getName(), (Long) v);
			} else if (v instanceof Double || v instanceof Float) {
				cv.put(f.getName(), ((Number) v).doubleValue());
			} else if (v instanceof Boolean) {
				cv.put(f.getName(), String.valueOf(v));
			} else {
				cv.put(f.getName(), String.valueOf(v));
			}
		}
		return cv;
	}

	private static <T> T toObject(Cursor c, Class<T> cls) throws Exception {
		// The target class needs an accessible no-argument constructor. Missing or NULL columns
		// leave the field at its constructor value.
		T o = cls.newInstance();
		for (Field f : getFields(cls)) {
			int i = c.getColumnIndex(f.getName());
			if (i < 0 || c.isNull(i)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == int.class || t == Integer.class) {
				f.set(o, c.getInt(i));
			} else if (t == long.class || t == Long.class) {
				f.set(o, c.getLong(i));
			} else if (t == double.class || t == Double.class) {
				f.set(o, c.getDouble(i));
			} else if (t == boolean.class || t == Boolean.class) {
				// Accepts both the "true" text that toValues writes and a stored 1; anything else
				// reads as false.
				f.set(o, "true".equals(c.getString(i)) || "1".equals(c.getString(i)));
			} else if (t == String.class) {
				f.set(o, c.getString(i));
			}
		}
		return o;
	}

	private static <T> ArrayList<T> toList(Cursor c, Class<T> cls) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		try {
			while (c.moveToNext()) {
				list.add(toObject(c, cls));
			}
		} finally {
			// The cursor is closed even when a row fails to convert, and that failure still
			// propagates to the caller.
			c.close();
		}
		return list;
	}

	private static String where(String where) {
		// A null or blank condition gives no clause; anything else gets " where " in front and is
		// used unescaped.
		return where == null || "".equals(where.trim()) ? "" : " where " + where;
	}

	public synchronized void insert(List list, String table, Class c) throws Exception {
		SQLiteDatabase db = getWritableDatabase();
		// All rows share one transaction. insertOrThrow throws on the first failing row, the
		// transaction then ends without being marked successful, and none of the list is kept.
		db.beginTransaction();
		try {
			for (Object o : list) {
				db.insertOrThrow(table, null, toValues(o, table));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized long insertObject(Object o, String table) throws Exception {
		return getWritableDatabase().insertOrThrow(table, null, toValues(o, table));
	}

	/**
	 * 分页查询，第 page 页（从0开始）每页 length 条，按存入顺序
	 */
	public <T> ArrayList<T> select(String table, Class<T> c, String where, int page,
			int length) throws Exception {
		return select(table, c, where, new String[0], page, length);
	}

	public synchronized <T> ArrayList<T> select(String table, Class<T> c, String where,
			String[] args, int page, int length) throws Exception {
		// Limit and offset are bound after the caller's arguments because their placeholders come
		// after any in the where text. For page 2, length 15 and args {"x"}, the bound values are
		// {"x","15","30"}, which returns rows 31 to 45 in rowid order.
		String[] all = new String[args.length + 2];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = String.valueOf(length);
		all[args.length + 1] = String.valueOf(page * length);
		Cursor cur = getWritableDatabase().rawQuery(
				"select * from " + table + where(where) + " order by rowid limit ? offset ?", all);
		return toList(cur, c);
	}

	/**
	 * 同 select，只取类中有的列
	 */
	public synchronized <T> ArrayList<T> select_col(String table, Class<T> c, String where,
			int page, int length) throws Exception {
		Set<String> cols = getColumns(table);
		StringBuilder sb = new StringBuilder();
		// Selects only columns that exist in the table and also match a public field; if none
		// match, all columns are read. This variant binds no arguments, so its where text cannot
		// use placeholders.
		for (Field f : getFields(c)) {
			if (cols.contains(f.getName())) {
				sb.append(sb.length() == 0 ? "" : ",").append(f.getName());
			}
		}
		Cursor cur = getWritableDatabase().rawQuery(
				"select " + (sb.length() == 0 ? "*" : sb.toString()) + " from " + table
						+ where(where) + " order by rowid limit ? offset ?",
				new String[] { String.valueOf(length), String.valueOf(page * length) });
		return toList(cur, c);
	}

	/**
	 * 最后存入的一条符合条件的记录，没有则为 null
	 */
	public synchronized Object select_Obj_1(String table, Class c, String where) throws Exception {
		// Descending rowid with limit 1 picks the matching row with the highest rowid.
		ArrayList list = toList(getWritableDatabase().rawQuery(
				"select * from " + table + where(where) + " order by rowid desc limit 1", null), c);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 第一条符合条件的记录，没有则为 null
	 */
	public synchronized Object select_Obj(String table, Class c, String where) throws Exception {
		// Ascending rowid with limit 1 picks the matching row with the lowest rowid.
		ArrayList list = toList(getWritableDatabase().rawQuery(
				"select * from " + table + where(where) + " order by rowid limit 1", null), c);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 某平台绑定的微博帐号，未绑定时返回空的 WeiboUserInfor
	 */
	public synchronized WeiboUserInfor select_one(String sname) {
		try {
			ArrayList<WeiboUserInfor> list = toList(getWritableDatabase().rawQuery(
					"select * from account where sname=? order by rowid desc limit 1",
					new String[] { sname }), WeiboUserInfor.class);
			if (!list.isEmpty()) {
				return list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never returns null: a missing account or any failure gives a fresh WeiboUserInfor.
		return new WeiboUserInfor();
	}

	public synchronized void delete_parts() {
		getWritableDatabase().delete("part_list", null, null);
	}

	public synchronized int delete_fav(String table, String where, String[] args) {
		// Returns the number of rows deleted.
		return getWritableDatabase().delete(table, where, args);
	}

	/**
	 * 清除缓存表（app_sql_delete），收藏和帐号保留
	 */
	public synchronized void deleteall() {
		String[] tables = context.getResources().getStringArray(R.array.app_sql_delete);
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < tables.length; i++) {
			db.delete(tables[i], null, null);
		}
	}

	public synchronized String getFieldValue(String table, String field, String keyfield,
			String keyvalue) {
		Cursor c = getWritableDatabase().rawQuery(
				"select " + field + " from " + table + " where " + keyfield + "=? limit 1",
				new String[] { keyvalue });
		try {
			// Reads only the first matching row's column, as text; no match gives null.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * part_list 为空时写入默认新闻栏目
	 */
	public synchronized void initparts() throws Exception {
		Cursor c = getWritableDatabase().rawQuery("select count(*) from part_list", null);
		int n;
		try {
			c.moveToFirst();
			n = c.getInt(0);
		} finally {
			c.close();
		}
		// Existing sections are kept as they are; defaults are added only when the table is empty.
		if (n > 0) {
			return;
		}
		List<part> parts = new ArrayList<part>();
		for (int i = 0; i < PART_NAMES.length; i++) {
			part p = new part();
			p.part_name = PART_NAMES[i];
			p.part_sa = PART_SAS[i];
			// part_index follows the array order, from 0 to 4.
			p.part_index = i;
			p.part_type = "news";
			parts.add(p);
		}
		// Goes through insert, so the five rows are written in one transaction or not at all.
		insert(parts, "part_list", part.class);
	}
}
