/*
 * Background service that polls the push endpoint while the push_switcher preference is on, and
 * posts one notification per new message. onStartCommand starts a single fetch chain: fetch sends
 * the request on a worker thread, handler shows the returned list and schedules the next fetch
 * after interval, and onDestroy ends the chain. push_last holds the highest message id already
 * shown and is sent as last; showNotification also skips any id at or below it.
 */
package com.palmtrends.push;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bririrex.R;
import com.palmtrends.dao.ClientInfo;
import com.palmtrends.entity.Listitem;
import com.utils.FinalVariable;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

/**
 * 推送：开着推送时定时向服务器取新消息，每条发一个通知，点开进入文章
 */
public class PushService extends Service {

	public static final String push_url = Urls.main + "/api_v2.php?action=push";
	/**
	 * Ten minutes, in milliseconds.
	 */
	public static final long interval = 10 * 60 * 1000;
	static final String channel = "push";

	/**
	 * running stops onStartCommand from starting a second chain, and polling stops fetch from
	 * overlapping a request still in progress.
	 */
	boolean running = false;
	boolean polling = false;

	/**
	 * Created while the service is set up on the main thread, so handleMessage runs on that
	 * thread's looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// polling is cleared even after a stop. The next fetch is scheduled whether or not the
			// request succeeded, so a failed request is retried after interval.
			polling = false;
			if (!running) {
				return;
			}
			if (msg.obj != null) {
				JSONArray list = (JSONArray) msg.obj;
				for (int i = 0; i < list.length(); i++) {
					JSONObject jo = list.optJSONObject(i);
					if (jo != null) {
						showNotification(jo);
					}
				}
			}
			postDelayed(new Runnable() {
				public void run() {
					fetch();
				}
			}, interval);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			fetch();
		}
		// START_STICKY asks the system to restart the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		// Removes the pending delayed fetch, so no poll runs after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void fetch() {
		if (polling) {
			return;
		}
		// Turning the switch off ends the service at the next poll, not immediately.
		if (!PerfHelper.getBooleanData("push_switcher")) {
			running = false;
			stopSelf();
			return;
		}
		polling = true;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String last = PerfHelper.getStringData("push_last");
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// An unset or empty push_last is sent as 0.
					param.add(new BasicNameValuePair("last", last == null || "".equals(last) ? "0" : last));
					param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
					param.add(new BasicNameValuePair("pid", FinalVariable.pid));
					JSONObject jo = new JSONObject(ClientInfo.getinfo(push_url, param));
					// Only a reply with code 1 yields a list. Any other reply, or an exception,
					// sends a message with obj null, which still schedules the next poll.
					if (jo.optInt("code") == 1) {
						msg.obj = jo.optJSONArray("list");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	void showNotification(JSONObject jo) {
		int id = jo.optInt("id");
		String last = PerfHelper.getStringData("push_last");
		// A missing or unparsable push_last counts as 0. For example, with push_last 6, messages 5
		// and 7 show only 7, and push_last becomes 7; a list with 8 before 7 would skip 7.
		int lastid = 0;
		try {
			lastid = Integer.parseInt(last);
		} catch (Exception e) {
		}
		if (id <= lastid) {
			return;
		}
		// Stored before the notification is built, so the same id later in the same list is
		// skipped.
		PerfHelper.setInfo("push_last", String.valueOf(id));
		Listitem item = new Listitem();
		item.nid = jo.optString("nid");
		item.cid = "push";
		item.getMark();
		item.title = jo.optString("title");
		item.des = jo.optString("des");
		item.other = getString(R.string.notification_title);
		Intent i = new Intent();
		i.setClassName(this, getString(R.string.notification_activity));
		i.putExtra("item", item);
		i.putExtra("which", "news");
		i.putExtra("current_index", 0);
		i.putExtra("push", true);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the message id as the request code gives one PendingIntent per message;
		// FLAG_UPDATE_CURRENT replaces the extras when an id repeats.
		PendingIntent pi = PendingIntent.getActivity(this, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder b;
		// Notification channels exist from Android O on, and creating a channel that already
		// exists is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(channel,
					getString(R.string.notification_title), NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(this, channel);
		} else {
			b = new Notification.Builder(this);
		}
		// A missing title or des falls back to the string resources.
		String title = "".equals(item.title) ? getString(R.string.notification_title) : item.title;
		String des = "".equals(item.des) ? getString(R.string.notification_des) : item.des;
		b.setSmallIcon(R.drawable.ic_push).setContentTitle(title).setContentText(des)
				.setTicker(title).setContentIntent(pi).setAutoCancel(true);
		// The notification id equals the message id, so different messages stack and a repeated id
		// replaces its own notification.
		nm.notify(id, b.build());
	}
}
