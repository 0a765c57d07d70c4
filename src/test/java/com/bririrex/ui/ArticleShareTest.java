/*
 * Runs the article screen's share menu under Robolectric against the stub server. setUp opens
 * article 1002, steps to 1003 and feeds each page's HTML back through the page's JavaScript
 * interface, so every test shares article 1003. choose opens the share dialog, clicks one entry by
 * position and returns the activity that click started. The tests then follow that activity to a
 * recorded server post, to the account screen, or to a toast.
 */
package com.bririrex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.palmtrends.weibo.WeiboDao;
import com.palmtrends.weibo.WeiboGuanliActivity;
import com.palmtrends.weibo.WeibofenxiangActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleShareTest {
	StubServer server;
	News_ArticleActivity a;
	WebView page;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// Stores a user id under set_user before the screen is built, so the screen starts with it
		// already present.
		PerfHelper.setInfo("set_user", "903");
		a = Robolectric.buildActivity(News_ArticleActivity.class, ArticleActivityTest.open("1002", "1003")).setup().get();
		// Runs queued and delayed main-thread work up to 300 ms of looper time, so the first
		// article has started loading before handBack polls for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		handBack(0, "1002");
		// the next article's page is the second one handed back in this screen
		a.findViewById(R.id.article_next_btn).performClick();
		handBack(1, "1003");
	}

	// the loaded page hands its HTML back to the app, as its script does
	void handBack(int index, final String nid) throws Exception {
		// Waits until shortID ends with /s/ and the nid, which shows the screen has switched to
		// that article; only then is the page looked up and fed its HTML.
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.shortID.endsWith("/s/" + nid);
			}
		}));
		// Pages in vPager are found by their position tag: 0 for the first article shown, 1 for
		// the next.
		page = (WebView) a.findViewById(R.id.vPager).findViewWithTag(index);
		// Fetches the article's HTML straight from the article URL and passes it to showHTML with
		// the current item's n_mark, as the page's own script would.
		String html = ArticleActivityTest.get(a.getString(R.string.article_url) + nid);
		((News_ArticleActivity.LoadHtml) shadowOf(page).getJavascriptInterface("loadhtml")).showHTML(nid, a.current_item.n_mark, html);
	}

	Intent choose(int which) {
		// Asserts the dialog has exactly as many entries as the article_wb_list_name array, so the
		// list and the strings cannot drift apart unnoticed. Idling after the click lets any
		// started activity be recorded. The result is null when the entry starts nothing, as with
		// entry 2.
		a.findViewById(R.id.article_share_btn).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView lv = d.getListView();
		assertEquals(a.getResources().getStringArray(R.array.article_wb_list_name).length, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(which);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void weiboShareSendsTheShortLinkForTheBoundAccount() throws Exception {
		// With a bound sina account, entry 0 goes straight to WeibofenxiangActivity with sname
		// sina.
		DBHelper.getDBHelper().insertObject(WeiboDao.weibo_bind("sina"), "account");
		Intent i = choose(0);
		assertEquals(WeibofenxiangActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("sina", i.getStringExtra("sname"));
		// shareURL carries the picture path of article 1003, not a link.
		assertEquals("/upload/big/news/1003.jpg", i.getStringExtra("shareURL"));
		final WeibofenxiangActivity s = Robolectric.buildActivity(WeibofenxiangActivity.class, i).setup().get();
		// The share screen shows its picture only after its own load finishes, so the comment text
		// is read after that.
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.findViewById(R.id.wb_share_image).getVisibility() == View.VISIBLE;
			}
		}));
		final String text = ((EditText) s.findViewById(R.id.wb_zhuanfa_conmment)).getText().toString();
		// The text is also the failure message, so a mismatch shows the actual comment.
		assertTrue(text, text.endsWith("http://cms.example/s/1003"));
		s.findViewById(R.id.content_share).performClick();
		// Polls the posts the stub server recorded under share for one with aid 1003, the exact
		// comment text and sname sina. The loop returns false until such a post has arrived.
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Map<String, String> m : server.posted("share"))
					if ("1003".equals(m.get("aid")) && text.equals(m.get("content")) && "sina".equals(m.get("sname")))
						return true;
				return false;
			}
		}));
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	@Test
	public void unboundWeiboGoesToAccountsAndAStaleAccountFails() throws Exception {
		// No account is bound for entry 1, so the share screen hands off to WeiboGuanliActivity as
		// soon as it starts.
		Intent i = choose(1);
		WeibofenxiangActivity s = Robolectric.buildActivity(WeibofenxiangActivity.class, i).setup().get();
		assertEquals(WeiboGuanliActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		// With a qq row now in the account table, a second screen built from the same intent stays
		// open and sends. The send with this stale account must end in the send_failure toast.
		com.palmtrends.weibo.WeiboUserInfor stale = new com.palmtrends.weibo.WeiboUserInfor();
		stale.sname = "qq";
		stale.userid = "1";
		stale.username = "旧账号";
		DBHelper.getDBHelper().insertObject(stale, "account");
		final WeibofenxiangActivity s2 = Robolectric.buildActivity(WeibofenxiangActivity.class, i).setup().get();
		s2.findViewById(R.id.content_share).performClick();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s2.getString(R.string.send_failure).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	@Test
	public void mailAndWechat() {
		// the page's picture, downloaded as the page loads it, goes with the mail
		shadowOf(page).getWebViewClient().onLoadResource(page, Urls.main + "/upload/big/news/1003.jpg");
		// Waits for the picture download that onLoadResource started, so the mail can attach the
		// stored file.
		TestServer.joinLoads();
		Intent mail = choose(4);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail attaches the stored picture as EXTRA_STREAM and puts the short link at the end
		// of its text.
		assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("1003.jpg"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("/s/1003"));
		assertEquals("文章1003", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Entry 2 is checked only by its toast, because no app is installed to receive it.
		choose(2);
		assertEquals("尚未安装“微信”，无法使用此功能。", ShadowToast.getTextOfLatestToast());
	}
}
