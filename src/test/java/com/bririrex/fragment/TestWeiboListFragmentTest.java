/*
 * Opens the third main tab and checks that its fragment loads the Weibo page into a WebView as
 * tall as the screen. The loading view must hide once the page finishes, and followed links must
 * stay in the same WebView.
 */
package com.bririrex.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.bririrex.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TestWeiboListFragmentTest {

	@Test
	public void weiboTabLoadsPageInItsWebView() {
		TestServer.start();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_part3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tab's fragment is tagged with the tab view's id as a string.
		View v = m.getSupportFragmentManager().findFragmentByTag(R.id.main_part3 + "").getView();
		WebView w = (WebView) v.findViewById(R.id.new_webview);
		View load = v.findViewById(R.id.loading);
		ShadowWebView sw = shadowOf(w);
		assertEquals("https://weibo.com/sampleweekly", sw.getLastLoadedUrl());
		assertEquals(m.getResources().getDisplayMetrics().heightPixels, w.getLayoutParams().height);
		assertEquals(View.VISIBLE, load.getVisibility());
		// The page-finished callback is called directly, since Robolectric's WebView loads no
		// page.
		sw.getWebViewClient().onPageFinished(w, sw.getLastLoadedUrl());
		assertEquals(View.GONE, load.getVisibility());
		assertEquals(View.VISIBLE, w.getVisibility());
		// A followed link is loaded into this WebView instead of being handed elsewhere.
		sw.getWebViewClient().shouldOverrideUrlLoading(w, "https://weibo.com/u/2");
		assertEquals("https://weibo.com/u/2", sw.getLastLoadedUrl());
	}
}
