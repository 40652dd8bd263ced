package com.smart.swkey;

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
import android.view.WindowManagerGlobal;

import java.lang.reflect.Field;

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
		Field db = dbInstance.class.getDeclaredField("dbOperation");
		db.setAccessible(true);
		db.set(null, null);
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
		ServiceController<SWKeyService> c = Robolectric
				.buildService(SWKeyService.class, new Intent(app(), SWKeyService.class)).create()
				.startCommand(0, 1);
		idle();
		return c;
	}

	/** The SWKeyView window the service added. */
	static SWKeyView overlay() {
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			if (v instanceof SWKeyView)
				return (SWKeyView) v;
		throw new AssertionError("no overlay window");
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 5, 5);
		touch(v, MotionEvent.ACTION_UP, 5, 5);
	}

	/** Installs the paid key package com.smart.swkey. */
	static void installPaidKey() {
		PackageInfo key = new PackageInfo();
		key.packageName = "com.smart.swkey";
		key.applicationInfo = new ApplicationInfo();
		key.applicationInfo.packageName = key.packageName;
		shadowOf(app().getPackageManager()).installPackage(key);
	}

	static Intent nextStartedActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static Intent nextStartedService() {
		return shadowOf(app()).getNextStartedService();
	}
}
