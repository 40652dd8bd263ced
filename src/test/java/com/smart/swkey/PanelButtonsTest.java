/*
 * Presses each panel button on the overlay the service shows and checks its effect: lines written
 * for the root input program, started activities, toasts, volume changes and the keyguard.
 * AppHost.openPanel starts the service with the sent buffer standing in for the program and opens
 * the panel; AppHost.expect then compares what the buttons wrote against the expected lines. The
 * Audio and Search shadows record volume changes and supply a global search activity, and their
 * static state is reset in setUp.
 */
package com.smart.swkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.SearchManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The panel's buttons, pressed on the overlay the service shows. A buffered stream stands where
 * su and the root input program would be, so the lines the panel writes there can be read.
 */
@RunWith(RobolectricTestRunner.class)
// a screen tall enough for every button in one column
@Config(qualifiers = "h720dp", shadows = {PanelButtonsTest.Audio.class, PanelButtonsTest.Search.class})
public class PanelButtonsTest {
	// SWKeyView's RES_* ids
	static final int BACK = 4101, HOME = 4102, MENU = 4103, SEARCH = 4104, CALL = 65553,
			CAMERA = 65554, POWER = 1048595, TASK = 1057556, VOLUP = 1179668, VOLDN = 1191956,
			DPAD = 1184358;
	// The component the Search shadow returns; a long press on home must start it.
	static final ComponentName SEARCH_APP = new ComponentName("a.search", "a.search.Search");

	/** Keeps the volume changes, which Robolectric's audio service drops. */
	@Implements(AudioManager.class)
	public static class Audio extends ShadowAudioManager {
		/**
		 * Static so that the shadow and the test share it; setUp empties it.
		 */
		static List<Integer> adjusted = new ArrayList<>();

		@Implementation
		protected void adjustVolume(int direction, int flags) {
			adjusted.add(direction);
		}
	}

