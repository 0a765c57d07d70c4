/*
 * Runs InitActivity's startup against the stub server. Tests cover the first run, which registers,
 * syncs the column list, starts the push service and opens help, and a later run, which opens
 * MainActivity. They also cover a dead server, a registration held back by the test, and a pause
 * and resume during the splash. next polls for the activity the splash eventually starts. running
 * finds background threads by the classes in their stacks, so a test can wait for a blocked server
 * thread or join the screen's worker.
 */
package com.bririrex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bririrex.R;
import com.bririrex.TestServer;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.entity.part;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	static Intent next(final Activity a) {
		// A one-element array lets the anonymous Callable hand the intent back; the result is null
		// if nothing started within the wait.
		final Intent[] i = new Intent[1];
		TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				i[0] = shadowOf(a).getNextStartedActivity();
				return i[0] != null;
			}
		});
		return i[0];
	}

	static List<String> services() {
		// Drains every service start the application recorded; each call consumes them, so a
		// second call sees only newer starts.
		List<String> l = new ArrayList<String>();
		Intent s;
		while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			l.add(s.getComponent().getClassName());
		return l;
	}

	@Test
	public void firstRunSyncsRegistersAndOpensHelp() throws Exception {
		StubServer server = TestServer.start();
		// Counts earlier reg posts, so the post at that index is the one this run made.
		int regs = server.posted("reg").size();
		InitActivity a = Robolectric.buildActivity(InitActivity.class).setup().get();
		assertEquals(InfoActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Checks the splash's frame counter after the run: 55 frames.
		assertEquals(55, a.frameCount);
		assertEquals("20240301080000", PerfHelper.getStringData("second_time"));
		assertEquals("class_20240301080000.txt", PerfHelper.getStringData("class_file"));
		// The synced column list lands in part_list; this reads the first 20 rows, and five are
		// expected.
		List<part> parts = DBHelper.getDBHelper().select("part_list", part.class, "", 0, 20);
		assertEquals(5, parts.size());
		assertEquals("热点", parts.get(0).part_name);
		assertEquals("zhengyao", parts.get(4).part_sa);
		Map<String, String> reg = server.posted("reg").get(regs);
		assertEquals("a", reg.get("platform"));
		assertEquals("1", reg.get("pid"));
		String uid = PerfHelper.getStringData("set_user");
		assertFalse(uid.isEmpty());
		// mainurl is rebuilt from the newly registered uid and the platform and pid the
		// registration sent.
		assertTrue(ShareApplication.mainurl.startsWith("&uid=" + uid + "&e=&platform=a&pid=1&mobile="));
		assertTrue(services().contains("com.palmtrends.push.PushService"));
	}

	@Test
	public void laterRunOpensMain() {
		TestServer.start();
		PerfHelper.getPerferences(RuntimeEnvironment.getApplication());
		// A stored user and help_switch mark a later run, which goes to MainActivity without
		// starting PushService.
		PerfHelper.setInfo("set_user", "u7");
		PerfHelper.setInfo("help_switch", true);
		InitActivity a = Robolectric.buildActivity(InitActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(ShareApplication.mainurl.startsWith("&uid=u7&"));
		assertFalse(services().contains("com.palmtrends.push.PushService"));
	}

	@Test
	public void failingServerShowsErrorAndCloses() throws Exception {
		TestServer.start();
		// Starting and then stopping a second StubServer yields a port with no listener. Pointing
		// http.proxyPort at it makes every request fail, and finally puts the old value back.
		StubServer dead = new StubServer();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(dead.start()));
		dead.stop();
		try {
			ActivityController<InitActivity> c = Robolectric.buildActivity(InitActivity.class).setup();
			final InitActivity a = c.get();
			assertTrue(TestServer.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return a.isFinishing();
				}
			}));
			assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
			// set_user stays empty because registration never succeeded.
			assertEquals("", PerfHelper.getStringData("set_user"));
			// After the pause, three seconds of looper time must still start nothing.
			c.pause();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** A live thread with a frame of a class whose name starts so, and in that state (null: any). */
	static Thread running(String cls, Thread.State state) {
		// Returns the first match in the order getAllStackTraces gives, or null if no live thread
		// has such a frame.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : e.getValue())
				if (f.getClassName().startsWith(cls) && (state == null || e.getKey().getState() == state))
					return e.getKey();
		return null;
	}

	@Test
	public void slowRegistrationIsAwaited() {
		StubServer server = TestServer.start();
		final InitActivity a;
		// Holding the server's monitor keeps the stub server's thread blocked, so registration
		// cannot finish. Meanwhile all 55 frames play and nothing may start; the next screen opens
		// only once the lock is released.
		synchronized (server) {
			a = Robolectric.buildActivity(InitActivity.class).setup().get();
			assertTrue(TestServer.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return a.frameCount == 55 && running("stubserver.StubServer", Thread.State.BLOCKED) != null;
				}
			}));
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		assertEquals(InfoActivity.class.getName(), next(a).getComponent().getClassName());
		String uid = PerfHelper.getStringData("set_user");
		assertFalse(uid.isEmpty());
		assertTrue(ShareApplication.mainurl.startsWith("&uid=" + uid + "&"));
	}

	@Test
	public void leavingDuringTheSplashAndComingBackStillMovesOn() throws Exception {
		TestServer.start();
		ActivityController<InitActivity> c = Robolectric.buildActivity(InitActivity.class).setup();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(PerfHelper.getStringData("set_user"));
			}
		}));
		// Joins the screen's inner-class worker for up to 10 s, if one is still running, so the
		// sync is done before the pause and resume.
		Thread sync = running(InitActivity.class.getName() + "$", null);
		if (sync != null)
			sync.join(10000);
		// Leaving and returning must still move on to InfoActivity.
		c.pause().resume();
		assertEquals(InfoActivity.class.getName(), next(c.get()).getComponent().getClassName());
	}
}
