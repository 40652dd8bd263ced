/*
 * Tracks a drag that starts on the image and sorts the finger's position into one of five regions,
 * switching a balloon's drawable to match. Touch-down shows the balloon in state 5 (middle). Moves
 * beyond the touch slop update side. Release dismisses the balloon and resets side to 5. getSide
 * exposes the last region to callers.
 */
package com.smart.swkey;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class swipeCheckableImageView extends ImageView {

	/**
	 * Touches are reported through balloon; mBalloon is not read in this class.
	 */
	private balloonView mBalloon;
	private int mode = 0;
	private boolean isRepeating = false;
	private float startX, startY;
	private int side = 5;
	
	private Context context;
	
	private balloonView balloon = new balloonView(this);
	
	private int slop = ViewConfiguration.getTouchSlop();
	
	public swipeCheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = e.getX();
				startY = e.getY();
				showBalloon(5);
				break;
			case MotionEvent.ACTION_MOVE:
				Log.d("button", "X: " + e.getX() + " Y: " + e.getY() + " width: " + this.getWidth() + " height: " + this.getHeight());
				
				//check for slop
				int dx = (int) Math.abs(startX - e.getX());
				int dy = (int) Math.abs(startY - e.getY());
				
				int mode_x = (int) (startX - e.getX());
				int mode_y = (int) (startY - e.getY());
				
				// Regions change only once movement passes the slop on either axis, so small
				// jitter keeps the previous side.
				if(dx>slop || dy>slop)
				{
					//5: middle
					if(e.getX()>=this.getWidth()/4 && e.getX()<=this.getWidth()/4*3 && e.getY()>=0 && e.getY()<=this.getHeight()) 
					{
						balloon.switchDrawableState(5);
						side = 5;
					}
					//1
					else if(e.getX()<this.getWidth()/4 && e.getY()>=0 && e.getY()<=this.getHeight())
					{ 
						balloon.switchDrawableState(1);
						side = 1;
					}
					//3
					else if(e.getX()>this.getWidth()/4*3 && e.getY()>=0 && e.getY()<=this.getHeight())
					{ 
						balloon.switchDrawableState(3);
						side = 3;
					}
					//2
					else if(e.getY()<this.getHeight()/4) 
					{
						balloon.switchDrawableState(2);
						side = 2;
					}
					//4
					else if(e.getY()>this.getHeight()/4*3)
					{
						balloon.switchDrawableState(4);
						side = 4;
					}
				}
				
				break;
			case MotionEvent.ACTION_UP:
				balloon.dismiss();
				isRepeating = false;
				// After release, getSide reports 5 until the next drag moves past the slop.
				this.side = 5;
				break;
		}
		return true;
	}
	
	private void showBalloon(int side) {
		switch (side) {
		case 5:
			balloon.switchDrawableState(5);
			balloon.showBalloon();
			break;
		}
	}
	
	public int getSide()
	{
		return this.side;
	}
}
