/*
 * Checks InfoActivity's help pages in its two entry modes, which help_switch selects. Without the
 * flag it is the first-run help: closing it starts MainActivity and sets the flag. With the flag,
 * the last page's button only closes the screen.
 */
package com.bririrex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Gallery;

import com.bririrex.R;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	@Test
	public void firstRunCloseOpensMain() {
		// Initialises PerfHelper's preferences with the application before the screen reads them.
		PerfHelper.getPerferences(RuntimeEnvironment.getApplication());
		InfoActivity a = Robolectric.buildActivity(InfoActivity.class).setup().get();
		// The help gallery has five pages.
		assertEquals(5, a.gallery.getAdapter().getCount());
		a.findViewById(R.id.close_help).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Closing sets help_switch, which later runs read.
		assertTrue(PerfHelper.getBooleanData("help_switch"));
	}

	@Test
	public void fromSettingsLastPageOnlyCloses() {
		PerfHelper.getPerferences(RuntimeEnvironment.getApplication());
		PerfHelper.setInfo("help_switch", true);
		InfoActivity a = Robolectric.buildActivity(InfoActivity.class).setup().get();
		Gallery g = a.gallery;
		// Position 4 is the last of the five pages; idling lets the selection lay out before its
		// view is read.
		g.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		// The last page has no close_help button, only help_tiyan, which finishes the screen
		// without starting another.
		assertNull(g.getSelectedView().findViewById(R.id.close_help));
		// the last page fills the screen like the others
		assertEquals(g.getWidth(), g.getSelectedView().getWidth());
		assertFalse(a.isFinishing());
		g.getSelectedView().findViewById(R.id.help_tiyan).performClick();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
