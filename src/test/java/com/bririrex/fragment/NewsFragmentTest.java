/*
 * Runs NewsFragment inside a bare FragmentActivity against the stub server, checking the section
 * tabs, the rows loaded for a section, and the article activity a row click starts. Each test
 * waits with TestServer.waitFor until the child list fragment in news.main_view.test_frag has the
 * expected row count, then inspects the views and the next started intent. The custom tab's
 * keyword lives in the part_diy preference, which the tests change between pause and resume. The
 * last test calls the list loaders directly to check paging and head records.
 */
package com.bririrex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.bririrex.ui.News_ArticleActivity;
import com.bririrex.ui.Zhengyao_ArticlerActivity;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;
import com.palmtrends.fragment.ListFragment;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
	/**
	 * Stands in for the activity the fragment reports to; asked counts calls to up_loadmore_pager.
	 */
	public static class Host extends FragmentActivity implements NewsFragment.LoadMore_pager {
		int asked;

		public void up_loadmore_pager() {
			asked++;
		}
	}

	ActivityController<Host> ctl;
	NewsFragment news;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// getDBHelper returns only the instance that DBHelper.init set. initparts adds the default
		// sections only when part_list is empty.
		DBHelper.getDBHelper().initparts();
		// Gives the custom tab its label before any fragment is built; the first test expects it
		// as the last tab's text.
		PerfHelper.setInfo("part_diy", "自定义");
	}

	void open() {
		ctl = Robolectric.buildActivity(Host.class).setup();
		news = NewsFragment.newInstance("wangshi");
		news.setloadmore_pager(ctl.get());
		ctl.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commit();
		// Runs the add at once, so news.main_view exists when the caller continues.
		ctl.get().getSupportFragmentManager().executePendingTransactions();
	}

	ListFragment<Listitem> loaded(final int index, final int rows) {
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListFragment<?> f = (ListFragment<?>) news.main_view.test_frag[index];
				// With rows set to 0, the wait needs only the fragment's view. Otherwise the
				// adapter must hold exactly that many rows, so a list that is still loading, or
				// that holds extra rows, keeps the wait going.
				return f != null && (rows == 0 ? f.main_view != null : f.list_adapter != null && f.list_adapter.datas.size() == rows);
			}
		}));
		return (ListFragment<Listitem>) news.main_view.test_frag[index];
	}

	View tab(int index) {
		// Tabs are found by a tag made of the part's part_sa, "#" and its index; a part with
		// part_sa abc at index 2 has the tag abc#2.
		return news.main_view.second_items.findViewWithTag(news.main_view.getParts().get(index).part_sa + "#" + index);
	}

	Intent clickRow(ListFragment<Listitem> f, int position) {
		ListView lv = f.listview;
		// The position counts header views too, so with one header, position 1 is the first data
		// row.
		lv.performItemClick(null, position, position);
		// Returns and consumes the intent the click started, or null if none was started.
		return shadowOf(ctl.get()).getNextStartedActivity();
	}

	@Test
	public void sectionListFromServerAndRowOpensArticle() {
		open();
		LinearLayout items = news.main_view.second_items;
		// Eleven tabs: the first carries the first section's name, and the last carries the
		// part_diy label.
		assertEquals(11, items.getChildCount());
		assertEquals("热点", ((TextView) items.getChildAt(0)).getText().toString());
		assertEquals("自定义", ((TextView) items.getChildAt(10)).getText().toString());
		ListFragment<Listitem> f = loaded(0, 4);
		ListView lv = f.listview;
		// One header view sits above the rows, so adapter position 1 is the first list row.
		assertEquals(1, lv.getHeaderViewsCount());
		assertEquals("春季农业生产全面展开", ((TextView) f.main_view.findViewById(R.id.head_text)).getText().toString());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("城市更新试点扩大到二十个城市", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
		// Dates are shown in the year-month-day hour:minute form checked here.
		assertEquals("2024年02月29日 18:10", ((TextView) row.findViewById(R.id.item_date)).getText().toString());
		// newsHead is hidden on one row and shown on the next, so its visibility depends on each
		// row's data.
		assertEquals(View.GONE, row.findViewById(R.id.newsHead).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.newsHead).getVisibility());

		Intent i = clickRow(f, 2);
		assertEquals(News_ArticleActivity.class.getName(), i.getComponent().getClassName());
		// The header shifts positions by one: clicking adapter position 2 opens the item at index
		// 1.
		assertEquals(1, i.getIntExtra("current_index", -1));
		assertEquals("news", i.getStringExtra("which"));
		assertEquals("1003", ((Listitem) i.getSerializableExtra("item")).nid);
		// The first shared item carries the section's tab name in other.
		assertEquals("热点", ((Listitem) ShareApplication.items.get(0)).other);

		tab(4).performClick();
		// After the click, old_move_item is tagged with the tab index as text and is shown.
		assertEquals("4", news.main_view.old_move_item.getTag());
		assertEquals(View.VISIBLE, news.main_view.old_move_item.getVisibility());
		ListFragment<Listitem> zy = loaded(4, 2);
		// oldtype holds the section value the list fragment loaded.
		assertEquals("zhengyao", zy.oldtype);
		// Position 1 is the first row after the header, and its nid differs from the head record
		// 1031 seen in the paging test.
		i = clickRow(zy, 1);
		assertEquals(Zhengyao_ArticlerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1032", ((Listitem) i.getSerializableExtra("item")).nid);
	}

	@Test
	public void customTabPromptsThenSearchesTheKeyword() {
		open();
		tab(5).performClick();
		ctl.get().getSupportFragmentManager().executePendingTransactions();
		// The custom tab gets its own MainDiyFragment instead of a list.
		assertTrue(news.main_view.test_frag[5] instanceof MainDiyFragment);
		ctl.get().findViewById(R.id.diy_send_btn).performClick();
		// The send button in that fragment reports to the host through up_loadmore_pager exactly
		// once.
		assertEquals(1, ctl.get().asked);

		// The keyword is read again on resume, so it is changed while the activity is paused; the
		// tab text then follows it.
		ctl.pause();
		PerfHelper.setInfo("part_diy", "春耕");
		ctl.resume();
		assertEquals("春耕", ((TextView) tab(5)).getText().toString());
		// A keyword with one matching article gives one row in a DiyNewsListFragment.
		ListFragment<Listitem> diy = loaded(5, 1);
		assertTrue(diy instanceof DiyNewsListFragment);
		assertEquals("春季农业生产全面展开", diy.list_adapter.datas.get(0).title);
		View row = diy.listview.getAdapter().getView(0, null, diy.listview);
		Spanned des = (Spanned) ((TextView) row.findViewById(R.id.item_des)).getText();
		ForegroundColorSpan[] red = des.getSpans(0, des.length(), ForegroundColorSpan.class);
		assertEquals(1, red.length);
		// The keyword inside the description is coloured opaque red (ARGB 0xffff0000), in a single
		// span that covers exactly the keyword.
		assertEquals(0xffff0000, red[0].getForegroundColor());
		assertEquals("春耕", des.subSequence(des.getSpanStart(red[0]), des.getSpanEnd(red[0])).toString());
		Intent i = clickRow(diy, 0);
		assertEquals(0, i.getIntExtra("current_index", -1));
		assertEquals("春耕", ((Listitem) i.getSerializableExtra("item")).other);
		Listitem undated = new Listitem();
		undated.cid = "春耕";
		undated.title = "无日期";
		// An item without a date shows an empty date text.
		assertEquals("", ((TextView) diy.getListItemview(null, undated, 0).findViewById(R.id.item_date)).getText().toString());
		// a reload that ends while the rows are shown leaves them clickable
		diy.initData(diy.oldtype);
		// joinLoads lets the reload finish while the main looper is held, so its results are
		// queued but not yet applied when the row is clicked.
		TestServer.joinLoads();
		assertEquals("1001", ((Listitem) clickRow(diy, 0).getSerializableExtra("item")).nid);

		ctl.pause();
		PerfHelper.setInfo("part_diy", "火星");
		ctl.resume();
		// A keyword with no matches gives a list with no rows, and the isnull view becomes visible
		// once loading ends.
		final View isnull = loaded(5, 0).main_view.findViewById(R.id.isnull);
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return isnull.getVisibility() == View.VISIBLE;
			}
		}));

		// back to 春耕: its cached rows and the server's both wait in the queue; the server's replace them
		ctl.pause();
		PerfHelper.setInfo("part_diy", "春耕");
		ctl.resume();
		ctl.get().getSupportFragmentManager().executePendingTransactions();
		// Waiting for the threads first puts both results in the queue before loaded advances the
		// looper; the check then expects exactly one row, not a doubled list.
		TestServer.joinLoads();
		loaded(5, 1);
	}

	@Test
	public void customTabIsItsOwnWithFewNewsParts() {
		// Empties part_list after setUp seeded it, so the fragment starts with no news sections.
		DBHelper.getDBHelper().delete_parts();
		open();
		assertEquals("自定义", ((TextView) tab(0)).getText().toString());
		// With no sections, the custom tab comes first and its fragment is created at index 0.
		assertTrue(news.main_view.test_frag[0] instanceof MainDiyFragment);
	}

	@Test
	public void pagingOffsetAndHeadParsing() throws Exception {
		DiyNewsListFragment diy = new DiyNewsListFragment();
		// Pages 0 and 1 with a page size of 1 return consecutive items, 1021 and then 1022, so
		// each page number moves the offset by one page.
		Data p0 = diy.list_Fromnet(DiyNewsListFragment.urls_search, "评论", 0, 1, true, "评论");
		Data p1 = diy.list_Fromnet(DiyNewsListFragment.urls_search, "评论", 1, 1, false, "评论");
		assertEquals("1021", ((Listitem) p0.list.get(0)).nid);
		assertEquals("1022", ((Listitem) p1.list.get(0)).nid);
		// Search results carry no head record.
		assertEquals(null, p0.obj);

		Data zy = News_Zhengyao_ListFragment.list_Fromnet("http://cms.example/api_v2.php?action=zhengyaolist&sd=", "zhengyao", 0, 15, true, "zhengyao");
		Listitem head = (Listitem) zy.obj;
		// The first page of the zhengyao list brings a head record, marked with the text "true",
		// separate from the rows.
		assertEquals("true", head.ishead);
		assertEquals("1031", head.nid);
		Listitem row = (Listitem) zy.list.get(0);
		// u_date, author and n_mark come from the row's own data; n_mark joins the type and the
		// nid with "_".
		assertEquals("1965-11", row.u_date);
		assertEquals("巴西", row.author);
		assertEquals("zhengyao_1032", row.n_mark);
		// Later pages of the zhengyao list carry no head record.
		assertFalse(News_Zhengyao_ListFragment.list_Fromnet("http://cms.example/api_v2.php?action=zhengyaolist&sd=", "zhengyao", 1, 15, false, "zhengyao").obj != null);
	}
}
