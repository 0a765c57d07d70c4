/*
 * Feedback screen that checks the typed suggestion and an optional email, then posts them with uid
 * and pid to suggest_url on a worker thread. handler gets 1 for a reply with code 1 and 0 for
 * anything else; it clears sending and either closes the screen or shows a failure toast.
 */
package com.palmtrends.setting;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.bririrex.R;
import com.palmtrends.dao.ClientInfo;
import com.utils.FinalVariable;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

/**
 * 意见反馈
 */
public class FeedBack extends Activity {

	static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	EditText info, email;
	View progress;
	boolean sending = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sending = false;
			progress.setVisibility(View.GONE);
			if (msg.what == 1) {
				Utils.showToast(R.string.send_success);
				finish();
			} else {
				Utils.showToast(R.string.send_failure);
			}
		}
	};

	public static boolean isEmail(String s) {
		// Returns false for null instead of throwing.
		return s != null && EMAIL.matcher(s).matches();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_feedback);
		// Optional title from the titel extra; without it, the layout's own title stays.
		String titel = getIntent().getStringExtra("titel");
		if (titel != null) {
			((TextView) findViewById(R.id.head_ttile)).setText(titel);
		}
		info = (EditText) findViewById(R.id.suggest_info);
		email = (EditText) findViewById(R.id.qq_info);
		progress = findViewById(R.id.progressbar);
		progress.setVisibility(View.GONE);
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
	}

	public void send() {
		// sending blocks a second submission until handler clears it.
		if (sending) {
			return;
		}
		final String text = info.getText().toString().trim();
		final String mail = email.getText().toString().trim();
		if ("".equals(text)) {
			Utils.showToast(R.string.feed_back_data_not_null);
			return;
		}
		// The email field is optional: an empty field passes, and any other text must match EMAIL.
		if (!"".equals(mail) && !isEmail(mail)) {
			Utils.showToast(R.string.regular_email_fail);
			return;
		}
		sending = true;
		progress.setVisibility(View.VISIBLE);
		final String url = getString(R.string.suggest_url);
		new Thread() {
			public void run() {
				// Stays 0 on an exception or on any code other than 1, which gives the failure
				// toast.
				int what = 0;
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("info", text));
					param.add(new BasicNameValuePair("email", mail));
					param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
					param.add(new BasicNameValuePair("pid", FinalVariable.pid));
					JSONObject jo = new JSONObject(ClientInfo.getinfo(url, param));
					if (jo.optInt("code") == 1) {
						what = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}
}
