package com.palmtrends.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bririrex.R;
import com.palmtrends.AuxServer;
import com.utils.cache.PerfHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	StubServer s;

	@After
	public void down() {
		s.stop();
	}

	@Test
	public void refusesEmptyAndBadMailThenSends() throws Exception {
		s = AuxServer.start();
		PerfHelper.setInfo("set_user", "7");
		FeedBack f = Robolectric.buildActivity(FeedBack.class).setup().get();
		EditText info = (EditText) f.findViewById(R.id.suggest_info);
		EditText mail = (EditText) f.findViewById(R.id.qq_info);
		f.findViewById(R.id.send).performClick();
		assertTrue(AuxServer.toast("反馈内容不能为空"));
		info.setText("字太小");
		mail.setText("a@b");
		f.findViewById(R.id.send).performClick();
		assertTrue(AuxServer.toast("邮箱格式不正确"));
		mail.setText("reader@mail.example.com");
		f.findViewById(R.id.send).performClick();
		assertTrue(AuxServer.toast("发送成功"));
		assertEquals("字太小", s.posted("suggest").get(0).get("info"));
		assertEquals("7", s.posted("suggest").get(0).get("uid"));
		assertFalse(FeedBack.isEmail("a@b."));
		assertTrue(FeedBack.isEmail("x.y@z.cn"));
	}
}
