/*
 * Static helpers that tests use in a fixed order: reset() in setUp, startService() before
 * overlay() or window() can find views, then tap(), touch() or tapRow() for input. Touches go to
 * the window root at the view's offset within its window, and the main looper is idled after each
 * tap so posted clicks run before the test checks them. openPanel swaps the panel's input shell
 * for one writing into a buffer, and expect polls that buffer from the test thread.
 */
package com.smart.swkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the parts Android plays around the app in tests: starting the service, installing the
 * paid key package, delivering touches. reset() clears the process-wide state the app keeps in
 * statics, since Robolectric runs every test in one class loader.
 */
public class AppHost {

	static void reset() throws Exception {
		// Sets dbInstance's private static dbOperation to null through reflection, so no database
		// object carries over from one test to the next.
		Field db = dbInstance.class.getDeclaredField("dbOperation");
		db.setAccessible(true);
		db.set(null, null);
		// These statics outlive a test in the shared class loader, so they are set back to their
		// start values here.
		SWKeyService.isRunning = false;
		SWKeyView.isShown = false;
		SWKeyView.isUpdating = false;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates and starts SWKeyService as Android does for a startService call. */
	static ServiceController<SWKeyService> startService() {
		// startCommand(0, 1) passes flags 0 and start id 1, as a first start by the system does.
		ServiceController<SWKeyService> c = Robolectric
				.buildService(SWKeyService.class, new Intent(app(), SWKeyService.class)).create()
				.startCommand(0, 1);
		// Runs what the service posted to the main looper before the caller looks for its window.
		idle();
		return c;
	}

	/** The SWKeyView window the service added. */
	static SWKeyView overlay() {
		// Searches every root view the window manager holds; the first SWKeyView found is
		// returned.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			if (v instanceof SWKeyView)
				return (SWKeyView) v;
		throw new AssertionError("no overlay window");
	}

	/**
	 * A finger at (x, y) of v: the event goes to v's window root, as Android delivers it, at v's
	 * place in that window.
	 */
	static void touch(View v, int action, float x, float y) {
		int[] at = new int[2];
		// E.g. a view at (100, 40) in its window, touched at (5, 5), gets an event at (105, 45) on
		// the root.
		v.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
		v.getRootView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap on v; the click runs as a posted message, as on a device. */
	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 5, 5);
		touch(v, MotionEvent.ACTION_UP, 5, 5);
		idle();
	}

	/** Scrolls the list to the row at position and taps that row. */
	static void tapRow(ListView l, int position) {
		// setSelection brings the row on screen, and children are indexed from the first visible
		// position, so the row's child index is position minus getFirstVisiblePosition.
		l.setSelection(position);
		idle();
		tap(l.getChildAt(position - l.getFirstVisiblePosition()));
		// the list runs the click once the row has shown itself pressed
		idleFor(ViewConfiguration.getPressedStateDuration());
	}

	/** Installs the paid key package com.smart.swkey. */
	static void installPaidKey() {
		// Only the package name and application info are set, which is enough for the package
		// manager to list it as installed.
		PackageInfo key = new PackageInfo();
		key.packageName = "com.smart.swkey";
		key.applicationInfo = new ApplicationInfo();
		key.applicationInfo.packageName = key.packageName;
		shadowOf(app().getPackageManager()).installPackage(key);
	}

	static Intent nextStartedActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Field field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so fields declared in a superclass are
		// not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The view with this id in any window, or null. */
	static View window(int id) {
		for (View w : WindowManagerGlobal.getInstance().getWindowViews())
			if (w.findViewById(id) != null)
				return w.findViewById(id);
		return null;
	}

	/**
	 * Opens the overlay's panel with the root input program replaced by sent: lines reach it only
	 * when flushed, as through a process's stdin.
	 */
	static SWKeyView openPanel(ByteArrayOutputStream sent) throws Exception {
		startService();
		SWKeyView v = overlay();
		tap(v.mHandleView);
		idle();
		SWKeyView.EventHandler evt = (SWKeyView.EventHandler) field(v, "evt").get(v);
		// InputShell is an inner class, so it is built on the existing evt. Its cat process is
		// destroyed at once and its output replaced, so lines written to it land in sent instead
		// of a child process.
		SWKeyView.EventHandler.InputShell shell = evt.new InputShell("cat", "");
		shell.process.destroy();
		shell.output = new BufferedOutputStream(sent);
		field(evt, "mInputShell").set(evt, shell);
		return v;
	}

	/** Waits for the lines the program got since the last call (key clicks write from a thread). */
	static void expect(ByteArrayOutputStream sent, String lines) throws Exception {
		// Polls up to 300 times at 10 ms, about 3 s, then asserts; the reset means each expect
		// sees only new lines.
		for (int i = 0; i < 300 && !sent.toString().equals(lines); i++)
			Thread.sleep(10);
		assertEquals(lines, sent.toString());
		sent.reset();
	}

	static Intent nextStartedService() {
		return shadowOf(app()).getNextStartedService();
	}
}
