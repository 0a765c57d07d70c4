/*
 * Opens WeiboDarenActivity with a wb_id extra and checks three things: its header setup, that it
 * hosts the list fragment, and that recreation adds that list only once.
 */
package com.bririrex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.fragment.TestWeiboListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiboDarenActivityTest {

	@Test
	public void showsWeiboPageAndButtonsAct() {
		WeiboDarenActivity a = Robolectric.buildActivity(WeiboDarenActivity.class,
				new Intent().putExtra("wb_id", "1")).setup().get();
		assertEquals("微博", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.img_title).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.setting_btn).getVisibility());
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.kanwu_content) instanceof TestWeiboListFragment);
		// onClick is called directly with the views. The hidden setting button still starts
		// WangQiActivity, and the back view finishes the activity.
		a.onClick(a.findViewById(R.id.setting_btn));
		assertEquals(WangQiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onClick(a.findViewById(R.id.comment_back));
		assertTrue(a.isFinishing());
	}

	@Test
	public void recreatedAddsItsListOnce() {
		WeiboDarenActivity a = Robolectric.buildActivity(WeiboDarenActivity.class,
				new Intent().putExtra("wb_id", "1")).setup().recreate().get();
		// After setup and one recreate, exactly one fragment must have been added.
		assertEquals(1, LWshouYeCommentsActivityTest.added(a));
	}
}
