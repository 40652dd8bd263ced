/*
 * Two tests of dbInstance against kiumiu.db: one checks the twelve seeded buttons, theme
 * filtering, reordering, visibility and the pie insert and delete calls; the other writes older
 * schemas by hand and checks that opening upgrades them to the same seed and an empty pie.
 * AppHost.reset between runs drops the shared instance, so each getInstance opens the file again.
 */
package com.smart.swkey;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import com.smart.taskbar2.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The button order and quick panel tables, fresh and upgraded. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	/**
	 * Expected button names in seed order; the upgrade test also builds its old tables from them.
	 */
	private static final List<String> SEED = Arrays.asList("back", "task", "home", "power", "call",
			"camera", "search", "menu", "volup", "voldn", "dpad", "PopControl");
	private Context app;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		app = AppHost.app();
	}

	/**
	 * Column 1 holds the name; the cursor is closed once read.
	 */
	private static List<String> names(Cursor c) {
		List<String> l = new ArrayList<String>();
		while (c.moveToNext())
			l.add(c.getString(1));
		c.close();
		return l;
	}

	@Test
	public void seedOrderVisibilityAndPie() {
		dbInstance db = dbInstance.getInstance(app);
		assertEquals(SEED, names(db.getAllOrders()));
		SWKeyService.theme = 3;
		// With theme 3 getOrders leaves out the dpad row, which getAllOrders still returns.
		assertFalse(names(db.getOrders()).contains("dpad"));
		SWKeyService.theme = 0;
		db.updateZorder(0, 1, 1L, 2L);
		db.updateVisibility(3, 0);
		// The handle is closed here, so the getOrders below runs after a close.
		db.getSqlLiteDatabase().close();
		// The expected list has back and task swapped and home no longer among the first three
		// visible rows.
		assertEquals(Arrays.asList("task", "back", "power"), names(db.getOrders()).subList(0, 3));

		Intent i = new Intent(Intent.ACTION_MAIN).setPackage("org.example");
		db.insertPieItem(2, new Intent(Intent.ACTION_VIEW), new ColorDrawable(Color.RED));
		db.insertPieItem(2, i, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		// Two inserts at pos 2 and one at 5 must leave two rows, so a second insert at a pos
		// replaces the first.
		db.insertPieItem(5, i, new ColorDrawable(Color.RED));
		Cursor c = db.getPie();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// The row read first holds the second pos 2 insert, so its action is i's URI.
		assertEquals(i.toURI(), c.getString(1));
		assertNotNull(((BitmapDrawable) Utilities.blob2Drawable(c.getBlob(3), app)).getBitmap());
		long id = c.getLong(0);
		c.close();
		db.deletePieItem(id);
		// Deleting by id and by pos together empty the table.
		db.deletePieItemByPos(5);
		assertEquals(0, db.getPie().getCount());

		// an adapter opening the file made above closes what it opened
		dbAdapter a = new dbAdapter();
		// Opens the file dbInstance already created; after close the handle it returned must be
		// closed.
		SQLiteDatabase opened = a.open(app);
		a.close();
		assertFalse(opened.isOpen());
	}

	@Test
	public void upgradesFromVersions3To6() throws Exception {
		File f = app.getDatabasePath("kiumiu.db");
		f.getParentFile().mkdirs();
		for (int v = 3; v <= 6; v++) {
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
			old.execSQL("create table buttons (_id integer primary key autoincrement, name text not null, zorder integer default 0 not null, visibility integer default 1 not null)");
			// Rows per old version: v+7 capped at 12, so v=3 gives 10 rows, v=4 gives 11, and v=5
			// and 6 give 12 with the last named Pie.
			for (int z = 0; z < v + 7 && z < 12; z++)
				old.execSQL("insert into buttons (name, zorder) values (?, ?)",
						new Object[] {z == 11 ? "Pie" : SEED.get(z), z});
			if (v == 6)
				old.execSQL("create table pie (_id integer primary key autoincrement, action text not null, pos integer default 0 not null, drawable bolb not null)");
			old.setVersion(v);
			old.close();

			// getInstance opens the file at version v and runs the upgrade from it.
			dbInstance db = dbInstance.getInstance(app);
			assertEquals(SEED, names(db.getAllOrders()));
			assertEquals(0, db.getPie().getCount());
			db.getSqlLiteDatabase().close();
			// Deleting the file and resetting the instance let the next pass start from a new file
			// at the next version.
			app.deleteDatabase("kiumiu.db");
			AppHost.reset();
		}
	}
}
