/*
 * A layout that works like the hover-to-show image view but also reports where the hover entered.
 * The entry screen position is stored in x and y. The show broadcast that fires 400 ms later
 * carries them, with isSecond set to false. Exiting before then cancels the broadcast.
 */
package com.smart.swkey;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class hoverHelperSwipe extends LinearLayout{
	Context mContext;
	/**
	 * timer reads these when it runs, so a second enter that arrives before an earlier post fires
	 * overwrites the position that post sends.
	 */
	int x=0;
	int y=0;
	private Vibrator feedback;
	
	

	public hoverHelperSwipe(Context context) {
		super(context);
        mContext = context;
        feedback =(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public hoverHelperSwipe(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
        feedback =(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public hoverHelperSwipe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mContext = context;
        feedback =(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	Runnable timer = new Runnable() {
		@Override
		public void run() {
			// send broadcast to show keyboard
			Intent i = new Intent("com.smart.swkey.show");
			i.putExtra("x", x);
			i.putExtra("y", y);
			i.putExtra("isSecond", false);
			
			mContext.sendBroadcast(i);
		}
	};

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		if (SWKeyService.hoverHide == true) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_HOVER_ENTER:
				if (SWKeyService.vibration==true)
					feedback.vibrate(15);
				x = (int)event.getRawX();
				y = (int)event.getRawY();
				
				postDelayed(timer, 400);
				break;
				
			case MotionEvent.ACTION_HOVER_EXIT:
				removeCallbacks(timer);
				break;
			}
		}
		return true;
	}

	
	
}
