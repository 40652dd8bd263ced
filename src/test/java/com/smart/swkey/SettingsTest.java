/*
 * Drives the settings activities through their own list rows, dialogs and touch events. It checks
 * the preferences, toasts, started activities and service restarts that result. click() and pick()
 * find rows by title and tap them, so a row that disappears fails with an AssertionError naming
 * the title. Service checks read the app's started and stopped service queues: drain() empties the
 * started queue before a step, so restarted() sees only that step's stop and start. The free and
 * paid paths are split by AppHost.installPaidKey, which is called before the activity is built.
 */
package com.smart.swkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, driven as their user drives them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		prefs = AppHost.prefs();
	}

	static void click(PreferenceActivity a, int title) {
		// Resolves the string resource and matches on its text.
		click(a, a.getString(title));
	}

	/** Taps the row with that title in the screen's list. */
	static void click(PreferenceActivity a, CharSequence title) {
		ListView l = a.getListView();
		// Rows that are not a Preference, or whose title differs, are passed over; only the first
		// matching row is tapped.
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i) instanceof Preference
					&& title.equals(((Preference) l.getItemAtPosition(i)).getTitle())) {
				AppHost.tapRow(l, i);
				return;
			}
		throw new AssertionError("no row " + title);
	}

	/** Opens a list preference and picks the entry at index. */
	private static void pick(PreferenceActivity a, String key, int index) {
		ListPreference p = (ListPreference) a.findPreference(key);
		click(a, p.getTitle());
		// The list dialog exists only after its row is clicked; index counts entries in their
		// listed order.
		AppHost.tapRow(((AlertDialog) p.getDialog()).getListView(), index);
	}

	private static String started() {
		Intent i = AppHost.nextStartedActivity();
		// Returns null when nothing was started, so tests can assert that nothing opened.
		return i == null ? null : i.getComponent().getClassName();
	}

	/** The "Get Pro" dialog is up. */
	private static AlertDialog proDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Get Pro to enable this feature", shadowOf(d).getMessage());
		return d;
	}

	/** The change restarted the service: a stop, then a start. */
	private static void restarted() {
		// Reads one stop and one start; a start left over from an earlier step would be read here
		// instead, which is why tests call drain() first.
		assertEquals(SWKeyService.class.getName(), shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(SWKeyService.class.getName(), AppHost.nextStartedService().getComponent().getClassName());
	}

	/**
	 * Empties the started service queue by reading it until it gives null.
	 */
	private static void drain() {
		while (AppHost.nextStartedService() != null);
	}

	@Test
	public void swkeyFreeItemsAskForPro() {
		// Without the paid key, the order and remap rows show the Pro dialog and start nothing,
		// and button_number never opens its own list dialog.
		swkey a = Robolectric.buildActivity(swkey.class).setup().get();
		click(a, R.string.title_order);
		proDialog();
		click(a, R.string.title_remap);
		proDialog();
		assertNull(started());
		click(a, R.string.title_button_number);
		assertNull(((ListPreference) a.findPreference("button_number")).getDialog());
		AppHost.tap(proDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// The Pro dialog's positive button opens the store page of the pro package.
		assertEquals("market://details?id=com.smart.swkey.pro", AppHost.nextStartedActivity().getDataString());
	}

	@Test
	public void swkeyPaidItemsOpen() {
		AppHost.installPaidKey();
		swkey a = Robolectric.buildActivity(swkey.class).setup().get();
		// With the paid key there is no ad view.
		assertNull(a.findViewById(R.id.ad));
		click(a, R.string.title_order);
		assertEquals(ManageOrder.class.getName(), started());
		click(a, R.string.title_remap);
		assertEquals(Remap.class.getName(), started());
		click(a, R.string.title_button_number);
		assertTrue(((ListPreference) a.findPreference("button_number")).getDialog().isShowing());
	}

	@Test
	public void swkeyShareToggleAndTutorials() {
		swkey a = Robolectric.buildActivity(swkey.class).setup().get();
		click(a, R.string.title_share);
		Intent share = AppHost.nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.smart.swkey"));
		// The queue is emptied so that the service row's start is the next one read.
		drain();
		click(a, R.string.title_service);
		assertNotNull(AppHost.nextStartedService());
		// With isRunning set by hand, the same row stops the service instead of starting it.
		SWKeyService.isRunning = true;
		click(a, R.string.title_service);
		assertNotNull(shadowOf(AppHost.app()).getNextStoppedService());

		String[] tutorials = {null, a.getString(R.string.swipe_tutorial), a.getString(R.string.swipe_tutorial_half)};
		// Actions 1 and 2 each show their own tutorial text in a dialog and restart the service;
		// index 0 of tutorials is unused.
		for (int action = 1; action <= 2; action++) {
			prefs.edit().putString("trigger_action", "" + action).commit();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(tutorials[action], ((TextView) shadowOf(d).getView()).getText().toString());
			restarted();
		}
	}

	@Test
	public void generalEnablingRulesAndRefusals() {
		preferenceGeneral g = Robolectric.buildActivity(preferenceGeneral.class).setup().get();
		Preference side = g.findPreference("trigger_side"), length = g.findPreference("trigger_length");
		// With the default trigger action, the side, length and hideClose rows start disabled.
		assertFalse(side.isEnabled() || length.isEnabled() || g.findPreference("hideClose").isEnabled());
		drain();
		// Trigger action 3 enables both side and length.
		prefs.edit().putString("trigger_action", "3").commit();
		assertTrue(side.isEnabled() && length.isEnabled());
		restarted();
		// hideClose is enabled once auto_hide is 3 and clickHide is on, the two being set together
		// here.
		prefs.edit().putString("auto_hide", "3").putBoolean("clickHide", true).commit();
		assertTrue(g.findPreference("hideClose").isEnabled());

		click(g, R.string.title_trigger_length);
		assertEquals(areaSetting.class.getName(), started());
		// In the free build, entry 2 is refused: the stored side stays 0 and the Pro dialog shows.
		pick(g, "trigger_side", 2);
		assertEquals("0", prefs.getString("trigger_side", null));
		proDialog();

		Preference root = g.findPreference("useroot"), lock = g.findPreference("screenlock");
		click(g, root.getTitle());
		assertTrue(prefs.getBoolean("useroot", false));
		// useroot and screenlock exclude each other: turning root on disables screenlock, and
		// turning it off enables screenlock again.
		assertFalse(lock.isEnabled());
		click(g, root.getTitle());
		assertTrue(lock.isEnabled());
		// Once this app is an active device admin, turning root on is refused: the pref stays
		// false and the disableLock toast shows.
		shadowOf((DevicePolicyManager) g.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(g, adminHelper.adminReceiver.class));
		click(g, root.getTitle());
		assertFalse(prefs.getBoolean("useroot", true));
		assertEquals(g.getString(R.string.disableLock), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lookAndFeelThemeApps() {
		preferenceLookAndFeel lf = Robolectric.buildActivity(preferenceLookAndFeel.class).setup().get();
		CharSequence[] entries = ((ListPreference) lf.findPreference("theme")).getEntries();
		// 13 theme entries plus a last one; with no theme app installed, that last entry is the
		// get_theme text.
		assertEquals(14, entries.length);
		assertEquals(lf.getString(R.string.get_theme), entries[13]);
		// Picking the last entry opens the theme activity and leaves the stored theme at 0.
		pick(lf, "theme", 13);
		Intent get = AppHost.nextStartedActivity();
		assertEquals(theme.class.getName(), get.getComponent().getClassName());
		assertEquals("0", prefs.getString("theme", null));
		theme t = Robolectric.buildActivity(theme.class, get).setup().get();
		click(t, R.string.hdtheme_title);
		assertEquals("market://details?id=com.smart.swkey.themehd", AppHost.nextStartedActivity().getDataString());

		// A theme app is one that answers the picktheme action; its label replaces the last entry.
		String pkg = "com.smart.swkey.glass";
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".picker";
		shadowOf(lf.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.smart.swkey.picktheme").addCategory(Intent.CATEGORY_DEFAULT), ri);
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = "Glass";
		shadowOf(lf.getPackageManager()).installPackage(pi);

		// The activity is built again because it reads the entries when it starts.
		lf = Robolectric.buildActivity(preferenceLookAndFeel.class).setup().get();
		assertEquals("Glass", ((ListPreference) lf.findPreference("theme")).getEntries()[13].toString());
		pick(lf, "theme", 13);
		ShadowActivity.IntentForResult picker = shadowOf(lf).getNextStartedActivityForResult();
		// The picker is started for result with request code 1000, and that result is fed back
		// below.
		assertEquals(1000, picker.requestCode);
		assertEquals(pkg + ".picker", picker.intent.getComponent().getClassName());
		drain();
		Bundle result = new Bundle();
		result.putInt("res", 7);
		result.putString("package", pkg);
		// The result bundle carries the res number and the package; both are stored and the
		// service restarts.
		shadowOf(lf).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result", result));
		assertEquals(7, prefs.getInt("theme_res", 0));
		assertEquals(pkg, prefs.getString("theme_pkg", null));
		restarted();
	}

	/** Drags the bar to y within its container, as a finger on the screen would. */
	private static void drag(Activity a, View bar, int y) {
		// at is the bar's screen position and c its container's; y is turned into screen space by
		// adding c[1].
		int[] at = new int[2], c = new int[2];
		bar.getLocationOnScreen(at);
		((View) bar.getParent()).getLocationOnScreen(c);
		View d = a.getWindow().getDecorView();
		// Touches go to the decor view at screen points 2 px inside the bar, so the activity's own
		// touch handling moves it.
		AppHost.touch(d, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2);
		AppHost.touch(d, MotionEvent.ACTION_MOVE, at[0] + 2, c[1] + y);
		AppHost.touch(d, MotionEvent.ACTION_UP, at[0] + 2, c[1] + y);
		AppHost.idle();
	}

	/** Android gives the window focus once it is drawn; the bars are placed then. */
	private static areaSetting area() {
		areaSetting a = Robolectric.buildActivity(areaSetting.class).setup().windowFocusChanged(true).get();
		AppHost.idle();
		return a;
	}

	@Test
	public void areaSettingSavesDraggedBars() {
		areaSetting a = area();
		int h = a.findViewById(R.id.container).getHeight();
		drag(a, a.findViewById(R.id.up), 100);
		AppHost.tap(a.findViewById(R.id.save));
		// The stored value is y over the container height, times 100, truncated: with h of 500, y
		// of 100 gives 20.
		assertEquals((int) (100f / h * 100), prefs.getInt("leftPercent1", -1));
		assertTrue(a.isFinishing());
		restarted();

		// Trigger side 2 uses the up2 and down2 bars and saves leftPercent2 and rightPercent2.
		prefs.edit().putString("trigger_side", "2").commit();
		a = area();
		drag(a, a.findViewById(R.id.up2), 60);
		drag(a, a.findViewById(R.id.down2), 200);
		AppHost.tap(a.findViewById(R.id.save));
		assertEquals((int) (60f / h * 100), prefs.getInt("leftPercent2", -1));
		assertEquals((int) (200f / h * 100), prefs.getInt("rightPercent2", -1));
	}

	@Test
	public void areaSettingCancelKeepsSettings() {
		areaSetting a = area();
		// Drained so that the null check below shows cancel started no service.
		drain();
		drag(a, a.findViewById(R.id.up), 100);
		AppHost.tap(a.findViewById(R.id.cancel));
		assertTrue(a.isFinishing());
		assertFalse(prefs.contains("leftPercent1"));
		assertNull(AppHost.nextStartedService());
	}

	@Test
	public void manageOrderFreeCloses() {
		// Without the paid key, ManageOrder finishes at once and shows the protext toast.
		assertTrue(Robolectric.buildActivity(ManageOrder.class).setup().get().isFinishing());
		assertEquals(AppHost.app().getString(R.string.protext), ShadowToast.getTextOfLatestToast());
	}

	private static View row(ListView l, int i) {
		// Idles first so that the list has laid out its child rows.
		AppHost.idle();
		return l.getChildAt(i);
	}

	@Test
	public void manageOrderMoveHideSave() throws Exception {
		AppHost.installPaidKey();
		ManageOrder m = Robolectric.buildActivity(ManageOrder.class).setup().get();
		ListView l = m.findViewById(R.id.orderstab);
		// Row 0 is moved down and then row 2 up; the resulting first row's checkbox is then
		// tapped.
		AppHost.tap(row(l, 0).findViewById(R.id.down));
		AppHost.tap(row(l, 2).findViewById(R.id.up));
		AppHost.tap(row(l, 0).findViewById(R.id.orderCheckBox));
		AppHost.tap(m.findViewById(R.id.creatLabel));
		// Saving leaves a dialog up; the loop waits up to 200 rounds of 10 ms for it to close,
		// idling the looper each round.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(10);
			AppHost.idle();
		}
		Cursor c = dbInstance.getInstance(m).getAllOrders();
		// Expected order after the moves; column 3 is 0 only for the first row, whose checkbox was
		// tapped.
		String[] names = {" task", " home", " back"};
		for (int i = 0; i < 3; i++) {
			c.moveToPosition(i);
			assertEquals(names[i], c.getString(1));
			assertEquals(i == 0 ? 0 : 1, c.getInt(3));
		}
		c.close();
		restarted();
	}
}
