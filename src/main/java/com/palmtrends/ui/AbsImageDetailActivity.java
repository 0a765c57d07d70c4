/*
 * Base gallery viewer. It picks the gallery from ShareApplication.draw_items at current_index,
 * falling back to the content extra, fetches that gallery's images as JSON on a worker thread and
 * pages them in a ViewPager. picHandler drops any result whose nid no longer matches current_item,
 * so changing current_item and calling initData switches galleries without mixing in stale
 * results. showPic keeps currents and current_image in step with the visible page for the sharing
 * helpers, and button clicks go to the subclass through but_click.
 */
package com.palmtrends.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.DataSource;
import com.palmtrends.dao.JsonDao;
import com.palmtrends.entity.PicItem;
import com.bririrex.R;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageWorker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 看图界面基类：当前图集（current_item）的图片在 ViewPager 中显示，带标题和说明；
 * 点图片显示/隐藏上下工具栏，按钮交给 but_click。
 */
public abstract class AbsImageDetailActivity extends Activity {

	public DBHelper db;
	public ImageWorker mImageWorker;
	// 当前图集及其在 ShareApplication.draw_items 中的位置
	public PicItem current_item;
	public int current_index;
	// 当前图集的图片及当前显示的一张
	public List<PicItem> pics;
	public int currents;
	public PicItem current_image;
	public ViewPager pager;
	public View top;
	public View bottom_bar;
	public View load;
	public ImageView favorite_image;
	public TextView des_title;
	public TextView drawdes;
	public Vibrator vibrator;
	public boolean hasTopAnimation = true;
	public boolean hasBottonAnimation = true;
	/**
	 * Used as the message title in sendToWeixin.
	 */
	public String shortID = "";
	public IWXAPI api;
	/**
	 * wx_type takes one of these two values: wx_qu selects the timeline scene, and any other value
	 * selects a chat.
	 */
	public int wx_one = 0;
	public int wx_qu = 1;
	public int wx_type = wx_one;

