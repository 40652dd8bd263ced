/*
 * Drives actionChooser by tapping its list rows, then starts the service and opens the quick panel
 * to check that the stored slots are filled and run. Each test starts from reset() with 20 buttons
 * per tab, so both slots sit in one tab, and screen mode 0.
 */
package com.smart.swkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.smart.swkey.view.qc_item_view;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// a screen tall enough for every button in one column
@Config(qualifiers = "h720dp")
public class ActionChooserTest {

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		// every button in one tab
		AppHost.prefs().edit().putString("button_number", "20").commit();
		SWKeyService.screenMode = 0;
	}

	private static actionChooser chooser(int pos) {
		// The _id extra is sent along with pos; the chooser's shown code reads only pos.
		return Robolectric.buildActivity(actionChooser.class,
				new Intent(AppHost.app(), actionChooser.class).putExtra("_id", -1L).putExtra("pos", pos))
				.setup().get();
	}

	private static void choose(actionChooser a, String label) {
		ListView list = a.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (label.equals(list.getItemAtPosition(i).toString()))
				AppHost.tapRow(list, i);
		// A label with no matching row taps nothing and fails here, since the screen finishes only
		// after a pick.
		assertTrue(a.isFinishing());
	}

	/** Opens the quick panel with the overlay's full button and returns its slot at pos. */
	private static qc_item_view slot(int pos) {
		AppHost.tap(AppHost.overlay().findViewById(218722)); // RES_FULL
		// pos 1 maps to item1 and 2 to item2; any other value throws
		// ArrayIndexOutOfBoundsException.
		int id = new int[] {R.id.item1, R.id.item2}[pos - 1];
		return (qc_item_view) AppHost.window(id);
	}

	@Test
	public void chosenAppAndKeyFillSlotsAndRun() throws Exception {
		RemapTest.installNotes();
		choose(chooser(1), "Notes");
		choose(chooser(2), "Immersive mode");

		AppHost.startService();
		AppHost.tap(AppHost.overlay().mHandleView);
		qc_item_view app = slot(1);
		assertTrue(!app.isEmpty() && !slot(2).isEmpty());
		// Drops launches recorded earlier, so the next started activity is the one the tapped slot
		// started.
		shadowOf(AppHost.app()).clearNextStartedActivities();
		AppHost.tap(app);
		assertEquals(RemapTest.NOTES, AppHost.nextStartedActivity().getComponent());

		AppHost.tap(slot(2));
		// Running the immersive slot moves screenMode from 0 to 1.
		assertEquals(1, SWKeyService.screenMode);
	}

	@Test
	public void backStoresNothing() throws Exception {
		actionChooser a = chooser(3);
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// Back inserts nothing, so the pie table stays empty.
		assertEquals(0, dbInstance.getInstance(a).getPie().getCount());
	}
}
