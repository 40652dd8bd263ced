/*
 * Preference screen loaded from more.xml that turns a tap on either of its two entries into an
 * explicit startActivity of preferenceGeneral or preferenceLookAndFeel. Returning true marks those
 * taps as handled, so the framework does no default handling for them.
 */
package com.smart.swkey;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * The "more settings" screen. Its two entries open the general and the look and feel screens.
 */
public class more extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.more);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Matched by displayed title, like the other screens, so the titles in more.xml must be
		// these strings.
		if (preference.getTitle().equals(
				getResources().getString(R.string.title_general))) {
			Intent intent = new Intent(this, preferenceGeneral.class);
			startActivity(intent);
			return true;
		} else if (preference.getTitle().equals(
				getResources().getString(R.string.title_lookandfeel))) {
			Intent intent = new Intent(this, preferenceLookAndFeel.class);
			startActivity(intent);
			return true;
		}
		// False leaves taps on any other entry to the framework's default handling.
		return false;
	}
}
