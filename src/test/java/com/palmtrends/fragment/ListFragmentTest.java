/*
 * Checks that the list fragment appends a page on each loadMore call and removes its footer once a
 * page returns fewer rows than the page size. Pages serves no cache. waitFor polls the adapter
 * while idling the main looper, because loads complete asynchronously.
 */
package com.palmtrends.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.palmtrends.entity.Data;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

	/** Pages of 3, 3 and 1 rows; no cache. */
	public static class Pages extends ListFragment<String> {
		public Data getDataFromDB(String id, int p, int bu) {
			return null;
		}

		public Data getDataFromNet(String url, String type, int p, int bu, boolean first, String pt) {
			Data d = new Data();
			ArrayList<String> l = new ArrayList<String>();
			// Pages 0 and 1 return bu rows (3 here) and later pages return one row. Each row is
			// named by type, page and index, for example yaowen1-0 for the first row of page 1.
			for (int i = 0; i < (p < 2 ? bu : 1); i++) {
				l.add(type + p + "-" + i);
			}
			d.list = l;
			return d;
		}

		public View getListHeadview(String item) {
			return null;
		}

		public View getListItemview(View v, String item, int position) {
			TextView t = new TextView(getActivity());
			t.setText(item);
			return t;
		}

		public void itemClick(String item, int position) {
		}
	}

	void waitFor(Pages f, int size) throws Exception {
		// Tries up to 100 times at 10 ms each, about one second, before the assertion reports the
		// actual size.
		for (int i = 0; i < 100 && (f.list_adapter == null || f.list_adapter.datas.size() != size); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(size, f.list_adapter.datas.size());
	}

	@Test
	public void pagesAppendUntilShortPage() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Pages f = new Pages();
		f.init("yaowen");
		f.count = 3;
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		waitFor(f, 3);
		assertEquals(1, f.listview.getFooterViewsCount());
		f.loadMore();
		waitFor(f, 6);
		assertEquals("yaowen1-0", f.list_adapter.datas.get(3));
		assertEquals(1, f.listview.getFooterViewsCount());
		f.loadMore();
		waitFor(f, 7);
		// The third page holds a single row, so the footer is removed and page stays at 2.
		assertEquals(2, f.page);
		assertEquals(0, f.listview.getFooterViewsCount());
	}
}
