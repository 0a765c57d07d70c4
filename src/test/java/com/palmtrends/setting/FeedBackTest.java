/*
 * Checks the feedback screen's send button. Empty text and a malformed mail address are refused
 * with toasts, and a valid pair is posted to the stub server with the stored user id. isEmail is
 * also tested directly.
 */
package com.palmtrends.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.utils.cache.PerfHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	StubServer s = TestServer.start();

	/**
	 * Builds a condition for waitFor that holds once the given toast text has been shown.
	 */
	static Callable<Boolean> toast(final String t) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(t);
			}
		};
	}

	@Test
	public void refusesEmptyAndBadMailThenSends() throws Exception {
		PerfHelper.setInfo("set_user", "aux-fb");
		FeedBack f = Robolectric.buildActivity(FeedBack.class).setup().get();
		EditText info = (EditText) f.findViewById(R.id.suggest_info);
		EditText mail = (EditText) f.findViewById(R.id.qq_info);
		f.findViewById(R.id.send).performClick();
		assertTrue(TestServer.waitFor(toast("反馈内容不能为空")));
		info.setText("字太小");
		mail.setText("a@b");
		f.findViewById(R.id.send).performClick();
		assertTrue(TestServer.waitFor(toast("邮箱格式不正确")));
		mail.setText("reader@mail.example.com");
		f.findViewById(R.id.send).performClick();
		assertTrue(TestServer.waitFor(toast("发送成功")));
		java.util.Map<String, String> m = s.posted("suggest").get(s.posted("suggest").size() - 1);
		assertEquals("字太小", m.get("info"));
		assertEquals("aux-fb", m.get("uid"));
		// A mail ending in a dot after the domain is rejected. A dotted local part with a
		// two-letter domain passes.
		assertFalse(FeedBack.isEmail("a@b."));
		assertTrue(FeedBack.isEmail("x.y@z.cn"));
	}
}
