/*
 * A layout that, while SWKeyService.hoverHide is set, broadcasts com.smart.swkey.hide when a hover
 * pointer that moved inside it leaves it. Each hover move records the view's screen bounds and the
 * last pointer position, and the exit check compares against them.
 */
package com.smart.swkey;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class hoverHelper extends LinearLayout{
	Rect rect;
	Rect rectOut;
	boolean one_cycle = false;
	boolean visible = false;
	Context mContext;
	int moveX=-1;
	int moveY=-1;
	
	public hoverHelper(Context context) {
		super(context);
		mContext = context;
	}
	
	public hoverHelper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public hoverHelper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	@Override
	public boolean onInterceptHoverEvent(MotionEvent event) {
		if (SWKeyService.hoverHide == true) 
		{
			switch (event.getAction()) {
			case MotionEvent.ACTION_HOVER_MOVE:
				int[] coor = new int[2];
				getLocationOnScreen(coor);
				rect = new Rect(coor[0], coor[1], coor[0]+getWidth(), coor[1]+getHeight());
				moveX = (int) event.getRawX();
				moveY = (int) event.getRawY();
				
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				int[] coorOut = new int[2];
				getLocationOnScreen(coorOut);
				rectOut = new Rect(coorOut[0], coorOut[1], coorOut[0]+getWidth(), coorOut[1]+getHeight());
				if (rect!=null) {
					// Broadcasts only if the bounds at exit still cover those at the last move,
					// the exit point is outside and the last move point was inside. For a view at
					// (0,0)-(100,50), a last move at (40,20) and an exit at (40,60) send the
					// broadcast.
					if ((rectOut.contains(rect)) && !(rectOut.contains((int)event.getRawX(), (int)event.getRawY())) && (rectOut.contains(moveX, moveY))){
						mContext.sendBroadcast(new Intent("com.smart.swkey.hide"));
						moveX = -1;
						moveY = -1;
					}
				}
				// Clearing rect means an exit with no new move before it never broadcasts.
				rect = null;
				
				break;
			}
		}
		// Returning true takes every hover event away from child views, also when hoverHide is
		// off.
		return true;
	}


}
