/*
 * Shared helper for the Robolectric classes. start brings up one StubServer per JVM and routes
 * plain HTTP through it as a proxy. waitFor advances the main looper until a condition holds.
 * joinLoads waits for app threads without advancing the looper.
 */
package com.bririrex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stub server once and points the JVM's HTTP proxy at it; waits for background work. */
public class TestServer {
	static StubServer server;

	public static synchronized StubServer start() {
		if (server == null) {
			try {
				server = new StubServer();
				int port = server.start();
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(port));
				// With nonProxyHosts empty, every host, local names included, goes through the
				// proxy, so all of the app's plain HTTP requests reach the stub server.
				System.setProperty("http.nonProxyHosts", "");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	/** Runs the main looper, its clock 20 ms on each step, until the condition holds: at most about ten seconds. */
	public static boolean waitFor(Callable<Boolean> condition) {
		// 500 steps of 20 ms looper time make up the ten-second limit. Each step also sleeps 20 ms
		// of real time so background threads can make progress.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				if (condition.call())
					return true;
				Thread.sleep(20);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}

	/** Waits, leaving the main looper alone, for the app's own loading threads to end: what they post then waits in the queue together. */
	public static void joinLoads() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class is declared under com.bririrex. match, which means Thread
			// subclasses from those packages. A plain Thread running a Runnable has class
			// java.lang.Thread and is not waited for. Each join gives up after ten seconds.
			if (t.getClass().getName().startsWith("com.bririrex.")) {
				try {
					t.join(10000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
