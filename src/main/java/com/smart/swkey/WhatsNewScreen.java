/*
 * An activity builds this helper with itself and calls show(), which compares the package
 * versionCode with the one last recorded in the private whatsnew file. When they differ it records
 * the new code first and then opens a non-cancelable alert with a single OK button. The only state
 * is that stored integer, so each versionCode triggers the dialog at most once.
 */
package com.smart.swkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Dialog listing the changes, shown once for each installed version. The last version shown is
 * kept in a preference file of its own, so the settings listeners never see it.
 */
public class WhatsNewScreen {
	private static final String PREFS = "whatsnew";
	private static final String LAST_VERSION = "last_version";
	private Activity mActivity;

	public WhatsNewScreen(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Does nothing when this version was already shown, or when the version cannot be read. The
	 * version is stored as soon as the dialog opens, so leaving the screen also counts as seen.
	 */
	public void show() {
		int version;
		try {
			version = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		SharedPreferences prefs = mActivity.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		// On a first run nothing is stored and the default -1 is compared, e.g. versionCode 12
		// against -1, so the dialog shows.
		if (prefs.getInt(LAST_VERSION, -1) == version)
			return;
		// commit writes synchronously, so the version is stored before the dialog appears.
		prefs.edit().putInt(LAST_VERSION, version).commit();

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// With setCancelable(false) the back key does not close the dialog; only OK dismisses it.
		builder.setTitle(mActivity.getResources().getString(R.string.whats_new_title))
				.setMessage(mActivity.getResources().getString(R.string.whats_new))
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
