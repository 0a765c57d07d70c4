/*
 * Checks LWshouYeCommentsActivity's issue contents for the three names it takes. issue builds the
 * intent a list row would send. secondVisit reopens a screen so that cached and fresh rows are
 * both queued before the looper runs, and the row count must not double. A back issue is chosen
 * through WangQiActivity, with its result fed back by hand. added counts fragments from the
 * fragment manager's dump, to check that recreation adds the list once.
 */
package com.bririrex.ui;

import static com.bririrex.ui.KanwuActivityTest.filled;
import static com.bririrex.ui.KanwuActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.palmtrends.entity.Listitem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LWshouYeCommentsActivityTest {

	static Intent issue(String name, String nid, String title, String date, String qs) {
		// isad carries the issue number text, other the year, and the cover icon path comes from
		// the nid.
		Listitem it = new Listitem();
		it.nid = nid;
		it.title = title;
		it.u_date = date;
		it.isad = qs;
		it.icon = "/upload/cover/" + nid + ".jpg";
		it.other = "2024年";
		return new Intent().putExtra("name", name).putExtra("item", it);
	}

	@Test
	public void issueContentsAndARowToItsArticle() {
		TestServer.start();
		LWshouYeCommentsActivity a = Robolectric.buildActivity(LWshouYeCommentsActivity.class,
				issue("liaowang", "302", "瞭望 2024年第10期", "2024-03-04", "第10期")).setup().get();
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		assertTrue(filled(lv, 3));
		shadowOf(lv).populateItems();
		// first rows of 封面文章, 经济 and 文化 each carry their column's header
		View second = lv.getChildAt(2);
		assertEquals("经济", text(second, R.id.header_text));
		assertEquals(View.VISIBLE, second.findViewById(R.id.header_text).getVisibility());

		// One header sits before the rows, so position 2 is the second article: current_index 1
		// and article nid 3022.
		shadowOf(lv).performItemClick(2);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(News_ArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("liaowang", i.getStringExtra("which"));
		assertEquals(1, i.getIntExtra("current_index", -1));
		assertEquals("302", i.getStringExtra("kanwu_id"));
		assertEquals("3022", ((Listitem) i.getSerializableExtra("item")).nid);
		// Reopening the same issue must still show 3 rows, not the cached and fetched rows
		// together.
		assertTrue(filled(secondVisit(LWshouYeCommentsActivity.class, issue("liaowang", "302", "瞭望 2024年第10期", "2024-03-04", "第10期")), 3));
	}

	/** Opens the screen again: its cached rows and the server's both wait in the queue before the looper runs. */
	static ListView secondVisit(Class<? extends Activity> screen, Intent intent) {
		// create and start begin both loads; joinLoads waits for the network one, so both
		// deliveries are queued before resume lets the looper run them.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).create().start();
		TestServer.joinLoads();
		return (ListView) c.resume().visible().get().findViewById(android.R.id.list);
	}

	@Test
	public void aBackIssueChosenAndReloaded() {
		TestServer.start();
		LWshouYeCommentsActivity a = Robolectric.buildActivity(LWshouYeCommentsActivity.class,
				issue("tuxiu", "322", "瞭望E图讯 2024年第1期", "2024-01-12", "第1期")).setup().get();
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		assertTrue(filled(lv, 2));

		// setting_btn opens WangQiActivity for a result with request code 1.
		a.findViewById(R.id.setting_btn).performClick();
		ShadowActivity.IntentForResult wi = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, wi.requestCode);
		WangQiActivity w = Robolectric.buildActivity(WangQiActivity.class, wi.intent).setup().get();
		ListView wl = (ListView) w.findViewById(android.R.id.list);
		assertTrue(filled(wl, 2));
		// Reopening both screens also must not double their rows.
		assertTrue(filled(secondVisit(WangQiActivity.class, wi.intent), 2));
		assertTrue(filled(secondVisit(LWshouYeCommentsActivity.class, issue("tuxiu", "322", "瞭望E图讯 2024年第1期", "2024-01-12", "第1期")), 2));
		shadowOf(wl).populateItems();
		// newest first, one pinned group per year
		assertEquals("2024年《瞭望E周刊·图讯》", text(wl.getChildAt(1), R.id.header_text));
		assertEquals("2023年《瞭望E周刊·图讯》", text(wl.getChildAt(2), R.id.header_text));
		assertEquals("2023年12月28日", text(wl.getChildAt(2), R.id.news_item_date));

		// Position 2 is the 2023 issue. Choosing it finishes WangQiActivity with RESULT_OK, and
		// its result intent is handed to the issue screen by hand.
		shadowOf(wl).performItemClick(2);
		assertTrue(w.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		shadowOf(a).receiveResult(wi.intent, Activity.RESULT_OK, shadowOf(w).getResultIntent());

		// The heading switches to the chosen issue, and the list reloads to one row whose cid is
		// 321 at position 1, after the header.
		assertEquals("第24期", text(a, R.id.cont_qs));
		assertEquals("2023年12月28日", text(a, R.id.cont_date));
		assertTrue(filled(lv, 1));
		assertEquals("321", ((Listitem) lv.getItemAtPosition(1)).cid);
	}

	@Test
	public void mingshengContentsUnderTheIssueHead() {
		TestServer.start();
		LWshouYeCommentsActivity a = Robolectric.buildActivity(LWshouYeCommentsActivity.class,
				issue("mingsheng", "312", "瞭望E聚焦 2024年第5期", "2024-03-01", "第5期")).setup().get();
		// mingsheng uses list_content, with a head row at position 0 that shows the issue title.
		ListView lv = (ListView) a.findViewById(R.id.list_content);
		assertTrue(filled(lv, 2));
		shadowOf(lv).populateItems();
		assertEquals("瞭望E聚焦 2024年第5期", text(lv.getChildAt(0), R.id.head_text));
		shadowOf(lv).performItemClick(2);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("mingsheng", i.getStringExtra("which"));
		assertEquals(1, i.getIntExtra("current_index", -1));
		assertEquals("312", i.getStringExtra("kanwu_id"));
	}

	/** How many fragments the screen's fragment manager lists as added. */
	static int added(FragmentActivity a) {
		// Dumps the fragment manager to text and counts the two-space-indented lines under Added
		// Fragments; it returns 0 when that section is absent.
		StringWriter w = new StringWriter();
		a.getSupportFragmentManager().dump("", null, new PrintWriter(w), null);
		Matcher m = Pattern.compile("Added Fragments:\n((?:  .*\n)*)").matcher(w.toString());
		return m.find() ? m.group(1).split("\n").length : 0;
	}

	@Test
	public void recreatedScreenAddsItsListOnce() {
		TestServer.start();
		String[] names = { "liaowang", "mingsheng", "tuxiu" };
		for (String name : names) {
			LWshouYeCommentsActivity a = Robolectric.buildActivity(LWshouYeCommentsActivity.class,
					issue(name, "302", "瞭望 2024年第10期", "2024-03-04", "第10期")).setup().recreate().get();
			// The name is the failure message, so a miss shows which screen added its list more
			// than once.
			assertEquals(name, 1, added(a));
		}
	}
}
