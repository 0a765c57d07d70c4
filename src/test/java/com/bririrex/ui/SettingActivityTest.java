/*
 * Checks the settings list reached through the fifth main tab: the row titles, which screen each
 * of the first six rows opens, the push switch and the cache cleaner. The test first seeds an
 * image file, one database row and some preference values, so the later rows have something to
 * show and to clear. row asks the adapter for a fresh view on each call, so every check reflects
 * the current preferences rather than a view built earlier.
 */
package com.bririrex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.palmtrends.entity.Listitem;
import com.palmtrends.push.PushService;
import com.palmtrends.setting.FeedBack;
import com.palmtrends.setting.Version;
import com.palmtrends.weibo.WeiboGuanliActivity;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	SettingActivity s;

	View row(int i) {
		return s.adapter.getView(i, null, s.listView);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the push switch and checks three effects together: the stored preference, the
	 * background drawable and the latest toast text.
	 */
	static void toggle(TextView p, boolean on, int bg, String toast) {
		p.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(on, PerfHelper.getBooleanData("push_switcher"));
		assertEquals(bg, shadowOf(p.getBackground()).getCreatedFromResId());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsPushAndClearCache() throws Exception {
		TestServer.start();
		File f = new File(FileUtils.sdPath + "img/a.jpg");
		f.getParentFile().mkdirs();
		// A 2048-byte file makes the cache row read 2.00KB further down.
		new RandomAccessFile(f, "rw").setLength(2048);
		List<Listitem> l = new ArrayList<Listitem>();
		l.add(new Listitem());
		DBHelper.getDBHelper().insert(l, "listitemarticle", Listitem.class);
		PerfHelper.setInfo("part_diy", "春耕");
		PerfHelper.setInfo("push_switcher", false);
		PerfHelper.setInfo("set_user", "u7");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_part5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings fragment is found by the tag made from the fifth tab's view id turned into
		// a string.
		s = (SettingActivity) m.getSupportFragmentManager().findFragmentByTag(R.id.main_part5 + "");

		String[] titles = { "我的收藏", "账号设置", "自定义", "帮助说明", "意见反馈", "关于我们", "推送通知", "清除缓存" };
		Class<?>[] to = { FavoritesActivity.class, WeiboGuanliActivity.class, Diy_view.class, InfoActivity.class,
				FeedBack.class, Version.class };
		Intent in = null;
		for (int i = 0; i < 8; i++) {
			assertEquals(titles[i], text(row(i), R.id.setting_tv_textsize));
			// Only the first six rows start an activity. The push and cache rows act in place.
			if (i < 6) {
				row(i).findViewById(R.id.setting_item).performClick();
				in = shadowOf(m).getNextStartedActivity();
				assertEquals(to[i].getName(), in.getComponent().getClassName());
				assertEquals(titles[i], in.getStringExtra("titel"));
			}
		}
		// The last captured intent is the sixth row's. The screen built from it must show the row
		// title, the version text, the stored user id and the last field, joined with '|'.
		View d = Robolectric.buildActivity(Version.class, in).setup().get().getWindow().getDecorView();
		assertEquals("关于我们|瞭望 V1.0|uid:u7|pid:1", text(d, R.id.head_ttile) + "|" + text(d, R.id.version_code) + "|"
				+ text(d, R.id.version_uid) + "|" + text(d, R.id.version_aid));
		assertEquals("春耕", text(row(2), R.id.textsize));
		PerfHelper.setInfo("part_diy", "自定义");
		// Once the preference equals the row's own title, the third row hides its value view.
		assertEquals(View.GONE, row(2).findViewById(R.id.textsize).getVisibility());

		TextView push = (TextView) row(6).findViewById(R.id.textsize);
		assertEquals(R.drawable.tuisong_off, shadowOf(push.getBackground()).getCreatedFromResId());
		toggle(push, true, R.drawable.tuisong_on, "推送已打开");
		// Turning push on starts PushService, and turning it off stops it.
		assertEquals(PushService.class.getName(), shadowOf(m).getNextStartedService().getComponent().getClassName());
		toggle(push, false, R.drawable.tuisong_off, "推送已关闭");
		assertEquals(PushService.class.getName(), shadowOf(m).getNextStoppedService().getComponent().getClassName());

		View clear = row(7);
		final TextView size = (TextView) clear.findViewById(R.id.textsize);
		assertEquals("2.00KB", size.getText().toString());
		clear.findViewById(R.id.setting_item).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog clears the cache asynchronously. The test polls until the size
		// reads 0B and the done toast has shown, then checks that the file and the article table
		// are empty.
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0B".equals(size.getText().toString()) && ShadowToast.showedToast("缓存已清除");
			}
		}));
		assertFalse(f.exists());
		assertEquals(0, DBHelper.getDBHelper().select("listitemarticle", Listitem.class, null, 0, 20).size());
	}
}
