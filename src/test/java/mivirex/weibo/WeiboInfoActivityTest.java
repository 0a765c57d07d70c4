package mivirex.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.TestServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiboInfoActivityTest {

	@Test
	public void titleShowsTheLoadedUser() throws Exception {
		TestServer.start();
		assertEquals("瞭望微博", title("1"));
		assertEquals("瞭望E聚焦", title("2"));
	}

	static String title(String id) {
		WeiboInfoActivity a = Robolectric.buildActivity(WeiboInfoActivity.class,
				new Intent().putExtra("wb_id", id)).setup().get();
		final TextView t = (TextView) a.findViewById(R.id.wb_info_title);
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return t.getText().length() > 0;
			}
		}));
		return t.getText().toString();
	}
}
