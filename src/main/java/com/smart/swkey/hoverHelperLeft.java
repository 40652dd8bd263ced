/*
 * An image view that, while SWKeyService.hoverHide is set, shows the key bar after a hover rests
 * on it. Entering schedules a com.smart.swkey.show broadcast 400 ms later, with a 15 ms vibration
 * when SWKeyService.vibration is set, and exiting cancels it. A hover shorter than 400 ms
 * therefore sends nothing.
 */
package com.smart.swkey;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class hoverHelperLeft extends ImageView{
	Context mContext;
	int x=0;
	int y=0;
	private Vibrator feedback;
	
	

	public hoverHelperLeft(Context context) {
		super(context);
        mContext = context;
        feedback =(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public hoverHelperLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
        feedback =(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public hoverHelperLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mContext = context;
        feedback =(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	Runnable timer = new Runnable() {
		@Override
		public void run() {
			// send broadcast to show keyboard
			Intent i = new Intent("com.smart.swkey.show");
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
				postDelayed(timer, 400);
				break;
				
			case MotionEvent.ACTION_HOVER_EXIT:
				// removeCallbacks drops every pending post of timer, including any left by
				// repeated enter events.
				removeCallbacks(timer);
				break;
			}
		}
		return true;
	}

	
	
}
