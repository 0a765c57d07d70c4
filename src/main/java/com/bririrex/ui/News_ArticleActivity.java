/*
 * Shows one article per page in a horizontal pager of WebViews and adds a bottom toolbar for
 * favourites, paging, day/night mode, font size and sharing. Each page loads its article URL from
 * the network. When a page finishes loading, script in the page hands its HTML back through the
 * LoadHtml bridge, which rewrites image paths to local files and caches the result in the readitem
 * table. The static wv always points at the WebView of the selected page. Toolbar actions,
 * initData and onPageSelected all act on that WebView and on current_item. Non-news articles also
 * carry a header fragment in the slide-down panel, which calls deal() to jump to another article.
 */
package com.bririrex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.palmtrends.ad.ClientShowAd;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.apptime.SetApptime;
import com.palmtrends.dao.ClientInfo;
import com.palmtrends.dao.DataSource;
import com.palmtrends.entity.DataTransport;
import com.palmtrends.entity.Listitem;
import com.palmtrends.entity.ShareURL;
import com.palmtrends.weibo.WeiboDao;
import com.palmtrends.weibo.WeibofenxiangActivity;
import com.bririrex.R;
import com.bririrex.fragment.LiaowangHeaderFragment;
import com.bririrex.fragment.MingshengHeaderFragment;
import com.bririrex.fragment.MingshengListFragment;
import com.bririrex.fragment.TuxiuHeaderFragment;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 资讯详细页面
 */
