/*
 * Shows a swipeable series of articles, one WebView page per entry of ShareApplication.items, with
 * a toolbar for favorites, paging, sharing, day/night mode and font size. Each page loads a cached
 * HTML file when one exists, otherwise the server URL built in mHandler. When a server page
 * finishes, its script hands the HTML back through the LoadHtml bridge, which points image paths
 * at local files and saves the page for the next visit. current_item, current_index and the static
 * wv always track the selected page and are reset in onPageSelected, after which initData
 * refreshes toolbar state. Three Handlers bring background results back to the UI thread by
 * message code.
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
import android.support.v4.app.FragmentActivity;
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
import java.io.FileOutputStream;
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

public class Zhengyao_ArticlerActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, LiaowangHeaderFragment.Loading_newurl,
		MingshengHeaderFragment.Loading_newurl_mingsheng, TuxiuHeaderFragment.Loading_newurl_tuxiu,
		MingshengListFragment.Loading_newurl_mingsheng_list {
	/**
	 * Static, so selectAndCopyText and the options menu can reach the selected page's WebView; it
	 * is rebound on every page change and cleared in onDestroy.
	 */
	public static WebView wv = null;
	/**
	 * Chooses the WeChat scene in wxHandler: wx_type equal to wx_qu (1) posts to the timeline, and
	 * any other value, including wx_one (0), posts to a single chat.
	 */
	int wx_type = 0;
	int wx_one = 0;
	int wx_qu  = 1;
	public IWXAPI api;
	public Listitem current_item = null;
	public DBHelper db = DBHelper.getDBHelper();
	public ImageView favorite_image = null;
	public ImageView date_image = null;
	public FrameLayout head = null;
	public LinearLayout bottom = null;
	public LinearLayout load = null;
	public String title = "";
	/**
	 * Holds the text shared by mail and Weibo, built by the 10014 messages as two spaces, the
	 * article title, a space and the short id returned by WeiboDao.
	 */
	public String shortID = "";
	/**
	 * Path of the article image chosen for sharing, filled from the readitem table in initData and
	 * from the page HTML in LoadHtml.showHTML; relative paths get Urls.main prefixed in
	 * sendToWeixin.
	 */
	public String shareURL = null;
	public boolean showbotton = true;
	public boolean showhead = true;

	public Date start_time;
	public SetApptime time;

	TranslateAnimation in;
	TranslateAnimation out;
	String which;
	boolean frist = true;
	boolean fr = true;

	/**
	 * Slides in from one own height above to the resting place; down_ta slides in from one height
	 * below, and the two _out animations move the other way.
	 */
	public TranslateAnimation up_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
	public TranslateAnimation down_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
	public TranslateAnimation up_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
	public TranslateAnimation down_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);

	String kanwuid = "0";
	public String parttype;

	/**
	 * Always true, so the back key always finishes the activity.
	 */
	public boolean onKeyReturn() {
		return true;
	}

	/**
	 * Sets all four slides to 500 ms linear. Only up_ta_out hides its view when it ends, so the
	 * header disappears only after its slide; down_ta_out has no listener, and its caller sets the
	 * view GONE straight away.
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (onKeyReturn()) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	int now_id = -1;

	/**
	 * Preferences and the database helper are set up before anything reads them. The intent extras
	 * must be read before findView, because findViewpager uses current_item and current_index to
	 * create the pager and start the read timer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PerfHelper.getPerferences(this);
		DBHelper.getDBHelper();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_kanwu);

		String appId = getResources().getString(R.string.wx_app_id);
		Log.i("ArticleDebug", "article appId: " + appId);
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);

		morei_view = findViewById(R.id.more_content);
		Intent intent = getIntent();
		current_item = (Listitem) intent
				.getSerializableExtra("item");
		current_index = intent.getIntExtra("current_index", 0);
		parttype = intent.getStringExtra("parttype");
		head = (FrameLayout) findViewById(R.id.article_title_content);
		bottom = (LinearLayout) findViewById(R.id.article_botton_content);
		findView();
		addListener();

		init_Animations();
	}

	/**
	 * 初始化控件
	 */
	public void findView() {
		// The activity-wide loading bar starts hidden; each page has its own spinner, and this bar
		// is shown only while WeChat sharing is in progress.
		load = (LinearLayout) findViewById(R.id.loading);
		load.setVisibility(View.GONE);

		sma_btn = (ImageView) findViewById(R.id.small_text_btn);
		big_btn = (ImageView) findViewById(R.id.big_text_btn);
		favorite_image = (ImageView) findViewById(R.id.article_favorite_btn);
		date_image = (ImageView) findViewById(R.id.article_date_btn);
		findViewpager();

	}

	/**
	 * 加载文章页面 设置背景效果
	 * @param item
	 * @param wsv
	 * @param loadtext
	 */
	public void loadurls(final Listitem item, final WebView wsv,
			TextView loadtext) {
		// A cached copy at html/<nid>.html wins over the network. The fontsize and mode query
		// values are passed to the cached page as well. For example nid 42 in night mode with "b"
		// saved gives html/42.html?fontsize=b&mode=night.
		File file = new File(FileUtils.sdPath + "html/" + item.nid + ".html");
		String mode = "day";
		if (PerfHelper.getBooleanData("isdate")) {
			mode = "night";
		} else {
			mode = "day";
		}
		if (file.exists()) {
			wsv.loadUrl("file://" + file.getAbsolutePath() + "?fontsize="
					+ PerfHelper.getStringData("set_text") + "&mode=" + mode);
		} else {
			// 去判断网络，有网络加载有网络
			if (Utils.isNetworkAvailable(this)) {
				// The Message is built before the branch so that both paths hand the same kind of
				// request to mHandler code 1, which builds the server URL. When no user id is
				// stored yet, the client is first registered on a background thread, and only then
				// is the URL request sent, so the uid in the URL can be filled; a failure sends
				// code 4 instead.
				final Message msg = new Message();
				if ("".equals(PerfHelper.getStringData("set_user"))) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								ClientInfo.sendClient_UserInfo(FinalVariable.pid,
										Zhengyao_ArticlerActivity.this);
								msg.obj = wsv;
								msg.arg1 = Integer.parseInt(item.nid);
								msg.what = 1;
								mHandler.sendMessage(msg);
								db.initparts();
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
			} else {
				// With no network and no cached copy, the bundled error page is shown, and the
				// return skips the colour and font setup below.
				wsv.loadUrl("file:///android_asset/errorzh.html");
				return;
			}
		}
		// Applies day or night colours to the page background and the spinner text now;
		// onPageFinished applies them again once the page's own script is loaded.
		if (PerfHelper.getBooleanData("isdate")) {
			date_image.setImageResource(R.drawable.article_date_btn_h);
			wsv.setBackgroundColor(getResources().getColor(R.color.black));
			loadtext.setTextColor(getResources().getColor(R.color.white));
		} else {
			date_image.setImageResource(R.drawable.article_date_btn_n);
			wsv.setBackgroundColor(getResources().getColor(R.color.white));
			loadtext.setTextColor(getResources().getColor(R.color.black));
		}
		String text = PerfHelper.getStringData("set_text");
		if ("b".equals(text)) {
			wsv.loadUrl("javascript:fontSize('b')");
		} else if ("s".equals(text)) {
			wsv.loadUrl("javascript:fontSize('s')");
		} else {
			wsv.loadUrl("javascript:fontSize('m')");
		}

	}

	public void websetting(WebView wsv, Listitem item) {
		// JavaScript is needed for the fontSize, dayMode and nightMode calls and for the loadhtml
		// bridge; the web database lives in a private app directory named "database" plus the
		// package name.
		wsv.getSettings().setJavaScriptEnabled(true);
		wsv.getSettings().setDatabaseEnabled(true);
		wsv.getSettings().setDomStorageEnabled(true);
		String cacheDirPath = getApplicationContext()
				.getDir("database" + getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE).getPath();
		wsv.getSettings().setDatabasePath(cacheDirPath);
	}
    LayoutInflater  mInflater;

	public View getView() {
        // Inflates a fresh article_item layout for each pager page; it holds the WebView, its
        // loading spinner and its text.
        mInflater = getLayoutInflater();
		return mInflater.inflate(R.layout.article_item, null);
	}
	public void setWebSetting(WebView mwv, TextView loadtext, Listitem item,View load_item) {
		// Listeners and the loadhtml bridge are attached before loadurls starts the first load, so
		// its callbacks and its save step already see them.
		addweblistener(mwv, loadtext, item, load_item);
		LoadHtml javaScript = new LoadHtml(mwv);
		mwv.addJavascriptInterface(javaScript, "loadhtml");
		websetting(mwv, item);
		load_item.setVisibility(View.VISIBLE);
		loadurls(item, mwv, loadtext);
		
	}

	private ViewPager mPager;
	public List<View> mListViews;
	HashMap<Integer, View> wblist ;
	public int current_index;
	public void findViewpager() {
		    // wblist maps a page index to its inflated view so onPageSelected and mHandler code 3
		    // can find that page's WebView by its index tag.
		    wblist   = new HashMap<Integer, View>();
			mPager = (ViewPager) findViewById(R.id.vPager);
			mListViews = new ArrayList<View>();
			// Up to three pages on each side of the current one are created and start loading
			// ahead of time, so neighbours are often cached before they are shown.
			mPager.setOffscreenPageLimit(3);
			start_time = new Date();
			time = new SetApptime(start_time, "article", current_item.nid, "net");
			MyPagerAdapter pagerAdapter = new MyPagerAdapter(this,
					ShareApplication.items);
			mPager.setAdapter(pagerAdapter);
			mPager.setCurrentItem(current_index);
			mPager.setOnPageChangeListener(this);
			// Code 3 is sent 200 ms later to bind wv and run initData, which gives the pager time
			// to create the page views before they are looked up.
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessageDelayed(msg, 200);
		
	}
	
		/**
		 * Creates each page once and keeps it; destroyItem does nothing, so a view added to the
		 * pager stays there and later calls for that position return the stored view without
		 * adding it again.
		 */
		public class MyPagerAdapter extends PagerAdapter {
			private List<Listitem> mlist;
			private Context mContext;
			private HashMap<Integer, View> mHashMap;
			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
			}

			@Override
			public void finishUpdate(View arg0) {
				
			}

			@Override
			public int getCount() {
				return mlist.size();
			}

			public MyPagerAdapter(Context context,List<Listitem> mlist) {
			this.mContext = context;
			this.mlist = mlist;
			mHashMap = new HashMap<Integer, View>();
			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				View itemView ;
				// A page is built, configured and added to the pager only the first time its
				// position is requested. The WebView is tagged with its position so
				// findViewWithTag(index) can locate it. An item that fails to configure still gets
				// its view stored.
				if(mHashMap.containsKey(arg1)){
					itemView = mHashMap.get(arg1);
				} else {
					itemView = getView();
					WebView mwv = (WebView) itemView.findViewById(R.id.article_webview);
					TextView text = (TextView)itemView.findViewById(R.id.web_item_text);
					View load_item =  itemView.findViewById(R.id.loading_item);
					try {
						Listitem item = mlist.get(arg1);
						setWebSetting(mwv,text, item,load_item);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mwv.setTag(arg1);
					mHashMap.put(arg1, itemView);
					wblist.put(arg1, itemView);
					((ViewPager)arg0).addView(itemView);
				}
				
				return itemView;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are returned as their own key objects, so a view matches only itself.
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
			
		}
	/**
	 * 设置页面监听事件
	 * 
	 * @param web
	 */
	public void addweblistener(final WebView web,final TextView text,final Listitem item,final View load_item) {
		// Touches go to mGestureDetector to toggle the header, and returning false still lets the
		// WebView scroll and handle links.
		web.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mGestureDetector.onTouchEvent(arg1);
				return false;
			}
		});
	
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Any request for more web database space is answered with 5 MB (5 * 1024 * 1024 =
				// 5,242,880 bytes).
				quotaUpdater.updateQuota(5 * 1024 * 1024);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Keeps the page's title only when it differs from the article title; the
				// big-image popup shows it as a caption.
				if (!current_item.title.equals(title)) {
					Zhengyao_ArticlerActivity.this.title = title;
				}
				super.onReceivedTitle(view, title);
			}
		});
		web.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				load_item.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				// Image links open a full-screen popup; the three palmtrends touch URLs are
				// swallowed; http links outside Urls.main open in an external app; everything else
				// returns false and loads in this WebView.
				boolean b = false;
				if (url.endsWith(".jpg") || url.endsWith(".png")) {
					View v = LayoutInflater
							.from(Zhengyao_ArticlerActivity.this).inflate(
									R.layout.article_bigimage, null);
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (pop != null) {
								pop.dismiss();
								pop = null;
							}
						}
					});
					// Only one image popup exists at a time; an older one is dismissed before the
					// new one is created at the stored screen width and height.
					if (pop != null) {
						pop.dismiss();
						pop = null;
					}
					pop = new PopupWindow(v, PerfHelper.getIntData(PerfHelper.phone_w), PerfHelper.getIntData(PerfHelper.phone_h));
					final ImageView bigimage = (ImageView) v
							.findViewById(R.id.articl_big_image);
					final TextView tv = (TextView) v
							.findViewById(R.id.image_info);
					// The image downloads on a background thread, and this Handler puts the
					// resulting drawable and the caption on screen on the UI thread. An empty
					// title hides the caption.
					final Handler h1 = new Handler() {
						public void handleMessage(Message msg) {
							if (bigimage != null) {
								DataTransport dt = (DataTransport) msg.obj;
								bigimage.setImageDrawable(dt.bit);
								tv.setText(title);
								if (title.equals("")||""==title) {
									tv.setVisibility(View.GONE);
								} else {
									tv.setVisibility(View.VISIBLE);
								}

							}
						}
					};
					final Thread t = new Thread() {
						public void run() {
							ImageLoadUtils.downloadFile(url, h1);
						}
					};
					t.start();
					tv.setText(title);
					pop.showAsDropDown(v);
					b = true;
				} else if ("palmtrends:touch:start".equals(url)
						|| "palmtrends:touch:move".equals(url)
						|| "palmtrends:touch:end".equals(url)) {
				

					b = true;
				} else if (url.startsWith("http") && !url.startsWith(Urls.main + "/")) {
					// 外站链接交给浏览器，不在带 loadhtml 接口的网页中打开
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					b = true;
				}
				return b;
			}

			@Override
			public void onLoadResource(WebView view, final String str) {
				if (!str.startsWith("file")) {
					if (str.endsWith("png") || str.endsWith("jpg")) {
						load_item.setVisibility(View.GONE);
						final String imagename = FileUtils.converPathToName(str);
						urls.put(str.replace(Urls.main, "").replaceAll(
								"file://", ""), "file://"
								+ FileUtils.sdPath + "image/" + imagename);
						new Thread() { 
							public void run() {
								try {
									if (!FileUtils.isFileExist("image/"
											+ imagename)) {
										ImageLoadUtils.downloadFile(str, null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
					super.onLoadResource(view, str);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// data: loads, such as the blank page from the refresh menu, and the bundled error
				// page get no styling, ads, read marking or caching.
				if (url.startsWith("data")) {

				} else {
					load_item.setVisibility(View.GONE );
					if ("file:///android_asset/errorzh.html".equals(url)) {

					} else {
						if (PerfHelper.getBooleanData("isdate")) {
							web.loadUrl("javascript:nightMode()");
							date_image
									.setImageResource(R.drawable.article_date_btn_h);
							web.setBackgroundColor(getResources().getColor(
									R.color.black));
							text.setTextColor(getResources().getColor(
							    	R.color.white));
						} else {
							web.loadUrl("javascript:dayMode()");
							date_image
									.setImageResource(R.drawable.article_date_btn_n);
							web.setBackgroundColor(getResources().getColor(
									R.color.white));
							text.setTextColor(getResources().getColor(
									R.color.black));
						}

						// After a real article finishes: ads are shown, the item is marked read by
						// n_mark, and if no cached file exists yet, the page's HTML is sent to
						// LoadHtml.showHTML with the nid and n_mark so it can be saved.
						new ClientShowAd().showAdPOP_UP(Zhengyao_ArticlerActivity.this, 6, "");
						new ClientShowAd().showAdFIXED_Out(Zhengyao_ArticlerActivity.this, 5, findViewById(R.id.adcontent), "");
						DataSource.insertRead(item.n_mark);
						super.onPageFinished(view, url);
						File file = new File(FileUtils.sdPath + "html/"
								+ item.nid + ".html");
						if (!file.exists()) {
							web.loadUrl("javascript:window.loadhtml.showHTML('"
									+ item.nid + "', '" + item.n_mark
									+ "', '<head>'+"
									+ "document.getElementsByTagName('html')[0]"
									+ ".innerHTML+'</head>');");
						}
					}

				}

			}
		});
	}
	/**
	 * 模拟按住 Shift 键，进入文字选择模式
	 */
	public static synchronized void emulateShiftHeld(WebView view) {
		// Sends a left-shift key-down event to the WebView as a fallback way into text selection;
		// any failure is ignored.
		try {
			KeyEvent shiftPressEvent = new KeyEvent(0, 0,
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(view);
		} catch (Exception e) {
			// 忽略
		}
	}
	static boolean mIsSelectingText = false;
	/**
	 * Finds an emulateShiftHeld method on WebView by reflection: the boolean form for apps
	 * targeting Eclair or lower, the no-argument form otherwise. If either lookup or call throws,
	 * it falls back to the key-event version above.
	 */
	public static synchronized void selectAndCopyText(WebView v) {
		try {
			mIsSelectingText = true;
			if (v.getContext().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.ECLAIR) {
				Method m = WebView.class.getMethod("emulateShiftHeld",
						new Class[] { boolean.class });
				m.invoke(v, false);
			} else {
				Method m = WebView.class.getMethod("emulateShiftHeld",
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
		// 旧版本系统上提供复制菜单
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The copy entry is added only below Ice Cream Sandwich and acts on the static wv.
			menuitem = menu.add(1, 1, 0, getResources().getString(R.string.menu_article_copy));
			menuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId() == 1) {
						selectAndCopyText(wv);
					}
					return false;
				}
			});
		}
		menuitem = menu.add(1, 2, 0, getResources().getString(R.string.menu_article_reflash));
		menuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Refresh deletes the cached html/<nid>.html, clears the WebView's cache and
				// history, blanks it with empty data, then sends code 1 so mHandler loads the
				// server URL again. When that load finishes, onPageFinished sees no cached file
				// and saves the page afresh.
				if (item.getItemId() == 2) {
					// 删除本地缓存的文章后重新加载
					File file = new File(FileUtils.sdPath + "html/"
							+ current_item.nid + ".html");
					if (file.exists()) {
						file.delete();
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
	 * 添加监听
	 */
	public void addListener() {
		// Every toolbar button shares one listener that dispatches on view id in
		// onArticle_MenuClick.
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

	public ImageView sma_btn = null;
	public ImageView big_btn = null;
	/**
	 * 点击事件
	 */
	public View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			onArticle_MenuClick(v);
		}
	};

	/**
	 * 加载网页、切换页面后刷新、网络错误提示
	 */
	public Handler mHandler = new Handler() {
		// Code 1 builds and loads the server article URL; code 3 binds wv to the selected page and
		// refreshes its state; code 4 shows a network error.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				// The query suffix carries the stored user id, the JniUtils key, platform a, the
				// pid and the URL-encoded device model; it is appended after the article id, font
				// size and mode. For example article 42 gives the base string, then
				// "42&fontsize=m&mode=day", then "&uid=...".
				ShareApplication.mainurl = "&uid=" + PerfHelper.getStringData("set_user")
						+ "&e=" + JniUtils.getkey() + "&platform=a&pid=" + FinalVariable.pid
						+ "&mobile=" + URLEncoder.encode(Build.MODEL);
				String mode;
				if (PerfHelper.getBooleanData("isdate")) {
					mode = "night";
				} else {
					mode = "day";
				}
				((WebView) msg.obj).loadUrl(getResources().getString(R.string.article_url_zhengyao)
						+ msg.arg1 + "&fontsize=" + PerfHelper.getStringData("set_text")
						+ "&mode=" + mode + ShareApplication.mainurl);
				System.out.println("网页:"
						+ getResources().getString(R.string.article_url_zhengyao)
						+ msg.arg1 + "&fontsize=" + PerfHelper.getStringData("set_text"));
				break;
			}
			case 3:
				wv = null;
				// The page view is looked up by current_index in wblist and the WebView inside it
				// by the tag set in instantiateItem.
				wv = (WebView) (wblist.get(current_index)).findViewWithTag(current_index);
				initData();
				break;
			case 4:
				Utils.showToast(R.string.network_error);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Serves results from WeiboDao and the LoadHtml bridge: code 1 hides the loading bar, 10000
	 * and 10001 show send results, and 10014 stores the short id as the share text.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				load.setVisibility(View.GONE);
				break;
			case 10000:
				Utils.showToast(R.string.send_success);
				break;
			case 10001:
				Utils.showToast(R.string.account_no_binding);
				break;
			// 获取到短地址
			case 10014:
				shortID = String.valueOf(msg.obj);
				// For example title "News" and short id "abc" give "  News abc".
				shortID = "  "+current_item.title+" "+shortID;
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Code 1 sends the page link to WeChat with the thumbnail in msg.obj; 10014 stores the short
	 * id and then calls sendToWeixin; 10002 reports a failure. The loading bar is hidden after
	 * every message.
	 */
	public Handler wxHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				WXWebpageObject webpage = new WXWebpageObject();
				// Recovers the link from the share text. For example "  News abc" becomes "
				// abc" once the title is replaced, and "abc" after trimming.
				String url=shortID.replace(current_item.title, " ");
				webpage.webpageUrl = url.trim();
				WXMediaMessage m = new WXMediaMessage(webpage);
				m.title = current_item.title;
				m.description = current_item.des;

				if (msg.obj != null) {
					m.setThumbImage((Bitmap) msg.obj);
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = m;		
				req.scene = wx_type == wx_qu ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
				
				api.sendReq(req);	
			}	else if (msg.what == 10014){
				shortID = String.valueOf(msg.obj);
				shortID = "  "+current_item.title+" "+shortID;
				sendToWeixin();
			} else if (msg.what == 10002) {
				Utils.showToast("资源获取失败！");
			}
			load.setVisibility(View.GONE);
		}
	};

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The favorite icon reflects whether a listitemzhengyao row exists for the nid, and
		// shareURL is taken from the readitem row for n_mark. A short id is requested with
		// handler, whose code 10014 fills shortID. Finally the saved day/night mode and font size
		// are applied to wv.
		Object faved = null ;
		try {
			faved = db.select_Obj_1("listitemzhengyao", Listitem.class,
					 "nid='" + current_item.nid + "'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (faved == null) {
			favorite_image.setImageResource(R.drawable.article_favorites_btn);
		} else {
			favorite_image.setImageResource(R.drawable.article_faved_btn);
		}
		ShareURL shareitem = null;
		try {
			shareitem = (ShareURL) db.select_Obj("readitem", ShareURL.class,
					"nid='" + current_item.n_mark + "'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (shareitem != null) {
			shareURL = shareitem.share_image;
		}

		try {
			WeiboDao.weibo_get_shortid(current_item.nid, handler);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (PerfHelper.getBooleanData("isdate")) {
			date_image.setImageResource(R.drawable.article_date_btn_h);
			wv.loadUrl("javascript:nightMode()");
			wv.setBackgroundColor(getResources().getColor(R.color.black));
		} else {
			date_image.setImageResource(R.drawable.article_date_btn_n);
			wv.loadUrl("javascript:dayMode()");
			wv.setBackgroundColor(getResources().getColor(R.color.white));

		}
		String text = PerfHelper.getStringData("set_text");
		if ("b".equals(text)) {
			wv.loadUrl("javascript:fontSize('b')");
		} else if ("s".equals(text)) {
			wv.loadUrl("javascript:fontSize('s')");
		} else {
			wv.loadUrl("javascript:fontSize('m')");
		}

	}

	public PopupWindow pop = null;
	public Map<String, String> urls = new ConcurrentHashMap<String, String>();

	/**
	 * 菜单栏的点击事件
	 * 
	 * @param v
	 */
	public void onArticle_MenuClick(final View v) {
		// Toggles the favorite: with no stored row the item is inserted, and with a stored row it
		// is deleted by nid; the icon is changed in both cases.
		if (v.getId() == R.id.article_favorite_btn) {
			Object faved = null ;
			try {
				faved = db.select_Obj_1("listitemzhengyao", Listitem.class,
						 "nid='" + current_item.nid + "'");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (faved == null) {
				favorite_image.setImageResource(R.drawable.article_faved_btn);
				try {
					db.insertObject(current_item, "listitemzhengyao");
					Utils.showToast(R.string.collect_success);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (faved != null) {
				this.favorite_image
						.setImageResource(R.drawable.article_favorites_btn);
				db.delete_fav("listitemzhengyao", "nid=?", new String[] { current_item.nid });
				Utils.showToast(R.string.cancel_collect);

			}
		} else if (v.getId() == R.id.article_preve_btn) {
			try {
				// At the first page a toast is shown, and an ad item there moves the pager to
				// index 1. Otherwise, setCurrentItem runs onPageSelected, which updates
				// current_item, so the repeated click moves one step further whenever the page
				// landed on is an ad.
				if (current_index == 0) {
					Utils.showToast(R.string.no_more_data);
					if(current_item.isad!=null&&current_item.isad.endsWith("true")){
						mPager.setCurrentItem(1);
					}
				} else {
					mPager.setCurrentItem(current_index - 1);
					if (current_item.isad != null && current_item.isad.endsWith("true"))
						onArticle_MenuClick(v);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (v.getId() == R.id.article_next_btn) {
			// At the last index a toast is shown; otherwise it moves forward and, as with the
			// previous button, repeats to step past ad items.
			if (current_index == ShareApplication.items.size() - 1) {
				Utils.showToast(R.string.no_more_data);
			} else {
				mPager.setCurrentItem(current_index + 1);
				if (current_item.isad != null && current_item.isad.endsWith("true"))
					onArticle_MenuClick(v);
			}
		} else if (v.getId() == R.id.article_share_btn) {
			if (!Utils.isNetworkAvailable(Zhengyao_ArticlerActivity.this)) {
				Utils.showToast(R.string.network_error);
			} else {
					new AlertDialog.Builder(this)
							.setTitle("分享方式")
							.setItems(getResources().getStringArray(R.array.article_wb_list_name),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The shown names and the internal codes are two
											// string arrays read at the same position. Codes
											// starting with "wx" go to WeChat, "yj" sends mail,
											// and any other code opens WeibofenxiangActivity with
											// the share data.
											String sname = getResources().getStringArray(R.array.article_wb_list_name_a)[which];
											if (sname.startsWith("wx")){
												if (!api.isWXAppInstalled()) {
													Utils.showToast("尚未安装“微信”，无法使用此功能。");
												} else {
													load.setVisibility(View.VISIBLE);
													// "wx" selects a single chat and any other wx code
													// the timeline. Without a short id yet, it is
													// fetched first, and wxHandler code 10014 continues
													// with sendToWeixin.
													if (sname.equals("wx")) {
														wx_type = wx_one;
													} else 
														wx_type =wx_qu;
													if ("".equals(shortID)) {
														try {
															WeiboDao.weibo_get_shortid(current_item.nid, wxHandler);
														} catch (Exception e) {
															e.printStackTrace();
														}
													} else {
														sendToWeixin();
													}
												}
												return;
											
											} else if ("yj".equals(sname)) {
												shareEmail(shortID, shareURL, current_item.title);
											} else {
												Intent i = new Intent();
												i.setClass(Zhengyao_ArticlerActivity.this,WeibofenxiangActivity.class);
												i.putExtra("sname", sname);
												i.putExtra("shortID", shortID);
												i.putExtra("aid",current_item.nid);
												i.putExtra("title", current_item.title);
												i.putExtra("shareURL", shareURL);
												i.putExtra("comment", current_item.des);
												startActivity(i);
											}
								
										}
									}).setNegativeButton("取消", null).show();
			}
		} else if (v.getId() == R.id.article_date_btn) {
			// Flips the saved isdate flag and applies day or night mode to the current page only;
			// the other pages pick it up on their next load or page selection.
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
	        
			// Cycles the saved font size b → s → m → b; any value other than b or s counts as m.
			String text = PerfHelper.getStringData("set_text");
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
		// The more panel slides in from below when hidden and slides out when shown.
		if (morei_view.getVisibility() == View.GONE) {
	        morei_view.startAnimation(down_ta);
				morei_view.setVisibility(View.VISIBLE);
			} else {
	        morei_view.startAnimation(down_ta_out);
				morei_view.setVisibility(View.GONE);
			}
		}else if (v.getId() == R.id.content_return) {	
			finish();
		}
	}

	View morei_view;

	/**
	 * 通过邮件分享内容
	 * 
	 * @param info
	 * @param picurl
	 *            传入null只发文字
	 * @param title
	 */

	public void shareEmail(String info, String picurl, String title) {
		// Attaches the image only when picurl is given and its file exists under
		// FileUtils.sdPath/image/. The MIME type is chosen by extension, and anything other than
		// .gz or .txt is sent as application/octet-stream. Without an attachment the type is
		// "plain/text".
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, info);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		if (picurl != null) {
			File file = new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName(picurl));
			if (file.exists()) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

				if (file.getName().endsWith(".gz")) {
					intent.setType("application/x-gzip");
				} else if (file.getName().endsWith(".txt")) {
					intent.setType("text/plain");

				} else {
					intent.setType("application/octet-stream");
				}
			} else {
				intent.setType("plain/text");
			}
		} else {
			intent.setType("plain/text");
		}
		try {
			startActivity(intent);
		} catch (Exception e) {
			Utils.showToast("请安装邮件客户端");
		}
	}

	/**
	 * Returns the whole first match of regex in html, or null when nothing matches.
	 */
	private String shareURL(String regex, String html) {
		String shareURL = null;
		Pattern pattern = Pattern.compile(regex);

		Matcher matcher = pattern.matcher(html);
		if (matcher.find()) {
			shareURL = matcher.group(0);
		}
		return shareURL;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wv = null;
		// The timer for the current article is closed with flag "0" here and with "1" in onPause;
		// onPageSelected also closes with "0" before starting the next article's timer.
		time.up_end_time(start_time, new Date(), current_item.nid, "0");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		time.up_end_time(start_time, new Date(), current_item.nid, "1");
	}

	public final GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// A single tap slides the header out when it is visible and back in when it is
					// hidden, but only while showhead is set.
					if (head.getVisibility() == View.VISIBLE) {
						if (showhead) {
							head.startAnimation(up_ta_out);
						}
					} else {
						if (showhead) {
							head.startAnimation(up_ta);
							head.setVisibility(View.VISIBLE);
						}
					}
					return super.onSingleTapConfirmed(e);
				}
			});

	/**
	 * showHTML uses this to skip a page it has already handled; it starts as a fixed string and is
	 * replaced with the first 50 characters of each page it accepts.
	 */
	String oldhtml = "fsfdsfas_23fdsfdsfds432_fsdaf";

	public class LoadHtml {
		WebView loadweb;

		public LoadHtml(WebView web) {
			loadweb = web;
		}

		// 由网页脚本的线程调用，错误页回到主线程加载
		void loadError() {
			// Switches to the bundled error page on the WebView's own thread through post.
			loadweb.post(new Runnable() {
				public void run() {
					loadweb.loadUrl("file:///android_asset/errorzh.html");
				}
			});
		}

		/**
		 * Compares canonical paths so a nid such as "../x" cannot resolve to a file outside the
		 * html directory; any IOException counts as outside.
		 */
		private boolean isInsideDir(File dir, File file) {
			try {
				String base = dir.getCanonicalPath() + File.separator;
				return file.getCanonicalPath().startsWith(base);
			} catch (IOException e) {
				return false;
			}
		}

		public synchronized void showHTML(String nid, final String n_mark,
				String html) {
			// HTML containing the last page's first 50 characters is ignored. HTML shorter than 50
			// characters makes substring throw, and the error page is shown. Pages with the
			// "Vertical centering in valid CSS" text are skipped without output, and pages with
			// android-weberror.png show the error page.
			if (html.indexOf(oldhtml) == -1) {
				handler.sendEmptyMessage(1);
				try {
					oldhtml = html.substring(0, 50);
				} catch (Exception e) {
					loadError();
					return;
				}

				if (html.indexOf("Vertical centering in valid CSS") == -1) {
					if (html.indexOf("android-weberror.png") == -1) {
						String shareURL = null;
						// The patterns are tried in order big, cross, top, and the first hit
						// becomes share_image in readitem for n_mark. For example
						// "/upload/a/big_1.jpg" matches the first pattern.
						String regex1 = "/upload[\\w./]*big[\\w./]*(jpg|png)";
						String regex2 = "/upload[\\w./]*cross[\\w./]*(jpg|png)";
						String regex3 = "/upload[\\w./]*top[\\w./]*(jpg|png)";
						if ((shareURL = shareURL(regex1, html)) != null) {
							DataSource.updateac("readitem", n_mark,
									"share_image", shareURL);
						} else if ((shareURL = shareURL(regex2, html)) != null) {
							DataSource.updateac("readitem", n_mark,
									"share_image", shareURL);
						} else if ((shareURL = shareURL(regex3, html)) != null) {

							DataSource.updateac("readitem", n_mark,
									"share_image", shareURL);
						}
						// 预加载的相邻页不改当前文章的分享图
						if (loadweb == wv) {
							Zhengyao_ArticlerActivity.this.shareURL = shareURL;
						}

						urls.put("/ms_images/plug_iphone4.png", "file://"
								+ FileUtils.sdPath + "/image/"
								+ "plug_iphone4.png");
						urls.put("/ms_images/look.png", "file://"
								+ FileUtils.sdPath + "/image/" + "look.png");
						// Swaps every recorded remote image path for its local file path, so the
						// saved page shows images without the network.
						for (Map.Entry<String, String> item : urls.entrySet()) {
							html = html.replace(item.getKey(),
									item.getValue());
						}

						File f = new File(FileUtils.sdPath + "html/");
						if (!f.exists()) {
							f.mkdirs();
						}
						File file = new File(FileUtils.sdPath + "html/" + nid
								+ ".html");
						try {
							// 判读本地是否存在 单页文章
							if (isInsideDir(f, file) && !file.exists()) {

								file.createNewFile();
								FileOutputStream fos = new FileOutputStream(file);
								try {
									fos.write(html.getBytes("utf-8"));
									fos.flush();
								} finally {
									fos.close();
								}

							}
						} catch (Exception e) {
							file.delete();
							e.printStackTrace();
						}
					} else {
						loadError();
					}
				}
			}
		}
	}

	public void sendToWeixin() {
			new Thread() {
				public void run() {
					String url = "";
					// A relative shareURL is prefixed with Urls.main. With no usable value the url
					// stays empty, and the app icon is used as the thumbnail.
					if (shareURL != null && !"".equals(shareURL)
							&& !"null".equals(shareURL)) {
						if (!shareURL.startsWith("http")) {
							url = Urls.main + shareURL;
						}
					}
					Bitmap bm = null;
					if (!"".equals(url)) {
						String imagename = FileUtils.converPathToName(url);

						// A local copy under image/ is decoded directly; otherwise the image is
						// fetched from the url.
						if (FileUtils.isFileExist("image/" + imagename)) {
							try {
								bm = BitmapFactory.decodeFile(FileUtils.sdPath
										+ "image/" + imagename);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								InputStream in = new URL(url).openStream();
								try {
									Drawable b = Drawable.createFromStream(in, "image.png");
									if (b != null)
										bm = ((BitmapDrawable) b).getBitmap();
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
						try {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] b = baos.toByteArray();
							// The image is encoded as JPEG to measure its size in whole KB. Above
							// 32 KB both sides are divided by the square root of size/32, so the
							// pixel area shrinks by that factor. For example 128 KB gives 4, and
							// both sides are halved.
							double mid = b.length / 1024;
							if (mid > 32.0) {
								double i = mid / 32.0;
								bm = zoomImage(bm, bm.getWidth() / Math.sqrt(i),
										bm.getHeight() / Math.sqrt(i));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						bm = BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher);
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bm;
					wxHandler.sendMessage(msg);
				}
			}.start();
		}

	// 对图片的缩放处理
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		// The scale for each axis is the target over the current size; for example shrinking 400
		// px wide to 200 gives 0.5. The result is a new filtered bitmap.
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

	private String buildTransaction(final String type) {
		// Tags each WeChat request with the type followed by the current time in milliseconds, or
		// just the time when type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
	
		// The old article's timer is closed before current_item changes, then a new timer starts
		// and wv is bound to the newly selected page.
		time.up_end_time(start_time, new Date(), current_item.nid, "0");
		start_time = new Date();
		time = new SetApptime(start_time, "article", ((Listitem) ShareApplication.items.get(arg0)).nid, "net");
		current_item = (Listitem) ShareApplication.items.get(arg0);
		current_index = arg0;
		wv = null;
		wv = (WebView) (wblist.get(current_index)).findViewWithTag(current_index);
		initData();

	}
	@Override
	public void finish() {
		super.finish();
		// Every exit, including the back key, plays the same closing transition.
		overridePendingTransition(R.anim.in_from_right_finl, R.anim.in_from_lift_finl);
	}

	@Override
	public void deal(Listitem bm,int index) {
		
	}

}
