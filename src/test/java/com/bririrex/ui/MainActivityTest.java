/*
 * Drives the main screen under Robolectric. It checks that each bottom tab shows its content
 * fragment, lights its own icon and dims the previous one, and that only the second tab shows the
 * refresh button. The four arrays are indexed by tab position, and check compares against them
 * after draining the main looper. Each test starts the stub server first, because the screens
 * fetch data when they are created.
 */
package com.bririrex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.bririrex.fragment.KanwuFragment;
import com.bririrex.fragment.NewsFragment;
import com.bririrex.fragment.TestPicListFragment;
import com.bririrex.fragment.TestWeiboListFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Index i of TABS, ON, OFF and CONTENT describes the same tab, so all four arrays must keep
	 * one length and one order.
	 */
	static final int[] TABS = { R.id.main_part1, R.id.main_part2, R.id.main_part3, R.id.main_part4, R.id.main_part5 };
	static final int[] ON = { R.drawable.main_part_1_h, R.drawable.main_part_2_h, R.drawable.main_part_3_h, R.drawable.main_part_4_h, R.drawable.main_part_5_h };
	static final int[] OFF = { R.drawable.main_part_1_n, R.drawable.main_part_2_n, R.drawable.main_part_3_n, R.drawable.main_part_4_n, R.drawable.main_part_5_n };
	static final Class<?>[] CONTENT = { NewsFragment.class, KanwuFragment.class, TestWeiboListFragment.class, TestPicListFragment.class, SettingActivity.class };

	static int icon(MainActivity a, int i) {
		return shadowOf(((ImageView) a.findViewById(TABS[i])).getDrawable()).getCreatedFromResId();
	}

	static void check(MainActivity a, int i) {
		// Idling the main looper lets committed fragment transactions and posted UI updates run
		// before the checks read them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CONTENT[i], a.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
		assertEquals(ON[i], icon(a, i));
		assertEquals(i == 1 ? View.VISIBLE : View.GONE, a.refresh_btn.getVisibility());
	}

	@Test
	public void tabsSwitchContentAndBackExits() {
		TestServer.start();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		check(a, 0);
		for (int i = 1; i < 5; i++) {
			a.findViewById(TABS[i]).performClick();
			check(a, i);
			// Selecting tab i must also switch the tab before it back to its OFF icon.
			assertEquals(OFF[i - 1], icon(a, i - 1));
		}
		// Back is consumed and shows a confirm dialog. The activity finishes only after the
		// dialog's positive button is clicked and the looper runs.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingOpensTheSettingsTab() {
		TestServer.start();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.setting(null);
		check(a, 4);
	}

	@Test
	public void refreshReloadsPublications() {
		TestServer.start();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.main_part2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final View loading = a.findViewById(R.id.loading_layout);
		Callable<Boolean> loaded = new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		};
		// waitFor polls until the loading view is GONE. The refresh click must make it visible
		// again before a second load hides it.
		assertTrue(TestServer.waitFor(loaded));
		a.refresh_btn.performClick();
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertTrue(TestServer.waitFor(loaded));
	}

	@Test
	public void recreatedShowsTheFirstTabOnly() {
		TestServer.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// The count of added fragments taken before recreation must be unchanged after it.
		int added = LWshouYeCommentsActivityTest.added(c.get());
		check(c.recreate().get(), 0);
		assertEquals(added, LWshouYeCommentsActivityTest.added(c.get()));

		c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.main_part4).performClick();
		check(c.get(), 3);
		check(c.recreate().get(), 0);
		// Even when tab 4 was selected, recreation shows tab 0 with a single child in the content
		// container.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.content)).getChildCount());
	}
}