public class News_ArticleActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, LiaowangHeaderFragment.Loading_newurl,
		MingshengHeaderFragment.Loading_newurl_mingsheng,
		TuxiuHeaderFragment.Loading_newurl_tuxiu,
		MingshengListFragment.Loading_newurl_mingsheng_list {

	/**
	 * Static so the static selectAndCopyText menu path can reach it. mHandler case 3,
	 * onPageSelected and onDestroy reassign it, and every toolbar action assumes it is not null.
	 */
	public static WebView wv = null;// 网页
	/**
	 * Set to true when text selection starts; it is never cleared here.
	 */
	static boolean mIsSelectingText = false;// 选择文字
	public IWXAPI api;
	/**
	 * Holds wx_one or wx_qu, chosen in the share dialog; wxHandler posts to the timeline scene
	 * only when it equals wx_qu.
	 */
	int wx_type = 0;
	int wx_one = 0;
	int wx_qu = 1;

	/**
	 * 文章数据
	 */
	public Listitem current_item = null;
	/**
	 * Favourites live in the "listitemfa" table, keyed by nid.
	 */
	public DBHelper db = DBHelper.getDBHelper();// 数据库
	public ImageView favorite_image = null;
	public ImageView date_image = null;
	/**
	 * Index into ShareApplication.items, which is also the pager position and the tag set on that
	 * page's WebView.
	 */
	public int current_index;// 当前item原列表位置
	public FrameLayout head = null;
	public LinearLayout bottom = null;
	public LinearLayout load = null;
	public String title = "";// 弹出框标题
	TextView ctitle;
	public String shortID = ""; // 微博短链
	public String shareURL = null;// 分享图片链接
	public String parttype;
	/**
	 * When false, double taps never animate or hide the bottom bar (showhead does the same for the
	 * header).
	 */
	public boolean showbotton = true;
	public boolean showhead = true;
	ImageView image_down;
	TranslateAnimation in;
	TranslateAnimation out;
	boolean frist = true;
	boolean fr = true;

	/**
	 * Slides the header in from one full own-height above its place to its resting place (-1 to 0
	 * in relative Y).
	 */
	public TranslateAnimation up_ta = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, -1,
			TranslateAnimation.RELATIVE_TO_SELF, 0);

	/**
	 * Slides a view up from one own-height below to rest; used to show the bottom bar and the more
	 * panel.
	 */
	public TranslateAnimation down_ta = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 1,
			TranslateAnimation.RELATIVE_TO_SELF, 0);
	/**
	 * Slides the header out upward; its listener in init_Animations sets head to GONE only when
	 * the slide ends, so the header stays drawn while it moves.
	 */
	public TranslateAnimation up_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, -1);

	/**
	 * Slides a view down out of sight. Callers set the view to GONE straight after starting it
	 * rather than waiting for the end.
	 */
	public TranslateAnimation down_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 1);
	String which = "";
	View morei_view;// 更多菜单

	/**
	 * Must run before the first double tap, so the listeners and the 500 ms linear durations are
	 * in place.
	 */
	public void init_Animations() {
		up_ta.setInterpolator(new LinearInterpolator());
		down_ta.setInterpolator(new LinearInterpolator());
		up_ta_out.setInterpolator(new LinearInterpolator());
		up_ta_out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				head.setVisibility(View.GONE);
			}
		});
		down_ta_out.setInterpolator(new LinearInterpolator());
		up_ta.setDuration(500);
		down_ta.setDuration(500);
		up_ta_out.setDuration(500);
		down_ta_out.setDuration(500);
	}

	/**
	 * 处理双击事件
	 */
	public final GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					return super.onSingleTapConfirmed(e);
				}

				// Toggles the header and bottom bar together, based on the header's visibility. An
				// open more panel is closed along with the bottom bar, so it never stays floating
				// once the bar is hidden.
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					if (head.getVisibility() == View.VISIBLE) {
						if (showhead) {
							head.startAnimation(up_ta_out);
						}
						if (showbotton) {
							if (morei_view.getVisibility() == View.VISIBLE) {
								morei_view.startAnimation(down_ta_out);
								morei_view.setVisibility(View.GONE);
							}
							bottom.startAnimation(down_ta_out);
							bottom.setVisibility(View.GONE);
						}
					} else {
						if (showhead) {
							head.startAnimation(up_ta);
							head.setVisibility(View.VISIBLE);
						}
						if (showbotton) {
							bottom.startAnimation(down_ta);
							bottom.setVisibility(View.VISIBLE);
						}
					}
					return super.onDoubleTap(e);
				}
			});

	/**
	 * Always returns true, so the back key in onKeyDown always finishes the activity.
	 */
	public boolean onKeyReturn() {
		return true;

	}

	/**
	 * Holds the first 50 characters of the last HTML that showHTML accepted, so repeat deliveries
	 * of the same page are skipped; it starts as a fixed initial value.
	 */
	String oldhtml = "fsfdsfas_23fdsfdsfds432_fsdaf";
	/**
	 * Runs on the main thread because it is created there. Message 1 loads an article into
	 * msg.obj's WebView, message 3 binds wv to the current page after the pager builds it, and
	 * message 4 reports a network failure.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Rebuilt on every load so it carries the latest saved user id and the key from
				// JniUtils. The device model is URL-encoded because it can contain spaces.
				ShareApplication.mainurl = "&uid=" + PerfHelper.getStringData("set_user")
						+ "&e=" + JniUtils.getkey() + "&platform=a&pid="
						+ FinalVariable.pid + "&mobile="
						+ URLEncoder.encode(android.os.Build.MODEL);
				String mode;
				// The final URL is article_url + nid + &fontsize=<set_text> + &mode=night|day +
				// mainurl; for example nid 42 in night mode with text "b" yields
				// ...42&fontsize=b&mode=night&uid=....
				if (PerfHelper.getBooleanData("isdate"))
					mode = "night";
				else
					mode = "day";
				((WebView)msg.obj).loadUrl(getResources().getString(R.string.article_url) + msg.arg1 + "&fontsize=" +PerfHelper.getStringData("set_text")+"&mode=" + mode+ShareApplication.mainurl);
				System.out.println("网页:"+getResources().getString(
						R.string.article_url)+msg.arg1+"&fontsize=" +PerfHelper.getStringData("set_text"));
			
				break;
			case 3:
				wv = null;
				// Sent 200 ms after the adapter is set, so that instantiateItem has put the
				// current page into wblist; an earlier lookup would return null here.
				wv = (WebView) (wblist.get(current_index))
						.findViewWithTag(current_index);
				initData();
				break;
			case 4:// 全局操作提示
				Utils.showToast(R.string.network_error);
				break;
			}
		}
	};

	/**
	 * 将新闻弹出菜单事件完成跳转到页面的中转函数
	 */
	public View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			onArticle_MenuClick(v);
		}

	};

	public ImageView sma_btn = null;
	public ImageView big_btn = null;
	/**
	 * Filled in findViewpager, but never used afterwards.
	 */
	public List<View> mListViews;
	LayoutInflater mInflater;
	/**
	 * Maps each pager position to its inflated page view. Both the WebView lookups for wv and the
	 * adapter rely on it.
	 */
	HashMap<Integer, View> wblist;

	/**
	 * 新闻分页设置
	 */
	private ViewPager mPager;// 页卡内容
	public Date start_time;
	public SetApptime time;

	/**
	 * Creates each page once and keeps it. destroyItem does nothing, so every view ever shown
	 * stays attached to the pager and its WebView keeps its loaded page.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private Context mContext;
		private List<Listitem> mlist;
		private HashMap<Integer, View> mHashMap;

		public MyPagerAdapter(Context context, List<Listitem> list) {
			mContext = context;
			mlist = list;
			mHashMap = new HashMap<Integer, View>();
		}

		/**
		 * A cached position returns the view that already exists. A new one is inflated, wired
		 * with setWebSetting and starts loading at once. A failure while setting up, such as a
		 * non-numeric nid, is printed and the empty page is still added.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			View v = null;
			if (mHashMap.containsKey(arg1)) {
				v = mHashMap.get(arg1);
			} else {
				v = getView();
				WebView mwv = (WebView) v.findViewById(R.id.article_webview);
				TextView text = (TextView) v.findViewById(R.id.web_item_text);
				final View loading = v.findViewById(R.id.loading_item);
				try {
					Listitem item = mlist.get(arg1);
					setWebSetting(mwv, text, item, loading);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The position tag is what findViewWithTag(current_index) matches later to find
				// this page's WebView.
				mwv.setTag(arg1);
				mHashMap.put(arg1, v);
				wblist.put(arg1, v);
				((ViewPager) arg0).addView(v);
			}
			return v;
		}

		public void destroyItem(View arg0, int position, Object arg2) {
		}

		public int getCount() {
			return mlist.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * Exposed to page script as window.loadhtml. Its methods run on the script bridge thread
	 * rather than the main thread, so any UI work is posted back.
	 */
	public class LoadHtml {
		WebView loadweb;

		public LoadHtml(WebView web) {
			loadweb = web;
		}

		// 由网页脚本的线程调用，错误页回到主线程加载
		void loadError() {
			loadweb.post(new Runnable() {
				public void run() {
					loadweb.loadUrl("file:///android_asset/errorzh.html");
				}
			});
		}

		/**
		 * Stores the caption for the big-image popup and sets it after 100 ms on the main thread.
		 * The caption is hidden when it equals the article title.
		 */
		public synchronized void imgInfo(final String title) {
			News_ArticleActivity.this.title = title;
			Utils.h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ctitle != null) {
						ctitle.setText(title);
						if (current_item.title.equals(title)) {
							ctitle.setVisibility(View.GONE);// 首次显示标题时不显示大图下方不显示图片名
						} else
							ctitle.setVisibility(View.VISIBLE);

					}
				}
			}, 100);
		}

		/**
		 * Receives the page HTML sent by the script injected in onPageFinished, checks it, picks a
		 * share image and stores a locally rewritten copy in the readitem row for n_mark.
		 */
		public synchronized void showHTML(String nid, String n_mark, String html) {
			System.out.println("---------------------ShowHtml");
			// Skips HTML that contains the first 50 characters of the last accepted page, which
			// happens when the same page finishes loading again.
			if (html.indexOf(oldhtml) != -1) {
				return;
			}
			// Message 1 on handler hides the activity's loading overlay, even when the checks
			// below reject the page.
			handler.sendEmptyMessage(1);
			// 检测网页是否合法
			try {
				// Pages shorter than 50 characters make substring throw. They are treated as
				// broken and replaced with the bundled error page.
				oldhtml = html.substring(0, 50);
			} catch (Exception e) {
				loadError();
				return;
			}
			// HTML containing this text is dropped without caching or error page; HTML showing the
			// WebView error image gets the bundled error page.
			if (html.indexOf("Vertical centering in valid CSS") != -1)
				return;
			if (html.indexOf("android-weberror.png") != -1) {
				loadError();
				return;
			}
			DataSource.insertRead(n_mark);
			String web_url = html;
			// ================修改HTML代码中的图片路径为本地路径======================
			String regex1 = "/upload[\\w./]*big[\\w./]*(jpg|png)";
			String regex2 = "/upload[\\w./]*cross[\\w./]*(jpg|png)";
			String regex3 = "/upload[\\w./]*top[\\w./]*(jpg|png)";
			String shareURL = shareURL(regex1, html);
			if (shareURL != null) {
				DataSource.updateac("readitem", n_mark, "share_image",
						shareURL);
			} else {
				shareURL = shareURL(regex2, html);
				if (shareURL != null) {
					DataSource.updateac("readitem", n_mark, "share_image",
							shareURL);
				} else {
					shareURL = shareURL(regex3, html);
					if (shareURL != null)
						DataSource.updateac("readitem", n_mark, "share_image",
								shareURL);
				}
			}
			urls.put("/ms_images/plug_iphone4.png", "file://" + FileUtils.sdPath
					+ "/image/plug_iphone4.png");
			urls.put("/ms_images/look.png", "file://" + FileUtils.sdPath
					+ "/image/look.png");
			for (Map.Entry<String, String> item : urls.entrySet()) {
				web_url = web_url.replace(item.getKey(), item.getValue());
			}
			// iscache is written only after htmltext, so a row flagged as cached always has its
			// HTML stored.
			DataSource.updateac("readitem", n_mark, "htmltext", web_url);
			DataSource.updateac("readitem", n_mark, "iscache", "true");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PerfHelper.getPerferences(this);
		DBHelper.getDBHelper();

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article);
		String appId = getResources().getString(R.string.wx_app_id);
		Log.i("ArticleLog", "article appId: " + appId);
		// The same appId is used both to create and to register the API, and that must happen
		// before any share in wxHandler.
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);

		morei_view = findViewById(R.id.more_content);
		Intent intent = getIntent();
		current_item = (Listitem) intent.getSerializableExtra("item");
		((TextView) findViewById(R.id.article_title)).setText(current_item.other);

		// Position of the opened item in ShareApplication.items. It defaults to 0, which matches
		// the one-item list findViewpager builds for pushes.
		current_index = intent.getIntExtra("current_index", 0);
		parttype=intent.getStringExtra("parttype");
		head = (FrameLayout) findViewById(R.id.article_title_content);
		bottom = (LinearLayout) findViewById(R.id.article_botton_content);
		which = getIntent().getStringExtra("which");

		// The intent must carry "which", or this equals call throws. "news" gets no more button
		// and no header fragment.
		if (which.equals("news")) {
			findViewById(R.id.article_more_btn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.article_more_btn).setVisibility(View.VISIBLE);
			now_id = getIntent().getIntExtra("now_id", 0);

			kanwuid = getIntent().getStringExtra("kanwu_id");
			fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// Each header kind first looks for a fragment left under its tag, for example after
			// the activity is recreated, and creates one only if none exists. frag tracks the one
			// fragment placed in more_content, so any earlier one is removed before the new one is
			// added.
			if (which.equals("liaowang")) {
				findresult=fragmentManager.findFragmentByTag(""+R.id.liaowang_list);
				if(findresult!=null){
					list_fa1=(LiaowangHeaderFragment) findresult;
				}
				if (list_fa1 == null) {
					list_fa1 = LiaowangHeaderFragment.newInstance(kanwuid,
							now_id, "article", current_item);
					list_fa1.setLoading_newurl(this);
				}
				if(frag!=null)
					fragmentTransaction.remove(frag);
				frag=list_fa1;
				fragmentTransaction.add(R.id.more_content, frag,""+R.id.liaowang_list);
				fragmentTransaction.commit();
			} else if (which.equals("mingsheng")) {
				
				findresult=fragmentManager.findFragmentByTag(""+R.id.mingsheng_list);
				if(findresult!=null){
					list_fa2=(MingshengListFragment) findresult;
				}
				if (list_fa2 == null) {
					list_fa2 = MingshengListFragment.newInstance(kanwuid,
							now_id, "article", current_item);
					list_fa2.setLayoutResource(R.layout.main_list_mingsheng);
					list_fa2.setLoading_newurl_s(this);
				}
				if(frag!=null)
					fragmentTransaction.remove(frag);
				
				frag=list_fa2;
				
				fragmentTransaction.add(R.id.more_content, frag,""+R.id.mingsheng_list);
				fragmentTransaction.commit();

			} else if (which.equals("tuxiu")) {
				findresult=fragmentManager.findFragmentByTag(""+R.id.tuxiu_list);
				if(findresult!=null){
					list_fa3=(TuxiuHeaderFragment) findresult;
				}
				if (list_fa3 == null) {
					list_fa3 = TuxiuHeaderFragment.newInstance(kanwuid, now_id,
							"article", current_item);
					list_fa3.setLoading_newurl(this);
				}
				if(frag!=null){
					
					fragmentTransaction.remove(frag);
				}
				
				 frag=list_fa3;
				
				fragmentTransaction.add(R.id.more_content, frag, ""+R.id.tuxiu_list);
				fragmentTransaction.commit();
			}

		}

		findView();
		addListener();
		init_Animations();
	}

	public PopupWindow pop = null;

	/**
	 * The content view must already be set, because every field here is looked up by id. The pager
	 * is built last, which starts the article loads.
	 */
	public void findView() {
		load = (LinearLayout) findViewById(R.id.loading);
		load.setVisibility(View.GONE);
		sma_btn = (ImageView) findViewById(R.id.small_text_btn);
		big_btn = (ImageView) findViewById(R.id.big_text_btn);
		favorite_image = (ImageView) findViewById(R.id.article_favorite_btn);
		date_image = (ImageView) findViewById(R.id.article_date_btn);
		new ClientShowAd().showAdPOP_UP(this, 6, "");
		new ClientShowAd().showAdFIXED_Out(this, 5,
				findViewById(R.id.adcontent), "");

		findViewpager();
	}

	/**
	 * Needs the network. Without it the page shows the bundled error page and nothing is
	 * requested.
	 */
	public void loadurls(final Listitem item, final WebView wsv,
			final TextView loadtexts) {
		File f = new File(FileUtils.sdPath + "html/" + item.nid + ".html");
		if (PerfHelper.getBooleanData("isdate")) {

		}
		DBHelper.getDBHelper().getFieldValue("readitem",
				"iscache", "nid", item.n_mark);
		// 网络加载静态页面
		if (!Utils.isNetworkAvailable(this)) {
			wsv.loadUrl("file:///android_asset/errorzh.html");
		} else {
			// One Message is filled either on the registration thread or right away. Its arg1 is
			// the parsed nid, so a non-numeric nid throws here.
			final Message msg = new Message();

			// When no user id is stored yet, the client is registered first on a background thread
			// so the URL built in mHandler case 1 includes it. Any failure there posts message 4
			// instead of loading.
			if ("".equals(PerfHelper.getStringData("set_user"))) {
				new Thread(new Runnable() {
					public void run() {
						try {
							ClientInfo.sendClient_UserInfo(
									FinalVariable.pid, News_ArticleActivity.this);
							msg.obj = wsv;
							msg.arg1 = Integer.parseInt(item.nid);
							msg.what = 1;
							mHandler.sendMessage(msg);
							db.initparts();// 初始化分类
						} catch (Exception e) {
							mHandler.sendEmptyMessage(4);
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				msg.obj = wsv;
				msg.arg1 = Integer.parseInt(item.nid);
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
			// The colours are set right away so the WebView does not flash the wrong background
			// before onPageFinished applies the page-side mode.
			if (PerfHelper.getBooleanData("isdate")) {
				date_image.setImageResource(R.drawable.article_date_btn_h);
				wsv.setBackgroundColor(getResources().getColor(R.color.black));
				loadtexts
						.setTextColor(getResources().getColor(R.color.white));
			} else {
				date_image.setImageResource(R.drawable.article_date_btn_n);
				wsv.setBackgroundColor(getResources().getColor(R.color.white));
				loadtexts
						.setTextColor(getResources().getColor(R.color.black));
			}
			// Any stored value other than "b" or "s", including an empty one, falls back to
			// medium.
			String text = PerfHelper.getStringData("set_text");
			if ("b".equals(text))
				wsv.loadUrl("javascript:fontSize('b')");
			else if ("s".equals(text)) {
				wsv.loadUrl("javascript:fontSize('s')");
			} else {
				wsv.loadUrl("javascript:fontSize('m')");
			}

		}
	}

	/**
	 * Script, DOM storage and the web database are enabled because the page relies on its script
	 * functions and on the bridge call that caches it.
	 */
	public void websetting(WebView web, Listitem item) {
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDatabaseEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		// Each app gets its own private directory named "database" plus the package name, so web
		// databases stay inside the app's data.
		String dir = getApplicationContext()
				.getDir("database" + getApplicationContext().getPackageName(),
						MODE_PRIVATE).getPath();
		web.getSettings().setDatabasePath(dir);
	}

	public View getView() {
		mInflater = getLayoutInflater();
		return mInflater.inflate(R.layout.article_item, null);
	}

	/**
	 * The listeners and the loadhtml bridge are attached before loadurls starts the request, so
	 * the first page load already reports back. The spinner shown here is hidden by onLoadResource
	 * or onPageFinished.
	 */
	public void setWebSetting(WebView mwv, TextView text, Listitem item,
			View loading) {
		addweblistener(mwv, text, item, loading);
		LoadHtml javaScript = new LoadHtml(mwv);
		mwv.addJavascriptInterface(javaScript, "loadhtml");
		websetting(mwv, item);
		loading.setVisibility(View.VISIBLE);
		loadurls(item, mwv, text);
	}

	public FragmentManager fragmentManager = null;
	LiaowangHeaderFragment list_fa1;
	MingshengListFragment list_fa2;
	TuxiuHeaderFragment list_fa3;
	int now_id = -1;

	/**
	 * Builds the pager over ShareApplication.items and starts reading-time tracking for the opened
	 * article.
	 */
	public void findViewpager() {
		wblist = new HashMap<Integer, View>();
		mPager = (ViewPager) findViewById(R.id.vPager);
		mListViews = new ArrayList<View>();

		// With a limit of 1 the pages next to the current one are also instantiated, so their
		// WebViews start loading ahead of a swipe.
		mPager.setOffscreenPageLimit(1);// 预加载 个数

		start_time = new Date();
		time = new SetApptime(start_time, "article", current_item.nid, "net");
		// A push launch, or a process with no shared list, replaces the list with just the
		// intent's item, so paging then has exactly one page.
		if (ShareApplication.items == null || getIntent().getBooleanExtra("push", false)) {
			List<Listitem> lis = new ArrayList<Listitem>();
			lis.add((Listitem) getIntent().getSerializableExtra("item"));
			ShareApplication.items = lis;
		}
		mPager.setAdapter(new MyPagerAdapter(this, ShareApplication.items));
		mPager.setCurrentItem(current_index);
		mPager.setOnPageChangeListener(this);
		Message msg = new Message();
		msg.what = 3;
		mHandler.sendMessageDelayed(msg, 200);
	}

	HashMap<String, String> titlemap = new HashMap<String, String>();
/**
 * 设置网页的触摸、加载和大图查看处理
 * @param web
 * @param text
 * @param item
 * @param loading
 */
	public void addweblistener(final WebView web, final TextView text,
			final Listitem item, final View loading) {

		// The detector only observes touches. Returning false leaves scrolling, links and
		// selection to the WebView.
		web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Every quota request is answered with 5 * 1024 * 1024 = 5,242,880 bytes, whatever
				// size the page asks for.
				quotaUpdater.updateQuota(5 * 1024 * 1024);
			}

			public void onReceivedTitle(WebView view, String title) {

				super.onReceivedTitle(view, title);
			}
		});

		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Image links open a full-screen popup instead of navigating. Only one popup
				// exists at a time, and tapping anywhere on it dismisses it.
				if (url.endsWith(".jpg") || url.endsWith(".png")) {
					// 查看大图
					View v = LayoutInflater.from(News_ArticleActivity.this)
							.inflate(R.layout.article_bigimage, null);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (pop != null) {
								pop.dismiss();
								pop = null;
							}
						}
					});
					if (pop != null) {
						pop.dismiss();
						pop = null;
					}
					// Sized from the screen width and height stored in PerfHelper, so it covers
					// the whole screen.
					pop = new PopupWindow(v, PerfHelper
							.getIntData(PerfHelper.phone_w), PerfHelper
							.getIntData(PerfHelper.phone_h));
					final ImageView bigimage = (ImageView) v
							.findViewById(R.id.articl_big_image);
					ctitle = (TextView) v.findViewById(R.id.image_info);
					ImageView down_img = (ImageView) v
							.findViewById(R.id.article_image_down);
					System.out.println("========================2=2");
					down_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dt == null) {
								Utils.showToast(R.string.draw_load_toast);
								return;
							}
							Utils.showToast("图片已经保存到/sdcard/palmtrends/palmtremds_liaowang目录下");
						}
					});
					// Created on the main thread, so the bitmap is applied there. The image view
					// is sized to the bitmap's pixel size, and dt records the loaded image for the
					// download button.
					final Handler h1 = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (bigimage != null) {
								dt = (DataTransport) msg.obj;
								FrameLayout.LayoutParams fra_param = new FrameLayout.LayoutParams(
										((BitmapDrawable) dt.bit).getBitmap()
												.getWidth(),
										((BitmapDrawable) dt.bit).getBitmap()
												.getHeight());
								bigimage.setImageDrawable(dt.bit);
								bigimage.setLayoutParams(fra_param);
							}
						}
					};

					new Thread() {
						public void run() {
							ImageLoadUtils.downloadFile(url, h1);
						}
					}.start();
					pop.showAsDropDown(v);
					return true;
				} else if ("palmtrends:touch:start".equals(url)) {
					return true;
				} else if ("palmtrends:touch:move".equals(url)) {
					return true;
				} else if ("palmtrends:touch:end".equals(url)) {
					// Only links off the Urls.main site are handed to an outside app. Those on it
					// return false below and load in this WebView, which keeps the loadhtml
					// bridge.
					return true;
				} else if (url.startsWith("http") && !url.startsWith(Urls.main + "/")) {
					// 外站链接交给浏览器，不在带 loadhtml 接口的网页中打开
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}

			@Override
			public void onLoadResource(WebView view, final String url) {

				// Records each remote image path, with the Urls.main prefix removed, against its
				// local file name, so showHTML can rewrite it later. Images not yet on disk are
				// downloaded in the background.
				if (!url.startsWith("file")) {
					if (url.endsWith("png") || url.endsWith("jpg")) {
						loading.setVisibility(View.GONE);
						final String imagename = FileUtils.converPathToName(url);
						urls.put(url.replace(Urls.main, "").replaceAll("file://",""),
								"file://" + FileUtils.sdPath + "image/" + imagename);
						new Thread() {
							public void run() {
								try {
									if (FileUtils.isFileExist("image/" + imagename))
										;
									else {
										ImageLoadUtils.downloadFile(url, null);

									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}.start();
					}
					super.onLoadResource(view, url);
				}

			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				// data: URLs come from the blank page set by the refresh menu, and the error asset
				// needs no mode or caching, so both skip the work below.
				if (url.startsWith("data")) {

				} else {
					loading.setVisibility(View.GONE);
					if ("file:///android_asset/errorzh.html".equals(url)) {
					} else {
						// 网页结束的时间获取html
						if (PerfHelper.getBooleanData("isdate")) {
							web.loadUrl("javascript:nightMode()");
							date_image
									.setImageResource(R.drawable.article_date_btn_h);
							web.setBackgroundColor(getResources().getColor(
									R.color.black));
							text
									.setTextColor(getResources().getColor(
											R.color.white));
						} else {
							web.loadUrl("javascript:dayMode()");
							date_image
									.setImageResource(R.drawable.article_date_btn_n);
							web.setBackgroundColor(getResources().getColor(
									R.color.white));
							text
									.setTextColor(getResources().getColor(
											R.color.black));
						}
						DBHelper.getDBHelper().getFieldValue(
								"readitem", "iscache", "nid", item.n_mark);
						// The script wraps the document's inner HTML in <head> and returns it
						// through the bridge together with nid and n_mark, which sets off the
						// showHTML caching.
						super.onPageFinished(view, url);
						// 缓存页面
						web.loadUrl("javascript:window.loadhtml.showHTML('"+ item.nid + "', '" + item.n_mark+ "', '<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

					}
				}

			}

		});
	}

	/**
	 * Every toolbar button shares the one listener, which sends it to onArticle_MenuClick based on
	 * its view id.
	 */
	public void addListener() {
		favorite_image.setOnClickListener(click);
		findViewById(R.id.article_preve_btn).setOnClickListener(click);
		findViewById(R.id.article_next_btn).setOnClickListener(click);
		findViewById(R.id.article_share_btn).setOnClickListener(click);
		findViewById(R.id.article_date_btn).setOnClickListener(click);
		findViewById(R.id.big_text_btn).setOnClickListener(click);
		findViewById(R.id.small_text_btn).setOnClickListener(click);
		findViewById(R.id.article_more_btn).setOnClickListener(click);
		findViewById(R.id.content_return).setOnClickListener(click);

	}

	/**
	 * Sends a synthetic left-shift key down to the WebView, which on older platforms puts it into
	 * text-selection mode.
	 */
	public static synchronized void emulateShiftHeld(WebView view) {
		try {
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(view);
		} catch (Exception e) {
		}
	}

	/**
	 * Calls WebView's hidden emulateShiftHeld method by reflection. Apps targeting ECLAIR or lower
	 * use the boolean overload and later ones the no-argument one; if reflection fails, a
	 * synthetic shift key is sent instead.
	 */
	public static synchronized void selectAndCopyText(WebView v) {
		try {
			mIsSelectingText = true;
			if (v.getContext().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.ECLAIR) {
				Method m;
				m = WebView.class.getMethod("emulateShiftHeld",
						new Class[] { boolean.class });
				m.invoke(v, false);
			} else {
				Method m;
				m = WebView.class.getMethod("emulateShiftHeld",
						new Class[] {});
				m.invoke(v);

			}
		} catch (Exception e) {
			emulateShiftHeld(v);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuitem;
		// The copy item is added only below API 14; the SDK string is parsed because this form of
		// the version is a string.
		if(Integer.parseInt(Build.VERSION.SDK)<Build.VERSION_CODES.ICE_CREAM_SANDWICH){// 去掉复制文本
			menuitem = menu.add(Menu.FIRST, Menu.FIRST, 0,
					getResources().getString(R.string.menu_article_copy));
			menuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId() == Menu.FIRST)
						selectAndCopyText(wv);
					return false;
				}
			});
		}

		menuitem = menu.add(Menu.FIRST, Menu.FIRST + 1, 0, getResources()
				.getString(R.string.menu_article_reflash));
		menuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == Menu.FIRST + 1) {
					// Refresh deletes the cached HTML file, blanks the WebView and asks mHandler
					// to load the current nid again, so the request goes to the network once more.
					File f = new File(FileUtils.sdPath + "html/"
							+ current_item.nid + ".html");
					if (f.exists()) {
						f.delete();
					}
					load.setVisibility(View.GONE);
					try {
						wv.clearCache(false);
						wv.clearHistory();
					} catch (Exception e) {
						e.printStackTrace();
					}
					wv.loadData("", "", "");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = wv;
					msg.arg1 = Integer.parseInt(current_item.nid);
					mHandler.sendMessage(msg);
				}
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Brings the toolbar into line with current_item and wv: the favourite icon, the short link
	 * request and the day/night mode and font script. wv must already be bound.
	 */
	public void initData() {
		Object item = null;
		((TextView) findViewById(R.id.article_title)).setText(current_item.other);
		try {
			item = db.select_Obj_1("listitemfa", Listitem.class,
					"nid='" + current_item.nid + "'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (item == null) {
			favorite_image.setImageResource(R.drawable.article_favorites_btn);
		} else {
			favorite_image.setImageResource(R.drawable.article_faved_btn);
		}
		try {

			// The result arrives on handler as message 10014, which fills shortID for later
			// sharing.
			WeiboDao.weibo_get_shortid(current_item.nid, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (PerfHelper.getBooleanData("isdate")){
			date_image.setImageResource(R.drawable.article_date_btn_h);
			wv.loadUrl("javascript:nightMode()");
			wv.setBackgroundColor(getResources().getColor(R.color.black));
		}else{ 
			date_image.setImageResource(R.drawable.article_date_btn_n);
			wv.loadUrl("javascript:dayMode()");
			wv.setBackgroundColor(getResources().getColor(R.color.white));
		}
		String text = PerfHelper.getStringData("set_text");
		if ("b".equals(text))
			wv.loadUrl("javascript:fontSize('b')");
		else if ("s".equals(text)) {
			wv.loadUrl("javascript:fontSize('s')");
		} else {
			wv.loadUrl("javascript:fontSize('m')");
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				Utils.showToast(R.string.send_success);
				break;
			case 10001:
				Utils.showToast(R.string.account_no_binding);
				break;
			case 10014:// 获取短链成功
				shortID = String.valueOf(msg.obj);
				shortID = "  " + current_item.title + " " + shortID;
				break;
			case 1:
				load.setVisibility(View.GONE);
				break;
			}
		}

	};

	/**
	 * 文章页底部菜单点击处理
	 */
	public void onArticle_MenuClick(View v) {
		// Tapping toggles the favourite: with no row the item is inserted, otherwise the row is
		// deleted. Both checks use the lookup made before the insert, so only one branch runs per
		// tap.
		if (v.getId() == R.id.article_favorite_btn) {
			Object item = null;
			try {
				item = db.select_Obj_1("listitemfa",
						Listitem.class, "nid='" + current_item.nid + "'");
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (item == null) {
				// 添加收藏夹操作
				favorite_image.setImageResource(R.drawable.article_faved_btn);
				try {
					db.insertObject(current_item, "listitemfa");
					Utils.showToast(R.string.collect_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			if (item != null) {
				// 删除收藏夹动作
				favorite_image
						.setImageResource(R.drawable.article_favorites_btn);
				db.delete_fav("listitemfa", "nid=?",new String[] {current_item.nid});
				Utils.showToast(R.string.cancel_collect);
			}
		} else if (v.getId() == R.id.article_preve_btn) {
			// 前一页操作
			try {
				// At the first page there is nothing earlier. When that first item is an ad, the
				// pager moves to page 1 instead.
				if (current_index == 0) {
					Utils.showToast(R.string.no_more_data);
					if (current_item.isad != null
							&& current_item.isad.endsWith("true")) {
						mPager.setCurrentItem(1);
					}
				} else {
					// setCurrentItem fires onPageSelected, which moves current_item. If the new
					// item is an ad, the same click runs again to step past it.
					mPager.setCurrentItem(current_index - 1);
					if (current_item.isad != null && current_item.isad.endsWith("true"))
						onArticle_MenuClick(v);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (v.getId() == R.id.article_next_btn) {
			// Next stops at the last index of the shared list, and like Previous it skips ad items
			// by repeating the click.
			if (current_index == ShareApplication.items.size() - 1) {
				Utils.showToast(R.string.no_more_data);
			} else {
				mPager.setCurrentItem(current_index + 1);
				if (current_item.isad != null && current_item.isad.endsWith("true"))
					onArticle_MenuClick(v);
			}
		} else if (v.getId() == R.id.article_share_btn) {
			if (!Utils.isNetworkAvailable(News_ArticleActivity.this)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			// The readitem row is looked up by n_mark, the key showHTML used to store share_image.
			// Without a row, the previous shareURL is kept.
			ShareURL surl = null;
			try {
				surl = (ShareURL) db.select_Obj("readitem", ShareURL.class,
						"nid='" + current_item.n_mark + "'");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (surl != null)
				shareURL = surl.share_image;

			new AlertDialog.Builder(News_ArticleActivity.this).setTitle("分享方式")
			.setItems(getResources().getStringArray(R.array.article_wb_list_name),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The displayed names and the codes come from two arrays in the same order, so
					// the chosen index maps one to the other. "wx" sends to a chat, other codes
					// starting with "wx" send to the timeline, and "yj" sends email.
					String sname=getResources().getStringArray(R.array.article_wb_list_name_a)[which];
					if(sname.startsWith("wx")){
						if(!api.isWXAppInstalled()){
							Utils.showToast("尚未安装“微信”，无法使用此功能。");
							return;
						}
						load.setVisibility(View.VISIBLE);
						if(sname.equals("wx"))
							wx_type=wx_one;
						else{
							wx_type=wx_qu;
						}
						// Without a short link, one is requested on wxHandler first, and its 10014
						// reply then calls sendToWeixin.
						if("".equals(shortID)){
							try {
								WeiboDao.weibo_get_shortid(current_item.nid,wxHandler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							sendToWeixin();
						}
						
					}else{
						if("yj".equals(sname))
							shareEmail(shortID,shareURL,current_item.title);
						else{
							Intent i = new Intent();
							i.setClass(News_ArticleActivity.this,WeibofenxiangActivity.class);
							System.out.println("分享："+shareURL);
							i.putExtra("sname", sname);
							i.putExtra("shortID", shortID);
							i.putExtra("aid", current_item.nid);
							i.putExtra("title", current_item.title);
							i.putExtra("shareURL", shareURL);
							i.putExtra("ispic", "0");
							i.putExtra("comment",  current_item.des);
							startActivity(i);
						}
					}
				}
			}).setNegativeButton("取消", null).show();
		} else if (v.getId() == R.id.article_date_btn) {
			// Switches the stored mode and applies it to the current page only. Other pages pick
			// it up in initData or onPageFinished.
			if (PerfHelper.getBooleanData("isdate")) {
				date_image.setImageResource(R.drawable.article_date_btn_n);
				PerfHelper.setInfo("isdate", false);
				wv.loadUrl("javascript:dayMode()");
				date_image.setImageResource(R.drawable.article_date_btn_n);
				wv.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				date_image.setImageResource(R.drawable.article_date_btn_h);
				wv.loadUrl("javascript:nightMode()");
				date_image.setImageResource(R.drawable.article_date_btn_h);
				wv.setBackgroundColor(getResources().getColor(R.color.black));
				PerfHelper.setInfo("isdate", true);
			}
		} else if (v.getId() == R.id.article_zihao_btn) {
			// 字号调节
			String text = PerfHelper.getStringData("set_text");
			// Steps the size from b to s, from s to m, and from anything else to b; an unset value
			// becomes "b".
			if ("b".equals(text)) {
				wv.loadUrl("javascript:fontSize('s')");
				PerfHelper.setInfo("set_text", "s");
			} else if ("s".equals(text)) {
				wv.loadUrl("javascript:fontSize('m')");
				PerfHelper.setInfo("set_text", "m");
			} else {
				wv.loadUrl("javascript:fontSize('b')");
				PerfHelper.setInfo("set_text", "b");
			}
		} else if (v.getId() == R.id.big_text_btn || v.getId() == R.id.small_text_btn) {
			String text = v.getId() == R.id.big_text_btn ? "b" : "s";
			wv.loadUrl("javascript:fontSize('" + text + "')");
			PerfHelper.setInfo("set_text", text);
		} else if (v.getId() == R.id.article_more_btn) {
			// Shows or hides the panel that holds the header fragment, sliding it from the bottom.
			if (morei_view.getVisibility() == View.GONE) {
				morei_view.startAnimation(down_ta);
				morei_view.setVisibility(View.VISIBLE);
			} else {
				morei_view.startAnimation(down_ta_out);
				morei_view.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.article_comments_btn) {
			startActivity(new Intent(this, ArticleCommentsActivity.class).putExtra("id", current_item.nid));
		} else if (v.getId() == R.id.content_return) {
			finish();
		}
	}

	/**
	 * Attaches the cached share image only when its local copy exists. For .jpg files the second
	 * setType replaces the first, so the type sent is message/rfc822.
	 */
	public void shareEmail(String info,String picurl,String title){
		Intent intent = new Intent(Intent.ACTION_SEND); 
		intent.putExtra(Intent.EXTRA_TEXT, info); 
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		if(picurl!=null){
			File file = new File(FileUtils.sdPath + "image/"+ FileUtils.converPathToName(picurl));
			System.out.println("图片:"+file.getPath()+"\n"+file.exists());
			if (file.exists()) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				if (file.getName().endsWith(".gz")) {
					intent.setType("application/x-gzip");
				} else if (file.getName().endsWith(".txt")) {
					intent.setType("text/plain");
				} else if (file.getName().endsWith(".jpg")) {
					intent.setType("image/*");
					intent.setType("message/rfc822");
				} else {
					intent.setType("application/octet-stream");
				}
			}else
				intent.setType("plain/text");
		}else
			intent.setType("plain/text");
		// When no app can handle the intent, the exception is caught and the user is asked to
		// install a mail client.
		try{
			startActivity(intent);
		}catch(Exception e){
			Utils.showToast("请安装邮件客户端");
		}
	}
	
	/**
	 * Returns the whole first match of regex in html, or null if there is none.
	 */
	private String shareURL(String regex,String html){
		String shareURL = null;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(html);
		 if(m.find()){
			 shareURL = m.group(0);
		 }
		return shareURL;
	}

	/**
	 * Clears the static WebView reference and closes the current reading-time record with "0";
	 * onPause closes it with "1".
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		wv = null;

		time.up_end_time(start_time, new Date(), current_item.nid, "0");
	}

	@Override
	protected void onPause() {
		super.onPause();
		time.up_end_time(start_time, new Date(), current_item.nid, "1");
	}

	/**
	 * 微信
	 */
	public Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 1) { // 成功
				WXWebpageObject webpage = new WXWebpageObject();
				String url = shortID.replace(current_item.title, " ");
				webpage.webpageUrl = url.trim();
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = current_item.title;
				msg.description = current_item.des;
				if (message.obj != null) {
					msg.setThumbImage((Bitmap) message.obj);
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
				// wx_qu sends to the timeline; any other wx_type sends to a single chat.
				req.scene = wx_type == wx_qu ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				req.message = msg;
				api.sendReq(req);
			}else if(message.what == 10014){
				shortID=String.valueOf(message.obj);
				shortID=  "  "+ current_item.title + " " + shortID;
				sendToWeixin();
			}else if(message.what == 10002){
				Utils.showToast("资源获取失败！");
			}
			// Every message hides the loading overlay that the share dialog showed.
			load.setVisibility(View.GONE);
		}
	};

	/**
	 * 将生成的短链分享到微信
	 */
	public void sendToWeixin() {
		// Builds the thumbnail off the main thread. A relative shareURL is prefixed with Urls.main
		// and read from the local image cache or downloaded; an empty, "null" or absolute shareURL
		// uses the app icon instead.
		new Thread() {
			public void run() {
				String url = "";
				Bitmap bm = null;
				if (shareURL != null && !"".equals(shareURL)
						&& !"null".equals(shareURL)
						&& !shareURL.startsWith("http"))
					url = Urls.main + shareURL;
				if (!"".equals(url)) {
					String imagename = FileUtils.converPathToName(url);
					if (FileUtils.isFileExist("image/" + imagename))
						try {
							bm = BitmapFactory.decodeFile(FileUtils.sdPath
									+ "image/" + imagename);
						} catch (Exception e) {
							e.printStackTrace();
						}
					else {
						try {
							InputStream in = new URL(url).openStream();
							try {
								Drawable drawable = Drawable.createFromStream(in, "image.png");
								if (drawable != null) {
									bm = ((BitmapDrawable) drawable).getBitmap();
								}
							} finally {
								in.close();
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// If no bitmap was obtained, compress throws, the error is printed and a null
					// thumbnail is sent, so wxHandler leaves the thumbnail unset.
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] b = baos.toByteArray();
						// The size in KB uses integer division. Above 32 KB both sides are divided
						// by sqrt(size/32), so the area drops by size/32; for example 128 KB gives
						// a factor of 4, and each side is halved.
						double mid=b.length / 1024;
						if (mid > 32) {// 缩略图超过32K时按比例缩小
							double i=mid / 32;
							bm = zoomImage(bm,bm.getWidth()/Math.sqrt(i), bm.getHeight()/Math.sqrt(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else
					bm = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = bm;
				wxHandler.sendMessage(msg);

			}

		}.start();
		
	}

	/**
	 * Scales the bitmap to the target size through a matrix with filtering; for example 400x300 to
	 * 200x150 gives scale factors of 0.5 and 0.5.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	/**
	 * Produces a request id such as "webpage" followed by the current milliseconds; a null type
	 * gives just the milliseconds.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Concurrent because onLoadResource writes to it on the main thread while showHTML reads it on
	 * the script bridge thread.
	 */
	public Map<String, String> urls = new ConcurrentHashMap<String, String>();

	@Override
	public void onPageSelected(int position) {
		// Closes the timing record of the article being left and opens one for the new position,
		// before current_item moves to it.
		time.up_end_time(start_time, new Date(), current_item.nid, "0");
		start_time = new Date();
		time = new SetApptime(start_time, "article", ((Listitem) ShareApplication.items.get(position)).nid, "net");

		current_item = ((Listitem) ShareApplication.items.get(position));
		current_index = position;

		wv = null;
		wv = (WebView) (wblist.get(current_index)).findViewWithTag(current_index);
		// Header fragments count positions from 1, so they get position + 1.
		if (list_fa1 != null) {
			list_fa1.change_list(position + 1);
		}
		if (list_fa2 != null)
			list_fa2.change_list(position + 1);
		if (list_fa3 != null)
			list_fa3.change_list(position + 1);

		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes through finish() and is consumed, so it never reaches the WebView's
		// own history.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (onKeyReturn()) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	DataTransport dt = null;

	@Override
	public void finish() {
		// When this activity is the last one in its task, MainActivity is started first so the
		// user does not leave the app on exit.
		if (isTaskRoot()) {
			System.out.println("--------------------");
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		}
		super.finish();
		this.overridePendingTransition(R.anim.in_from_right_finl,
				R.anim.in_from_lift_finl);
	}

	String kanwuid="0";
	Fragment frag,findresult;
	/**
	 * Called by a header fragment when an article is picked. It closes the panel, restarts timing
	 * for the picked item and moves the pager to its index, which then runs onPageSelected.
	 */
	@Override
	public void deal(Listitem bm,int index) {
		if(morei_view.getVisibility()==View.VISIBLE){
			morei_view.startAnimation(down_ta_out);
			morei_view.setVisibility(View.GONE);
		}
		time.up_end_time(start_time, new Date(), current_item.nid, "0");
		current_item=bm;
		start_time = new Date();
		time = new SetApptime(start_time, "article", current_item.nid, "net");
		mPager.setCurrentItem(index);
	}
}
