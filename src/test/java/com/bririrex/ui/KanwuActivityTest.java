/*
 * Checks KanwuActivity's issue list and its hand-off to LWshouYeCommentsActivity. filled polls a
 * ListView until its data rows, not counting headers and footers, reach a count; the issue
 * screen's tests reuse filled and text. The second test checks that recreating the screen leaves
 * one list in wangqi_content.
 */
package com.bririrex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.palmtrends.entity.Listitem;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KanwuActivityTest {

	/**
	 * Reads a TextView's text by id from a screen; the overload below reads it from a row.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean filled(final ListView lv, final int n) {
		return TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Counts only data rows: for example, an adapter count of 5 with one header and
				// one footer gives 3. A null adapter keeps the poll going.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n;
			}
		});
	}

	@Test
	public void latestIssuesAndOpeningOne() {
		TestServer.start();
		KanwuActivity a = Robolectric.buildActivity(KanwuActivity.class).setup().get();
		assertEquals("刊物", text(a, R.id.title));
		ListView lv = (ListView) a.findViewById(R.id.list_content);
		assertTrue(filled(lv, 3));
		// Lays out the rows so getChildAt can reach them; child 2 is the third row.
		shadowOf(lv).populateItems();
		View row = lv.getChildAt(2);
		assertEquals("瞭望E图讯", text(row, R.id.liaowang_shouji_text));
		assertEquals("2024年01月12日", text(row, R.id.kanwu_text_time_1));
		assertEquals("第1期", text(row, R.id.kanwu_text_3));

		// Position 0 opens issue 302 of liaowang, passed as the item extra.
		shadowOf(lv).performItemClick(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(LWshouYeCommentsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("liaowang", i.getStringExtra("name"));
		assertEquals("302", ((Listitem) i.getSerializableExtra("item")).nid);

		// The issue screen built from that intent fills its heading from the passed Listitem.
		LWshouYeCommentsActivity c = Robolectric.buildActivity(LWshouYeCommentsActivity.class, i).setup().get();
		assertEquals("瞭望", text(c, R.id.title));
		assertEquals("瞭望 2024年第10期", text(c, R.id.titel));
		assertEquals("2024年03月04日", text(c, R.id.cont_date));
		assertEquals("第10期", text(c, R.id.cont_qs));
		assertEquals("总第2072期", text(c, R.id.cont));
	}

	@Test
	public void recreatedKeepsOneList() {
		TestServer.start();
		// Recreating the screen must not add a second list to wangqi_content.
		KanwuActivity a = Robolectric.buildActivity(KanwuActivity.class).setup().recreate().get();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.wangqi_content)).getChildCount());
		assertTrue(filled((ListView) a.findViewById(R.id.list_content), 3));
	}
}
