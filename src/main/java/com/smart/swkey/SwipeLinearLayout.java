/*
 * A LinearLayout that treats a horizontal drag of more than 60 pixels between finger down and up
 * as a swipe and broadcasts the show action that SWKeyService handles, vibrating for 30 ms on
 * touch down when the shared vibration setting is on.
 */
package com.smart.swkey;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SwipeLinearLayout extends LinearLayout {

	private Context mContext;
	private float downX = 0;
	private Vibrator feedback;
	private View root;

	public SwipeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		feedback = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);

	}

	public SwipeLinearLayout(Context context) {
		super(context);
		mContext = context;
		feedback = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		Log.d("taskbar2", "Entering touch event x=" + ev.getX() + " y="
				+ ev.getY());
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			if (SWKeyService.vibration) {
				feedback.vibrate(30);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Only horizontal distance counts, in either direction: down at 100 and up at 170
			// gives 70 and fires; up at 150 gives 50 and does not.
			if ((Math.abs(ev.getX() - downX)) > 60) {
				mContext.sendBroadcast(new Intent("com.smart.swkey.show"));
			}
		}
		// consume the down so that the up arrives here too
		return true;
	}
}
