/*
 * Checks the call button override that Remap sets, from the settings row to the running overlay.
 * Turning callOverride on restarts SWKeyService. The call_intent row starts the system activity
 * picker over launcher intents. A cancelled pick stores nothing, while a picked app is saved as an
 * intent URI together with its label. The overlay then reads the saved intent, and its call button
 * starts that app.
 */
package com.smart.swkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
// a screen tall enough for every button in one column
@Config(qualifiers = "h720dp")
public class RemapTest {
	/**
	 * Not installed until installNotes() runs; its label is what the stored description and the
	 * row summary show.
	 */
	static final ComponentName NOTES = new ComponentName("org.example.notes", "org.example.notes.Main");

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		// every button in one tab
		AppHost.prefs().edit().putString("button_number", "20").commit();
	}

	/** Installs a launchable app labelled Notes, as ActionChooserTest does too. */
	static void installNotes() {
		shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(NOTES)
				.nonLocalizedLabel = "Notes";
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(NOTES, f);
	}

	@Test
	public void pickedAppIsStoredAndLaunchedByCallButton() throws Exception {
		AppHost.installPaidKey();
		installNotes();
		ActivityController<Remap> c = Robolectric.buildActivity(Remap.class).setup();
		ListView list = c.get().getListView();
		AppHost.tapRow(list, 0); // callOverride on: the service restarts
		assertEquals(SWKeyService.class.getName(),
				shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
		AppHost.tapRow(list, 1); // call_intent: the picker
		ShadowActivity.IntentForResult pick = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
		Intent launcher = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_MAIN, launcher.getAction());

		// The picker covers the screen; cancelled, it stores nothing
		c.pause();
		shadowOf(c.get()).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertFalse(AppHost.prefs().contains("call_intent"));
		// Cleared so that the count below holds only the start caused by the saved pick.
		shadowOf(AppHost.app()).clearStartedServices();

		// The result is the picker's launcher intent with the chosen component set on it.
		Intent picked = new Intent(launcher).setComponent(NOTES);
		shadowOf(c.get()).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		c.resume();
		// Stored with toUri(0), so the saved value is the intent's URI form rather than its
		// component alone.
		assertEquals(picked.toUri(0), AppHost.prefs().getString("call_intent", null));
		assertEquals("Notes", AppHost.prefs().getString("call_desc", null));
		assertEquals("Notes", c.get().findPreference("call_intent").getSummary());
		// Only the call key is written; camera_intent stays unset.
		assertFalse(AppHost.prefs().contains("camera_intent"));
		// Exactly one start since the clear: saving the pick restarts the service once.
		assertEquals(1, shadowOf(AppHost.app()).getAllStartedServices().size());

		AppHost.startService();
		// Tapping the handle opens the panel, so the call button exists to be tapped.
		AppHost.tap(AppHost.overlay().mHandleView);
		// Earlier started activities are cleared, so nextStartedActivity gives the call button's
		// launch.
		shadowOf(AppHost.app()).clearNextStartedActivities();
		AppHost.tap(AppHost.overlay().findViewById(65553)); // RES_CALL
		assertEquals(NOTES, AppHost.nextStartedActivity().getComponent());
	}
}
