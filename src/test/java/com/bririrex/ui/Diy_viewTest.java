/*
 * Checks Diy_view's keyword entry. send builds a fresh screen, types the word, clicks send and
 * drains the looper, so the toast and any finish have already happened when it returns. The steps
 * run in order: rejected input, an accepted keyword saved to part_diy, clearing it back to the
 * default, and leaving by back. Each step rereads part_diy through a new screen.
 */
package com.bririrex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bririrex.R;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Diy_viewTest {

	Diy_view send(String word) {
		Diy_view v = Robolectric.buildActivity(Diy_view.class).setup().get();
		v.diy_text.setText(word);
		v.findViewById(R.id.send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	@Test
	public void keywordRules() {
		// Seeds part_diy so the test can show that rejected words leave it unchanged.
		PerfHelper.setInfo("part_diy", "自定义");
		// The digit makes this word rejected, and the screen stays open.
		Diy_view v = send("ab1");
		assertEquals("不允许输入特殊字符", ShadowToast.getTextOfLatestToast());
		assertFalse(v.isFinishing());
		// Six characters are over the five-character limit.
		v = send("abcdef");
		assertEquals("关键词字数过多，请控制在5个字以内", ShadowToast.getTextOfLatestToast());
		assertFalse(v.isFinishing());
		assertEquals("自定义", PerfHelper.getStringData("part_diy"));

		// Surrounding spaces are trimmed: five characters become three, which is within the limit,
		// and the trimmed word is what part_diy stores.
		v = send(" 春耕a ");
		assertEquals("定制成功", ShadowToast.getTextOfLatestToast());
		assertTrue(v.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		assertEquals("春耕a", PerfHelper.getStringData("part_diy"));

		// A new screen prefills the field from part_diy.
		v = Robolectric.buildActivity(Diy_view.class).setup().get();
		assertEquals("春耕a", v.diy_text.getText().toString());
		// Cancel empties the field; sending an empty field finishes the screen and puts part_diy
		// back to the default value seeded above.
		v.findViewById(R.id.diy_quxiao).performClick();
		assertEquals("", v.diy_text.getText().toString());
		v.findViewById(R.id.send).performClick();
		assertTrue(v.isFinishing());
		assertEquals("自定义", PerfHelper.getStringData("part_diy"));

		v = Robolectric.buildActivity(Diy_view.class).setup().get();
		assertEquals("", v.diy_text.getText().toString());
		// Back also finishes the screen with RESULT_OK.
		v.findViewById(R.id.back).performClick();
		assertTrue(v.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
	}
}
