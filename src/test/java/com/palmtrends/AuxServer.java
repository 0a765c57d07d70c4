package com.palmtrends;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the stub server, points the JVM proxy at it, waits for background work. */
public class AuxServer {
	public static StubServer start() throws Exception {
		StubServer s = new StubServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.start()));
		System.setProperty("http.nonProxyHosts", "");
		return s;
	}

	public interface Cond {
		boolean ok();
	}

	public static boolean waitFor(Cond c) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.ok())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	public static boolean toast(final String text) throws Exception {
		return waitFor(new Cond() {
			public boolean ok() {
				return ShadowToast.showedToast(text);
			}
		});
	}
}
