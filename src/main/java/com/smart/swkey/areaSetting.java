/*
 * Lets the user drag marker bars over a full-screen layout to choose where the trigger areas sit,
 * then stores those positions as whole percentages of the container's height or width. The stored
 * trigger_side string picks the layout and decides whether the bars move vertically (0, 1, 2) or
 * horizontally (3, 4); only mode 2 uses a second pair of bars. onCreate reads the saved
 * percentages, onWindowFocusChanged turns them into pixel margins once the container has been
 * measured, moveListener rewrites the margins while dragging, and buttonListener converts the
 * margins back to percentages, saves them and restarts SWKeyService.
 */
package com.smart.swkey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

public class areaSetting extends Activity {
	private View container, up, down, up2, down2;
	private Button ok, cancel;
	private Context context;
	private SharedPreferences settings;
	/**
	 * height and width hold the container's measured size in pixels and stay 0 until the first
	 * onWindowFocusChanged call; triggerSide is the parsed trigger_side setting.
	 */
	private int triggerSide, height, width;
	/**
	 * Saved positions as percentages of the container's length along the drag axis: left1/right1
	 * for the up/down bars, left2/right2 for up2/down2 (mode 2 only).
	 */
	private int left2, right2, right1, left1;
	/**
	 * Reusable buffers that getLocationOnScreen fills with a bar's x and y on screen at each
	 * touch-down.
	 */
	private int[] upRect = new int[2];
	private int[] downRect = new int[2];
	private int[] upRect2 = new int[2];
	private int[] downRect2 = new int[2];
	/**
	 * hasSize makes the one-time margin setup run once; the hit flags record which bar the current
	 * gesture grabbed and are cleared on ACTION_UP or ACTION_CANCEL.
	 */
	private boolean hasSize = false, hitUp = false, hitDown = false,
			hitUp2 = false, hitDown2 = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		context = this.getApplicationContext();

		settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The setting is stored as a string, so it is parsed here; a non-numeric value makes
		// parseInt throw NumberFormatException.
		triggerSide = Integer.parseInt(settings.getString("trigger_side", "0"));

		// Inflate the view with the right axis
		if (triggerSide == 0)
			setContentView(R.layout.right);
		if (triggerSide == 1)
			setContentView(R.layout.left);
		if (triggerSide == 2)
			setContentView(R.layout.bothside);
		if (triggerSide == 3)
			setContentView(R.layout.top);
		if (triggerSide == 4)
			setContentView(R.layout.bottom);

		container = findViewById(R.id.container);

		up = findViewById(R.id.up);
		down = findViewById(R.id.down);
		
