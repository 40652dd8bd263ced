/*
 * An ImageView for one quick-action slot that draws its own icon, centered at app-icon size, over
 * whatever ImageView draws. It holds the slot's position, whether it is empty and the Intent it
 * triggers; PopupWindows fills it from the database and reads those back on taps.
 */
package com.smart.swkey.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.smart.swkey.R;
import com.smart.swkey.SWKeyService;

public class qc_item_view extends ImageView {
	/**
	 * Intent action that marks a key slot; PopupWindows reads the key code from the intent's flags
	 * when the action equals this.
	 */
	public static final String ACTION_KEY = "SWKEY.ACTION.KEY";
	private Context mContext;
	
	public final int KEY_INVALID = -1;
	public final int KEY_PLAY = 1;
	public final int KEY_PAUSE = 2;
	public final int KEY_STOP = 3;
	public final int KEY_NOTI = 4;
	public final int KEY_QC = 5;
	public final int KEY_NOW = 6;
	
	/**
	 * Every slot starts empty with the add icon; only the two-argument setItem marks it filled.
	 */
	private boolean isEmpty = true;
	private Intent action = null;
	private long _id = -1;
	/**
	 * Stays -1 until PopupWindows calls setPos with 1 to 9.
	 */
	private int pos = -1;
	private Drawable img;
	
	public qc_item_view(Context context) {
		super(context);
		mContext = context;
		img = context.getResources().getDrawable(R.drawable.qc_item_add);
	}

	public qc_item_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		img = context.getResources().getDrawable(R.drawable.qc_item_add);
	}

	public qc_item_view(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		img = context.getResources().getDrawable(R.drawable.qc_item_add);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a 100x100 view with a 48-pixel icon size gets bounds 26,26 to 74,74.
		int x = (int) getResources().getDimension(R.dimen.app_icon_size);
		int y = (int) getResources().getDimension(R.dimen.app_icon_size);
		
		int height = getHeight();
		int width = getWidth();
		// Draw the icon centered in the view
	    img.setBounds((width - x) / 2, (height - y ) / 2, (width - x) / 2 + x, (height - y ) / 2 + y);
	    img.draw(canvas);
	}
	
	/**
	 * Marks the slot empty but keeps the previous Intent in action; callers must check isEmpty
	 * before getAction.
	 */
	public void setItem(Drawable drawable) {
		isEmpty = true;
		img = drawable;
		invalidate();
	}
	
	public void setItem(Drawable drawable, Intent act) {
		isEmpty = false;
		// act must be non-null. Flags 1000 and 1001 are swapped for state icons only while
		// SWKeyService.screenMode is 1 or 2 respectively, so the icon reflects the mode at fill
		// time.
		if (act.getFlags() == 1000 && SWKeyService.screenMode == 1)
			img = getResources().getDrawable(R.drawable.immersive_on);
		else if (act.getFlags() == 1001 && SWKeyService.screenMode == 2)
			img = getResources().getDrawable(R.drawable.full_on);
		else
			img = drawable;
		action = act;
		invalidate();
	}
	
	public Intent getAction() {
		return action;
	}
	
	public boolean isEmpty() {
		return isEmpty;
	}

	public long getID() {
		return _id;
	}
	
	public int getPos() {
		return pos;
	}
	
	public void setPos(int p) {
		pos = p;
	}
}
