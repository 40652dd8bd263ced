/*
 * Turns a hover over this view into a request to show the popup: when the service's hover option
 * is on, entering the view vibrates if enabled, records the raw screen position, and after a 400
 * ms delay broadcasts a show intent marked as the second swipe; leaving the view first cancels it.
 */
package com.smart.swkey;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HoverHelperSecondSwipe extends View {
	Context mContext;
	int x = 0, y = 0;
	private Vibrator feedback;
	
	public HoverHelperSecondSwipe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		feedback = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public HoverHelperSecondSwipe(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		feedback = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public HoverHelperSecondSwipe(Context context) {
		super(context);
		mContext = context;
		feedback = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	@Override
	public boolean onHoverEvent (MotionEvent event) {
		  if (SWKeyService.hoverHide) {
		    switch(event.getAction()) {
		      case MotionEvent.ACTION_HOVER_ENTER:
		    	  if (SWKeyService.vibration)
		    		  feedback.vibrate(15);
		    	  
		    	  x = (int)event.getRawX();
		    	  y = (int)event.getRawY();
		    	  // The 400 ms wait means only a hover that stays inside the view fires the
		    	  // broadcast, since hover exit removes this pending runnable.
		    	  postDelayed(timer, 400);
		    	  break;
		      case MotionEvent.ACTION_HOVER_EXIT:
		    	  removeCallbacks(timer);
		    	  break;
		    }
		  }
		  return true;    
	}
	
	Runnable timer = new Runnable() {
		
		@Override
		public void run() {
			// ask to show the popup at the hover position
			Intent i = new Intent("com.smart.swkey.show");
    		// These are the raw screen coordinates saved at hover enter, not view-local ones.
    		i.putExtra("x", x);
    		i.putExtra("y", y);
    		i.putExtra("isSecond", true);
    		mContext.sendBroadcast(i);
		}
		
	};
}