		// up2 and down2 are looked up only in mode 2, so every later use of them sits behind a
		// triggerSide == 2 check.
		if (triggerSide == 2) {
			up2 = findViewById(R.id.up2);
			down2 = findViewById(R.id.down2);
		}
		ok = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);

		container.setOnTouchListener(new moveListener());

		settings = PreferenceManager.getDefaultSharedPreferences(context);
		left1 = settings.getInt("leftPercent1", 0);
		right1 = settings.getInt("rightPercent1", 90);
		left2 = settings.getInt("leftPercent2", 0);
		right2 = settings.getInt("rightPercent2", 90);

		// Let's listen for button presses...
		buttonListener listener = new buttonListener();
		cancel.setOnClickListener(listener);
		ok.setOnClickListener(listener);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Getting the size on the first focus change only means later focus changes never move
		// bars the user has already dragged.
		if (!hasSize) {
			// We can't get the position until the view is fully drawn, which
			// isn't until this is called
			// After first called, save and try to restore the bars to their
			// former position
			height = container.getMeasuredHeight();
			width = container.getMeasuredWidth();
			setupHolderMargins(left1, right1, left2, right2);
			hasSize = true;
		}
	}

	// Set the bars to their saved position
	private void setupHolderMargins(int left1, int right1, int left2, int right2) {
		// Turns each percentage into a pixel margin along the drag axis: with a height of 800 and
		// left1 = 10, the up bar gets a top margin of (int)(10 * 8.0) = 80.
		RelativeLayout.LayoutParams paramsUp, paramsDown;

		if (triggerSide == 0 || triggerSide == 1) {
			paramsUp = (RelativeLayout.LayoutParams) up.getLayoutParams();
			paramsDown = (RelativeLayout.LayoutParams) down.getLayoutParams();
			paramsUp.setMargins(0, (int) (left1 * (height / 100.0F)), 0, 0);
			paramsDown.setMargins(0, (int) (right1 * (height / 100.0F)), 0, 0);
			up.setLayoutParams(paramsUp);
			down.setLayoutParams(paramsDown);

		} else if (triggerSide == 2) {
			paramsUp = (RelativeLayout.LayoutParams) up.getLayoutParams();
			paramsDown = (RelativeLayout.LayoutParams) down.getLayoutParams();

			paramsUp.setMargins(0, (int) (left1 * (height / 100.0F)), 0, 0);
			paramsDown.setMargins(0, (int) (right1 * (height / 100.0F)), 0, 0);

			up.setLayoutParams(paramsUp);
			down.setLayoutParams(paramsDown);

			RelativeLayout.LayoutParams paramsUp2 = (RelativeLayout.LayoutParams) up2
					.getLayoutParams();
			RelativeLayout.LayoutParams paramsDown2 = (RelativeLayout.LayoutParams) down2
					.getLayoutParams();

			paramsUp2.setMargins(0, (int) (left2 * (height / 100.0F)), 0, 0);
			paramsDown2.setMargins(0, (int) (right2 * (height / 100.0F)), 0, 0);

			up2.setLayoutParams(paramsUp2);
			down2.setLayoutParams(paramsDown2);
		} else if (triggerSide == 3 || triggerSide == 4) {
			paramsUp = (RelativeLayout.LayoutParams) up.getLayoutParams();
			paramsDown = (RelativeLayout.LayoutParams) down.getLayoutParams();
			// In modes 3 and 4 the same percentages become left margins measured against width
			// instead of height.
			paramsUp.setMargins((int) (left1 * (width / 100.0F)), 0, 0, 0);
			paramsDown.setMargins((int) (right1 * (width / 100.0F)), 0, 0, 0);
			up.setLayoutParams(paramsUp);
			down.setLayoutParams(paramsDown);
		}
	}

	// button click stuff
	private class buttonListener implements View.OnClickListener {

		public void onClick(View v) {
			int marginUp, marginDown;
			RelativeLayout.LayoutParams paramsUp, paramsDown;
			SharedPreferences.Editor editor;
			// Buttons are told apart by view id, so one listener instance serves both.
			switch (v.getId()) {
			// saves the current margins, restarts the service and closes
			case R.id.save:
				// Each saved value is (int)(margin / length * 100), which truncates: a top margin
				// of 85 on a height of 800 gives 10.625 and is stored as 10, and
				// onWindowFocusChanged later restores it as 80 pixels.
				paramsUp = (RelativeLayout.LayoutParams) up.getLayoutParams();
				paramsDown = (RelativeLayout.LayoutParams) down
						.getLayoutParams();
				editor = settings.edit();
				if (triggerSide == 0 || triggerSide == 1) {
					marginUp = paramsUp.topMargin;
					marginDown = paramsDown.topMargin;
					editor.putInt("leftPercent1",
							(int) ((((float) marginUp / (float) height) * 100)));
					editor.putInt("rightPercent1",
							(int) ((((float) marginDown / (float) height) * 100)));
				} else if (triggerSide == 3 || triggerSide == 4) {
					// Horizontal modes read leftMargin and divide by width, matching how
					// setupHolderMargins placed the bars.
					marginUp = paramsUp.leftMargin;
					marginDown = paramsDown.leftMargin;
					editor.putInt("leftPercent1",
							(int) ((((float) marginUp / (float) width) * 100)));
					editor.putInt("rightPercent1",
							(int) ((((float) marginDown / (float) width) * 100)));
				} else if (triggerSide == 2) {
					marginUp = paramsUp.topMargin;
					marginDown = paramsDown.topMargin;

					RelativeLayout.LayoutParams paramsUp2 = (RelativeLayout.LayoutParams) up2
							.getLayoutParams();
					RelativeLayout.LayoutParams paramsDown2 = (RelativeLayout.LayoutParams) down2
							.getLayoutParams();
					int marginUp2 = paramsUp2.topMargin;
					int marginDown2 = paramsDown2.topMargin;

					editor.putInt("leftPercent1",
							(int) ((((float) marginUp / (float) height) * 100)));
					editor.putInt("rightPercent1",
							(int) ((((float) marginDown / (float) height) * 100)));

					editor.putInt("leftPercent2",
							(int) ((((float) marginUp2 / (float) height) * 100)));
					editor.putInt("rightPercent2",
							(int) ((((float) marginDown2 / (float) height) * 100)));
				}
				// commit writes synchronously, so the new values are stored before the service is
				// stopped and started again below.
				editor.commit();
				// Stopping and then starting SWKeyService brings up a new instance after the save.
				stopService(new Intent(context, SWKeyService.class));
				startService(new Intent(context, SWKeyService.class));
				finish();
				break;
			// close the screen without saving
			case R.id.cancel:
				finish();
				break;
			}
		}

	}

	// a View.OnTouchListener that can listen for movement and move the bars
	// accordingly
	private class moveListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			// Touch-down picks the grabbed bar using raw screen coordinates, while ACTION_MOVE
			// uses coordinates local to the container that owns this listener, because margins are
			// relative to it.
			switch (event.getAction()) {
			// get the positions of the bars and check to see if one of them
			// moves
			case MotionEvent.ACTION_DOWN:
				up.getLocationOnScreen(upRect);
				down.getLocationOnScreen(downRect);
				
				// Prepare the bars to be moved
				Rect UP = new Rect(upRect[0], upRect[1], upRect[0]
						+ up.getWidth(), upRect[1] + up.getHeight());
				Rect DOWN = new Rect(downRect[0], downRect[1], downRect[0]
						+ down.getWidth(), downRect[1] + down.getHeight());

				// In mode 2 the second pair is tested first, and both hitUp2 and hitUp can end up
				// set when rectangles overlap; the else-if chain in ACTION_MOVE then gives hitUp
				// priority.
				if (triggerSide == 2) {
					up2.getLocationOnScreen(upRect2);
					down2.getLocationOnScreen(downRect2);
					Rect UP2 = new Rect(upRect2[0], upRect2[1], upRect2[0]
							+ up2.getWidth(), upRect2[1] + up2.getHeight());
					Rect DOWN2 = new Rect(downRect2[0], downRect2[1],
							downRect2[0] + down2.getWidth(), downRect2[1]
									+ down2.getHeight());
					
					if (UP2.contains((int) event.getRawX(),
							(int) event.getRawY()))
						hitUp2 = true;

					else if (DOWN2.contains((int) event.getRawX(),
							(int) event.getRawY()))
						hitDown2 = true;
				}

				if (UP.contains((int) event.getRawX(), (int) event.getRawY()))
					hitUp = true;

				else if (DOWN.contains((int) event.getRawX(),
						(int) event.getRawY()))
					hitDown = true;

				break;

			// move the real position of the bars as well as the triggers we're
			// currently looking at
			case MotionEvent.ACTION_MOVE:
				RelativeLayout.LayoutParams params;

				if (triggerSide == 0 || triggerSide == 1) {
					if (hitUp) {
						// The up bar's new top must be above 0 and below down.getTop() minus one
						// bar height, so it stays above the down bar; moves outside that range are
						// ignored, not clamped.
						if (!(event.getY() <= 0)
								&& !(event.getY() >= down.getTop()
										- down.getHeight())) {
							params = (RelativeLayout.LayoutParams) up
									.getLayoutParams();
							params.setMargins(0, (int) event.getY(), 0, 0);
							up.setLayoutParams(params);
						}
					} else if (hitDown) {
						// The down bar must stay below the up bar's bottom edge and end at least
						// one bar height above the container's bottom.
						if (!(event.getY() <= up.getBottom())
								&& !(event.getY() >= height - down.getHeight())) {
							params = (RelativeLayout.LayoutParams) down
									.getLayoutParams();
							params.setMargins(0, (int) event.getY(), 0, 0);
							down.setLayoutParams(params);
						}
					}
				} else if (triggerSide == 2) {
					if (hitUp) {
						if (!(event.getY() <= 0)
								&& !(event.getY() >= down.getTop()
										- down.getHeight())) {
							params = (RelativeLayout.LayoutParams) up
									.getLayoutParams();
							params.setMargins(0, (int) event.getY(), 0, 0);
							up.setLayoutParams(params);
						}
					} else if (hitDown) {
						if (!(event.getY() <= up.getBottom())
								&& !(event.getY() >= height - down.getHeight())) {
							params = (RelativeLayout.LayoutParams) down
									.getLayoutParams();
							params.setMargins(0, (int) event.getY(), 0, 0);
							down.setLayoutParams(params);
						}
					} else if (hitUp2) {
						if (!(event.getY() <= 0)
								&& !(event.getY() >= down2.getTop()
										- down2.getHeight())) {
							params = (RelativeLayout.LayoutParams) up2
									.getLayoutParams();
							params.setMargins(0, (int) event.getY(), 0, 0);
							up2.setLayoutParams(params);
						}
					} else if (hitDown2) {
						if (!(event.getY() <= up2.getBottom())
								&& !(event.getY() >= height - down2.getHeight())) {
							params = (RelativeLayout.LayoutParams) down2
									.getLayoutParams();
							params.setMargins(0, (int) event.getY(), 0, 0);
							down2.setLayoutParams(params);
						}
					}

				} else if (triggerSide == 3 || triggerSide == 4) {
					if (hitUp) {
						// Horizontal modes apply the same limits along x, using left, right and
						// width instead of top, bottom and height.
						if (!(event.getX() <= 0)
								&& !(event.getX() >= down.getLeft()
										- down.getWidth())) {
							params = (RelativeLayout.LayoutParams) up
									.getLayoutParams();
							params.setMargins((int) event.getX(), 0, 0, 0);
							up.setLayoutParams(params);
						}
					} else if (hitDown) {
						if (!(event.getX() <= up.getRight())
								&& !(event.getX() >= width - down.getWidth())) {
							params = (RelativeLayout.LayoutParams) down
									.getLayoutParams();
							params.setMargins((int) event.getX(), 0, 0, 0);
							down.setLayoutParams(params);
						}
					}
				}
				break;

			// once the bars are released, stop trying to move them
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				hitUp = false;
				hitDown = false;
				hitUp2 = false;
				hitDown2 = false;
				break;
			}
			// Returning true for every action consumes the touch-down, so this listener keeps
			// getting the move and up events of the gesture.
			return true;
		}

	}

}
