/*
 * Abstract user page. onCreate shows the layout, then a worker thread posts the intent's wb_id to
 * the weibouser action and hands the parsed WeiboInfo to handler. On code 1 the handler stores it
 * in weiboinfo, fills the text and the image, and only then calls onFindView, so subclasses can
 * rely on weiboinfo being set there. Any other reply or an exception leaves msg.what at 0, and a
 * toast is shown instead.
 */
package com.palmtrends.weibo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrex.R;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.ClientInfo;
import com.utils.Utils;

/**
 * 微博用户页：按 intent 的 "wb_id" 从服务器取该用户，显示头像和简介，再交给 onFindView()
 */
public abstract class WeiboInfoActivity extends Activity {

	/**
	 * Only id and name are required; des and icon become empty strings when absent.
	 */
	public static class WeiboInfo {
		public String id;
		public String name;
		public String des;
		public String icon;
	}

	public WeiboInfo weiboinfo;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			findViewById(R.id.loading).setVisibility(View.GONE);
			if (msg.what == 1) {
				weiboinfo = (WeiboInfo) msg.obj;
				((TextView) findViewById(R.id.wb_user_name)).setText(weiboinfo.name + "\n" + weiboinfo.des);
				ShareApplication.mImageWorker.loadImage(weiboinfo.icon, (ImageView) findViewById(R.id.wb_user_img));
				onFindView();
			} else {
				Utils.showToast(R.string.weibo_no_data);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_content);
		findViewById(R.id.wb_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		final String id = getIntent().getStringExtra("wb_id");
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("id", id));
					JSONObject jo = new JSONObject(ClientInfo.getinfo(WeiboDao.api_url + "weibouser", param));
					if (jo.optInt("code") == 1) {
						WeiboInfo info = new WeiboInfo();
						info.id = jo.getString("id");
						info.name = jo.getString("name");
						info.des = jo.optString("des");
						info.icon = jo.optString("icon");
						msg.what = 1;
						msg.obj = info;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public abstract void onFindView();
}
