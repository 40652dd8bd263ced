/*
 * Settings screen for SWKeyService. It edits shared preferences, keeps dependent options enabled
 * or disabled to match the stored values, and restarts the service after every change. onCreate
 * loads the preference tree, picks the paid or free layout and gates the trigger_side choice.
 * onResume reads stored values, registers this activity as the change listener, checks
 * device-admin state and wires the root screen-lock switch; onPause unregisters it. The listeners
 * read isPaid, isRoot, isUseRoot and adminHelp, so they depend on onCreate and onResume having
 * filled those fields first.
 */
package com.smart.swkey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Random;

public class preferenceGeneral extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set once when the class loads, by the static block; true only when
	 * adminHelper.checkAvailable() returned without throwing.
	 */
	private static boolean isAdminSupported;
	/**
	 * Created in onResume only when isAdminSupported is true; otherwise it stays null, which is
	 * why every admin action checks it for null.
	 */
	private adminHelper adminHelp;
	/**
	 * Found only in the free layout; in the paid layout it stays null, and onResume uses that null
	 * to skip the banner.
	 */
	private ImageView ads;
	private boolean isRoot = false;
	/**
	 * Decided by the package lookup in onCreate; it gates the trigger_side value "2", the order
	 * screen and the remap screen.
	 */
	private boolean isPaid = false;
	/**
	 * Copy of the stored "useroot" flag, refreshed in each onResume and read by setupScreenLock.
	 */
	private boolean isUseRoot = false;

	static {
		// Catching Throwable covers Errors as well as exceptions, so any failure of the probe just
		// leaves isAdminSupported false instead of stopping the class from loading.
		try {
			Log.d("Button Savior", "admin api detecting");
			adminHelper.checkAvailable();
			isAdminSupported = true;

		} catch (Throwable t) {
			Log.d("taskbar", "admin api unsupported");
			isAdminSupported = false;
		}
	}

	/**
	 * The preference tree is loaded before either layout is set. isPaid is fixed here and used by
	 * the trigger_side listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The non-short-circuit | runs both root checks even when the first one already returns
		// true.
		isRoot = utilities.detectRoot() | utilities.isRootAvailable();
		Log.d("button", "root status is: " + isRoot);

		PackageManager packageManager = getPackageManager();
		addPreferencesFromResource(R.xml.preferencesgeneral);

		try {
			// A successful lookup selects the paid layout; NameNotFoundException selects the free
			// layout with its banner view.
			packageManager.getApplicationInfo("com.smart.swkey", 128);
			setContentView(R.layout.preference);
			isPaid = true;

		} catch (PackageManager.NameNotFoundException ex) {
			isPaid = false;
			setContentView(R.layout.preference_free);
			ads = (ImageView) findViewById(R.id.ad);

		}

		Preference triggerSidePreference = findPreference("trigger_side");
		// Returning false rejects the value, so it is never stored. For example, a free user who
		// picks "2" keeps the old side and sees the upgrade dialog, while any other value, or any
		// value from a paid user, is saved.
		triggerSidePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean state = true;
				if (!isPaid && ((String) newValue).equals("2")) {

					state = false;
					showMarketLink();

				}

				return state;
			}

		});

	}

	/**
	 * Called for each stored change between onResume and onPause. It recomputes which entries are
	 * enabled from trigger_action, shows a tutorial for the two swipe modes, refreshes hideClose
	 * for the two hide keys, and then restarts the service.
	 */
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		SWKeyView.isShown = true;
		// trigger_action is stored as a decimal string; a missing value reads as "0", and a value
		// that is not a number would make parseInt throw NumberFormatException.
		int singleTapAction = Integer.parseInt(getPreferenceScreen()
				.getSharedPreferences().getString("trigger_action", "0"));

		// For example, "3" enables both trigger_side and trigger_length, "1" or "2" enables only
		// trigger_side, and "0" disables both.
		if (singleTapAction != 0) {
			findPreference("trigger_side").setEnabled(true);
		} else {
			findPreference("trigger_side").setEnabled(false);
		}

		if (singleTapAction != 3) {
			findPreference("trigger_length").setEnabled(false);

		} else {
			findPreference("trigger_length").setEnabled(true);
		}

		// The two hide keys only affect hideClose. Any other key reaches the tutorial check, but
		// only a change to trigger_action itself can open a dialog.
		if (!key.equals("auto_hide") && !key.equals("clickHide")) {
			if (key.equals("trigger_action")) {
				// Value 1 shows the full swipe tutorial and value 2 the half tutorial. Both
				// dialogs are non-cancelable, so only OK closes them.
				if (Integer.parseInt(sharedPreferences.getString("trigger_action",
						"0")) == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					View v = View.inflate(this, R.layout.swipe_tutorial, null);
					builder.setView(v)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											dialog.dismiss();
										}
									});

					AlertDialog alert = builder.create();
					alert.show();

				} else if (Integer.parseInt(sharedPreferences.getString("trigger_action",
						"0")) == 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					View v = View.inflate(this, R.layout.swipe_tutorial_half, null);
					builder.setView(v)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											dialog.dismiss();
										}
									});

					AlertDialog alert = builder.create();
					alert.show();

				}

			}

		} else {

			checkCloseRemove();

		}

		// Restart the service so it picks up the changed settings
		stopService(new Intent(this, SWKeyService.class));
		startService(new Intent(this, SWKeyService.class));

	}

	/**
	 * Also runs right after onCreate, so all enabled states are rebuilt from the stored values
	 * each time the screen returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (ads != null) {

			Random r = new Random();

			// nextInt(3) yields 0 to 2, so ad is 1 to 3 and exactly one case sets the image and
			// its click target.
			int ad = r.nextInt(3) + 1;

			switch (ad) {

			case 1:
				ads.setImageResource(R.drawable.stb2_banner);
				ads.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri
								.parse("market://details?id=com.kiumiu.ca.taskbar2"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					}
				});
				break;

			case 2:
				ads.setImageResource(R.drawable.bs_pro_banner);
				ads.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri
								.parse("market://details?id=com.smart.swkey.pro"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					}
				});
				break;

			case 3:
				ads.setImageResource(R.drawable.bs_hd_banner);
				ads.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri
								.parse("market://details?id=com.smart.swkey.themehd"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					}
				});
				break;

			}

		}

		// Must be read before setupScreenLock at the end of this method, which uses it.
		isUseRoot = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean("useroot", false);
		// Paired with the unregister call in onPause, so changes are only handled while the screen
		// is in the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		startService(new Intent(getApplicationContext(), SWKeyService.class));

		int singleTapAction = Integer.parseInt(getPreferenceScreen()
				.getSharedPreferences().getString("trigger_action", "0"));

		if (singleTapAction != 0) {
			findPreference("trigger_side").setEnabled(true);
		} else {
			findPreference("trigger_side").setEnabled(false);
		}

		if (singleTapAction != 3) {
			findPreference("trigger_length").setEnabled(false);

		} else {
			findPreference("trigger_length").setEnabled(true);
		}

		// Below API level 16 the root option cannot be toggled here.
		if (Build.VERSION.SDK_INT < 16) {
			findPreference("useroot").setEnabled(false);
		}

		// The lock entries are disabled only for rooted devices below API 16. setupScreenLock may
		// disable them again afterwards when root mode is on.
		if (isRoot && Build.VERSION.SDK_INT < 16) {
			findPreference("screenlock_disable").setEnabled(false);

			findPreference("screenlock").setEnabled(false);

		} else {
			findPreference("screenlock_disable").setEnabled(true);

			findPreference("screenlock").setEnabled(true);

		}

		// Admin lock/notification
		if (isAdminSupported) {

			// warn if device admin is still active on a rooted pre-16 device
			adminHelp = new adminHelper(this);

			// The warning needs all of these: admin active, rooted, below API 16 and root mode
			// off. For example, a rooted API 15 device with useroot on shows no dialog.
			if (isAdminSupported && adminHelp != null
					&& adminHelp.isAdminActive() && isRoot
					&& Build.VERSION.SDK_INT < 16 && !isUseRoot) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						getResources().getString(R.string.adminWarning))
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int id) {

										dialog.dismiss();
									}
								});

				AlertDialog alert = builder.create();
				alert.show();
			}

		}
		// Runs after the block above, so its disabling for root mode wins. checkCloseRemove then
		// brings hideClose in line with the stored hide values.
		setupScreenLock();
		checkCloseRemove();
	}

	/**
	 * Turning root mode on is refused with a toast while device admin is active, so admin must be
	 * removed first; otherwise it is accepted and the lock entries are disabled. If admin is
	 * unsupported, turning it on is accepted but the entries keep their state. Turning it off is
	 * always accepted and re-enables them.
	 */
	private void setupScreenLock() {

		// The cast requires "useroot" to be a CheckBoxPreference, which is why newValue below is
		// cast to Boolean.
		CheckBoxPreference cb = (CheckBoxPreference) findPreference("useroot");

		if (isUseRoot) {
			findPreference("screenlock_disable").setEnabled(false);

			findPreference("screenlock").setEnabled(false);

		}

		cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean state = true;
				if (((Boolean) newValue).booleanValue()) {

					if (isAdminSupported && adminHelp != null) {

						if (adminHelp.isAdminActive()) {
							state = false;
							Toast.makeText(
									getApplicationContext(),
									getApplicationContext().getResources()
											.getString(R.string.disableLock),
									Toast.LENGTH_SHORT).show();

						} else {
							state = true;

							findPreference("screenlock_disable").setEnabled(
									false);

							findPreference("screenlock").setEnabled(false);

						}

					}

				} else {
					state = true;
					findPreference("screenlock_disable").setEnabled(true);

					findPreference("screenlock").setEnabled(true);

				}

				return state;
			}

		});

	}

	@Override
	protected void onPause() {
		super.onPause();

		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Entries are matched by comparing titles with string resources, and the first match wins, so
	 * renaming a title resource changes the routing. The service entry uses the static
	 * SWKeyService.isRunning flag to choose between stopping and starting.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// only the service toggle reports the click as handled
		boolean handled = false;
		if (preference.getTitle().equals(
				getResources().getString(R.string.title_service))) {
			handled = true;
			if (SWKeyService.isRunning) {
				stopService(new Intent(this, SWKeyService.class));

			} else {
				startService(new Intent(getApplicationContext(),
						SWKeyService.class));

			}

		}

		else if (preference.getTitle().equals(
				getResources().getString(R.string.title_screenlock))) {
			// Admin is requested only when it is not already active; a repeat click or a missing
			// admin API only shows a toast.
			if (isAdminSupported && adminHelp != null) {
				if (!adminHelp.isAdminActive()) {
					adminHelp.addAdmin();

				} else {

					Toast.makeText(this, "Already enabled. Don't need to enable twice.",
							Toast.LENGTH_SHORT).show();

				}

			} else {
				Toast.makeText(this, "Not supported! This feature works on 2.2 and up.",
						Toast.LENGTH_LONG).show();
			}

		}

		else if (preference.getTitle().equals(
				getResources().getString(R.string.title_screenlock_disable))) {
			// Mirrors the enable branch: admin is removed only when active, and a toast is shown
			// otherwise.
			if (isAdminSupported && adminHelp != null) {
				if (adminHelp.isAdminActive()) {
					adminHelp.removeAdmin();

					Toast.makeText(this, "Disabled. To use screenlock again, you need to enable this.",
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(this, "Already Disabled. Don't need to disable twice!",
							Toast.LENGTH_SHORT).show();

				}

			} else {
				Toast.makeText(this, "Not supported! This feature works on 2.2 and up.",
						Toast.LENGTH_LONG).show();
			}

		}

		else if (preference.getTitle().equals(
				getResources().getString(R.string.title_order))) {

			// Free users get the upgrade dialog instead of the order screen; the remap entry below
			// is gated the same way.
			if (isPaid) {
				Intent intent = new Intent(this, ManageOrder.class);
				startActivity(intent);

			} else {

				showMarketLink();

			}

		}

		else if (preference.getTitle().equals(
				getResources().getString(R.string.title_more))) {

			Intent intent = new Intent(this, more.class);
			startActivity(intent);

		}

		else if (preference.getTitle().equals(
				getResources().getString(R.string.title_trigger_length))) {

			Intent intent = new Intent(this, areaSetting.class);
			startActivity(intent);
		}

		else if (preference.getTitle().equals(
				getResources().getString(R.string.title_remap))) {

			if (isPaid) {
				Intent intent = new Intent(this, Remap.class);
				startActivity(intent);
			} else {

				showMarketLink();

			}

		} else if (preference.getTitle().equals(
				getResources().getString(R.string.title_share))) {

			String shareBody = "I am recommending you to get the app, Button Savior, from Android Play Store. Get it from http://play.google.com/store/apps/details?id=com.smart.swkey";

			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Get Button Savior!");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					shareBody);
			// The chooser lets the user pick which app sends the plain-text message.
			startActivity(Intent.createChooser(sharingIntent, "Share to friends!"));


		}

		return handled;
	}

	/**
	 * hideClose is enabled only when auto_hide is non-zero and clickHide is on; for example,
	 * auto_hide "0" with clickHide true disables it. It reads the stored values directly, so both
	 * onResume and the change listener can call it.
	 */
	private void checkCloseRemove() {

		int awake = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("auto_hide", "0"));
		boolean allowClick = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("clickHide", false);

		if (awake != 0 && allowClick) {

			findPreference("hideClose").setEnabled(true);

		} else {
			findPreference("hideClose").setEnabled(false);

		}

	}

	/**
	 * The upgrade prompt used by the trigger_side, order and remap gates. "Get Now" opens the
	 * store page in a new task, and "Dismiss" or a back press just closes the dialog.
	 */
	private void showMarketLink() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Get Pro to enable this feature")
				.setCancelable(true)
				.setPositiveButton("Get Now",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.smart.swkey.pro"));

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								startActivity(intent);

								dialog.dismiss();
							}
						})
				.setNegativeButton("Dismiss",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();

	}

}
