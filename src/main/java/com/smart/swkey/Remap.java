/*
 * A tap on an entry goes from onPreferenceTreeClick to pickApp, which opens the system activity
 * picker with a request code; the pick comes back in onActivityResult, which writes the intent URI
 * and label, refreshes that entry's summary and restarts the service itself. Other preference
 * changes on this screen reach onSharedPreferenceChanged, which is registered only between
 * onResume and onPause. Summaries are read from the stored labels once, at creation, and after
 * that are updated only by onActivityResult.
 */
package com.smart.swkey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

/**
 * Remaps the panel's call and camera buttons to an app picked with the system's app picker. The
 * pick is stored as call_intent / camera_intent (an intent URI SWKeyView parses) and its label as
 * call_desc / camera_desc, shown as the entry's summary. Any change restarts SWKeyService.
 */
public class Remap extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult treats any code other than
	 * PICK_CALL as camera.
	 */
	private static final int PICK_CALL = 1;
	private static final int PICK_CAMERA = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.remap);
		// Only reached on a paid install, so the layout without the ad.
		setContentView(R.layout.preference);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Before any pick the _desc keys are absent, so the summary is set to null and nothing
		// shows under the title.
		findPreference("call_intent").setSummary(settings.getString("call_desc", null));
		findPreference("camera_intent").setSummary(settings.getString("camera_desc", null));
	}

	/**
	 * Called for every changed key in the default preferences while registered, not only the remap
	 * keys, so any setting toggled here restarts the service.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Restart the service so it picks up the changed settings
		stopService(new Intent(this, SWKeyService.class));
		startService(new Intent(this, SWKeyService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so change callbacks arrive only while the screen
		// is in front.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Matched by title like the other screens. The entries are enabled only while their
		// checkbox is on (android:dependency in remap.xml).
		if (preference.getTitle().equals(getResources().getString(R.string.title_call_app))) {
			pickApp(PICK_CALL);
			return true;
		} else if (preference.getTitle().equals(getResources().getString(R.string.title_camera_app))) {
			pickApp(PICK_CAMERA);
			return true;
		}
		return false;
	}

	private void pickApp(int requestCode) {
		// A MAIN/LAUNCHER intent passed as EXTRA_INTENT limits the picker's list to launchable
		// activities.
		Intent launcher = new Intent(Intent.ACTION_MAIN, null);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
		pick.putExtra(Intent.EXTRA_INTENT, launcher);
		// The result arrives in onActivityResult with this requestCode.
		startActivityForResult(pick, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker stores nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		// The name prefixes both keys, e.g. PICK_CALL writes call_intent and call_desc.
		String name = requestCode == PICK_CALL ? "call" : "camera";
		// The picker returns the launcher intent with the picked component; its label is the
		// activity's as the package manager resolves it.
		String desc = getPackageManager().resolveActivity(data, 0)
				.loadLabel(getPackageManager()).toString();

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// toUri(0) keeps the whole intent, picked component included, as one string that can be
		// parsed back into the same intent.
		editor.putString(name + "_intent", data.toUri(0));
		editor.putString(name + "_desc", desc);
		// commit writes synchronously, so the new values are stored before the restarted service
		// reads them.
		editor.commit();
		// onCreate set summaries only once, so the visible one is refreshed here.
		findPreference(name + "_intent").setSummary(desc);

		// onActivityResult runs before onResume re-registers the change listener, so the service
		// is restarted here by hand.
		stopService(new Intent(this, SWKeyService.class));
		startService(new Intent(this, SWKeyService.class));
	}
}
