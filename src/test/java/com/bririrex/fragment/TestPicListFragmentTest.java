/*
 * Loads the shijie picture sets from TestServer into TestPicListFragment on a bare
 * FragmentActivity. It then checks the two-per-row grid, the cache and the intent a tapped cell
 * starts. The layout resource is set before the fragment is added. The test waits until the
 * adapter holds all rows before it reads any view.
 */
package com.bririrex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.bririrex.ui.ImageDetailActivity;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.DataSource;
import com.palmtrends.entity.Pictorial;
import com.palmtrends.fragment.ListFragment;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TestPicListFragmentTest {

	@Test
	public void gridOfSetsFromServerOpensTheTappedSet() throws Exception {
		TestServer.start();
		PerfHelper.setInfo(PerfHelper.phone_w, 720);
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final ListFragment<Pictorial> f = TestPicListFragment.newInstance("shijie");
		f.setLayoutResource(R.layout.main_list_pic);
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Five sets in rows of two give three rows: (5 + 1) / 2 = 3.
				return f.list_adapter != null && f.list_adapter.datas.size() == 3;
			}
		}));
		// five sets in rows of two: the last row has one cell; all are cached
		assertEquals(5, DataSource.count("listitempic", "cid='shijie'"));
		ListView lv = f.listview;
		ViewGroup row0 = (ViewGroup) lv.getAdapter().getView(0, null, lv);
		ViewGroup row2 = (ViewGroup) lv.getAdapter().getView(2, null, lv);
		assertEquals(2, row0.getChildCount());
		// Row 2 holds only set 4, so it has one cell.
		assertEquals(1, row2.getChildCount());
		assertEquals("早春花开", ((TextView) row0.getChildAt(0).findViewById(R.id.image_text)).getText());
		assertEquals(0, lv.getFooterViewsCount());

		ViewGroup row1 = (ViewGroup) lv.getAdapter().getView(1, null, lv);
		// Row 1 holds sets 2 and 3, so its second cell is set 1 * 2 + 1 = 3, the current_index
		// sent to ImageDetailActivity.
		row1.getChildAt(1).findViewById(R.id.image_icon).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("current_index", -1));
		// draw_items holds all five sets, not only the tapped row, and its item 3 is the tapped
		// set.
		assertEquals(5, ShareApplication.draw_items.size());
		assertEquals("非遗进校园", ShareApplication.draw_items.get(3).title);
	}
}
