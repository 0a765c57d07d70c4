/*
 * Static helpers for the app's server API. Each one posts form parameters through
 * ClientInfo.getinfo to api_url plus an action name and reads a JSON reply in which code 1 means
 * success. weibo_bind returns the account to store, and weibo_unbind and weibo_share return
 * whether the server accepted the call; these three also send the local user id saved under
 * set_user. weibo_get_shortid alone works on its own thread and reports through a Handler; the
 * others block and so must be called off the main thread, as their callers do.
 */
package com.palmtrends.weibo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Message;

import com.palmtrends.dao.ClientInfo;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

public class WeiboDao {

	public static final String api_url = Urls.main + "/api_v2.php?action=";

	/**
	 * 取文章短链，成功发 10014（obj 为短链），失败发 10002
	 */
	public static void weibo_get_shortid(final String nid, final Handler handler) throws Exception {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("id", nid));
					JSONObject jo = new JSONObject(ClientInfo.getinfo(api_url + "shorturl", param));
					// An empty url counts as failure even with code 1, so a 10014 message always
					// carries a non-empty string.
					if (jo.optInt("code") == 1 && !"".equals(jo.optString("url"))) {
						msg.what = 10014;
						msg.obj = jo.getString("url");
					} else {
						msg.what = 10002;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 10002;
				}
				// Sent from the worker thread and delivered on the Handler's own looper; the
				// handler argument must not be null.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 登录替身：服务器绑定接口返回 userid 与 username
	 */
	public static WeiboUserInfor weibo_bind(String sname) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", sname));
		param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
		JSONObject jo = new JSONObject(ClientInfo.getinfo(api_url + "bind", param));
		// Any code other than 1 becomes an exception carrying the server's msg; a missing userid
		// or username also throws, from getString.
		if (jo.optInt("code") != 1) {
			throw new Exception(jo.optString("msg"));
		}
		WeiboUserInfor info = new WeiboUserInfor();
		info.sname = sname;
		info.userid = jo.getString("userid");
		info.username = jo.getString("username");
		return info;
	}

	public static boolean weibo_unbind(WeiboUserInfor info) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", info.sname));
		param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
		param.add(new BasicNameValuePair("userid", info.userid));
		JSONObject jo = new JSONObject(ClientInfo.getinfo(api_url + "unbind", param));
		return jo.optInt("code") == 1;
	}

	public static boolean weibo_share(WeiboUserInfor info, String aid, String title, String content,
			String pic, String ispic) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", info.sname));
		param.add(new BasicNameValuePair("userid", info.userid));
		param.add(new BasicNameValuePair("username", info.username));
		param.add(new BasicNameValuePair("aid", aid));
		param.add(new BasicNameValuePair("title", title));
		param.add(new BasicNameValuePair("content", content));
		param.add(new BasicNameValuePair("pic", pic));
		param.add(new BasicNameValuePair("ispic", ispic));
		param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
		JSONObject jo = new JSONObject(ClientInfo.getinfo(api_url + "share", param));
		return jo.optInt("code") == 1;
	}
}
