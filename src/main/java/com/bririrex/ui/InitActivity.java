/*
 * Shows a splash screen that plays a 55-frame animation, syncs data on a background thread and
 * shows a full-screen ad, then opens MainActivity or InfoActivity. Navigation needs two flags:
 * isAnimEnd, set by the last animation frame, and isInitEnd, set by the sync thread or by
 * onResume. The animation runnables, the sync thread and onResume all check these flags, and each
 * sends message 1 or checks them directly, so whichever finishes last triggers the move. The sync
 * thread first checks the section list and downloads it if it changed. It then fetches user info
 * only when no user id is stored. A failed user-info request sends message 4, which closes the
 * screen with a network error toast.
 */
package com.bririrex.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.palmtrends.ad.ShowFullAd;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.apptime.AppTimeStatisticsService;
import com.palmtrends.dao.ClientInfo;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.part;
import com.palmtrends.push.PushService;
import com.palmtrends.ui.BaseInitActivity;
import com.bririrex.R;
import com.utils.FinalVariable;
import com.utils.GpsUtils;
import com.utils.JniUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class InitActivity extends BaseInitActivity {
	Data data = null;
	private ImageView ivInit;
	Data d;
	DBHelper db = DBHelper.getDBHelper();
	// 用户信息数据同步(联网)的标志
	private boolean isInitEnd = false;
	// 进门式动画完毕的标志
	private boolean isAnimEnd = false;
	// 同步线程已完成的标志
	private boolean isSyncEnd = false;
	/**
	 * Message 4 ends the screen with a toast. Any other message rebuilds the request suffix and
	 * navigates only if both flags are already true, so an early message 1 changes nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				finish();
				Utils.showToast(R.string.network_error);
			} else {
				// The suffix is rebuilt here rather than once in onCreate because the sync thread
				// may have just stored a new set_user value.
				ShareApplication.mainurl = "&uid="
						+ PerfHelper.getStringData("set_user") + "&e="
						+ JniUtils.getkey() + "&platform=a&pid="
						+ FinalVariable.pid + "&mobile="
						+ URLEncoder.encode(Build.MODEL);
				if (isAnimEnd && isInitEnd) {
					if (PerfHelper.getBooleanData("push_switcher")) {
						Intent service = new Intent();
						service.setClass(InitActivity.this, PushService.class);
						startService(service);
					}

					Intent i = new Intent();

					// help_switch chooses the destination: MainActivity when it is true,
					// InfoActivity otherwise.
					if (PerfHelper.getBooleanData("help_switch"))
						i.setClass(InitActivity.this, MainActivity.class);
					else
						i.setClass(InitActivity.this, InfoActivity.class);
					startActivity(i);
					finish();
				}
			}
		}
	};
	ShowFullAd fad;

	protected void onCreate(Bundle savedInstanceState) {

		// The title and fullscreen window features are requested before super.onCreate and
		// setContentView, because window features must be set before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Preferences are loaded before any PerfHelper read, and before JPush and the base class
		// start.
		PerfHelper.getPerferences(this);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.init_ui);
		Display dis = getWindowManager().getDefaultDisplay();
		ShareApplication.dis = dis;
		ivInit = (ImageView) findViewById(R.id.init_item);

		// The animation starts before the defaults are written and the sync thread starts, so the
		// first frame is not held up by them.
		initan();

		PerfHelper.setInfo(PerfHelper.phone_w, dis.getWidth());
		PerfHelper.setInfo(PerfHelper.phone_h, dis.getHeight());
		// 程序第一次启动，设置字体初始状态
		PerfHelper.getPerferences(this);
		// Each default is written only when its key is empty, so only a first launch sets them.
		// Later launches keep stored values such as the second_time value that getsecond_have
		// sends as lastupdate.
		if ("".equals(PerfHelper.getStringData("class_file"))) {
			PerfHelper.setInfo("class_file", "class.txt");
		}

		if ("".equals(PerfHelper.getStringData("set_text"))) {
			PerfHelper.setInfo("set_text", "m");
		}

		if ("".equals(PerfHelper.getStringData("second_time"))) {
			PerfHelper.setInfo("second_time", "000000000");
		}

		if ("".equals(PerfHelper.getStringData("send_endtime"))) {
			PerfHelper.setInfo("send_endtime", "0000000000000");
		}

		if ("".equals(PerfHelper.getStringData("part_diy"))) {
			PerfHelper.setInfo("part_diy", "自定义");
		}

		GpsUtils.getLocation();

		// The sync thread starts after the defaults exist, because it reads class_file and
		// second_time.
		initDataUserInfo();

		// The ad is attached to the root view. onResume reads its isclick field to decide whether
		// init counts as done.
		fad = new ShowFullAd(findViewById(R.id.mainroot));
		fad.execute();
	}

	/**
	 * 设置公共请求参数并启动使用时长统计服务
	 */
	public void begin_StartActivity() {
		// Builds the same suffix as the handler, then starts the usage-time statistics service.
		ShareApplication.mainurl = "&uid="
				+ PerfHelper.getStringData("set_user") + "&e="
				+ JniUtils.getkey() + "&platform=a&pid=" + FinalVariable.pid
				+ "&mobile=" + URLEncoder.encode(Build.MODEL);

		Intent ii = new Intent(InitActivity.this,
				AppTimeStatisticsService.class);
		startService(ii);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// When fad.isclick is set, init counts as finished here without waiting for the sync
		// thread; a finished sync thread counts too. Navigation then happens only if the
		// animation is also done.
		if (fad.isclick || isSyncEnd) {
			ShareApplication.mainurl = "&uid="
					+ PerfHelper.getStringData("set_user") + "&e="
					+ JniUtils.getkey() + "&platform=a&pid=" + FinalVariable.pid
					+ "&mobile=" + URLEncoder.encode(Build.MODEL);
			isInitEnd = true;
			if (isAnimEnd && isInitEnd) {
				if (PerfHelper.getBooleanData("push_switcher")) {
					Intent service = new Intent();
					service.setClass(this, PushService.class);
					startService(service);
				}
				Intent i = new Intent();
				if (PerfHelper.getBooleanData("help_switch"))
					i.setClass(this, MainActivity.class);
				else
					i.setClass(this, InfoActivity.class);
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * 用户初次进行数据同步（联网）
	 */
	@Override
	public void initDataUserInfo() {
		// Network work runs off the main thread. The thread reports back only through handler
		// messages and the shared flags.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The section file is downloaded only when the server reports a change.
				// getsecond_have stores the new class_file before getsecond_txt reads it.
				if (getsecond_have()) {
					getsecond_txt();
				}

				// With no stored user id, user info is requested, sections rebuilt and defaults
				// reset, and only then is isInitEnd set. Any exception sends message 4.
				if ("".equals(PerfHelper.getStringData("set_user"))) {// 请求用户信息
					try {
						ClientInfo.sendClient_UserInfo(FinalVariable.pid,
								InitActivity.this);
						initparts();
						// 默认值
						PerfHelper.setInfo("set_text", "m");
						PerfHelper.setInfo("push_switcher", true);

						// Both flags are set before message 1 is sent, so the handler sees
						// isInitEnd as true when it runs.
						isSyncEnd = isInitEnd = true;
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						handler.sendEmptyMessage(4);
						e.printStackTrace();
					}
				} else {// 已经拥有了用户id,不联网获取用户信息
					// With a stored user id, the flags are set at once but message 1 follows only
					// after 4 seconds. An interrupt skips that message.
					isSyncEnd = isInitEnd = true;
					try {
						Thread.sleep(4000);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		// Cleared on pause so a later message cannot navigate. onResume sets it again when
		// fad.isclick is set or the sync thread has finished.
		isInitEnd = false;
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result closes this screen, whatever the request code or result code.
		finish();
	}

	/**
	 * Frame counter shared by every AnimRunnable. Each run shows one frame and then advances it.
	 */
	int frameCount = 0;

	// 图片顺序加载使用的资源Id数组
	final int[] ids = { R.drawable.init_001, R.drawable.init_002,
			R.drawable.init_003, R.drawable.init_004, R.drawable.init_005,
			R.drawable.init_006, R.drawable.init_007, R.drawable.init_008,
			R.drawable.init_009, R.drawable.init_010, R.drawable.init_011,
			R.drawable.init_012, R.drawable.init_013, R.drawable.init_014,
			R.drawable.init_015, R.drawable.init_016, R.drawable.init_017,
			R.drawable.init_018, R.drawable.init_019, R.drawable.init_020,
			R.drawable.init_021, R.drawable.init_022, R.drawable.init_023,
			R.drawable.init_024, R.drawable.init_025, R.drawable.init_026,
			R.drawable.init_027, R.drawable.init_028, R.drawable.init_029,
			R.drawable.init_030, R.drawable.init_031, R.drawable.init_032,
			R.drawable.init_033, R.drawable.init_034, R.drawable.init_035,
			R.drawable.init_036, R.drawable.init_037, R.drawable.init_038,
			R.drawable.init_039, R.drawable.init_040, R.drawable.init_041,
			R.drawable.init_042, R.drawable.init_043, R.drawable.init_044,
			R.drawable.init_045, R.drawable.init_046, R.drawable.init_047,
			R.drawable.init_048, R.drawable.init_049, R.drawable.init_050,
			R.drawable.init_051, R.drawable.init_052, R.drawable.init_053,
			R.drawable.init_054, R.drawable.init_055 };
	/**
	 * Running position given to each downloaded part as part_index. It is not reset between calls.
	 */
	int index = 0;
	int indexs = 0;

	// 设置启动动画
	void initan() {
		// The first frame appears after 150 ms and each later one 40 ms after the previous, so
		// frame 55 shows at 150 + 54 × 40 = 2310 ms, followed by a 500 ms pause.
		handler.postDelayed(new AnimRunnable(frameCount), 150);
	}

	class AnimRunnable implements Runnable {

		public int current;

		public AnimRunnable(int current) {
			this.current = current;
		}

		public void run() {
			// current equals frameCount at the moment this runnable was posted, so frames run
			// through ids[0] to ids[54] in order.
			ivInit.setImageResource(ids[current]);
			frameCount++;
			// 55 matches the length of ids, so the final frame is ids[54] and no index goes past
			// the array.
			if (frameCount < 55) {
				handler.postDelayed(new AnimRunnable(frameCount), 40);
			} else {
				try {
					// The pause runs on the handler's thread and holds the last frame. isAnimEnd
					// is set only when the sleep is not interrupted, but message 1 is sent either
					// way.
					Thread.sleep(500);
					isAnimEnd = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Queries the part-list endpoint with the stored lastupdate value. Returns true only for code
	 * 1, after storing the new lastupdate and class_file. Any other code, or any exception,
	 * returns false.
	 */
	public boolean getsecond_have() {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			String jsons = ClientInfo.getinfo(getResources().getString(
					R.string.main_url_part_list)
					+ "?lastupdate="
					+ PerfHelper.getStringData("second_time"), param);
			// 去掉返回内容开头多余的字符
			if (!jsons.startsWith("[") && !jsons.startsWith("{")) {
				// Exactly one leading character is dropped when the body starts with neither '['
				// nor '{', so the body can be parsed as JSON.
				jsons = jsons.substring(1);
			}
			System.out.println("--------------" + jsons);
			JSONObject json = new JSONObject(jsons);
			if (json.getInt("code") == 1) {
				PerfHelper.setInfo("second_time",
						json.getString("lastupdate"));
				PerfHelper.setInfo("class_file",
						json.getString("class_file"));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Downloads the file named by class_file, decodes it as UTF-8 and turns each "list" entry into
	 * a news part. It replaces the stored parts and returns whether the whole sequence succeeded.
	 */
	public boolean getsecond_txt() {
		List<part> design_patrs = new ArrayList<part>();
		boolean success = false;
		try {
			URL url = new URL(getResources().getString(R.string.main_url_part)
					+ PerfHelper.getStringData("class_file"));

			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(100);
			int current = 0;
			try {
				// The stream is read one byte at a time into a growable buffer. The finally block
				// closes the stream even if reading fails.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}
			String myString = new String(baf.toByteArray(), "UTF-8");
			JSONObject jsons = new JSONObject(myString);
			JSONArray json = jsons.getJSONArray("list");
			int count = json.length();
			for (int i = 0; i < count; i++) {
				JSONObject obj = json.getJSONObject(i);
				part p = new part();
				p.part_name = obj.getString("name");
				p.part_sa = obj.getString("sa");
				// index is a field, so a second call in the same instance continues numbering from
				// where the first call stopped.
				p.part_index = index;
				index++;
				p.part_type = "news";
				design_patrs.add(p);
			}
			// Old parts are deleted only after the whole list has parsed, so a download or parse
			// error leaves the previous table untouched.
			DBHelper.getDBHelper().delete_parts();
			DBHelper.getDBHelper().insert(design_patrs, "part_list",
					part.class);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

}
