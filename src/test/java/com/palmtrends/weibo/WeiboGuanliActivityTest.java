/*
 * Walks the account flow of WeiboGuanliActivity against the stub server: bind the first row, fetch
 * a short link, share through the share screen, then unbind. The bound user is read back from the
 * database and compared with the bind request and with the row's text. The same database row is
 * checked again after unbinding.
 */
package com.palmtrends.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeiboGuanliActivityTest {
	StubServer s = TestServer.start();

	static Callable<Boolean> toast(final String t) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(t);
			}
		};
	}

	java.util.Map<String, String> last(String a) {
		return s.posted(a).get(s.posted(a).size() - 1);
	}

	@Test
	public void bindsSharesAndUnbinds() throws Exception {
		PerfHelper.setInfo("set_user", "aux-wb");
		final WeiboGuanliActivity a = Robolectric.buildActivity(WeiboGuanliActivity.class).setup().get();
		final ListView l = (ListView) a.findViewById(R.id.weiboguanli_list);
		// The list must be measured and laid out before getChildAt returns a row to click.
		l.measure(0, 0);
		l.layout(0, 0, 480, 800);
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertTrue(TestServer.waitFor(toast("绑定成功")));
		final WeiboUserInfor info = DBHelper.getDBHelper().select_one("sina");
		assertEquals(last("bind").get("userid"), info.userid);
		// Laying out again rebuilds the row so that it shows the bound user name.
		l.layout(0, 0, 480, 800);
		assertEquals(info.username, ((TextView) l.getChildAt(0).findViewById(R.id.st_weibo_title2)).getText());

		final Message[] got = new Message[1];
		WeiboDao.weibo_get_shortid("1001", new Handler() {
			public void handleMessage(Message m) {
				// Message.obtain copies the message, because the original is recycled once
				// handleMessage returns.
				got[0] = Message.obtain(m);
			}
		});
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		}));
		assertEquals(10014, got[0].what);
		assertEquals("http://cms.example/s/1001", got[0].obj);

		android.content.Intent i = new android.content.Intent().putExtra("sname", "sina").putExtra("aid", "1001")
				.putExtra("title", "标题").putExtra("shortID", "  标题 http://cms.example/s/1001");
		WeibofenxiangActivity w = Robolectric.buildActivity(WeibofenxiangActivity.class, i).setup().get();
		assertEquals(info.username, ((TextView) w.findViewById(R.id.wb_bind_text)).getText().toString());
		w.findViewById(R.id.content_share).performClick();
		assertTrue(TestServer.waitFor(toast("分享成功")));
		// The shortID extra is posted as the share content without its leading spaces.
		assertEquals("标题 http://cms.example/s/1001", last("share").get("content"));

		// A second click on the bound row asks to confirm unbinding. Confirming clears the stored
		// userid and posts an unbind carrying the user id.
		l.performItemClick(l.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestServer.waitFor(toast("已取消绑定")));
		assertNull(DBHelper.getDBHelper().select_one("sina").userid);
		assertEquals("aux-wb", last("unbind").get("uid"));
	}
}
