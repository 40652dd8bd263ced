/*
 * Settings screen loaded from the gettheme XML; its HD theme entry, matched by title, opens that
 * theme's store page.
 */
package com.smart.swkey;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class theme extends PreferenceActivity{
	
	@Override
  public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.gettheme);
  }

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference pref) {
		if(pref.getTitle().equals(this.getString(R.string.hdtheme_title))){
			Intent browserIntent = new Intent("android.intent.action.VIEW");
			browserIntent.setData(Uri.parse("market://details?id=com.smart.swkey.themehd"));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(browserIntent);
			
		}
		// Returns true for every click, so PreferenceActivity never applies its default handling
		// to any entry on this screen.
		return true;
	}
}
