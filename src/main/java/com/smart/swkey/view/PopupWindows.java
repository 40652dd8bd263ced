/*
 * Builds and shows a nine-slot quick-action popup next to an on-screen key and turns taps on its
 * slots into callbacks on an eventProcessor. setContentView(int) fills slots 1 to 9 from the pie
 * table in dbInstance, and show() then positions the window by the side the key sits on. Tapping
 * an empty slot opens actionChooser for that slot, and a long tap clears a filled slot. The
 * eventProcessor is held only until the first onDismiss, so an instance forwards events for one
 * showing only.
 */
package com.smart.swkey.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.smart.swkey.R;
import com.smart.swkey.SWKeyView;
import com.smart.swkey.actionChooser;
import com.smart.swkey.dbInstance;
import com.smart.taskbar2.Utilities;

import java.net.URISyntaxException;

public class PopupWindows implements PopupWindow.OnDismissListener, View.OnClickListener, View.OnLongClickListener {
	public interface eventProcessor {
		void onKeyEvent(int keycode);
		void onAppEvent(Intent intent);
		void onTaskEvent();
		void onFunctionEvent(int flag);
		void onComboKey(int... keycodes);
		void onDismiss();
		void onRootEvent(String cmd);
	}
	
	protected Context mContext;
	protected PopupWindow mWindow;
	protected View mRootView;
	protected Drawable mBackground = null;
	protected WindowManager mWindowManager;
	private eventProcessor evt = null;
	
	
	
