/*
 * Checks News_ArticleActivity and Zhengyao_ArticlerActivity against TestServer: the page URL, the
 * day/night, font-size, favourite and paging buttons, link handling, the loadhtml bridge, sharing
 * and the upload of reading time. open fills ShareApplication.items and builds the intent the
 * screens read. Each page WebView is found in the ViewPager by its index tag, and the main looper
 * is idled before the first page is read.
 */
package com.bririrex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.apptime.AppTimeStatisticsService;
import com.palmtrends.entity.Listitem;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
	StubServer server;

	@Before
	public void setUp() {
		// The stored user 902 must appear as uid in the page URL.
		server = TestServer.start();
		PerfHelper.setInfo("set_user", "902");
	}

	static Intent open(String... nids) {
		List<Listitem> items = new ArrayList<Listitem>();
		for (String nid : nids) {
			Listitem li = new Listitem();
			li.nid = nid;
			li.title = "文章" + nid;
			li.other = "要闻";
			// getMark fills n_mark, which is later passed to the loadhtml bridge.
			li.getMark();
			items.add(li);
		}
		// The screens page through this shared list, so the intent only names item 0 and index 0.
		ShareApplication.items = items;
		return new Intent().putExtra("item", items.get(0)).putExtra("current_index", 0).putExtra("which", "news");
	}

	static String last(WebView wv) {
		return shadowOf(wv).getLastLoadedUrl();
	}

	static int icon(ImageView v) {
		// Returns the drawable's resource id, so button states can be compared by resource.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static String toast() {
		// Toasts may be posted to the main looper, so it is idled before the latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter matches only at the start of input, so next() returns the whole body.
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return s;
	}

	@Test
	public void pageUrlAndToggles() throws Exception {
		final News_ArticleActivity a = Robolectric.buildActivity(News_ArticleActivity.class, open("1001", "1002")).setup().get();
		assertEquals("要闻", ((TextView) a.findViewById(R.id.article_title)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) a.findViewById(R.id.vPager).findViewWithTag(0);
		String url = last(page);
		// With no font size stored, fontsize is empty, mode is day and uid is 902.
		assertTrue(url, url.startsWith(a.getString(R.string.article_url) + "1001&fontsize=&mode=day&uid=902&"));
		String html = get(url);
		assertTrue(html.contains("function nightMode") && html.contains("function fontSize"));

		// The clock moves 300 ms on before shortID, which is the title followed by the short link,
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.shortID.endsWith("文章1001 http://cms.example/s/1001");
			}
		}));
		ImageView fav = (ImageView) a.findViewById(R.id.article_favorite_btn);
		// The first tap saves the article into listitemfa and shows collect_success. The second
		// tap removes it and shows cancel_collect.
		fav.performClick();
		assertNotNull(DBHelper.getDBHelper().select_Obj_1("listitemfa", Listitem.class, "nid='1001'"));
		assertEquals(R.drawable.article_faved_btn, icon(fav));
		assertEquals(a.getString(R.string.collect_success), toast());
		fav.performClick();
		assertNull(DBHelper.getDBHelper().select_Obj_1("listitemfa", Listitem.class, "nid='1001'"));
		assertEquals(R.drawable.article_favorites_btn, icon(fav));
		assertEquals(a.getString(R.string.cancel_collect), toast());

		// Stores isdate and runs nightMode in the open page.
		a.findViewById(R.id.article_date_btn).performClick();
		assertTrue(PerfHelper.getBooleanData("isdate"));
		assertEquals("javascript:nightMode()", last(page));
		assertEquals(R.drawable.article_date_btn_h, icon((ImageView) a.findViewById(R.id.article_date_btn)));

		String[] cycle = { "b", "s", "m" };
		// Each tap on article_zihao_btn stores the next size in set_text and pushes it to the
		// page: b, then s, then m.
		for (String s : cycle) {
			a.findViewById(R.id.article_zihao_btn).performClick();
			assertEquals(s, PerfHelper.getStringData("set_text"));
			assertEquals("javascript:fontSize('" + s + "')", last(page));
		}
		// big_text_btn and small_text_btn set b and s directly.
		a.findViewById(R.id.big_text_btn).performClick();
		assertEquals("javascript:fontSize('b')", last(page));
		a.findViewById(R.id.small_text_btn).performClick();
		assertEquals("s", PerfHelper.getStringData("set_text"));

		// At item 0, previous only toasts no_more_data. Next moves to 1002, where a further next
		// toasts again.
		a.findViewById(R.id.article_preve_btn).performClick();
		assertEquals(a.getString(R.string.no_more_data), toast());
		a.findViewById(R.id.article_next_btn).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("1002", a.current_item.nid);
		a.findViewById(R.id.article_next_btn).performClick();
		assertEquals(a.getString(R.string.no_more_data), toast());
		a.findViewById(R.id.article_preve_btn).performClick();
		assertEquals(0, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("1001", a.current_item.nid);
		// Comments open for the current item, which is 1001 after paging back.
		a.findViewById(R.id.article_comments_btn).performClick();
		Intent c = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleCommentsActivity.class.getName(), c.getComponent().getClassName());
		assertEquals("1001", c.getStringExtra("id"));
	}

	// a link to another site leaves the page that has the app's loadhtml interface; the app's own links stay
	@Test
	public void otherSitesOpenOutside() {
		News_ArticleActivity a = Robolectric.buildActivity(News_ArticleActivity.class, open("1001")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) a.findViewById(R.id.vPager).findViewWithTag(0);
		// The app's own links under Urls.main return false, so they load in the WebView.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Urls.main + "/s/1002"));
		assertOpensOutside(a, page);
	}

	/**
	 * A link to another site returns true, so the WebView skips it, and an ACTION_VIEW intent with
	 * the same URL is started instead.
	 */
	static void assertOpensOutside(android.app.Activity a, WebView page) {
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.other.example/a.html"));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.other.example/a.html", i.getDataString());
	}

	// an error page handed back by the page's script is loaded by the main thread, not by the script's thread
	@Test
	public void errorPageLoadsOnTheMainThread() throws Exception {
		final News_ArticleActivity a = Robolectric.buildActivity(News_ArticleActivity.class, open("1001")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) a.findViewById(R.id.vPager).findViewWithTag(0);
		// The object the page reaches as loadhtml.
		final News_ArticleActivity.LoadHtml bridge = (News_ArticleActivity.LoadHtml) shadowOf(page).getJavascriptInterface("loadhtml");
		// showHTML is called from a second thread with a page that has only a head.
		Thread t = new Thread() {
			public void run() {
				bridge.showHTML("1001", a.current_item.n_mark, "<head></head>");
			}
		};
		t.start();
		t.join();
		// The error page is not loaded until the main looper runs.
		assertFalse("file:///android_asset/errorzh.html".equals(last(page)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/errorzh.html", last(page));
	}

	@Test
	public void zhengyaoLoadsItsOwnUrlAndKeepsItsFavourites() throws Exception {
		final Zhengyao_ArticlerActivity a = Robolectric.buildActivity(Zhengyao_ArticlerActivity.class, open("1031", "1032")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) a.findViewById(R.id.vPager).findViewWithTag(0);
		// This screen builds its URL from article_url_zhengyao, and its page defines dayMode.
		assertTrue(last(page).startsWith(a.getString(R.string.article_url_zhengyao) + "1031&fontsize="));
		assertTrue(get(last(page)).contains("function dayMode"));
		assertOpensOutside(a, page);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		a.findViewById(R.id.big_text_btn).performClick();
		assertEquals("javascript:fontSize('b')", last(page));
		a.findViewById(R.id.article_favorite_btn).performClick();
		assertNotNull(DBHelper.getDBHelper().select_Obj_1("listitemzhengyao", Listitem.class, "nid='1031'"));
		// the neighbouring page, loaded after this one, leaves this article's picture to its share
		for (int i = 0; i < 2; i++)
			((Zhengyao_ArticlerActivity.LoadHtml) shadowOf((WebView) a.findViewById(R.id.vPager).findViewWithTag(i))
					.getJavascriptInterface("loadhtml")).showHTML("103" + (i + 1), ((Listitem) ShareApplication.items.get(i)).n_mark, get(a.getString(R.string.article_url_zhengyao) + "103" + (i + 1)));
		a.findViewById(R.id.article_share_btn).performClick();
		// Picks the first share choice. shareURL must be article 1031's picture, even though 1032
		// was loaded later.
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
		assertEquals("/upload/big/zy/1031.jpg", shadowOf(a).getNextStartedActivity().getStringExtra("shareURL"));
		a.findViewById(R.id.article_next_btn).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("1032", a.current_item.nid);
		a.findViewById(R.id.article_preve_btn).performClick();
		assertEquals(0, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("1031", a.current_item.nid);
	}

	@Test
	public void readingTimeIsRecordedAndUploaded() throws Exception {
		ActivityController<News_ArticleActivity> c = Robolectric.buildActivity(News_ArticleActivity.class, open("1002")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing records the reading time of article 1002.
		c.pause();
		// upload() returns 1 for the one record, and TestServer must have received it under
		// apptime with nid 1002, flag 1 and type article. The second call returns 0.
		assertEquals(1, AppTimeStatisticsService.upload());
		boolean found = false;
		for (Map<String, String> m : server.posted("apptime"))
			if ("1002".equals(m.get("nid")) && "1".equals(m.get("flag")) && "article".equals(m.get("type")))
				found = true;
		assertTrue(found);
		assertEquals(0, AppTimeStatisticsService.upload());
	}
}
