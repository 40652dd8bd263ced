/*
 * Starts the overlay service with chosen settings and checks, through its windows and broadcasts,
 * what a user sees. The start helper writes the prefs, destroys any running service, resets the
 * host and starts again, so each call returns a fresh SWKeyView built from those settings. The
 * remaining helpers dispatch broadcasts, swipes, hovers and drags and then idle the main looper,
 * so every assertion sees the service's reaction at once. tearDown destroys whatever service start
 * left running.
 */
package com.smart.swkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The overlay service as its user meets it: triggers, panel, hiding, handle drag, screen modes. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
	/**
	 * The running service's controller, kept so that start and tearDown can destroy it; tests that
	 * destroy it themselves set it back to null.
	 */
	private ServiceController<SWKeyService> service;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		// screenMode is static on the service and survives between tests, so it is put back to 0.
		SWKeyService.screenMode = 0;
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
	}

	/** Stores settings (true/false as booleans, the rest as strings), then (re)starts the service. */
	private SWKeyView start(String... kv) throws Exception {
		// Takes key/value pairs; "true" and "false" are stored as booleans and everything else as
		// strings, so start("trigger_type", "true") writes a boolean while "3" stays a string.
		SharedPreferences.Editor e = AppHost.prefs().edit();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1].matches("true|false"))
				e.putBoolean(kv[i], Boolean.parseBoolean(kv[i + 1]));
			else
				e.putString(kv[i], kv[i + 1]);
		// commit writes synchronously, so the service sees the values when it starts.
		e.commit();
		// The old service is destroyed before the reset so that its windows and receivers are gone
		// before the new overlay is created.
		if (service != null)
			service.destroy();
		AppHost.reset();
		service = AppHost.startService();
		return AppHost.overlay();
	}

	private static void send(String action) {
		AppHost.app().sendBroadcast(new Intent(action));
		// Idling runs the receivers posted to the main looper, so state has changed by the time
		// send returns.
		AppHost.idle();
	}

	private static WindowManager.LayoutParams lp(View v) {
		return (WindowManager.LayoutParams) v.getLayoutParams();
	}

	private static List<View> windows() {
		return WindowManagerGlobal.getInstance().getWindowViews();
	}

	private static View child(View group, int i) {
		return ((ViewGroup) group).getChildAt(i);
	}

	/**
	 * There is only a down at (5, 5) and an up at (5 + dx, 5 + dy) with no moves between, so only
	 * the two end points decide the swipe.
	 */
	private static void swipe(View v, int dx, int dy) {
		AppHost.touch(v, MotionEvent.ACTION_DOWN, 5, 5);
		AppHost.touch(v, MotionEvent.ACTION_UP, 5 + dx, 5 + dy);
		AppHost.idle();
	}

	private static void hover(View v, int action, int x) {
		long now = SystemClock.uptimeMillis();
		// A mouse-sourced generic motion at (x, 5), recycled after it is dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, 5, 0);
		e.setSource(InputDevice.SOURCE_MOUSE);
		v.dispatchGenericMotionEvent(e);
		e.recycle();
		AppHost.idle();
	}

	/** Whether the button shows the asset icon at path. */
	private static boolean shows(View button, String path) throws Exception {
		Drawable d = ((ImageView) button).getDrawable();
		Drawable icon = Drawable.createFromStream(AppHost.app().getAssets().open(path), "");
		// Icons are compared by bitmap content; a button with no drawable returns false, and both
		// casts assume bitmap drawables.
		return d != null && ((BitmapDrawable) d).getBitmap().sameAs(((BitmapDrawable) icon).getBitmap());
	}

	@Test
	public void serviceAddsOverlayAndAnswersBroadcasts() throws Exception {
		SWKeyView o = start();
		assertTrue(SWKeyService.isRunning);
		// By default the service runs in the foreground with a notification.
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
		// The service's first broadcast tells the widget that it is running.
		assertEquals("com.smart.swkey.updatWidgetFromService",
				shadowOf(AppHost.app()).getBroadcastIntents().get(0).getAction());
		send("com.smart.swkey.show");
		assertTrue(o.isShowing());
		send("com.smart.swkey.hide");
		assertFalse(o.isShowing());
		send("com.smart.swkey.hideTrigger");
		assertEquals(View.INVISIBLE, o.mHandleView.getVisibility());
		send("com.smart.swkey.showTrigger");
		assertEquals(View.VISIBLE, o.mHandleView.getVisibility());
		send("com.smart.swkey.show");
		send("com.smart.swKey.resumeAutoHide"); // no auto_hide: hides at once
		assertFalse(o.isShowing());
		service.destroy();
		service = null;
		assertFalse(SWKeyService.isRunning);
		// Destroying the service removes every overlay window and clears isRunning.
		assertTrue(windows().isEmpty());
		// usenoti off: no foreground notification
		start("usenoti", "false");
		assertNull(shadowOf(service.get()).getLastForegroundNotification());
	}

	@Test
	public void serviceStopsItselfWhenTheDatabaseWontOpen() throws Exception {
		// A directory in place of the database file makes the open fail, so the service stops
		// itself and shows a toast.
		AppHost.app().getDatabasePath("kiumiu.db").mkdirs();
		start();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Database init failed"));
	}

	@Test
	public void handleOpensPanelOnTapOrOnLongPress() throws Exception {
		SWKeyView o = start();
		AppHost.tap(o.mHandleView);
		assertTrue(o.isShowing());
		// With trigger_type true a tap no longer opens the panel, but a down held for 1000 ms
		// does.
		o = start("trigger_type", "true");
		AppHost.tap(o.mHandleView);
		assertFalse(o.isShowing());
		AppHost.touch(o.mHandleView, MotionEvent.ACTION_DOWN, 5, 5);
		AppHost.idleFor(1000);
		assertTrue(o.isShowing());
	}

	@Test
	public void swipeStripsOpenThePanel() throws Exception {
		// trigger_action full / half / band (0-90 %) on right, left, both, top, bottom of a
		// 320 x 470 screen, and the strip window's length
		String[][] kinds = { { "1", "0", "470" }, { "2", "1", "235" }, { "3", "2", "360" },
				{ "1", "3", "320" }, { "3", "4", "270" } };
		// For example, row {"2", "1", "235"} is a half strip on the left side, half of the 470
		// screen height; row {"1", "3", "320"} is a full strip across the top, the whole 320
		// screen width.
		for (String[] k : kinds) {
			SWKeyView o = start("trigger_action", k[0], "trigger_side", k[1]);
			// Sides 3 and 4 are top and bottom, where the window's length is its width and swipes
			// must go vertically.
			boolean across = k[1].matches("[34]");
			assertEquals(Integer.parseInt(k[2]), across ? o.getWidth() : o.getHeight());
			View strip = o.findViewById(R.id.swipe);
			// The strip is first drawn red, with alpha forced to full so only the colour is
			// compared; after 400 ms it has no background.
			assertEquals(Color.RED, ((ColorDrawable) strip.getBackground()).getColor() | 0xff000000);
			AppHost.idleFor(400);
			assertNull(strip.getBackground());
			assertEquals(across ? o.getWidth() : o.getHeight(),
					across ? strip.getWidth() : strip.getHeight());
			swipe(strip, across ? 0 : 40, across ? 40 : 0); // too short
			assertFalse(o.isShowing());
			// A long enough swipe opens the panel, 100 px along a side strip or 290 by 100 px on a
			// top or bottom strip.
			swipe(strip, across ? 290 : 100, across ? 100 : 0);
			assertTrue(o.isShowing());
			// Only side 1 opens the panel on the left; every other side opens it on the right.
			assertEquals(k[1].equals("1") ? Gravity.LEFT : Gravity.RIGHT, lp(o).gravity);
			if (k[1].equals("2")) { // the second strip, on the left, opens the panel there
				assertEquals(2, windows().size());
				send("com.smart.swkey.hide");
				// windows().get(0) is the second strip's window.
				swipe(windows().get(0).findViewById(R.id.second), 100, 0);
				assertEquals(Gravity.LEFT, lp(o).gravity);
			}
		}
	}

	@Test
	public void panelTabsFollowTheDatabaseAndButtonNumber() throws Exception {
		dbInstance db = dbInstance.getInstance(AppHost.app());
		db.updateZorder(0, 2, 1L, 3L); // seed: back 0, task 1, home 2 -> home, task, back
		SWKeyView o = start("button_number", "3");
		send("com.smart.swkey.show");
		// 12 rows, 3 a tab: close, more, then home, task, back
		assertTrue(shows(child(o.panel, 2), "default/home.png"));
		assertTrue(shows(child(o.panel, 4), "default/back.png"));
		// Child 1 of each tab leads to the next tab, cycling panel, panel2, panel3 and back to
		// panel.
		AppHost.tap(child(o.panel, 1)); // more
		assertEquals(View.VISIBLE, o.panel2.getVisibility());
		assertEquals(View.GONE, o.panel.getVisibility());
		AppHost.tap(child(o.panel2, 1));
		assertEquals(View.VISIBLE, o.panel3.getVisibility());
		AppHost.tap(child(o.panel3, 1));
		assertEquals(View.VISIBLE, o.panel.getVisibility());
		assertEquals(View.GONE, o.panel3.getVisibility());
		// Hiding rows 6 to 12 leaves five rows, which the restarted service splits 3 + 2.
		for (long id = 6; id <= 12; id++)
			db.updateVisibility(id, 0);
		o = start(); // 5 rows: 3 + 2
		// The second tab holds close, more and its two buttons, four children in all.
		assertEquals(4, ((ViewGroup) o.panel2).getChildCount());
		assertNull(o.panel3);
		db = dbInstance.getInstance(AppHost.app());
		db.updateVisibility(5, 0);
		o = start("hideClose", "true"); // 4 rows: one tab, no close, no more
		assertNull(o.panel2);
		assertEquals(4, ((ViewGroup) o.panel).getChildCount());
	}

	@Test
	public void panelThemeSizeSpacingOrientationAndPosition() throws Exception {
		// positionY is an int preference, which start cannot write, so it is set directly.
		AppHost.prefs().edit().putInt("positionY", 80).commit();
		SWKeyView o = start("theme", "3", "bs_size", "3", "button_space", "2", "panel_ori", "1",
				"panel_pos", "true", "button_size", "2");
		// bs_size 3 gives a handle 40 px wide.
		assertEquals(40, o.mHandleView.getLayoutParams().width);
		send("com.smart.swkey.show");
		View back = child(o.panel, 2);
		assertTrue(shows(back, "pen/back.png")); // theme 3 is "pen"; it lacks dpad.png, read last
		assertEquals(72, back.getLayoutParams().width); // item_xlarge
		assertEquals(5, ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin); // space_m
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) o.panel).getOrientation());
		// panel_pos true places the panel at the bottom centre, at the stored positionY of 80.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER, lp(o).gravity);
		assertEquals(80, lp(o).y);
		// an external theme whose package is gone: the panel still opens, without icons
		o = start("theme", "gone.theme", "theme_pkg", "gone.theme");
		send("com.smart.swkey.show");
		assertTrue(o.isShowing());
		assertNull(((ImageView) child(o.panel, 2)).getDrawable());
	}

	@Test
	public void panelHidesByCloseTimeoutClickOutsideTouchAndHover() throws Exception {
		// auto_hide "2" hides the panel after 2 s with no presses.
		SWKeyView o = start("auto_hide", "2");
		send("com.smart.swkey.show");
		// With outsideHide off, a touch outside the panel leaves it showing.
		AppHost.touch(o, MotionEvent.ACTION_OUTSIDE, 0, 0);
		assertTrue(o.isShowing()); // outsideHide off
		AppHost.tap(child(o.panel, 0)); // close
		assertFalse(o.isShowing());
		send("com.smart.swkey.show");
		AppHost.idleFor(1000);
		// Worked timing: the panel shows, 1000 ms pass, then a press; 1100 ms later it is still
		// showing although 2100 ms have passed since it opened, because the press restarted the
		// timeout; after a further 2000 ms it is gone.
		AppHost.tap(child(o.panel, 4)); // home: a press puts the timeout off
		assertNotNull(AppHost.nextStartedActivity());
		AppHost.idleFor(1100);
		assertTrue(o.isShowing());
		AppHost.idleFor(2000);
		assertFalse(o.isShowing());
		// clickHide makes any button press hide the panel, and outsideHide makes a touch outside
		// it hide the panel.
		o = start("auto_hide", "0", "clickHide", "true", "outsideHide", "true");
		send("com.smart.swkey.show");
		AppHost.tap(child(o.panel, 4));
		assertFalse(o.isShowing());
		send("com.smart.swkey.show");
		AppHost.touch(o, MotionEvent.ACTION_OUTSIDE, 0, 0);
		assertFalse(o.isShowing());
		hover(o, MotionEvent.ACTION_HOVER_MOVE, 5); // on the handle
		// Hovering over the handle opens the panel after 500 ms.
		AppHost.idleFor(500);
		assertTrue(o.isShowing());
		hover(o, MotionEvent.ACTION_HOVER_MOVE, 5); // on the panel, then out
		hover(o, MotionEvent.ACTION_HOVER_EXIT, 500);
		assertFalse(o.isShowing());
		o = start("hoverHide", "false");
		// With hoverHide false the same hover opens nothing.
		hover(o, MotionEvent.ACTION_HOVER_MOVE, 5);
		AppHost.idleFor(500);
		assertFalse(o.isShowing());
		// a hover on either swipe strip asks once to show the panel at the hover point
		o = start("trigger_action", "1", "trigger_side", "2", "hoverHide", "true");
		// Clearing the broadcasts means that only the show requests sent by the two hovers are
		// counted.
		shadowOf(AppHost.app()).clearBroadcastIntents();
		hover(o, MotionEvent.ACTION_HOVER_MOVE, 5);
		hover(windows().get(0), MotionEvent.ACTION_HOVER_MOVE, 5);
		AppHost.idleFor(400);
		List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
		// One request per strip: the main strip's has isSecond false and the second strip window's
		// has isSecond true.
		assertEquals(2, sent.size());
		assertFalse(sent.get(0).getBooleanExtra("isSecond", true));
		assertTrue(sent.get(1).getBooleanExtra("isSecond", false));
		assertTrue(o.isShowing());
	}

	/**
	 * Drags the handle to (x, y) of the screen, which the window covers while dragging, and
	 * returns where the handle was drawn on screen before the finger lifted.
	 */
	private static int[] drag(SWKeyView o, int x, int y) {
		// A down on the handle and then two moves to (x, y), each followed by idling the looper.
		AppHost.touch(o.mHandleView, MotionEvent.ACTION_DOWN, 5, 5);
		AppHost.touch(o, MotionEvent.ACTION_MOVE, x, y);
		AppHost.idle();
		AppHost.touch(o, MotionEvent.ACTION_MOVE, x, y);
		AppHost.idle();
		int[] at = new int[2];
		// The location is read before the lift, because lifting settles the handle at an edge.
		o.mHandleView.getLocationOnScreen(at);
		AppHost.touch(o, MotionEvent.ACTION_UP, x, y);
		AppHost.idle();
		return at;
	}

	@Test
	public void handleDragsToAnEdgeKeptAcrossRestarts() throws Exception {
		SWKeyView o = start();
		int[] drawn = drag(o, 250, 10); // near the top of a 320 x 470 screen
		assertArrayEquals("the handle follows the finger", new int[] {250, 10}, drawn);
		SharedPreferences p = AppHost.prefs();
		assertEquals(Gravity.TOP, p.getInt("gravity", 0));
		// positionX is stored as the offset from the screen's horizontal centre: 250 - 320 / 2 =
		// 90.
		assertEquals(250 - 160, p.getInt("positionX", 0));
		o = start();
		assertEquals(Gravity.TOP, lp(o).gravity);
		assertEquals(90, lp(o).x);
		drag(o, 20, 300);
		assertEquals(Gravity.LEFT, p.getInt("gravity", 0));
		// Dropping at (20, 300) settles on the left edge with y 300 - 470 / 2 = 65, again an
		// offset from the centre.
		assertEquals(300 - 235, lp(o).y);
		o = start("trigger_lock", "true");
		// With trigger_lock on, the drag neither moves the handle off the left edge nor opens the
		// panel.
		drag(o, 250, 300);
		assertEquals(Gravity.LEFT, lp(o).gravity);
		assertFalse(o.isShowing());
		// one visible row (home): the handle is that button
		dbInstance db = dbInstance.getInstance(AppHost.app());
		// Only row 3 is left visible.
		for (long id = 1; id <= 12; id++)
			db.updateVisibility(id, id == 3 ? 1 : 0);
		o = start("trigger_lock", "false");
		AppHost.tap(o.mHandleView);
		assertFalse(o.isShowing());
		// The tap acts as the home button: it starts a home intent and leaves the panel closed.
		assertTrue(AppHost.nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void screenModesAddAWindowUntilNormalOrScreenOff() throws Exception {
		start();
		// goImmersive adds a second window whose system UI visibility is IMMERSIVE.
		send("com.smart.swkey.goImmersive");
		assertEquals(SWKeyService.IMMERSIVE, windows().get(1).getSystemUiVisibility());
		// goFull turns the same second window to FULL_SCREEN instead of adding a third.
		send("com.smart.swkey.goFull");
		assertEquals(2, windows().size());
		assertEquals(SWKeyService.FULL_SCREEN, windows().get(1).getSystemUiVisibility());
		send("com.smart.swkey.goNormal");
		assertEquals(1, windows().size());
		send("com.smart.swkey.goImmersive");
		// Turning the screen off removes the screen-mode window.
		send(Intent.ACTION_SCREEN_OFF);
		assertEquals(1, windows().size());
		send("com.smart.swkey.goFull");
		send("com.smart.swkey.goFull"); // a second time undoes it
		assertEquals(1, windows().size());
		// stopping the service takes an immersive window with it
		send("com.smart.swkey.goImmersive");
		// Destroying the service while immersive leaves no windows at all.
		service.destroy();
		service = null;
		assertEquals(0, windows().size());
	}
}
