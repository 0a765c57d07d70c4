/*
 * Started service that uploads stored reading-time rows on one background thread and then stops
 * itself. upload reads every apptime row in rowid order and sends them as one JSON array. When the
 * answer's code is 1, it deletes rows up to the highest rowid sent, so rows added during the
 * request wait for the next run.
 */
package com.palmtrends.apptime;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.palmtrends.dao.ClientInfo;
import com.utils.FinalVariable;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

/**
 * 上传阅读时长记录，服务器收下后删除已发送的记录
 */
public class AppTimeStatisticsService extends Service {

	public static final String apptime_url = Urls.main + "/api_v2.php?action=apptime";

	/**
	 * While an upload thread runs, a new start command only returns.
	 */
	boolean uploading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!uploading) {
			uploading = true;
			new Thread() {
				public void run() {
					try {
						upload();
					} catch (Exception e) {
						e.printStackTrace();
					}
					uploading = false;
					stopSelf();
				}
			}.start();
		}
		// After the process is killed the service is not restarted; the next start command
		// triggers the next upload.
		return START_NOT_STICKY;
	}

	/**
	 * 返回删除的记录数
	 */
	public static synchronized int upload() throws Exception {
		SQLiteDatabase db = SetApptime.db();
		JSONArray data = new JSONArray();
		long maxid = 0;
		Cursor c = db.query(SetApptime.table, new String[] { "rowid", "nid", "type", "net", "starttime", "endtime", "flag" },
				null, null, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				JSONObject jo = new JSONObject();
				jo.put("nid", c.getString(1));
				jo.put("type", c.getString(2));
				jo.put("net", c.getString(3));
				// Start and end times must be numeric strings; Long.parseLong otherwise throws,
				// the upload is abandoned and nothing is deleted.
				jo.put("start", Long.parseLong(c.getString(4)));
				jo.put("end", Long.parseLong(c.getString(5)));
				jo.put("flag", c.getString(6));
				data.put(jo);
				// Because the rows are ordered by rowid, maxid ends as the largest rowid sent.
				maxid = c.getLong(0);
			}
		} finally {
			c.close();
		}
		if (data.length() == 0) {
			return 0;
		}
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
		param.add(new BasicNameValuePair("pid", FinalVariable.pid));
		param.add(new BasicNameValuePair("data", data.toString()));
		JSONObject jo = new JSONObject(ClientInfo.getinfo(apptime_url, param));
		// Any other code, or a missing one, which optInt reads as 0, keeps every row.
		if (jo.optInt("code") != 1) {
			return 0;
		}
		return db.delete(SetApptime.table, "rowid<=?", new String[] { String.valueOf(maxid) });
	}
}
