/*
 * Drives the app from its launch activity through each screen Robolectric reports as started, and
 * records every one. follow polls for the next started intent and builds that activity. show
 * prints the visible texts gathered by collect and saves a drawing of the window. Network calls
 * reach the stub server through TestServer. The main looper advances only inside
 * TestServer.waitFor.
 */
package com.bririrex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.ui.InitActivity;
import com.bririrex.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start runner: launches the app as Android would, follows it to the main screen, prints and saves each screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestServer.start();
		final Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		show("splash", init);
		Activity next = follow(init);
		show(next.getClass().getSimpleName(), next);
		// When the first screen after the splash is not MainActivity, clicking close_help on it is
		// expected to start the next screen.
		if (!(next instanceof MainActivity)) {
			next.findViewById(R.id.close_help).performClick();
			next = follow(next);
			show(next.getClass().getSimpleName(), next);
		}
		int[] tabs = { R.id.main_part1, R.id.main_part2, R.id.main_part3, R.id.main_part4, R.id.main_part5 };
		for (int i = 0; i < tabs.length; i++) {
			next.findViewById(tabs[i]).performClick();
			// A one-element array lets the anonymous Callable count. The condition turns true on
			// its 101st call, after about two seconds of looper time, which gives each tab time to
			// load.
			final int[] steps = { 0 };
			TestServer.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ++steps[0] > 100;
				}
			});
			show("main tab " + (i + 1), next);
		}
	}

	static Activity follow(final Activity from) {
		final Intent[] started = new Intent[1];
		TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each call sees only
				// activities started since the previous one.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		try {
			// The activity class is resolved from the intent's component name and built with that
			// intent, so it sees the same extras a real launch would.
			return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName())
					.asSubclass(Activity.class), started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	static void show(String name, Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("== " + name + ": " + texts);
		// Each side is at least one pixel, because a bitmap cannot be created with zero width or
		// height before the window has been laid out.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Spaces become underscores: "main tab 1" is saved as main_tab_1.png under target/screens.
		FileOutputStream out = new FileOutputStream(new File(dir, name.replace(' ', '_') + ".png"));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void collect(View v, List<String> texts) {
		// Views that are not VISIBLE are skipped together with all their children; empty texts are
		// left out.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
