/*
 * Starts the push service against the stub server. It checks that each pushed message becomes one
 * notification, that tapping the notification opens the article screen at the pushed article, and
 * that destroying the service stops polling. Time is advanced with the main looper's idleFor in
 * steps of PushService.interval, and each expectation is polled with waitFor because fetches
 * complete asynchronously.
 */
package com.palmtrends.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.bririrex.ui.News_ArticleActivity;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.entity.Listitem;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	StubServer s = TestServer.start();

	@Test
	public void messageBecomesOneNotificationAndStopEndsPolling() throws Exception {
		PerfHelper.setInfo("set_user", "aux-push");
		PerfHelper.setInfo("push_switcher", true);
		final ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		ServiceController<PushService> c = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nm.size() == 1;
			}
		}));
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("瞭望", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("1", PerfHelper.getStringData("push_last"));

		// a tap opens the pushed article and asks for its page, though another list was read before
		Listitem read = new Listitem();
		read.nid = "1001";
		read.cid = "redian";
		read.getMark();
		ShareApplication.items = new ArrayList<Listitem>(Collections.singletonList(read));
		News_ArticleActivity a = Robolectric.buildActivity(News_ArticleActivity.class,
				shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		final WebView page = (WebView) a.findViewById(R.id.vPager).findViewWithTag(0);
		// The expected address is the article_url string with 1011& appended. Polling stops once
		// the page's last loaded URL starts with it.
		final String url = a.getString(R.string.article_url) + "1011&";
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String last = shadowOf(page).getLastLoadedUrl();
				return last != null && last.startsWith(url);
			}
		}));
		s.addPush("新消息", "第二条", "1002");
		// Advancing by one interval lets the service poll again and post the new message as a
		// second notification.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(PushService.interval, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nm.size() == 2;
			}
		}));
		c.destroy();
		s.addPush("停止后", "不应出现", "1003");
		// After destroy, two intervals plus a short real sleep must pass without a third
		// notification.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(PushService.interval * 2, java.util.concurrent.TimeUnit.MILLISECONDS);
		Thread.sleep(100);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, nm.size());
	}
}
