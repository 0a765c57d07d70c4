/*
 * Opens WeiboInfoActivity for a given wb_id against TestServer. It checks the title, the name text
 * and that the user picture arrives, and expects a toast for an id with no user.
 */
package mivirex.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.TestServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboInfoActivityTest {

	@Test
	public void showsTheLoadedUser() throws Exception {
		TestServer.start();
		assertEquals("瞭望微博", text(open("1"), R.id.wb_info_title));
		final WeiboInfoActivity a = open("2");
		assertEquals("瞭望E聚焦", text(a, R.id.wb_info_title));
		assertEquals("瞭望E聚焦\n聚焦民生热点（示例）", text(a, R.id.wb_user_name));
		// The picture is checked by waiting until the image view holds a drawable, not right after
		// open returns.
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) a.findViewById(R.id.wb_user_img)).getDrawable() != null;
			}
		}));
		open("99");
		assertEquals("未能获取微博信息", ShadowToast.getTextOfLatestToast());
	}

	static String text(WeiboInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static WeiboInfoActivity open(String id) {
		// setup drives the activity through create, start and resume; open then waits until the
		// loading view is GONE, so callers read finished text.
		final WeiboInfoActivity a = Robolectric.buildActivity(WeiboInfoActivity.class,
				new Intent().putExtra("wb_id", id)).setup().get();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		}));
		return a;
	}
}
