/*
 * Static helpers over the shared DBHelper database and the network picture list: deletes, row
 * counts, single-field updates keyed by nid, a read-mark insert that skips existing rows, and
 * picture lists read from cache or fetched. getPicListByNet fetches JSON through JsonDao, turns
 * its list array into PicItems with getPicItems and stores them in listitempic. getPicListDataByDB
 * reads rows back by cid and page. ListFragment and AbsImageDetailActivity reuse these methods for
 * their own tables.
 */
package com.palmtrends.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.palmtrends.entity.Data;
import com.palmtrends.entity.PicItem;
import com.utils.cache.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DataSource {

	public static int delete(String table, String where, String[] args) {
		return DBHelper.getDBHelper().getWritableDatabase().delete(table, where, args);
	}

	/**
	 * The WHERE clause is added only when where is non-null and non-empty, so null or an empty
	 * string counts every row. where is appended as written, so it must already be valid SQL.
	 * Returns 0 when the cursor has no row.
	 */
	public static int count(String table, String where) {
		Cursor c = DBHelper.getDBHelper().getWritableDatabase().rawQuery(
				"select count(*) from " + table
						+ (where == null || "".equals(where) ? "" : " where " + where), null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * 记录已读文章（n_mark），已有则不重复
	 */
	public static void insertRead(String n_mark) {
		SQLiteDatabase db = DBHelper.getDBHelper().getWritableDatabase();
		// The count and the insert both run while holding the DBHelper instance lock, so two
		// callers of this method cannot both see 0 and insert the same nid twice.
		synchronized (DBHelper.getDBHelper()) {
			Cursor c = db.rawQuery("select count(*) from readitem where nid=?",
					new String[] { n_mark });
			int n;
			try {
				c.moveToFirst();
				n = c.getInt(0);
			} finally {
				c.close();
			}
			if (n == 0) {
				ContentValues cv = new ContentValues();
				cv.put("nid", n_mark);
				db.insert("readitem", null, cv);
			}
		}
	}

	/**
	 * Sets column field to value on every row of table whose nid matches, and returns the number
	 * of rows changed.
	 */
	public static int updateac(String table, String nid, String field, String value) {
		ContentValues cv = new ContentValues();
		cv.put(field, value);
		return DBHelper.getDBHelper().getWritableDatabase()
				.update(table, cv, "nid=?", new String[] { nid });
	}

	/**
	 * 本地缓存的图集列表，没有缓存时为 null
	 */
	public static Data getPicListDataByDB(String table, String id, int page, int count,
			Class c) throws Exception {
		List list = DBHelper.getDBHelper().select(table, c, "cid=?",
				new String[] { id }, page, count);
		// Returns null rather than an empty Data so callers can tell that nothing is cached;
		// ListFragment.getDataFromDB uses this to skip the head lookup.
		if (list.size() == 0) {
			return null;
		}
		Data data = new Data();
		data.list = list;
		return data;
	}

	/**
	 * 从网络取图集列表（url + sa + offset + count），并缓存到 listitempic；
	 * id 以 AbsFavoritesActivity 开头时读本地收藏表（其后的表名）
	 */
	public static Data getPicListByNet(String url, String id, int page, int count,
			boolean isReflash) throws Exception {
		// A favourites id never goes to the network: the prefix is stripped, the rest is the table
		// name, and that table is read with page and count and no filter.
		if (id.startsWith("AbsFavoritesActivity")) {
			Data fav = new Data();
			fav.list = DBHelper.getDBHelper().select(id.replace("AbsFavoritesActivity", ""),
					PicItem.class, null, page, count);
			return fav;
		}
		// url is joined directly to id, and the offset is page times count; for example, page 2
		// with count 15 asks for offset=30&count=15.
		String json = JsonDao.getInfo(url + id + "&offset=" + (page * count) + "&count=" + count);
		JSONObject obj = new JSONObject(json);
		ArrayList<PicItem> list = getPicItems(obj.getJSONArray("list"), id);
		// Old cached rows for this cid are deleted only on a refresh that returned items, so an
		// empty reply or a thrown error keeps the previous cache.
		if (isReflash && list.size() > 0) {
			delete("listitempic", "cid=?", new String[] { id });
		}
		DBHelper.getDBHelper().insert(list, "listitempic", PicItem.class);
		Data data = new Data();
		data.list = list;
		return data;
	}

	/**
	 * 服务器的图片条目（id, title, des, icon）转为 PicItem，cid 为所属的图集或栏目
	 */
	public static ArrayList<PicItem> getPicItems(JSONArray arr, String cid) throws Exception {
		// id is required, because getString throws when it is missing; title, des and icon fall
		// back to optString defaults. Every item gets the given cid so later cache reads can
		// filter by it.
		ArrayList<PicItem> list = new ArrayList<PicItem>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			PicItem p = new PicItem();
			p.cid = cid;
			p.nid = o.getString("id");
			p.title = o.optString("title");
			p.des = o.optString("des");
			p.icon = o.optString("icon");
			list.add(p);
		}
		return list;
	}
}