	/** A device with a global search activity, which Robolectric's has not. */
	@Implements(SearchManager.class)
	public static class Search extends ShadowSearchManager {
		@Implementation
		protected ComponentName getGlobalSearchActivity() {
			return SEARCH_APP;
		}
	}

	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	private SWKeyView v;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		// Audio.adjusted is static, so changes from earlier tests must not count here.
		Audio.adjusted.clear();
		// every button in one tab
		AppHost.prefs().edit().putString("button_number", "20").commit();
	}

	@Test
	public void keyButtonsHoldTheirKeyThroughRootInput() throws Exception {
		open();
		// Each pair is a button's RES id and the key code its lines carry.
		for (int[] k : new int[][] {{BACK, 4}, {MENU, 82}, {SEARCH, 84}}) {
			View b = v.findViewById(k[0]);
			AppHost.tap(b);
			// A tap writes one down and one up for the key.
			AppHost.expect(sent, "down " + k[1] + "\nup " + k[1] + "\n");
			AppHost.touch(b, MotionEvent.ACTION_DOWN, 5, 5);
			// Holding for the long-press timeout adds a downr with repeat count 1 before the up.
			AppHost.idleFor(ViewConfiguration.getLongPressTimeout());
			AppHost.touch(b, MotionEvent.ACTION_UP, 5, 5);
			AppHost.expect(sent, "down " + k[1] + "\ndownr " + k[1] + " 1\nup " + k[1] + "\n");
		}
	}

	@Test
	public void keyIsDroppedWhenRootInputCannotStart() throws Exception {
		// the program cannot be put in place: each key event logs its error and tries anew
		new File(AppHost.app().getFilesDir(), "input2_jb.jar").mkdirs();
		AppHost.startService();
		v = AppHost.overlay();
		AppHost.tap(v.mHandleView);
		AppHost.tap(v.findViewById(BACK));
		// One tap gives two errors, one for the down and one for the up, because each event tries
		// the copy again; the panel stays open.
		assertEquals(2, ShadowLog.getLogs().stream()
				.filter(l -> l.type == Log.ERROR && l.msg.contains("input2_jb.jar")).count());
		assertTrue(v.isShowing());
	}

	@Test
	public void homeOpensLauncherAndLongPressSearchesOrSwitchesTask() throws Exception {
		open();
		View home = v.findViewById(HOME);
		AppHost.tap(home);
		Intent launcher = AppHost.nextStartedActivity();
		assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
		longPress(home);
		assertEquals(SEARCH_APP, AppHost.nextStartedActivity().getComponent());
		SWKeyService.androidHomeL = 1; // as read from androidHomeL "1"
		longPress(home);
		// With androidHomeL 1 the long press writes task and starts no activity.
		AppHost.expect(sent, "task\n");
		assertNull(AppHost.nextStartedActivity());
		// no launcher to start: the home key goes out instead
		shadowOf(AppHost.app()).checkActivities(true);
		AppHost.tap(home);
		AppHost.expect(sent, "down 3\nup 3\n");
	}

	@Test
	public void taskAndRootPowerSendProgramCommands() throws Exception {
		// With useroot on, power writes sleep instead of locking through the device admin.
		AppHost.prefs().edit().putBoolean("useroot", true).commit();
		open();
		AppHost.tap(v.findViewById(TASK));
		AppHost.tap(v.findViewById(POWER));
		AppHost.expect(sent, "task\nsleep\n");
	}

	@Test
	public void powerLocksWithScreenLockEnabledElseAsksForIt() throws Exception {
		open();
		AppHost.tap(v.findViewById(POWER));
		// Without an active admin, power only shows a toast asking for screen lock.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Screen Lock not enabled"));
		Context app = AppHost.app();
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, adminHelper.adminReceiver.class));
		AppHost.tap(v.findViewById(POWER));
		// Once the admin is active, power locks the keyguard and hides the panel.
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		assertFalse(v.isShowing());
	}

	@Test
	public void callAndCameraStartTheirScreensOrSayNotSupported() throws Exception {
		open();
		AppHost.tap(v.findViewById(CALL));
		AppHost.tap(v.findViewById(CAMERA));
		// the last started comes first
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, AppHost.nextStartedActivity().getAction());
		assertEquals(Intent.ACTION_CALL_BUTTON, AppHost.nextStartedActivity().getAction());
		// With checkActivities on, starting an unresolved intent fails, so both buttons fall back
		// to their toasts.
		shadowOf(AppHost.app()).checkActivities(true);
		AppHost.tap(v.findViewById(CALL));
		assertEquals("Call is not supported on your device", ShadowToast.getTextOfLatestToast());
		AppHost.tap(v.findViewById(CAMERA));
		assertEquals("Camera is not supported on your device", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void volumeButtonsRaiseAndLower() throws Exception {
		open();
		AppHost.tap(v.findViewById(VOLUP));
		AppHost.tap(v.findViewById(VOLDN));
		// The directions arrive in tap order: raise, then lower.
		assertEquals(List.of(AudioManager.ADJUST_RAISE, AudioManager.ADJUST_LOWER), Audio.adjusted);
	}

	@Test
	public void dpadShowsBalloonAndRepeatsTheSwipedSide() throws Exception {
		open();
		View dpad = v.findViewById(DPAD);
		// A down at the centre (24, 24) opens the bubble window.
		AppHost.touch(dpad, MotionEvent.ACTION_DOWN, 24, 24);
		ImageView bubble = (ImageView) AppHost.window(R.id.bubble);
		assertNotNull(bubble);
		// Moving to (2, 24), toward the left side, turns the bubble to the left arrow.
		AppHost.touch(dpad, MotionEvent.ACTION_MOVE, 2, 24);
		assertEquals(R.drawable.arrow_bubble_left, shadowOf(bubble.getDrawable()).getCreatedFromResId());
		AppHost.idleFor(550);
		AppHost.touch(dpad, MotionEvent.ACTION_UP, 2, 24);
		AppHost.idleFor(500);
		// Held 550 ms before the up, the left side wrote one repeat between its down and up, and
		// the bubble is gone after the up.
		AppHost.expect(sent, "down 21\ndownr 21 1\nup 21\n");
		assertNull(AppHost.window(R.id.bubble));
		// sliding on to another side releases the first side's key
		AppHost.touch(dpad, MotionEvent.ACTION_DOWN, 24, 24);
		AppHost.touch(dpad, MotionEvent.ACTION_MOVE, 2, 24);
		// The move to (24, -20), above the button, releases key 21 and presses 92, which the up
		// then releases.
		AppHost.touch(dpad, MotionEvent.ACTION_MOVE, 24, -20);
		AppHost.touch(dpad, MotionEvent.ACTION_UP, 24, -20);
		AppHost.expect(sent, "down 21\nup 21\ndown 92\nup 92\n");
	}

	private void open() throws Exception {
		v = AppHost.openPanel(sent);
	}

	private static void longPress(View b) {
		// The looper is idled after the up so that actions posted by the release run before the
		// caller asserts.
		AppHost.touch(b, MotionEvent.ACTION_DOWN, 5, 5);
		AppHost.idleFor(ViewConfiguration.getLongPressTimeout());
		AppHost.touch(b, MotionEvent.ACTION_UP, 5, 5);
		AppHost.idle();
	}
}
