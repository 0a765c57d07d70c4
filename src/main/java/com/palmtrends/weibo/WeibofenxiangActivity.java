/*
 * Share screen for the account kind named by the sname intent extra. onCreate fills the editor
 * with the short id, or with the title when there is none, and loads a preview image in the
 * background when shareURL is set. If sname has no bound account it sends the user to account
 * management; onResume re-reads the account, so a bind made there shows on return. send checks the
 * text and the binding, then posts through WeiboDao.weibo_share on a worker thread. handler
 * answers 1 (preview bitmap), 10000 (shared, closes) or 10002 (failed).
 */
package com.palmtrends.weibo;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrex.R;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;

/**
 * 微博分享：显示文字和图片，以该微博绑定的账号发送
 */
public class WeibofenxiangActivity extends Activity {

	/**
	 * Limit checked by send and counted down in zishu; typing past it is allowed, but the text
	 * cannot be sent.
	 */
	public static final int max_length = 140;

	String sname, aid, title, shareURL, ispic;
	EditText content;
	TextView zishu;
	ImageView image;
	WeiboUserInfor info;
	/**
	 * Set on the main thread before the worker starts and cleared by the result message, so
	 * repeated taps cannot send twice.
	 */
	boolean sending = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				image.setImageBitmap((Bitmap) msg.obj);
				image.setVisibility(View.VISIBLE);
				break;
			case 10000:
				sending = false;
				Utils.showToast(R.string.share_success);
				finish();
				break;
			case 10002:
				sending = false;
				Utils.showToast(R.string.send_failure);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aritcle_share);
		Intent i = getIntent();
		sname = i.getStringExtra("sname");
		aid = i.getStringExtra("aid");
		title = i.getStringExtra("title");
		shareURL = i.getStringExtra("shareURL");
		// Defaults to "0" when the extra is absent.
		ispic = i.getStringExtra("ispic") == null ? "0" : i.getStringExtra("ispic");
		String shortID = i.getStringExtra("shortID");
		String[] names = getResources().getStringArray(R.array.wb_list_name);
		String[] keys = getResources().getStringArray(R.array.wb_list_name_a);
		// The title gets the display name at the same index as sname in the key array; with no
		// match the layout's title stays.
		for (int n = 0; n < keys.length; n++) {
			if (keys[n].equals(sname)) {
				((TextView) findViewById(R.id.wb_share_title)).setText(getString(R.string.weibo_share_title) + names[n]);
			}
		}
		content = (EditText) findViewById(R.id.wb_zhuanfa_conmment);
		zishu = (TextView) findViewById(R.id.zishu_textview);
		image = (ImageView) findViewById(R.id.wb_share_image);
		content.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				zishu.setText(String.valueOf(max_length - s.length()));
			}
		});
		// Set after the watcher is attached so the counter shows at once; e.g. a 20-character
		// short id shows 120.
		content.setText(shortID == null || "".equals(shortID.trim()) ? (title == null ? "" : title) : shortID.trim());
		image.setVisibility(View.GONE);
		if (shareURL != null && !"".equals(shareURL) && !"null".equals(shareURL)) {
			loadImage(shareURL);
		}
		findViewById(R.id.content_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.content_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		info = DBHelper.getDBHelper().select_one(sname);
		if (!isBound()) {
			Utils.showToast(R.string.account_no_binding);
			startActivity(new Intent(this, WeiboGuanliActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		info = DBHelper.getDBHelper().select_one(sname);
		TextView bind = (TextView) findViewById(R.id.wb_bind_text);
		if (isBound()) {
			bind.setText(info.username);
		} else {
			bind.setText(R.string.weibo_bind_text_false);
		}
	}

	boolean isBound() {
		return info != null && info.userid != null && !"null".equals(info.userid);
	}

	public void send() {
		if (sending) {
			return;
		}
		// The trimmed text is what gets checked and sent.
		final String text = content.getText().toString().trim();
		if ("".equals(text)) {
			Utils.showToast(R.string.data_not_null);
			return;
		}
		if (text.length() > max_length) {
			Utils.showToast(R.string.weibo_text_long);
			return;
		}
		if (!isBound()) {
			Utils.showToast(R.string.account_no_binding);
			startActivity(new Intent(this, WeiboGuanliActivity.class));
			return;
		}
		sending = true;
		Utils.showToast(R.string.weibo_shareload);
		// Captured so the worker sends with the account seen here, even if onResume replaces info
		// in the meantime.
		final WeiboUserInfor user = info;
		new Thread() {
			public void run() {
				boolean ok = false;
				try {
					ok = WeiboDao.weibo_share(user, aid, title, text, shareURL == null ? "" : shareURL, ispic);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(ok ? 10000 : 10002);
			}
		}.start();
	}

	void loadImage(final String url) {
		new Thread() {
			public void run() {
				// Relative paths get Urls.main in front; if the download or the decode fails,
				// nothing is posted and the image stays hidden.
				File f = ImageLoadUtils.downloadFile(url.startsWith("http") ? url : Urls.main + url, null);
				Bitmap bm = f == null ? null : BitmapFactory.decodeFile(f.getPath());
				if (bm != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bm;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
