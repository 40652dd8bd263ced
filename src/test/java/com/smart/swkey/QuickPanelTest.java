/*
 * Drives the quick panel that SWKeyView's full button opens, and the recent apps popup, under
 * Robolectric. Each test checks what each tap writes to the byte stream and which activity or
 * window follows. A test seeds pie rows through dbInstance with pie(), opens the overlay with
 * open() so that v holds it, then calls quickPanel() to tap the full button and collect the nine
 * slot views. Slots follow pie positions, so position 4 fills the fourth slot (index 3) and an
 * unseeded position leaves its slot empty. screenMode is put back after each test because it is a
 * static field that outlives the test.
 */
package com.smart.swkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.smart.swkey.view.qc_item_view;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The quick panel the full button opens, filled from the pie table, and the recent apps popup.
 * A buffered stream stands where su and the root input program would be.
 */
@RunWith(RobolectricTestRunner.class)
// a screen tall enough for every button in one column
@Config(qualifiers = "h720dp")
public class QuickPanelTest {
	/**
	 * Slot view ids in panel order; index i holds pie position i + 1, and quickPanel() relies on
	 * this to line views up with positions.
	 */
	static final int[] SLOTS = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5,
			R.id.item6, R.id.item7, R.id.item8, R.id.item9};

	/**
	 * Collects every line the panel writes for keys and tasks. The key slot test asserts an empty
	 * stream after an earlier AppHost.expect, so expect leaves the stream empty once it matches.
	 */
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	/**
	 * The overlay from open(); it is null until a test calls open(), so quickPanel() and the
	 * handle checks must come after it.
	 */
	private SWKeyView v;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		// every button in one tab
		AppHost.prefs().edit().putString("button_number", "20").commit();
	}

	@After
	public void tearDown() {
		// Without this reset, the screen mode set by the key slot test would carry into later
		// tests.
		SWKeyService.screenMode = 0;
	}

	@Test
	public void fullButtonOpensNineSlotsFromThePieTable() throws Exception {
		// Only pie position 4 is filled, so the loop below expects every slot except index 3 to be
		// empty.
		pie(4, key(82));
		open();
		qc_item_view[] s = quickPanel();
		for (int i = 0; i < 9; i++)
			assertEquals(i != 3, s[i].isEmpty());
		AppHost.tap(s[3]);
		// A key slot presses and releases its code, and the tap then closes the panel, so item1 is
		// found in no window.
		AppHost.expect(sent, "down 82\nup 82\n");
		assertNull(AppHost.window(R.id.item1));
	}

	@Test
	public void emptySlotOpensActionChooserForItsPosition() throws Exception {
		open();
		AppHost.tap(quickPanel()[4]);
		Intent chooser = AppHost.nextStartedActivity();
		assertEquals(actionChooser.class.getName(), chooser.getComponent().getClassName());
		// Slot index 4 reports position 5, the same one-based numbering that pie() uses.
		assertEquals(5, chooser.getIntExtra("pos", 0));
		// The empty slot has no stored row, and the chooser gets -1 as its _id.
		assertEquals(-1, chooser.getLongExtra("_id", 0));
		assertNull(AppHost.window(R.id.item1));
	}

	@Test
	public void appSlotLaunchesItsAppOrSaysItCannot() throws Exception {
		// Position 1 holds an installed app; position 2 points at a component that is never
		// installed.
		pie(1, launch(install("an.app")));
		pie(2, launch(new ComponentName("gone.app", "gone.app.Main")));
		// With activity checking on, starting a component that does not resolve throws instead of
		// being recorded; that failure is what leads the second slot to the start_crashed toast.
		shadowOf(AppHost.app()).checkActivities(true);
		open();
		AppHost.tap(quickPanel()[0]);
		assertEquals("an.app", AppHost.nextStartedActivity().getComponent().getPackageName());
		// quickPanel() is called again because the first tap closed the panel; each call reopens
		// it and reads fresh slot views.
		AppHost.tap(quickPanel()[1]);
		assertEquals(AppHost.app().getString(R.string.start_crashed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keySlotsSwitchTaskScreenModesAndPressCombos() throws Exception {
		// These codes are not sent as plain keys: per the asserts below, 0 writes a task line and
		// 1000 and 1001 set screenMode to 1 and 2.
		pie(1, key(0));
		pie(2, key(1000));
		pie(3, key(1001));
		pie(4, key(1002).putExtra("combo", 0));
		pie(5, key(-11));
		open();
		AppHost.tap(quickPanel()[0]);
		AppHost.expect(sent, "task\n");
		AppHost.tap(quickPanel()[1]);
		assertEquals(1, SWKeyService.screenMode);
		AppHost.tap(quickPanel()[2]);
		assertEquals(2, SWKeyService.screenMode);
		// -11 is a function: it closes the quick panel and presses no key
		AppHost.tap(quickPanel()[4]);
		// Checked before the combo tap, which reopens the panel.
		assertNull(AppHost.window(R.id.item1));
		// Nothing was written after the task line, so the screen mode taps and -11 send no input.
		assertEquals("", sent.toString());
		// power and volume down held together while the trigger hides
		AppHost.tap(quickPanel()[3]);
		// Only the downs are written at once; the ups come after a delay.
		AppHost.expect(sent, "down 26\ndown 25\n");
		assertEquals(View.INVISIBLE, v.mHandleView.getVisibility());
		// Three seconds of looper time covers the delayed release and the handle becoming visible
		// again.
		AppHost.idleFor(3000);
		// endsWith, because the stream still holds the downs written earlier.
		assertTrue(sent.toString(), sent.toString().endsWith("up 26\nup 25\n"));
		assertEquals(View.VISIBLE, v.mHandleView.getVisibility());
	}

	@Test
	public void longPressClearsASlot() throws Exception {
		pie(1, key(4));
		open();
		qc_item_view slot = quickPanel()[0];
		AppHost.touch(slot, MotionEvent.ACTION_DOWN, 5, 5);
		// Advancing the looper by the platform long-press timeout between down and up makes the
		// view see a long press rather than a tap.
		AppHost.idleFor(ViewConfiguration.getLongPressTimeout());
		AppHost.touch(slot, MotionEvent.ACTION_UP, 5, 5);
		assertTrue(slot.isEmpty());
		// The pie table must be empty as well, so the clear is stored and not only shown.
		assertEquals(0, dbInstance.getInstance(AppHost.app()).getPie().getCount());
	}

	@Test
	public void recentAppsPopupShowsSixRecentAppsAndLaunchesTheTappedOne() throws Exception {
		// The service must run so that the overlay and its handle exist to anchor the popup.
		AppHost.startService();
		View anchor = AppHost.overlay().mHandleView;
		// built once and shown on each long-press, as SWKeyView does below API 21
		BetterPopupWindow recent = new BetterPopupWindow(anchor);
		// No recent tasks are set yet, so the popup shows its empty message and hides the first
		// button.
		recent.showLikeQuickAction();
		assertEquals(View.VISIBLE, AppHost.window(R.id.no_applications_message).getVisibility());
		assertEquals(View.GONE, AppHost.window(R.id.button1).getVisibility());
		recent.dismiss();

		// the launcher and seven apps, most recent first
		List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
		// Eight tasks: app0 is made the home activity below, which leaves app1 to app7 for the
		// buttons.
		for (int i = 0; i < 8; i++) {
			ActivityManager.RecentTaskInfo t = new ActivityManager.RecentTaskInfo();
			t.baseIntent = new Intent().setComponent(install("app" + i));
			tasks.add(t);
		}
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// Giving app0 a home filter makes the popup treat it as the launcher and skip it.
		shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(tasks.get(0).baseIntent.getComponent(), home);
		shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);

		// The same popup object is shown again, so it must rebuild its buttons from the current
		// task list.
		recent.showLikeQuickAction();
		// Idling lets layout run, so button widths are measured before they are checked.
		AppHost.idle();
		int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
		for (int i = 0; i < 6; i++) {
			TextView b = (TextView) AppHost.window(buttons[i]);
			// No labels were set, so buttons show class names; button i shows app i + 1, because
			// the launcher is skipped and only six fit, which drops app7.
			assertEquals("app" + (i + 1) + ".Main", b.getText().toString());
			assertTrue("button" + (i + 1) + " shows", b.getWidth() > 0);
		}
		assertEquals(View.GONE, AppHost.window(R.id.no_applications_message).getVisibility());
		// Tapping the sixth button starts app6 and dismisses the popup, which removes button1 from
		// the window.
		AppHost.tap(AppHost.window(R.id.button6));
		assertEquals("app6", AppHost.nextStartedActivity().getComponent().getPackageName());
		assertNull(AppHost.window(R.id.button1));
	}

	/**
	 * Registers pkg.Main as a launchable activity and returns its name; it is used both for slot
	 * targets and for recent tasks.
	 */
	private static ComponentName install(String pkg) throws Exception {
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(AppHost.app().getPackageManager());
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(c, f);
		return c;
	}

	/** An app slot as actionChooser stores it. */
	private static Intent launch(ComponentName c) {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(c)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** A key slot: the code rides in the intent flags. */
	private static Intent key(int code) {
		return new Intent(qc_item_view.ACTION_KEY).setFlags(code);
	}

	private static void pie(int pos, Intent action) {
		// Writes a pie row at one-based position pos, with a fixed red drawable as its icon.
		dbInstance.getInstance(AppHost.app()).insertPieItem(pos, action, new ColorDrawable(0xffff0000));
	}

	private void open() throws Exception {
		v = AppHost.openPanel(sent);
	}

	/** Taps the panel's full button and returns the slots of the quick panel it opens. */
	private qc_item_view[] quickPanel() {
		AppHost.tap(v.findViewById(218722)); // SWKeyView's RES_FULL
		qc_item_view[] s = new qc_item_view[9];
		for (int i = 0; i < 9; i++)
			s[i] = (qc_item_view) AppHost.window(SLOTS[i]);
		return s;
	}
}
