/*
 * Exercises the list's pinned header and pull-to-refresh, using a three-row adapter that returns
 * one header state of each kind by position. Measuring and laying out at 480 by 800 gives the
 * children real bounds, which the pushed-up case depends on. Raw touch events then drive the pull:
 * a short drag must not refresh, a long one must, and completing the refresh stores a non-empty
 * time in preferences keyed by the list's tag.
 */
package com.bririrex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bririrex.view.PinnedHeaderListView.PinnedHeaderAdapter;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderListViewTest {

	/**
	 * Records the last position and alpha passed to configurePinnedHeader; -1 means the list has
	 * not called it.
	 */
	static class Adapter extends ArrayAdapter<String> implements PinnedHeaderAdapter {
		int[] states = { PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE, PINNED_HEADER_PUSHED_UP };
		int position = -1;
		int alpha = -1;

		Adapter(Context c) {
			super(c, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" });
		}

		public int getPinnedHeaderState(int p) {
			return states[p];
		}

		public void configurePinnedHeader(View header, int p, int a) {
			position = p;
			alpha = a;
		}
	}

	int refreshed;

	private void touch(PinnedHeaderListView list, int action, float y) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void pinnedHeaderFollowsAdapterStateAndPullRefreshes() {
		Activity a = Robolectric.setupActivity(Activity.class);
		PinnedHeaderListView list = new PinnedHeaderListView(a);
		TextView header = new TextView(a);
		header.setText("2013年《瞭望》");
		header.setHeight(60);
		list.setPinnedHeaderView(header);
		Adapter ad = new Adapter(a);
		list.setAdapter(ad);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		ad.position = -1;
		// Position 0 is GONE, so the adapter must not be asked to configure the header.
		list.configureHeaderView(0);
		assertEquals(-1, ad.position);
		list.configureHeaderView(1);
		assertEquals(1, ad.position);
		// In the VISIBLE state the header sits at the top at the full alpha of 255.
		assertEquals(255, ad.alpha);
		assertEquals(0, header.getTop());
		// The first child (the folded refresh head) ends above the header's height: pushed up.
		int bottom = list.getChildAt(0).getBottom();
		list.configureHeaderView(2);
		assertEquals(2, ad.position);
		assertEquals(bottom - 60, header.getTop());
		// When pushed up, the header top is the first child's bottom minus the header's 60 and the
		// alpha scales with that bottom. For example, a bottom of 30 gives top -30 and alpha
		// 255*30/60 = 127 in integer division.
		assertEquals(255 * bottom / 60, ad.alpha);

		list.setTag("liaowang");
		list.setOnRefreshListener(new PinnedHeaderListView.OnRefreshListener() {
			public void onRefresh() {
				refreshed++;
			}
		});
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 20);
		// A drag of 10 pixels gives no refresh, while the later drag to 700 gives exactly one.
		touch(list, MotionEvent.ACTION_UP, 20);
		assertEquals(0, refreshed);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 40);
		touch(list, MotionEvent.ACTION_MOVE, 700);
		touch(list, MotionEvent.ACTION_UP, 700);
		assertEquals(1, refreshed);
		list.onRefreshComplete("liaowang");
		assertTrue(PerfHelper.getStringData("refresh_time_liaowang").length() > 0);
	}
}
