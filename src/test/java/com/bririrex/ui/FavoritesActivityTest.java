/*
 * Checks the favourites screens against rows inserted directly into the DBHelper tables,
 * listitemfa, listitempicfa and listitemzhengyao. rows polls a list fragment until its adapter
 * holds a given count. deletesByLongPress runs one saved row through long-press, confirm and
 * removal for any list fragment. The main test follows FavoritesActivity through its three tabs:
 * opening rows, checking what the date and location fields show, and deleting with both dialog
 * buttons.
 */
package com.bririrex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.bririrex.fragment.DiyNewsListFragment;
import com.bririrex.fragment.MingshengListFragment;
import com.bririrex.fragment.NewsListFragment;
import com.bririrex.fragment.NewsListShouchangFragment;
import com.bririrex.fragment.TestListFragment;
import com.bririrex.fragment.WeiboDaRenListFragment;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.entity.Listitem;
import com.palmtrends.entity.PicItem;
import com.palmtrends.fragment.ListFragment;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

	static boolean rows(final ListFragment<?> f, final int n) {
		// Polls until the fragment's adapter exists and holds exactly n rows. A null fragment or
		// an unloaded adapter just keeps the poll going. The result of waitFor is returned so
		// callers can assert it.
		return TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return f != null && f.list_adapter != null && f.list_adapter.datas.size() == n;
			}
		});
	}

	/** Lists the table's one saved row in f, then long-presses it and confirms the delete. */
	static void deletesByLongPress(ListFragment<Listitem> f, String table) throws Exception {
		// Inserts the single row each fragment should list from its table.
		Listitem li = new Listitem();
		li.nid = "1001";
		li.cid = "yaowen";
		li.title = "春季农业生产全面展开";
		DBHelper.getDBHelper().insertObject(li, table);
		// A plain FragmentActivity hosts the fragment under the table name as its tag.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(f, table).commit();
		// Runs the commit right away, so the fragment's view exists and its load has begun before
		// rows polls.
		host.getSupportFragmentManager().executePendingTransactions();
		assertTrue(rows(f, 1));
		ListView lv = f.listview;
		// The listener must return true, which consumes the press.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// select_Obj_1 gives null once the row with nid 1001 is gone from the table.
		assertNull(DBHelper.getDBHelper().select_Obj_1(table, Listitem.class, "nid='1001'"));
	}

	@Test
	public void eachFavouritesListHandlesTheLongPressAndDeletesFromItsTable() throws Exception {
		TestServer.start();
		// Three fragments share this table. That works only because each call deletes its row
		// before the next call inserts it again.
		String zy = "listitemzhengyao";
		// Fragment keys are AbsFavoritesActivity followed by the table name; the mingsheng list
		// reads listitemfa.
		deletesByLongPress(MingshengListFragment.newInstance("AbsFavoritesActivitylistitemfa", -1, "mingsheng", null), "listitemfa");
		deletesByLongPress(DiyNewsListFragment.newInstance("AbsFavoritesActivity" + zy), zy);
		deletesByLongPress(TestListFragment.newInstance("AbsFavoritesActivity" + zy), zy);
		deletesByLongPress(NewsListShouchangFragment.newInstance("AbsFavoritesActivity" + zy), zy);
		deletesByLongPress(WeiboDaRenListFragment.newInstance("AbsFavoritesActivity" + zy), zy);
	}

	@Test
	public void listsOpensAndDeletesSavedArticlesZhengyaoAndPictures() throws Exception {
		TestServer.start();
		// Sets the screen width before any list is laid out.
		PerfHelper.setInfo(PerfHelper.phone_w, 720);
		DBHelper db = DBHelper.getDBHelper();
		// Seeds two articles, one picture and one zhengyao row; the second article has an author
		// but no date.
		Listitem a1 = new Listitem();
		a1.nid = "1001";
		a1.cid = "yaowen";
		a1.title = "春季农业生产全面展开";
		a1.u_date = "2024-03-01 09:30";
		db.insertObject(a1, "listitemfa");
		Listitem a2 = new Listitem();
		a2.nid = "2001";
		a2.cid = "liaowang";
		a2.title = "卷首语";
		a2.author = "本刊评论员";
		db.insertObject(a2, "listitemfa");
		PicItem p = new PicItem();
		p.nid = "502";
		p.cid = "shijie";
		p.title = "冰雪运动季";
		p.icon = "/upload/pic/502_1.jpg";
		db.insertObject(p, "listitempicfa");
		Listitem z = new Listitem();
		z.nid = "1032";
		z.cid = "zhengyao";
		z.title = "卢拉";
		z.author = "巴西";
		db.insertObject(z, "listitemzhengyao");

		FavoritesActivity a = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		assertEquals("我的收藏", ((TextView) a.findViewById(R.id.head_ttile)).getText().toString());
		FavoritesActivity.FavoritSecondView v = (FavoritesActivity.FavoritSecondView) ((ViewGroup) a
				.findViewById(android.R.id.content)).getChildAt(0);
		// list_fa1 shows listitemfa, so it should load both article rows.
		ListFragment<?> articles = v.list_fa1;
		assertTrue(rows(articles, 2));
		ListView lv = articles.listview;
		// Row 1 is the second article: it has no u_date, so item_date shows its author instead.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("本刊评论员", ((TextView) row.findViewById(R.id.item_date)).getText().toString());
		// An item with neither date nor author leaves item_date empty.
		Listitem undated = new Listitem();
		undated.cid = "yaowen";
		View plain = ((NewsListFragment) articles).getnewsitem(null, undated, 0);
		assertEquals("", ((TextView) plain.findViewById(R.id.item_date)).getText().toString());

		// Tapping row 0 opens News_ArticleActivity with the row's Listitem, nid 1001, as the item
		// extra.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(News_ArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", ((Listitem) i.getSerializableExtra("item")).nid);

		// a long press is handled: it asks, and the release opens nothing
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, row, 1, 1));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// One row is left in the adapter, and the deleted nid 2001 is gone from the table.
		assertEquals(1, articles.list_adapter.datas.size());
		assertNull(db.select_Obj_1("listitemfa", Listitem.class, "nid='2001'"));

		// Tabs are found by the tag AbsFavoritesActivity, then the table name, #, and the tab
		// position. The click adds that tab's fragment, and the transaction is run at once.
		v.findViewWithTag("AbsFavoritesActivitylistitempicfa#1").performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		ListFragment<?> pics = v.list_fa2;
		assertTrue(rows(pics, 1));
		ViewGroup prow = (ViewGroup) pics.listview.getAdapter().getView(0, null, pics.listview);
		// The picture row wraps its pictures in child views. Tapping the first icon opens
		// ImageDetailActivity, whose current_index points into ShareApplication.draw_items at the
		// saved picture 502.
		prow.getChildAt(0).findViewById(R.id.image_icon).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("502", ShareApplication.draw_items.get(i.getIntExtra("current_index", -1)).nid);

		v.findViewWithTag("AbsFavoritesActivitylistitemzhengyao#2").performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		ListFragment<?> zy = v.list_fa3;
		assertTrue(rows(zy, 1));
		ListView zl = zy.listview;
		View zrow = zl.getAdapter().getView(0, null, zl);
		// A zhengyao row shows the author field in item_where.
		assertEquals("巴西", ((TextView) zrow.findViewById(R.id.item_where)).getText().toString());
		zl.performItemClick(zrow, 0, 0);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Zhengyao_ArticlerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1032", ((Listitem) i.getSerializableExtra("item")).nid);
		// The negative button keeps the row; only the positive button deletes it from the adapter
		// and the table.
		assertTrue(zl.getOnItemLongClickListener().onItemLongClick(zl, zrow, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, zy.list_adapter.datas.size());
		assertTrue(zl.getOnItemLongClickListener().onItemLongClick(zl, zrow, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, zy.list_adapter.datas.size());
		assertNull(db.select_Obj_1("listitemzhengyao", Listitem.class, "nid='1032'"));
	}
}
