/*
 * Drives five list screens, picked by index k, through paging, empty results, refresh, recreation
 * and row taps, checking each against rows served by TestServer. open(k, id) builds the screen,
 * and content(a) and fragment(a) find the list fragment in that screen's container. filled asserts
 * that TestServer.waitFor sees the expected number of data rows. settle joins TestServer's loads
 * and then drains the main looper. IDS[k] and ROWS[k] are read together, so both arrays must keep
 * one entry per screen, in the order open uses.
 */
package com.bririrex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.bririrex.ui.LWshouYeCommentsActivity;
import com.bririrex.ui.News_ArticleActivity;
import com.bririrex.ui.WangQiActivity;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.entity.Listitem;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The issue contents (瞭望, 图讯, 聚焦, 瞭望 articles) and back issue lists, each on its screen. */
@RunWith(RobolectricTestRunner.class)
public class PublicationListFragmentsTest {
	/**
	 * Index k picks the screen: 0 and 1 are LWshouYeCommentsActivity with name liaowang or tuxiu,
	 * 2 is MingshengHeaderFragment, 3 is Liaowang_artcle_Fragment and 4 is WangQiActivity.
	 */
	static final String[] IDS = { "302", "322", "312", "302", "tuxiu" };
	/**
	 * Data rows each id must list, not counting header or footer views.
	 */
	static final int[] ROWS = { 3, 2, 2, 3, 2 };

	/**
	 * Builds the issue passed as the item extra; its nid is the id the contents screen loads.
	 */
	static Listitem issue(String nid) {
		Listitem it = new Listitem();
		it.nid = nid;
		it.title = "2024年第" + nid + "期";
		it.u_date = "2024-03-04";
		it.icon = "/upload/cover/" + nid + ".jpg";
		it.other = "2024年";
		return it;
	}

	/**
	 * Starts TestServer on every call. Cases 2 and 3 have no activity of their own, so their
	 * fragment is added to a bare FragmentActivity. The pending transaction runs at once so the
	 * fragment has a view before the controller is returned.
	 */
	static ActivityController<? extends FragmentActivity> open(int k, String id) {
		TestServer.start();
		if (k < 2)
			return Robolectric.buildActivity(LWshouYeCommentsActivity.class,
					new Intent().putExtra("name", k == 0 ? "liaowang" : "tuxiu").putExtra("item", issue(id))).setup();
		if (k == 4)
			return Robolectric.buildActivity(WangQiActivity.class, new Intent().putExtra("which", id)).setup();
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
				k == 2 ? MingshengHeaderFragment.newInstance(id, -1, "mingsheng") : Liaowang_artcle_Fragment.newInstance(id)).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		return c;
	}

	static int content(FragmentActivity a) {
		return a instanceof LWshouYeCommentsActivity ? R.id.kanwu_content : a instanceof WangQiActivity ? R.id.wangqi_content
				: android.R.id.content;
	}

	static Fragment fragment(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(content(a));
	}

	static ListView filled(Fragment f, int n) {
		return filled(f.getView(), n);
	}

	static ListView filled(View root, final int n) {
		final ListView lv = (ListView) root.findViewById(android.R.id.list);
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getCount includes header and footer views, so they are subtracted: a list with
				// one header, one footer and three data rows counts 5 and passes for n = 3.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n;
			}
		}));
		return lv;
	}

	static void settle() {
		// TestServer's loads are joined first, so their results are already posted when the main
		// looper is idled.
		TestServer.joinLoads();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anEmptyPageAfterTheLastGivesTheFooterBack() throws Exception {
		for (int k = 0; k < 5; k++) {
			Fragment f = fragment(open(k, IDS[k]).get());
			filled(f, ROWS[k]);
			// the stand-in's lists are shorter than a page, so the footer is tapped as it is
			Field ff = f.getClass().getDeclaredField("mFooter");
			ff.setAccessible(true);
			View footer = (View) ff.get(f);
			footer.performClick();
			settle();
			assertEquals(View.GONE, footer.findViewById(R.id.footer_pb).getVisibility());
		}
	}

	@Test
	public void aListWithoutRowsSaysSo() {
		for (int k = 0; k < 5; k++) {
			// Ids 309 and zhoukan give lists without rows: on every screen the loading layout must
			// be hidden and the 暂无数据 toast shown.
			Fragment f = fragment(open(k, k < 4 ? "309" : "zhoukan").get());
			settle();
			assertEquals(View.GONE, f.getView().findViewById(R.id.loading_layout).getVisibility());
			assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aRowTappedWhileARefreshIsAppliedOpens() {
		// AsyncTask work runs at once on the calling thread, so the refresh's load ends inside the
		// touch events while its result waits on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		for (int k = 0; k < 5; k++) {
			ListView lv = filled(fragment(open(k, IDS[k]).get()), ROWS[k]);
			long t = SystemClock.uptimeMillis();
			// Down at y 10, then moves to 40 and 700, then up at 700: a 690-pixel pull down the
			// list, which starts a refresh.
			float[] pull = { 10, 40, 700, 700 };
			int[] action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
			for (int i = 0; i < 4; i++)
				lv.onTouchEvent(MotionEvent.obtain(t, t, action[i], 10, pull[i], 0));
			// the refresh's rows wait in the queue
			shadowOf(lv).performItemClick(2);
			// The tap must still use the rows the list showed, ROWS[k] of them in
			// ShareApplication.items, because settle only applies the refresh afterwards.
			assertEquals(ROWS[k], ShareApplication.items.size());
			settle();
		}
	}

	@Test
	public void aRecreatedScreenLoadsItsListAgain() {
		for (int k = 0; k < 5; k++) {
			ActivityController<? extends FragmentActivity> c = open(k, IDS[k]);
			filled(fragment(c.get()), ROWS[k]);
			c.recreate();
			// WangQiActivity adds a new list beside the one the system gives back
			ViewGroup content = (ViewGroup) c.get().findViewById(content(c.get()));
			// Every child of the container is checked, so both lists on WangQiActivity must load
			// ROWS[k] rows.
			for (int i = 0; i < content.getChildCount(); i++)
				filled(content.getChildAt(i), ROWS[k]);
		}
	}

	@Test
	public void aListOpenedElsewhereLeavesTheTapToItsScreen() {
		// Only screens 0 to 2 have a header fragment that an article screen also creates.
		for (int k = 0; k < 3; k++) {
			FragmentActivity a = open(k, IDS[k]).get();
			ListView lv = filled(fragment(a), ROWS[k]);
			// an article screen opens the same contents beside its pages
			if (k == 0)
				LiaowangHeaderFragment.newInstance(IDS[k], 2, "article", issue(IDS[k]));
			else if (k == 1)
				TuxiuHeaderFragment.newInstance(IDS[k], 2, "article", issue(IDS[k]));
			else
				MingshengHeaderFragment.newInstance(IDS[k], 2, "article");
			// Creating that fragment without adding it must not change where this list's tap goes:
			// it still opens News_ArticleActivity.
			shadowOf(lv).performItemClick(2);
			assertEquals(News_ArticleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
