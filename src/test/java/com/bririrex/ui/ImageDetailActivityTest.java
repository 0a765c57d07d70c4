/*
 * Runs ImageDetailActivity over a two-set list in ShareApplication.draw_items, starting at index
 * 0. Each set's pictures arrive asynchronously from the stub server into pics. The test then
 * checks, in order: the caption and size, that download depends on the image cache, the favourite
 * toggle in listitempicfa, stepping between sets, and hiding the bars.
 */
package com.bririrex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.entity.PicItem;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

	/**
	 * Builds one set whose icon path comes from its nid; for example, 501 gives
	 * /upload/pic/501_1.jpg.
	 */
	static PicItem set(String nid, String title) {
		PicItem p = new PicItem();
		p.nid = nid;
		p.cid = "shijie";
		p.title = title;
		p.icon = "/upload/pic/" + nid + "_1.jpg";
		return p;
	}

	static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsSetTogglesFavouriteDownloadsAndSteps() throws Exception {
		TestServer.start();
		PerfHelper.setInfo(PerfHelper.phone_w, 720);
		PerfHelper.setInfo(PerfHelper.phone_h, 1280);
		List<PicItem> items = new ArrayList<PicItem>();
		items.add(set("501", "早春花开"));
		items.add(set("502", "冰雪运动季"));
		// draw_items is the static list the screen reads; current_index 0 selects set 501.
		ShareApplication.draw_items = items;
		final ImageDetailActivity a = Robolectric.buildActivity(ImageDetailActivity.class,
				new android.content.Intent().putExtra("current_index", 0)).setup().get();
		// pics is filled only when the server's answer arrives; set 501 has three pictures.
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.pics != null;
			}
		}));
		assertEquals(3, a.pics.size());
		// The caption is the picture title followed by its position within the set, here 1 of 3.
		assertEquals("公园里的玉兰  1/3", a.des_title.getText().toString());
		assertEquals("各地花卉陆续进入观赏期。", a.drawdes.getText().toString());
		// The description's height follows from the 720 by 1280 size stored above.
		assertEquals(320, a.drawdes.getLayoutParams().height);

		// nothing cached yet: download only says so
		a.mImageWorker.mImageCache.clearMemCache();
		// Also deletes the disk copy, named from Urls.main plus the icon path, so neither cache
		// holds the picture.
		new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName(Urls.main + a.current_image.icon)).delete();
		a.findViewById(R.id.draw_download).performClick();
		// This wait's result is ignored; the assertion below checks the same toast.
		TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toasted("图片尚未加载完成");
			}
		});
		assertTrue(toasted("图片尚未加载完成"));
		// The download copy is named from the icon path alone, without Urls.main, unlike the cache
		// file above.
		final File saved = new File(FileUtils.sdPath + "download/" + FileUtils.converPathToName(a.current_image.icon));
		assertTrue(!saved.exists());
		// once the picture is loaded into the cache it is written to storage
		a.mImageWorker.loadImage(Urls.main + a.current_image.icon, new android.widget.ImageView(a));
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the memory cache holds the picture under its full URL, the same key
				// the download reads.
				return a.mImageWorker.mImageCache.getBitmapFromMemCache(Urls.main + a.current_image.icon) != null;
			}
		}));
		a.findViewById(R.id.draw_download).performClick();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toasted("图片已保存");
			}
		}));
		assertTrue(saved.length() > 0);

		// The first tap adds set 501 to listitempicfa; the second tap removes it again.
		a.findViewById(R.id.draw_fav).performClick();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toasted("收藏成功");
			}
		}));
		DBHelper db = DBHelper.getDBHelper();
		assertNotNull(db.select_Obj_1("listitempicfa", PicItem.class, "nid='501'"));
		a.findViewById(R.id.draw_fav).performClick();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toasted("已取消收藏");
			}
		}));
		assertNull(db.select_Obj_1("listitempicfa", PicItem.class, "nid='501'"));

		// At index 0 there is no earlier set, so stepping back only toasts.
		a.findViewById(R.id.draw_previous).performClick();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toasted("没有更多了");
			}
		}));
		// Stepping forward moves to index 1 at once, then reloads pics for set 502, which has two
		// pictures.
		a.findViewById(R.id.draw_next).performClick();
		assertEquals(1, a.current_index);
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.pics != null && a.pics.size() == 2;
			}
		}));
		assertEquals("雪道上的少年  1/2", a.des_title.getText().toString());

		// a tap on the picture hides the bars; the baibao button opens its panel
		a.pager.getChildAt(0).performClick();
		assertEquals(View.GONE, a.top.getVisibility());
		a.findViewById(R.id.baibao_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.baibao_view).getVisibility());
	}
}
