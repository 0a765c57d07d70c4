package com.bririrex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.palmtrends.weibo.WeiboDao;
import com.palmtrends.weibo.WeiboGuanliActivity;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleCommentsTest {
	StubServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		PerfHelper.setInfo("set_user", "901");
	}

	static void bind(String sname) throws Exception {
		DBHelper.getDBHelper().insertObject(WeiboDao.weibo_bind(sname), "account");
	}

	AritcleCommentActivity compose(String id) {
		Intent i = new Intent();
		if (id != null)
			i.putExtra("id", id);
		return Robolectric.buildActivity(AritcleCommentActivity.class, i).setup().get();
	}

	boolean posted(final String id, final String name, final String content) {
		return TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Map<String, String> m : server.posted("wzpl"))
					if (id.equals(m.get("id")) && name.equals(m.get("name")) && content.equals(m.get("content")))
						return true;
				return false;
			}
		});
	}

	@Test
	public void listsCommentsWritesOneAndShowsIt() throws Exception {
		final ActivityController<ArticleCommentsActivity> c = Robolectric.buildActivity(ArticleCommentsActivity.class,
				new Intent().putExtra("id", "7101")).setup();
		final ArticleCommentsActivity list = c.get();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getString(R.string.article_comments_nodata).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals("(0)", list.how_text.getText().toString());

		list.findViewById(R.id.article_comment_img).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(AritcleCommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7101", next.getStringExtra("id"));

		bind("sina");
		final AritcleCommentActivity w = Robolectric.buildActivity(AritcleCommentActivity.class, next).setup().get();
		w.mEditText.setText("写得很好");
		w.findViewById(R.id.send_btn).performClick();
		assertTrue(posted("7101", DBHelper.getDBHelper().select_one("sina").username, "写得很好"));
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return w.mEditText.getText().length() == 0;
			}
		}));
		assertEquals(w.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());

		c.pause().resume();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "(1)".equals(list.how_text.getText().toString());
			}
		}));
		ListView lv = (ListView) list.findViewById(R.id.list_content);
		android.view.View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("写得很好", ((TextView) row.findViewById(R.id.article_comment_des)).getText().toString());
		assertEquals(DBHelper.getDBHelper().select_one("sina").username,
				((TextView) row.findViewById(R.id.article_comment_title)).getText().toString());
	}

	@Test
	public void counterCountsHalfWidthUnits() {
		AritcleCommentActivity w = compose("7102");
		w.mEditText.setText("ab中");
		assertEquals("138", w.zishu_textView.getText().toString());
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 140; i++)
			b.append('字');
		w.mEditText.setText(b);
		assertEquals("0", w.zishu_textView.getText().toString());
		assertEquals(w.getResources().getColor(R.color.red), w.zishu_textView.getCurrentTextColor());
	}

	@Test
	public void emptyOrUnboundIsNotSent() {
		AritcleCommentActivity w = compose("7103");
		w.findViewById(R.id.send_btn).performClick();
		assertEquals(w.getString(R.string.data_not_null), ShadowToast.getTextOfLatestToast());
		w.mEditText.setText("没有绑定");
		w.findViewById(R.id.send_btn).performClick();
		assertEquals(WeiboGuanliActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		for (Map<String, String> m : server.posted("wzpl"))
			assertTrue(!"7103".equals(m.get("id")));
	}

	@Test
	public void qqIsUsedWhenSinaIsNotBound() throws Exception {
		bind("qq");
		AritcleCommentActivity w = compose("7104");
		w.mEditText.setText("用腾讯账号");
		w.findViewById(R.id.send_btn).performClick();
		assertTrue(posted("7104", DBHelper.getDBHelper().select_one("qq").username, "用腾讯账号"));
	}

	@Test
	public void refusedCommentSaysSendFailure() throws Exception {
		bind("sina");
		final AritcleCommentActivity w = compose(null);
		w.mEditText.setText("没有文章");
		w.findViewById(R.id.send_btn).performClick();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return w.getString(R.string.send_failure).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals("没有文章", w.mEditText.getText().toString());
	}
}