	/**
	 * The event sink passed here is the only assignment of evt, and onDismiss nulls it, so a
	 * dismissed instance can't be re-armed.
	 */
	public PopupWindows(Context context, eventProcessor event) {
		mContext = context;
		mWindow = new PopupWindow(context);
		evt = event;
		// Dismiss the popup when the user touches outside of it
		mWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches are only reported because preShow sets the window
				// outside-touchable; onDismiss is then called directly as well as by the dismiss
				// listener, and the second call is a no-op since evt is already null.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mWindow.dismiss();
					onDismiss();
					return true;
				}
				return false;
			}
		});
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public void onDismiss() {
		Log.d("button", "onDismiss");
		if (evt != null)
			evt.onDismiss();
		evt = null;
	}

	protected void onShow() {}

	/**
	 * Must run before every showAtLocation; it throws when no content view was set. It re-applies
	 * the window settings each time and resets the dismiss listener to this, replacing any
	 * listener given to setOnDismissListener earlier.
	 */
	protected void preShow() {
		if (mRootView == null)
			throw new IllegalStateException("setContentView was not called with a view to display.");
		
		onShow();

		// With no background given through setBackgroundDrawable, an empty BitmapDrawable is used.
		if (mBackground == null)
			mWindow.setBackgroundDrawable(new BitmapDrawable());
		else
			mWindow.setBackgroundDrawable(mBackground);

		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(this);
		mWindow.setContentView(mRootView);
		
	}

	public void setBackgroundDrawable(Drawable background) {
		mBackground = background;
	}

	public void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	/**
	 * Rows are matched to slots by column 2. A row whose slot is outside 1 to 9 is skipped, a
	 * later row for the same slot replaces an earlier one, and a URI that fails to parse leaves
	 * that slot empty with its add icon. An empty cursor leaves all nine slots empty.
	 */
	public void setContentView(int layoutResID) {
		LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflator.inflate(layoutResID, null);
		qc_item_view item1 = (qc_item_view)view.findViewById(R.id.item1);
		qc_item_view item2 = (qc_item_view)view.findViewById(R.id.item2);
		qc_item_view item3 = (qc_item_view)view.findViewById(R.id.item3);
		qc_item_view item4 = (qc_item_view)view.findViewById(R.id.item4);		
		qc_item_view item5 = (qc_item_view)view.findViewById(R.id.item5);
		qc_item_view item6 = (qc_item_view)view.findViewById(R.id.item6);
		qc_item_view item7 = (qc_item_view)view.findViewById(R.id.item7);
		qc_item_view item8 = (qc_item_view)view.findViewById(R.id.item8);
		qc_item_view item9 = (qc_item_view)view.findViewById(R.id.item9);
		
		// Column 2 holds the slot position (1-9), column 1 the intent URI, column 3 the icon blob
		// URI_ALLOW_UNSAFE keeps a key code in the flags whole: without it newer platforms drop the
		// URI permission bits from launchFlags (3 home would read back as 0 task).
		Cursor cur = dbInstance.getInstance(mContext).getPie();
		// On an empty cursor moveToFirst fails, but getCount() is 0, so the loop body never reads
		// a row.
		cur.moveToFirst();
		Log.d("button", "cursor count: " + cur.getCount());
		for (int x = 0; x < cur.getCount(); x++) {
			if (cur.getInt(2) == 1) {
				try {
					Intent intent;
					intent = Intent.parseUri(cur.getString(1), Intent.URI_ALLOW_UNSAFE);
					item1.setItem(Utilities.blob2Drawable(cur.getBlob(3), mContext), intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else if (cur.getInt(2) == 2) {
				try {
					Intent intent;
					intent = Intent.parseUri(cur.getString(1), Intent.URI_ALLOW_UNSAFE);
					item2.setItem(Utilities.blob2Drawable(cur.getBlob(3), mContext), intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else if (cur.getInt(2) == 3) {
				try {
					Intent intent;
					intent = Intent.parseUri(cur.getString(1), Intent.URI_ALLOW_UNSAFE);
					item3.setItem(Utilities.blob2Drawable(cur.getBlob(3), mContext), intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else if (cur.getInt(2) == 4) {
				try {
					Intent intent;
					intent = Intent.parseUri(cur.getString(1), Intent.URI_ALLOW_UNSAFE);
					item4.setItem(Utilities.blob2Drawable(cur.getBlob(3), mContext), intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else if (cur.getInt(2) == 5) {
				try {
					Intent intent;
					intent = Intent.parseUri(cur.getString(1), Intent.URI_ALLOW_UNSAFE);
					item5.setItem(Utilities.blob2Drawable(cur.getBlob(3), mContext), intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else if (cur.getInt(2) == 6) {
				try {
					Intent intent;
					intent = Intent.parseUri(cur.getString(1), Intent.URI_ALLOW_UNSAFE);
					item6.setItem(Utilities.blob2Drawable(cur.getBlob(3), mContext), intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else if (cur.getInt(2) == 7) {
				try {
					Intent intent;
					intent = Intent.parseUri(cur.getString(1), Intent.URI_ALLOW_UNSAFE);
					item7.setItem(Utilities.blob2Drawable(cur.getBlob(3), mContext), intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else if (cur.getInt(2) == 8) {
				try {
					Intent intent;
					intent = Intent.parseUri(cur.getString(1), Intent.URI_ALLOW_UNSAFE);
					item8.setItem(Utilities.blob2Drawable(cur.getBlob(3), mContext), intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else if (cur.getInt(2) == 9) {
				try {
					Intent intent;
					intent = Intent.parseUri(cur.getString(1), Intent.URI_ALLOW_UNSAFE);
					item9.setItem(Utilities.blob2Drawable(cur.getBlob(3), mContext), intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			
			cur.moveToNext();
		}

		// Positions are set after filling, so setPos is independent of which rows existed;
		// onLongClick and actionChooser rely on them.
		cur.close();
		item1.setOnClickListener(this);
		item1.setOnLongClickListener(this);
		item1.setPos(1);
		item2.setOnClickListener(this);
		item2.setOnLongClickListener(this);
		item2.setPos(2);
		item3.setOnClickListener(this);
		item3.setOnLongClickListener(this);
		item3.setPos(3);
		item4.setOnClickListener(this);
		item4.setOnLongClickListener(this);
		item4.setPos(4);
		item5.setOnClickListener(this);
		item5.setOnLongClickListener(this);
		item5.setPos(5);
		item6.setOnClickListener(this);
		item6.setOnLongClickListener(this);
		item6.setPos(6);
		item7.setOnClickListener(this);
		item7.setOnLongClickListener(this);
		item7.setPos(7);
		item8.setOnClickListener(this);
		item8.setOnLongClickListener(this);
		item8.setPos(8);
		item9.setOnClickListener(this);
		item9.setOnLongClickListener(this);
		item9.setPos(9);
		setContentView(view);
	}
	

	/**
	 * preShow overwrites this listener with this class, so it only sticks if called after show().
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	/**
	 * The view must be an SWKeyView, or the cast below throws. With Gravity.CENTER the offsets are
	 * measured from the screen center. Example, side 0: width 1080, margin 200 gives x = 440, and
	 * -(440 + 100) + 40/2 = -520 for a 40-pixel key, putting the popup's center at 20, the key's
	 * center when it sits at the screen's left edge.
	 */
	public void show(View view, boolean headerHidden) {
		preShow();

		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		int margin = (int) mContext.getResources().getDimension(R.dimen.qc_bound);

		// x and y are half the screen less half the margin, so x + margin / 2 is about half the
		// screen width; integer division can drop one pixel.
		int x = (screenWidth - margin) / 2;
		int y = (screenHeight - margin) / 2;

		mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
		// A side other than 0 to 3 shows nothing, although preShow has already run.
		int side = ((SWKeyView)view).getSide();
		int[] loc = new int[2];
		
		view.getLocationOnScreen(loc);
		int left = loc[0];
		int top = loc[1];
		// side: 0 = left, 1 = right, 2 = top, 3 = bottom
		if (side == 0)
			mWindow.showAtLocation(view, Gravity.CENTER, -(x + margin / 2) + view.getWidth() / 2, screenHeight / 2 - top - view.getHeight() / 2);
		else if (side == 1)
			mWindow.showAtLocation(view, Gravity.CENTER, x + margin / 2 - view.getWidth() / 2, screenHeight / 2 - top - view.getHeight() / 2);
		else if (side == 2)
			mWindow.showAtLocation(view, Gravity.CENTER, screenWidth / 2 - left - view.getWidth() / 2, y + margin / 2 - view.getHeight() / 2);
		else if (side == 3)
			mWindow.showAtLocation(view, Gravity.CENTER, screenWidth / 2 - left - view.getWidth() / 2, -(y + margin / 2) + view.getHeight() / 2);
	}

	@Override
	public void onClick(View v) {
		// An empty slot opens the chooser; NEW_TASK is needed because mContext may not be an
		// Activity. The popup is closed only on this path; the filled-slot branch leaves dismissal
		// to the processor.
		if (((qc_item_view)v).isEmpty()) {
			Intent intent = new Intent(mContext, actionChooser.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("_id", ((qc_item_view)v).getID());
			intent.putExtra("pos", ((qc_item_view)v).getPos());
			mContext.startActivity(intent);
			onDismiss();
			dismiss();
		} else {
			Intent item = ((qc_item_view)v).getAction();
			// The key code rides in the intent flags. Any other nonzero code below 1000, negatives
			// included, goes to onKeyEvent, and 0 goes to onTaskEvent. -11, 1000 and 1001 go to
			// onFunctionEvent. 1002 picks a combo by the "combo" extra. Other codes do nothing.
			if (item.getAction().equals(qc_item_view.ACTION_KEY)) {
				if (evt != null) {
					// The key code is stored in the intent flags
					int code = item.getFlags();
					if (code != 0 && code != -11 && code < 1000)
						evt.onKeyEvent(code);
					else if (code == 0)
						evt.onTaskEvent();
					else if (code == 1000)
						evt.onFunctionEvent(1000);
					else if (code == 1001)
						evt.onFunctionEvent(1001);
					else if (code == -11)
						evt.onFunctionEvent(-11);
					else if (code == 1002 && item.getIntExtra("combo", 0) == 0)
						evt.onComboKey(26,25);
					else if (code == 1002 && item.getIntExtra("combo", 0) == 1)
						evt.onComboKey(26,3);
					
				}
			} else
				if (evt != null)
					evt.onAppEvent(item);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns true even for empty slots, so a long press is always consumed and no click
		// follows it. Clearing deletes the database row by position and switches the view back to
		// empty via the one-argument setItem.
		if (!((qc_item_view)v).isEmpty()) {
			int pos = ((qc_item_view)v).getPos();
			dbInstance.getInstance(mContext).deletePieItemByPos(pos);
			((qc_item_view)v).setItem(mContext.getResources().getDrawable(R.drawable.qc_item_add));
		}
		return true;
	}

}
