/*
 * Checks two behaviours of the running overlay: a long press on the power button, and whether the
 * overlay window pins its orientation. The power test swaps the view's private evt handler by
 * reflection for a subclass that records each down, repeat and up as a line. The orientation test
 * restarts the service under each lockOrientation setting and once with a band strip, dispatching
 * a landscape configuration each time and reading the window's requested screen orientation.
 */
package com.smart.swkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The power long-press and the orientation lock. */
@RunWith(RobolectricTestRunner.class)
public class PowerAndOrientationLockTest {

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
	}

	@Test
	public void powerLongPressReleasesPowerAndSendsNoMenu() throws Exception {
		AppHost.startService();
		SWKeyView ov = AppHost.overlay();
		List<String> sent = new ArrayList<>();
		// evt is private, so it is replaced by reflection with an EventHandler subclass that
		// records lines in place of sending them.
		Field f = SWKeyView.class.getDeclaredField("evt");
		f.setAccessible(true);
		// keeps the lines the root input program would get
		f.set(ov, ov.new EventHandler() {
			public int sendDownTouchKeys(int k, int r) {
				sent.add("downr " + k + " " + r);
				return 0;
			}

			public int sendDownTouchKeys(int k) {
				sent.add("down " + k);
				return 0;
			}

			public int sendUpTouchKeys(int k) {
				sent.add("up " + k);
				return 0;
			}
		});
		AppHost.tap(ov.mHandleView);
		View power = ov.findViewById(1048595);
		AppHost.touch(power, MotionEvent.ACTION_DOWN, 5, 5);
		// Holding power for 2 s must give exactly two repeats of 26 and then its up, with no other
		// key.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppHost.touch(power, MotionEvent.ACTION_UP, 5, 5);
		assertEquals("[downr 26 1, downr 26 1, up 26]", sent.toString());
	}

	@Test
	public void lockOrientationHoldsTheWindowAtTheFirstOrientation() throws Exception {
		// With lockOrientation off, a landscape change leaves the window's orientation
		// unspecified.
		AppHost.prefs().edit().putBoolean("lockOrientation", false).commit();
		ServiceController<SWKeyService> off = AppHost.startService();
		SWKeyView ov = AppHost.overlay();
		ov.dispatchConfigurationChanged(landscape());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
				ov.getViewRootImpl().mWindowAttributes.screenOrientation);

		off.destroy();
		AppHost.reset();
		// With lockOrientation on, the window is pinned to portrait.
		AppHost.prefs().edit().putBoolean("lockOrientation", true).commit();
		AppHost.startService();
		ov = AppHost.overlay();
		ov.dispatchConfigurationChanged(landscape());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				ov.getViewRootImpl().mWindowAttributes.screenOrientation);

		// the band re-lays its window out for the new display height: the lock stays
		AppHost.reset();
		// trigger_action 3 is the band strip, whose window is laid out again for the new display
		// height.
		AppHost.prefs().edit().putString("trigger_action", "3").commit();
		AppHost.startService();
		ov = AppHost.overlay();
		// The +land qualifier swaps the display size, so the band's new layout is checked for
		// keeping the lock.
		RuntimeEnvironment.setQualifiers("+land"); // the display's size swaps
		ov.dispatchConfigurationChanged(landscape());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				ov.getViewRootImpl().mWindowAttributes.screenOrientation);
	}

	private static Configuration landscape() {
		// The current configuration is copied so that only the orientation differs.
		Configuration c = new Configuration(AppHost.app().getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		return c;
	}
}