	Handler picHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Hidden on both success and error.
			load.setVisibility(View.GONE);
			if (msg.what == 1) {
				Object[] o = (Object[]) msg.obj;
				// 期间已换到别的图集时丢弃
				if (current_item == null || !String.valueOf(current_item.nid).equals(o[0])) {
					return;
				}
				pics = (List<PicItem>) o[1];
				// A new adapter makes the pager rebuild every page, because PicAdapter reads pics
				// directly.
				pager.setAdapter(new PicAdapter());
				// setAdapter does not call onPageSelected for page 0, so the first caption is set
				// here.
				showPic(0);
			} else {
				Utils.showToast(R.string.network_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_detail_pager);
		db = DBHelper.getDBHelper();
		mImageWorker = ShareApplication.mImageWorker;
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		String appId = getResources().getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);
		Intent i = getIntent();
		current_index = i.getIntExtra("current_index", 0);
		current_item = (PicItem) i.getSerializableExtra("content");
		// An index inside draw_items takes priority over the content extra. Otherwise draw_items
		// is replaced by a one-item list, so draw_items and current_index stay consistent.
		if (ShareApplication.draw_items != null && current_index >= 0
				&& current_index < ShareApplication.draw_items.size()) {
			current_item = ShareApplication.draw_items.get(current_index);
		} else {
			List<PicItem> items = new ArrayList<PicItem>();
			items.add(current_item);
			ShareApplication.draw_items = items;
			current_index = 0;
		}
		// onBeginCreate must run first, because initData uses the views it finds.
		onBeginCreate();
		initData();
	}

	/**
	 * 找到各 view，设置按钮和翻页的监听
	 */
	public void onBeginCreate() {
		pager = (ViewPager) findViewById(R.id.pager);
		top = findViewById(R.id.top);
		bottom_bar = findViewById(R.id.bottom_bar);
		load = findViewById(R.id.loading);
		favorite_image = (ImageView) findViewById(R.id.draw_fav);
		des_title = (TextView) findViewById(R.id.draw_title);
		drawdes = (TextView) findViewById(R.id.draw_content);
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				but_click(v);
			}
		};
		int[] ids = { R.id.back_btn, R.id.draw_download, R.id.draw_forward,
				R.id.draw_next, R.id.draw_previous, R.id.draw_fav };
		// Every id in ids must exist in the layout; otherwise findViewById returns null and
		// setOnClickListener throws.
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(l);
		}
		pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPic(position);
			}
		});
		setDrawdesLayoutParam();
	}

	/**
	 * 说明文字的大小
	 */
	public void setDrawdesLayoutParam() {
		drawdes.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 读取当前图集的图片（draw_content_url + 图集 id）
	 */
	public void initData() {
		// Clears the previous gallery's state and sets an empty adapter before the request, so old
		// pages do not stay visible while loading.
		load.setVisibility(View.VISIBLE);
		des_title.setText(current_item.title);
		drawdes.setText("");
		pics = null;
		current_image = null;
		currents = 0;
		pager.setAdapter(new PicAdapter());
		// This nid is sent back with the result so picHandler can match it against current_item.
		final String nid = String.valueOf(current_item.nid);
		final String url = getResources().getString(R.string.draw_content_url) + nid;
		new Thread() {
			public void run() {
				try {
					JSONObject obj = new JSONObject(JsonDao.getInfo(url));
					// Each image gets the gallery nid as its cid.
					List<PicItem> list = DataSource.getPicItems(obj.getJSONArray("list"), nid);
					picHandler.sendMessage(picHandler.obtainMessage(1, new Object[] { nid, list }));
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether network or parse, shows the network-error toast.
					picHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	/**
	 * 显示第 position 张的标题和说明
	 */
	void showPic(int position) {
		// Ignores calls made before pics has loaded, or for a position past its end.
		if (pics == null || position >= pics.size()) {
			return;
		}
		currents = position;
		current_image = pics.get(position);
		String title = current_image.title;
		// An image with no title, including the literal text null, uses the gallery title; image 2
		// of 5 reads the title followed by 2/5.
		if (title == null || "".equals(title) || "null".equals(title)) {
			title = current_item.title;
		}
		des_title.setText(title + "  " + (position + 1) + "/" + pics.size());
		String des = current_image.des;
		drawdes.setText(des == null || "null".equals(des) ? "" : des);
	}

	/**
	 * 点图片时显示或隐藏上下工具栏
	 */
	public void hidetitle() {
		// Both bars follow top's visibility, so they toggle together; a bar whose flag is false is
		// left as it is.
		int v = top.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
		if (hasTopAnimation) {
			top.setVisibility(v);
		}
		if (hasBottonAnimation) {
			bottom_bar.setVisibility(v);
		}
	}

	/**
	 * 以链接分享图片到微信（wx_type：wx_one 好友，wx_qu 朋友圈）
	 */
	public void sendToWeixin(String icon) {
		WXWebpageObject webpage = new WXWebpageObject();
		// icon is relative to Urls.main, and the same full address is the memory-cache key for the
		// thumbnail.
		webpage.webpageUrl = Urls.main + icon;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shortID;
		msg.description = current_image != null ? current_image.des : "";
		Bitmap bt = mImageWorker.mImageCache.getBitmapFromMemCache(Urls.main + icon);
		// A thumbnail is added only when the bitmap is already in memory, scaled to 100 by 100.
		if (bt != null) {
			msg.setThumbImage(Bitmap.createScaledBitmap(bt, 100, 100, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is time-based so each request is distinct.
		req.transaction = "img" + System.currentTimeMillis();
		req.scene = wx_type == wx_qu ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		req.message = msg;
		api.sendReq(req);
		load.setVisibility(View.GONE);
	}

	/**
	 * 邮件分享：正文为说明和图片地址
	 */
	public void shareEmail(String info, String picurl, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// message/rfc822 limits the chooser to apps that handle email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, info + "\n" + Urls.main + picurl);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_ways)));
	}

	/**
	 * 返回、下载、分享、翻页、收藏等按钮
	 */
	public abstract void but_click(View v);

	/**
	 * Reads pics directly. POSITION_NONE makes the pager rebuild every page when the data changes.
	 */
	class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pics == null ? 0 : pics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(AbsImageDetailActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Tapping an image shows or hides the bars.
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hidetitle();
				}
			});
			// Each page loads its image through the shared ImageWorker, from Urls.main plus icon.
			mImageWorker.loadImage(Urls.main + pics.get(position).icon, iv);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
