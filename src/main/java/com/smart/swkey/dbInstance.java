/*
 * Shares one open connection to the dbAdapter database across the app and wraps the SQL that the
 * button bar and the pie menu need. getInstance builds the single instance on first use. The
 * button methods reopen the connection if it was closed, while the pie methods use it as it
 * stands. Pie items are stored as an intent URI string plus icon bytes, keyed by position.
 */
package com.smart.swkey;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.smart.taskbar2.Utilities;

public class dbInstance {
	private static dbInstance dbOperation;
	private dbAdapter db = new dbAdapter();
	private SQLiteDatabase conn;
	private Context mContext;
    
	private dbInstance(Context context) {
		conn = db.open(context);
		mContext = context;
	}
	
	/**
	 * If construction throws, a toast is shown and null is returned. dbOperation stays null, so
	 * the next call tries again.
	 */
	public static synchronized dbInstance getInstance(Context context) {
        if (dbOperation == null) {
            try {
				dbOperation = new dbInstance(context);
			} catch (Exception e) {
				Toast.makeText(context, "Database init failed. Please try again or reinstall.", Toast.LENGTH_SHORT).show();
			}
        }
        return dbOperation;
    }
	
	@Override
	protected void finalize(){
		db.close();
	}
	
	public SQLiteDatabase getSqlLiteDatabase(){
		return conn;
	}
	
	/**
	 * The dpad filter uses like '%dpad', so it also matches names stored with the leading space
	 * that updateAll adds.
	 */
	public Cursor getOrders() {
		if (!conn.isOpen()) {
			conn = db.open(mContext);
		}
		// return Cursor to buttons' order and visibility info.
		// Themes other than 0 and -1 hide the dpad button.
		if ((SWKeyService.theme == 0)||(SWKeyService.theme == -1))
			return conn.rawQuery("select * from buttons where visibility = 1 order by zorder ASC", null);
		else
		    return conn.rawQuery("select * from buttons where visibility = 1 and name not like '%dpad' order by zorder ASC", null);
	}
	
	public Cursor getAllOrders() {
		if (!conn.isOpen()) {
			conn = db.open(mContext);
		}
		// return Cursor to buttons' order and visibility info.
		return conn.rawQuery("select * from buttons order by zorder ASC", null);
	}
	
	/**
	 * Swaps two rows' positions: idOld gets newPos and idNew gets oldPos. For example, rows A at 2
	 * and B at 5 with updateZorder(2, 5, A, B) leave A at 5 and B at 2. The two updates run as
	 * separate statements.
	 */
	public void updateZorder(int oldPos, int newPos, Long idOld, Long idNew) {
		if (!conn.isOpen()) {
			conn = db.open(mContext);
		}
		conn.execSQL("update buttons set zorder = " + newPos + " where _id = " + idOld);
		conn.execSQL("update buttons set zorder = " + oldPos + " where _id = " + idNew);
	}
	
	/**
	 * getOrders returns only rows with visibility 1, so any other value hides the row there;
	 * getAllOrders still lists it.
	 */
	public void updateVisibility(long row, int visibility) {
		if (!conn.isOpen()) {
			conn = db.open(mContext);
		}
		conn.execSQL("update buttons set visibility = " + visibility + " where _id = " + row);
	}
	
	public void updateAll(long row, String name, int zorder, int visibility) {
		if (!conn.isOpen()) {
			conn = db.open(mContext);
		}
		// the stored name keeps a leading space
		conn.execSQL("update buttons set visibility = ?, name = ?, zorder = ?, visibility = ? where _id = ?",
				new Object[] {visibility, " " + name, zorder, visibility, row});
	}
	
	public Cursor getPie() {
		return conn.rawQuery("select * from pie order by pos ASC", null);
	}

	
	public void deletePieItem(long id) {
		conn.execSQL("delete from pie where _id = " + id);
	}
	
	public void deletePieItemByPos(int pos) {
		conn.execSQL("delete from pie where pos = "+pos);
	}
	
	public void insertPieItem(int pos, Intent intent, Drawable drawable) {
		Bitmap bitmap;
    	if (drawable instanceof BitmapDrawable) {
    	    bitmap = ((BitmapDrawable)drawable).getBitmap();
    	} else {
	    	// Other drawables are drawn into an ARGB_8888 bitmap of their intrinsic size. A size
	    	// of 0 or less, such as -1 when there is no intrinsic size, becomes 1 because
	    	// Bitmap.createBitmap rejects non-positive dimensions.
	    	int iconWidth = drawable.getIntrinsicWidth();
	        if (iconWidth <= 0) iconWidth = 1;
	        int iconHeight = drawable.getIntrinsicHeight();
	        if (iconHeight <= 0) iconHeight = 1;
	        bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	        drawable.draw(canvas);
    	}
    	
		// Removing any row at this position first leaves at most one item per pos after the
		// insert.
		conn.execSQL("delete from pie where pos = "+pos);
		
		ContentValues value = new ContentValues();
		
		value.put(db.PIE_ACTION, intent.toURI());
		value.put(db.PIE_ORDER, pos);
		value.put(db.PIE_DRAWABLE, Utilities.bitmap2ByteArray(bitmap));
		conn.insert(db.TABLE_PIE, null, value);
	}
	
}
