/*
 * Records reading sessions in the SQLite apptime table. Each SetApptime carries the type, nid and
 * net of a page, and up_end_time inserts or updates the row keyed by nid and start time. db opens
 * the writable database and, once per process, makes sure the table exists and has a flag column.
 */
package com.palmtrends.apptime;

import java.util.Date;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.utils.cache.DBHelper;

/**
 * 阅读时长：每个文章页打开的起止时间记入 apptime 表，由 AppTimeStatisticsService 上传
 */
public class SetApptime {

	public static final String table = "apptime";

	public String type;
	public String nid;
	public String net;

	public SetApptime(Date start, String type, String nid, String net) {
		this.type = type;
		this.nid = nid;
		this.net = net;
	}

	/**
	 * Static, and set only after the table and column are confirmed, so a failure is checked again
	 * on the next call.
	 */
	static boolean checked = false;

	/**
	 * apptime 表由 app_sql 建立；缺 flag 列时补上
	 */
	static synchronized SQLiteDatabase db() {
		SQLiteDatabase db = DBHelper.getDBHelper().getWritableDatabase();
		if (!checked) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table
					+ " (type TEXT, nid TEXT, starttime TEXT, endtime TEXT, net TEXT, flag TEXT)");
			boolean flag = false;
			Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			while (c.moveToNext()) {
				if ("flag".equals(c.getString(c.getColumnIndex("name")))) {
					flag = true;
				}
			}
			c.close();
			if (!flag) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN flag TEXT");
			}
			checked = true;
		}
		return db;
	}

	/**
	 * 同一页（nid 与开始时间相同）只留一条，以最后一次的结束时间为准
	 */
	public synchronized void up_end_time(Date start, Date end, String nid, String flag) {
		// Calls with a null start, end or nid are dropped silently.
		if (start == null || end == null || nid == null) {
			return;
		}
		SQLiteDatabase db = db();
		ContentValues cv = new ContentValues();
		cv.put("endtime", String.valueOf(end.getTime()));
		cv.put("flag", flag);
		// Times are stored as millisecond strings, and the upload parses them back to numbers.
		String[] args = new String[] { nid, String.valueOf(start.getTime()) };
		Cursor c = db.query(table, new String[] { "rowid" }, "nid=? and starttime=?", args, null, null, null);
		boolean have = c.moveToFirst();
		c.close();
		// Repeated calls for the same session only move endtime and flag; type and net keep their
		// values from the first insert.
		if (have) {
			db.update(table, cv, "nid=? and starttime=?", args);
		} else {
			cv.put("nid", nid);
			cv.put("type", type);
			cv.put("net", net);
			cv.put("starttime", String.valueOf(start.getTime()));
			db.insert(table, null, cv);
		}
	}
}
