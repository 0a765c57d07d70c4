package com.palmtrends.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import android.content.Intent;

import com.bririrex.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiboInfoActivityTest {
	public static class Page extends WeiboInfoActivity {
		String found;

		public void onFindView() {
			found = weiboinfo.name;
		}
	}

	@Test
	public void loadsUserThenFindsViews() throws Exception {
		TestServer.start();
		final Page p = Robolectric.buildActivity(Page.class, new Intent().putExtra("wb_id", "2")).setup().get();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return p.found != null;
			}
		}));
		assertEquals("瞭望E聚焦", p.found);
	}
}
