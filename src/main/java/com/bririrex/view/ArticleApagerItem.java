/*
 * Shows one article in a WebView and keeps a local copy of it. setWebSetting installs listeners
 * and the "loadhtml" script bridge, applies settings and calls loadurls. loadurls loads a cached
 * file from FileUtils.sdPath + "html/<nid>.html" if one exists. Otherwise it posts mHandler
 * message 1 to load the remote URL, after a login on a worker thread when no user is stored. As
 * images load, onLoadResource records remote-to-local image paths in urls and downloads them. When
 * the page finishes, onPageFinished asks the page to pass its markup to LoadHtml.showHTML.
 * showHTML rewrites the image paths to the local ones and writes the cache file that later loads
 * use.
 */
package com.bririrex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.palmtrends.ad.ClientShowAd;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.ClientInfo;
import com.palmtrends.dao.DataSource;
import com.palmtrends.entity.DataTransport;
import com.palmtrends.entity.Listitem;
import com.bririrex.R;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleApagerItem extends FrameLayout {
	private WebView mWebView;
	Context mContext;
	public PopupWindow pop = null;
	String shareURL;
	public Map<String, String> urls = new ConcurrentHashMap<String, String>();
	public DBHelper db = DBHelper.getDBHelper();
	
	/**
	 * This Handler is built on the thread that creates the view, so case 1 loads the URL on that
	 * thread. Case 1 expects msg.obj to be the WebView and msg.arg1 to be the numeric article id.
	 * Case 4 reports a failed login.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				// Rebuilt on every load so that a user id saved by the login thread just before
				// this message is included.
				ShareApplication.mainurl = "&uid="
						+ PerfHelper.getStringData("set_user") + "&e="
						+ JniUtils.getkey() + "&platform=a" + "&pid="
						+ FinalVariable.pid + "&mobile="
						+ URLEncoder.encode(Build.MODEL);
				String mode;
				if(PerfHelper.getBooleanData("isdate")){
					mode="night";
				}else{
					mode="day";
				}
				((WebView) msg.obj)
						.loadUrl(getResources().getString(R.string.article_url)
								+ msg.arg1 + "&fontsize="
								+ PerfHelper.getStringData("set_text") + "&mode=" + mode
								+ ShareApplication.mainurl);
				// The logged URL leaves out the mode parameter, so it differs from the one loaded
				// above.
				System.out.println("网页:"
						+ getResources().getString(R.string.article_url)
						+ msg.arg1 + "&fontsize="
						+ PerfHelper.getStringData("set_text")
						+ ShareApplication.mainurl);
				break;
			case 4:
				Utils.showToast(R.string.network_error);
				break;
			}
		}
	};

	public ArticleApagerItem(Context context) {
		super(context);
		mContext = context;
		setupViews();
	}

	/**
	 * Unlike the one-argument constructor, this one does not inflate article_item, so mWebView
	 * stays null.
	 */
	public ArticleApagerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	private void setupViews() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.article_item, null);
		mWebView = (WebView) view.findViewById(R.id.article_webview);
		addView(view);
	}

	/**
	 * The loadhtml bridge is attached before loadurls starts any load, so the finished page's
	 * script can call it. The loading view is shown here and hidden by the first image resource or
	 * by onPageFinished.
	 */
	public void setWebSetting(Listitem item, View itemview) {
		WebView mwv = (WebView) itemview.findViewById(R.id.article_webview);
		TextView text = (TextView) itemview.findViewById(R.id.web_item_text);
		View loading = itemview.findViewById(R.id.loading_item);
		addweblistener(mwv, text, item, loading);
		LoadHtml lh = new LoadHtml(mwv);
		mwv.addJavascriptInterface(lh, "loadhtml");
		websetting(mwv, item);
		loading.setVisibility(View.VISIBLE);
		loadurls(item, mwv, text);
	}

	public void addweblistener(final WebView web, TextView text, final Listitem item,
			final View loading) {
		// Returning false leaves every touch event to the WebView's own handling.
		web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Grants 5 * 1024 * 1024 = 5242880 bytes whenever the page asks for more database
				// space.
				quotaUpdater.updateQuota(5 * 1024 * 1024);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		
		
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				boolean iscallback=false;
				if(url.endsWith(".jpg")||url.endsWith(".png")){
					iscallback=true;
					View v = LayoutInflater.from(getContext()).inflate(
							R.layout.article_bigimage, null);
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							if(pop!=null){
		    					pop.dismiss();
		    					pop=null;
		    				}
						}
					});
					// Any open popup is dismissed first, so at most one image popup exists;
					// tapping the content dismisses it too.
					if(pop!=null){
    					pop.dismiss();
    					pop=null;
    				}
    				pop = new PopupWindow(v, PerfHelper.getIntData(PerfHelper.phone_w),
    						PerfHelper.getIntData(PerfHelper.phone_h));
    				final ImageView bigimage = (ImageView) v.findViewById(R.id.articl_big_image);
    				TextView imageinfo = (TextView) v.findViewById(R.id.image_info);
    			    // Created on the UI thread, so the download result reaches the ImageView on
    			    // that thread and never from the worker.
    			    final Handler h1 = new Handler(){
						public void handleMessage(android.os.Message msg) {
							if(bigimage!=null){
								DataTransport dt = (DataTransport) msg.obj;
								bigimage.setImageDrawable(dt.bit);
							}
						}
					};
					new Thread(){
						public void run() {
						    ImageLoadUtils.downloadFile(url, h1);
						}
					}.start();
    				pop.showAsDropDown(v);
				}else if ("palmtrends:touch:start".equals(url)) {
					iscallback=true;
				}
				else if ("palmtrends:touch:move".equals(url)) {
					iscallback=true;
				}
				else if ("palmtrends:touch:end".equals(url)) {
					iscallback=true;
				}
				else if (url.startsWith("http") && !url.startsWith(Urls.main + "/")) {
					// 外站链接交给浏览器，不在带 loadhtml 接口的网页中打开
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					iscallback=true;
				}
				return iscallback;
			}

			@Override
			public void onLoadResource(WebView view, final String url) {
				if(!url.startsWith("file")){
					if (url.endsWith("png")||url.endsWith("jpg")) {
						loading.setVisibility(View.GONE);
						final String imagename = FileUtils.converPathToName(url);
						urls.put(url.replace(Urls.main, "").replaceAll("file://", ""), "file://" + FileUtils.sdPath
								+ "image/" + imagename);
						new Thread(){
							public void run() {
								try {
									if(!FileUtils.isFileExist("image/" + imagename)){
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
				// data: loads are ignored. The local error page gets no theme, ads, read mark or
				// caching.
				if(!url.startsWith("data")){
					loading.setVisibility(View.GONE);
					if (!"file:///android_asset/errorzh.html".equals(url)) {
						// 夜间模式，变灰显示
						if (PerfHelper.getBooleanData("isdate")) {
							web.loadUrl("javascript:nightMode()");
							web.setBackgroundColor(getResources().getColor(R.color.black));
						} else {
							web.loadUrl("javascript:dayMode()");
							web.setBackgroundColor(getResources().getColor(R.color.white));
						}
						// 页面广告
						new ClientShowAd().showAdPOP_UP(
								(Activity) ArticleApagerItem.this.getContext(), 6, "");
						// 固定广告
						new ClientShowAd().showAdFIXED_Out(
								(Activity) ArticleApagerItem.this.getContext(), 5,
								ArticleApagerItem.this.findViewById(R.id.adcontent), "");
						// Marks the article read by its n_mark before the page is cached.
						DataSource.insertRead(item.n_mark);
						super.onPageFinished(view, url);
						File file = new File(FileUtils.sdPath + "html/"
								+ item.nid + ".html");
						// The injected script passes nid, n_mark and the page's whole html
						// innerHTML, wrapped in a head tag, to LoadHtml.showHTML. It runs only
						// when no cache file exists yet.
						if (!file.exists()) {
							web.loadUrl("javascript:window.loadhtml.showHTML('"
									+ item.nid
									+ "', '"
									+ item.n_mark
									+ "', '<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
						}
					}
				}
			}
		});
	}

	public void websetting(WebView wsv, Listitem item) {
		wsv.getSettings().setJavaScriptEnabled(true);
		wsv.getSettings().setDatabaseEnabled(true);
		wsv.getSettings().setDomStorageEnabled(true);
		// The storage directory is private to the app and named after the package, so every
		// article WebView shares one web database.
		String databasePath = mContext.getApplicationContext()
				.getDir("database" + mContext.getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE).getPath();
		wsv.getSettings().setDatabasePath(databasePath);
	}

	/**
	 * Integer.parseInt(item.nid) throws for a non-numeric nid. On the login thread the catch turns
	 * that into message 4; in the else branch it is not caught. The colour and fontSize calls
	 * below run right after the load is started, whichever branch was taken.
	 */
	public void loadurls(final Listitem item, final WebView wsv,
			final TextView loadtexts) {
		File file = new File(FileUtils.sdPath + "html/" + item.nid + ".html");
		String mode;
		if(PerfHelper.getBooleanData("isdate")){
			mode="night";
		}else{
			mode="day";
		}
		if (file.exists()) {
			wsv.loadUrl("file://" + file.getAbsolutePath() + "?fontsize="
					+ PerfHelper.getStringData("set_text") + "&mode=" + mode);
		} else {
			if (!Utils.isNetworkAvailable(mContext)) {
				wsv.loadUrl("file:///android_asset/errorzh.html");
				return;
			}
			// A single Message is filled in only after login succeeds and is then sent once, so
			// the handler never sees it half set.
			final Message msg = new Message();
			if ("".equals(PerfHelper.getStringData("set_user"))) {
				new Thread(new Runnable() {
					public void run() {
						try {
							// 初始化登录
							ClientInfo.sendClient_UserInfo(
									com.utils.FinalVariable.pid,
									(Activity) mContext);
							msg.obj = wsv;
							msg.arg1 = Integer.parseInt(item.nid);
							msg.what = 1;
							mHandler.sendMessage(msg);
							// Runs after the load message has been queued, so loading the article
							// does not wait for it.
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
		}
		// 夜间模式，字体颜色
		if (PerfHelper.getBooleanData("isdate")) {
			wsv.setBackgroundColor(getResources().getColor(R.color.black));
			loadtexts.setTextColor(getResources().getColor(R.color.white));
		} else {
			wsv.setBackgroundColor(getResources().getColor(R.color.white));
			loadtexts.setTextColor(getResources().getColor(R.color.black));
		}
		// Only "b" and "s" are passed through; any other value, including an empty one, becomes
		// "m".
		String text = PerfHelper.getStringData("set_text");
		if ("b".equals(text)) {
			wsv.loadUrl("javascript:fontSize('b')");
		} else if ("s".equals(text)) {
			wsv.loadUrl("javascript:fontSize('s')");
		} else {
			wsv.loadUrl("javascript:fontSize('m')");
		}
	}

	/**
	 * Script bridge bound to one WebView. Its methods are called from the page through
	 * window.loadhtml.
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
		 * Synchronized, so two pages cannot write the cache at once. A page is skipped if it
		 * contains the first 50 characters of the last processed page; a page shorter than 50
		 * characters makes substring throw and shows the error page. Pages with the CSS centering
		 * marker are neither saved nor treated as errors.
		 */
		public synchronized void showHTML(String nid, String n_mark,String html) {
			System.out.println("开始获取地址:");
			if (html.indexOf(oldhtml) == -1) {
				try {
					oldhtml = html.substring(0, 50);
				} catch (Exception e) {
					loadError();
					return;
				}
				if (html.indexOf("Vertical centering in valid CSS") == -1) {
					if (html.indexOf("android-weberror.png") == -1) {
						// Tried in order big, cross, top, and the first match wins. For example
						// "/upload/a/big/b.jpg" matches the first pattern and is stored as
						// share_image for n_mark.
						String regex =  "/upload[\\w./]*big[\\w./]*(jpg|png)"; 
			            String regex2 =  "/upload[\\w./]*cross[\\w./]*(jpg|png)"; 
			            String regex3 =  "/upload[\\w./]*top[\\w./]*(jpg|png)"; 
	
			            if((shareURL=shareURL(regex, html))!=null){
			            	DataSource.updateac("readitem", n_mark, "share_image", shareURL);
			            }else if((shareURL=shareURL(regex2, html))!=null){
			            	DataSource.updateac("readitem", n_mark, "share_image", shareURL);
			            }else if((shareURL=shareURL(regex3, html))!=null){
			            	DataSource.updateac("readitem", n_mark, "share_image", shareURL);
			            }
			            
			            System.out.println("开始获取地址到了 :"+shareURL);
						// These two fixed paths are mapped as well, with an extra "/" before image
						// compared with the mapping in onLoadResource.
						urls.put("/ms_images/plug_iphone4.png", "file://" + FileUtils.sdPath
								+ "/image/plug_iphone4.png");
						urls.put("/ms_images/look.png", "file://" + FileUtils.sdPath
								+ "/image/look.png");
						// Each recorded remote path is replaced with its local file path, so the
						// saved copy shows images from the cache.
						for (Map.Entry<String, String> item : urls.entrySet()) {
							html = html
									.replace(item.getKey(), item.getValue());
						}
						File f = new File(FileUtils.sdPath + "html/");
						if (!f.exists()) {
							f.mkdirs();
						}
						File file = new File(FileUtils.sdPath + "html/" + nid
								+ ".html");
						try {
							// A nid that resolves outside the html directory is not written. An
							// existing file is never overwritten, so the first saved copy is kept.
							if (isInsideDir(f, file) && !file.exists()) {
								file.createNewFile();
								FileOutputStream fos = new FileOutputStream(
										file);
								try {
									fos.write(html.getBytes("utf-8"));
									fos.flush();
								} finally {
									fos.close();
								}
							}
						} catch (Exception e) {
							// A partly written file is removed, so loadurls and onPageFinished
							// find no cache and fetch and save the page again.
							file.delete();
							e.printStackTrace();
						}
					}else{
						loadError();
					}
				}
			}
		}
		
	}
	
	/**
	 * Both paths are made canonical so "." and ".." are resolved before comparing. The trailing
	 * separator stops a sibling such as "html2/x" from matching "html". An IOException counts as
	 * outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the whole first match of regex in html, or null when nothing matches.
	 */
	private String shareURL(String regex,String html){
    	String match   = "";
		   Pattern p = Pattern.compile(regex); 
		   Matcher m = p.matcher(html); 
		   if (m.find())  match=m.group(0);
		   else
		     match   = null;
		return match;    
    }
	
	/**
	 * Holds the first 50 characters of the last page processed by showHTML. It starts as a fixed
	 * string, so the first page is processed unless it contains that string.
	 */
	String oldhtml = "fsfdsfas_23fdsfdsfds432_fsdaf";

}
