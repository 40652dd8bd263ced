/*
 * One list holds CODES.length fixed actions followed by the launcher activities sorted by display
 * name, and the row position alone decides which part a row belongs to. getView and
 * onListItemClick both take the row's icon from icon(position), so the icon stored for a slot
 * matches the one the row showed. A click builds either a key-action intent or an explicit launch
 * intent and hands it, with that icon, to dbInstance.
 */
package com.smart.swkey;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.swkey.view.qc_item_view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks what an empty quick panel slot holds: first the key actions PopupWindows.onClick
 * dispatches, then the launchable apps. The pick is stored in the pie table at the slot's "pos"
 * and the screen closes; back stores nothing.
 */
public class actionChooser extends ListActivity {
	// The code rides in the intent flags, as PopupWindows reads it: key codes, 0 task, 1000
	// immersive, 1001 full screen, 1002 a combo picked by the "combo" extra (0 power + volume
	// down, 1 power + home). Same order as the action_names array.
	private static final int[] CODES = {4, 3, 82, 84, 24, 25, 26, 0, 1000, 1001, 1002, 1002};
	// Icons of the default theme's assets for the keys and task
	private static final String[] ASSETS = {"back", "home", "menu", "search", "volume_up",
			"volume_down", "poweroff", "task"};

	/**
	 * Sorted in onCreate and appended after the fixed labels in the same order, so position minus
	 * CODES.length indexes it.
	 */
	private List<ResolveInfo> apps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_chooser);

		Intent launcher = new Intent(Intent.ACTION_MAIN, null);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = getPackageManager().queryIntentActivities(launcher, 0);
		// Sorting fixes the order both the labels and the later apps.get calls rely on.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(getPackageManager()));

		List<CharSequence> labels = new ArrayList<CharSequence>();
		// action_names must have exactly CODES.length entries, or every app row's label shifts
		// away from the app it launches.
		Collections.addAll(labels, getResources().getTextArray(R.array.action_names));
		for (ResolveInfo app : apps)
			labels.add(app.loadLabel(getPackageManager()));

		setListAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				Drawable icon = icon(position);
				// Every icon is scaled to app_icon_size, so asset PNGs and app icons of different
				// sizes line up; the padding is a quarter of it, e.g. 48 px gives 12.
				int size = (int) getResources().getDimension(R.dimen.app_icon_size);
				icon.setBounds(0, 0, size, size);
				row.setCompoundDrawables(icon, null, null, null);
				row.setCompoundDrawablePadding(size / 4);
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent;
		if (position < CODES.length) {
			intent = new Intent(qc_item_view.ACTION_KEY);
			intent.setFlags(CODES[position]);
			// The two 1002 entries are the last two of CODES, so the combo is position minus 10:
			// row 10 gives 0 and row 11 gives 1.
			if (CODES[position] == 1002)
				intent.putExtra("combo", position - (CODES.length - 2));
		} else {
			ResolveInfo app = apps.get(position - CODES.length);
			intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The explicit component makes the stored intent start exactly the picked activity
			// rather than asking the user again.
			intent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
			// The quick panel starts it from the service
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Without a pos extra the position stored is -1.
		dbInstance.getInstance(this).insertPieItem(getIntent().getIntExtra("pos", -1), intent, icon(position));
		finish();
	}

	private Drawable icon(int position) {
		if (position >= CODES.length)
			return apps.get(position - CODES.length).loadIcon(getPackageManager());
		// Rows with 1000, 1001 and 1002 use fixed drawables; the rows before them are 0 to 7 and
		// index ASSETS, which has one name per such row.
		if (CODES[position] == 1000)
			return getResources().getDrawable(R.drawable.immersive_on);
		if (CODES[position] == 1001)
			return getResources().getDrawable(R.drawable.full_on);
		if (CODES[position] == 1002)
			return getResources().getDrawable(android.R.drawable.ic_menu_camera);
		try {
			return Drawable.createFromStream(getAssets().open("default/" + ASSETS[position] + ".png"), "");
		} catch (Exception e) {
			return getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		}
	}
}
