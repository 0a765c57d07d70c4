/*
 * Lets the user write a comment on the article whose id arrives in the "id" intent extra, shows a
 * live remaining-length counter, and posts the text to the server. A click on the send button
 * looks up a saved account and then runs send on a background thread. send reports its outcome to
 * mHandler as what 1 or 2, and mHandler clears the box or shows a toast on the main thread.
 * getCharacterNum and getChineseNum give the weighted length that the counter subtracts from num.
 */
package com.bririrex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.palmtrends.dao.ClientInfo;
import com.palmtrends.weibo.WeiboGuanliActivity;
import com.palmtrends.weibo.WeiboUserInfor;
import com.bririrex.R;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AritcleCommentActivity extends Activity {
	public static final String TAG = "CommentActivity";
	public EditText mEditText;
	public String mArticleId;
	public DBHelper db;
	public TextView zishu_textView;
	public ImageView mBtnSend;
	/**
	 * Budget in half-character units: each ASCII char (and each char from U+FF80 to U+FFFF) costs 1
	 * and any other char costs 2, so the counter shows num / 2 remaining full-width chars.
	 */
	public int num = 280;

	/**
	 * Read from a boolean resource in onCreate. When true, a comment with no saved account opens
	 * the account binding screen instead of posting under a fixed client name.
	 */
	private boolean mCommentNeedBind = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		mCommentNeedBind = getResources().getBoolean(R.bool.comment_need_bind);
		init();
	}

	public void init() {
		// May be null if the caller leaves out the extra; it is passed unchanged as the "id" form
		// field of the request.
		mArticleId = getIntent().getStringExtra("id");
		db = DBHelper.getDBHelper();
		initLayout();
	}

	public void initLayout() {
		mEditText = (EditText) findViewById(R.id.comment_article);
		mBtnSend = (ImageView) findViewById(R.id.send_btn);
		zishu_textView = (TextView) findViewById(R.id.zishu_textView);

		mEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: "ab中" weighs 3 + 1 = 4, so number is 276 and the counter shows 138.
				// Integer division means a remainder of 1 already shows 0.
				int number = num
						- getCharacterNum(mEditText.getText().toString());
				zishu_textView.setText(number / 2 + "");
				// Red once fewer than two half-units remain, and negative counts show when over
				// budget. The counter only changes colour; send does not check the length again.
				if (number / 2 <= 0) {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.red));
				} else {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.black));
				}
				selectionStart = mEditText.getSelectionStart();
				selectionEnd = mEditText.getSelectionEnd();
			}
		});
		
	}

	public void onClick(View view) {
		int action = view.getId();
		if (action == R.id.comment_back) {
			finish();
		} else if(action == R.id.send_btn){
			// Takes the account saved under the first key and falls back to the second key when
			// the first has no user id. userid may hold the literal string "null" as well as a
			// Java null.
			info = db.select_one("sina");
			if (info.userid == null || "null".equals(info.userid)) {
				info = db.select_one("qq");
			}

			final String content = mEditText.getText().toString();

			// Only an empty string is refused; whitespace-only text counts as content and is sent.
			if (TextUtils.isEmpty(content)) {

				Toast.makeText(AritcleCommentActivity.this,
						R.string.data_not_null, Toast.LENGTH_SHORT).show();
			} else {

				if (info != null && info.userid != null
						&& !"null".equals(info.userid)) {
					// The network call must stay off the main thread, so the result comes back
					// through mHandler rather than a return value.
					new Thread() {
						@Override
						public void run() {
							send(mArticleId, info.username, content, mHandler);
						}
					}.start();
					// This toast appears at once while the request is still running.
					Utils.showToast(R.string.setting_account_load);
				} else {
					if (mCommentNeedBind) {
						Intent intent = new Intent();
						intent.setClass(AritcleCommentActivity.this,
								WeiboGuanliActivity.class);
						startActivity(intent);
						Utils.showToast("请先绑定新浪或者腾讯微博，再进行评论");
					} else {
						// With binding not required, the comment is posted under a fixed client
						// label in place of a user name.
						new Thread() {
							@Override
							public void run() {
								send(mArticleId, "android客户端", content, mHandler);
							}
						}.start();
					}
				}
			}
		}
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage may touch views.
	 * what 1 means the server accepted the comment, and 2 means it rejected it or the request
	 * failed.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			switch (action) {
			case 1:
				mEditText.setText("");
				Utils.showToast(R.string.send_success);
				break;
			case 2:
				Utils.showToast(R.string.send_failure);
				break;
			default:
				break;
			}
		}
	};

	WeiboUserInfor info;

	/**
	 * Blocking call that posts the form fields action, id, name and content to Urls.main +
	 * "/api_v2.php" through ClientInfo.getinfo. A JSON "code" of "1" counts as success. It must
	 * run off the main thread.
	 */
	public void send(String id, String username, String comment, Handler mHandler) {

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "wzpl"));
		param.add(new BasicNameValuePair("id", id));
		param.add(new BasicNameValuePair("name",  username));
		param.add(new BasicNameValuePair("content", comment));

		Message msg = new Message();

		String str = "";
		try {
			String json = ClientInfo
					.getinfo(Urls.main + "/api_v2.php", param);
			JSONObject jo = new JSONObject(json);
			if (jo.getString("code").equals("1")) {
				str = jo.getString("msg");
				msg.what = 1;
			} else {
				str = jo.getString("msg");
				msg.what = 2;
			}
		} catch (Exception e) {
			msg.what = 2;
		}
		msg.obj = str;
		mHandler.sendMessage(msg);
	}

	/**
	 * Null or empty gives 0. Otherwise it returns the length plus one extra per char outside ASCII
	 * and U+FF80 to U+FFFF.
	 */
	public static int getCharacterNum(final String content) {
		return (null == content || "".equals(content)) ? 0 : content.length()
				+ getChineseNum(content);
	}

	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// The byte cast keeps only the low 8 bits, sign-extended. The round trip matches only
			// for chars 0 to 127 and U+FF80 to U+FFFF, so every other char is counted once more.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}

}
