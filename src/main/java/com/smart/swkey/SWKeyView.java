/*
 * Floating overlay that shows either a draggable handle or thin swipe strips at a screen edge and,
 * when triggered, expands into a panel of buttons whose order comes from a database cursor. Button
 * presses become key events, written as text lines to a root process running a helper input
 * program, or become intents, volume steps, screen locks or a quick popup. Settings are read from
 * static fields of SWKeyService, and each collapse or expand replaces this view's window
 * parameters through WindowManager. Show, hide, auto-hide and the strip flash all pass through
 * sbtnHandler, while mIsShowing, the static isShown guard and the static isPressed flag coordinate
 * them. EventHandler starts its input process lazily on the first key, and onDetachedFromWindow
 * ends it.
 */
package com.smart.swkey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.smart.swkey.view.PopupWindows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * The popup opened from the full-panel button reports choices back through the eventProcessor
 * callbacks below. All of them except onRootEvent and onDismiss dismiss pop first, so pop must
 * still be set when they arrive.
 */
public class SWKeyView extends FrameLayout implements
		PopupWindows.eventProcessor {
	/**
	 * Root of the inflated trigger layout. mButtonsView is detached from it while collapsed and
	 * added back by slideToShow, so it has a parent only while the panel is open.
	 */
	public View mSWButtonLayout;
	/**
	 * Message codes for sbtnHandler. They share one switch with ONE_S, TWO_S and THREE_S, so every
	 * code handled there has to stay distinct.
	 */
	protected static final int SBTN_SHOW = 257;
	protected static final int SBTN_HIDE = 258;
	protected static final int SBTN_AUTO_HIDE = 259;
	/**
	 * THREE_S, TWO_S and ONE_S are steps of the strip flash started by animate_swipe, not
	 * durations. ONE_S and TWO_S each schedule the next step 500 ms later, and THREE_S ends the
	 * sequence.
	 */
	private static final int THREE_S = 3;
	private static final int TWO_S = 2;

	private static final int ONE_S = 1;
	private static final String TAG = "Taskbar";
	public static boolean isUpdating = false;
	/**
	 * Static re-entry guard. slideToShow and slideToHide set it while they rebuild the window and
	 * clear it when done, and neither starts while it is set. Because it is static, every
	 * SWKeyView instance shares it.
	 */
	public static boolean isShown = false;
	/**
	 * Quick-action popup for a home long press below API 21. It is created on first use in
	 * showRecent and reused afterwards.
	 */
	private BetterPopupWindow mRecent;
	private static boolean isAdminSupported;
	private static boolean isSearchSupported;
	public LinearLayout mButtonsView;
	public ImageView mHandleView;
	PopupWindows pop;
	private boolean isDragging = false;
	private boolean isInit = false;

	static {
		try {
			Log.d("Button Savior", "admin api detecting");
			adminHelper.checkAvailable();
			isAdminSupported = true;
			Log.d("Button Savior", "search api detecting");
			SearchHelper.checkAvailable();
			isSearchSupported = true;
		} catch (Throwable e) {
			Log.d("taskbar", "admin api unsupported");
			isAdminSupported = false;
			Log.d("taskbar", "search api unsupported");
			isSearchSupported = false;
		}
	}

	/**
	 * Coordinate along the edge where the last swipe ended. slideToShow centres a vertical panel
	 * on it with y = trigger_pos - height / 2.
	 */
	private int trigger_pos;
	/**
	 * Side for the panel, chosen by show() or swipeTouch just before slideToShow. slideToShow
	 * consumes it and puts it back to -1.
	 */
	private int swipeGravity = -1;
	/**
	 * Gravity the panel was last opened with, after any panel_ori override. getSide translates it
	 * into a side number.
	 */
	private int sidebarGravity = -1;

	/**
	 * down and up are wall-clock millisecond stamps. processLeftTouchEvent treats a release within
	 * the tap timeout plus 200 ms as a click, and touchLeft2 lets a drag start only within 200 ms
	 * of down.
	 */
	private long down;
	private long up;

	/**
	 * Touch-down point in swipeTouch. The release must land more than 60 px away, measured across
	 * the strip, to open the panel.
	 */
	private float deltaY;
	private float deltaX;

	// for trigger
	private int viewHeight;
	/**
	 * Display height minus view height while the handle is dragged. It is subtracted from raw Y,
	 * so margins and saved positions are measured inside the window rather than from the physical
	 * top of the screen.
	 */
	int heightOffset = 0;

	private String LOG = "Button Savior";
	/**
	 * True while the expanded panel is on screen. slideToShow sets it only after the window update
	 * has returned.
	 */
	private boolean mIsShowing = false;

	/**
	 * Set once in the constructor from two root checks. Together with the SDK level it decides
	 * whether power sends the root sleep command or uses the device-admin lock.
	 */
	private boolean isRoot = false;

	private Context mContext;

	private AudioManager audio;

	/**
	 * Created once in the constructor. It stays null when the database is unavailable, so code
	 * that can run without a database must check it.
	 */
	private EventHandler evt;

	/**
	 * Window params of the last expansion, with their original x and y in tempX and tempY. The
	 * more buttons shift tempParams in place, and resetPanel restores the saved values.
	 */
	private WindowManager.LayoutParams tempParams;

	int tempX;

	int tempY;

	// controls
	private CheckableImageView view_close;
	/**
	 * The view_* fields hold the buttons as buildButtonLayout inflates them and are overwritten on
	 * each call. Listeners act on the plain View fields below, which the constructor looks up
	 * again by id.
	 */
	private CheckableImageView view_close2;
	private CheckableImageView view_more2;
	private CheckableImageView view_back;
	private CheckableImageView view_menu;
	private CheckableImageView view_home;
	private CheckableImageView view_search;
	private CheckableImageView view_more;
	private CheckableImageView view_camera;
	private CheckableImageView view_call;

	private CheckableImageView view_close3;
	private CheckableImageView view_more3;

	private CheckableImageView view_poweroff;
	private CheckableImageView view_task;

	private CheckableImageView view_volup;
	private CheckableImageView view_full;
	private CheckableImageView view_voldn;

	private swipeCheckableImageView view_dpad;

	/**
	 * Looked up by id after the layout is built. Each is null when its button is not in the
	 * database order, and the close views are also null when hideClose kept them out of the
	 * layout, so init_button and disableAllFeedback test each for null.
	 */
	private View close;
	private View close2;
	private View more2;
	private View back;
	private View menu;
	private View home;
	private View search;
	private View more;
	private View camera;
	private View poweroff;
	private View call;

	private View close3;
	private View more3;
	private View task;

	private View volup;
	private View full;
	private View voldn;

	private View dpad;

	/**
	 * Tab containers. panel2 and panel3 exist only when the row count calls for two or three tabs,
	 * and stay null otherwise.
	 */
	public View panel;
	public View panel2;
	public View panel3;

	/**
	 * Ids given to generated buttons and also stored as the handle's tag. The touch and click
	 * handlers switch on them, so each value must be unique among these constants and must not
	 * clash with ids coming from the layouts.
	 */
	private static final int RES_FULL = 218722;

	private static final int RES_PANEL1 = 4097;
	private static final int RES_PANEL2 = 4098;

	private static final int RES_CLOSE = 4099;
	private static final int RES_CLOSE2 = 4100;
	private static final int RES_BACK = 4101;
	private static final int RES_HOME = 4102;
	private static final int RES_MENU = 4103;
	private static final int RES_SEARCH = 4104;
	private static final int RES_MORE = 4105;
	private static final int RES_MORE2 = 65552;
	private static final int RES_CALL = 65553;
	private static final int RES_CAMERA = 65554;
	private static final int RES_DPAD = 1184358;

	private static final int RES_CLOSE3 = 4356;
	private static final int RES_MORE3 = 77840;
	private static final int RES_PANEL3 = 1048596;

	private static final int RES_VOLUP = 1179668;
	private static final int RES_VOLDN = 1191956;
	private static final int RES_TASK = 1057556;
	private static final int RES_POWEROFF = 1048595;

	/**
	 * Handle image used when trigger_action is 0. It stays null in the swipe modes, which is why
	 * the hide, dim and haptic code tests it.
	 */
	private ImageView left;

	// for listening for configuration changes
	private int orientation;

	/**
	 * Item layout picked from bs_size in buildButtonLayout. balloon_res is the separate layout
	 * used for the dpad button.
	 */
	private int res = R.layout.item;
	private int balloon_res = R.layout.bubble_item;

	private boolean navBar = true;

	/**
	 * Normal and pressed images for each button type, filled by parseTheme or setupExternalTheme.
	 * The touch listener swaps between each pair, and init_button puts the normal one back.
	 */
	private Drawable btn_back;
	private Drawable btn_back_pressed;
	private Drawable btn_home;
	private Drawable btn_home_pressed;
	private Drawable btn_menu;
	private Drawable btn_menu_pressed;
	private Drawable btn_search;
	private Drawable btn_search_pressed;
	private Drawable btn_close;
	private Drawable btn_close_pressed;
	private Drawable btn_more;
	private Drawable btn_more_pressed;
	private Drawable btn_camera;
	private Drawable btn_camera_pressed;
	private Drawable btn_call;
	private Drawable btn_call_pressed;
	private Drawable btn_poweroff;
	private Drawable btn_poweroff_pressed;
	private Drawable btn_task;
	private Drawable btn_task_pressed;

	private Drawable btn_volup;
	private Drawable btn_volup_pressed;
	private Drawable btn_full;
	private Drawable btn_full_pressed;
	private Drawable btn_voldn;
	private Drawable btn_voldn_pressed;

	private Drawable btn_dpad;

	// detect long click on bar
	private boolean isLongPressed = false;
	/**
	 * Posted on handle down with the system long-press timeout. When it fires, isLongPressed makes
	 * the following up skip both the click and the dim timer, and performLongClick runs whichever
	 * long-click listener the constructor attached.
	 */
	private Runnable setLongPressFlag = new Runnable() {
		@Override
		public void run() {
			isLongPressed = true;
			left.performLongClick();
		}
	};

	/**
	 * Fades the handle from full opacity to dim_alpha / 255 over one second; for example,
	 * dim_alpha 128 gives about 0.50. setFillAfter keeps it faded until a later touch or show
	 * calls clearAnimation.
	 */
	private Runnable dimLeftRunnable = new Runnable() {
		@Override
		public void run() {
			Animation a = new AlphaAnimation(1.00f, SWKeyService.dim_alpha
					/ 255f);
			a.setDuration(1000);
			a.setFillAfter(true);
			left.startAnimation(a);
		}
	};

	public void onAllApp() {

	}

	/**
	 * Turns button actions into text commands for a helper input program running under root. There
	 * is one instance per view, so every key path shares its single process.
	 */
	public class EventHandler {
		private CommandShell cmd = null;
		private String android_id = null;
		public int homeCounter = 0;

		/**
		 * Reads the content resolver through mContext, which is why the view's constructor assigns
		 * mContext before creating this handler.
		 */
		public EventHandler() {
			android_id = Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		// Get command shell
		public CommandShell getCommandShell() throws Exception {
			// Starts a shell process on the first call and reuses it afterwards. It uses "sh" when
			// the Android id could not be read and "su" otherwise.
			if (cmd == null) {
				if (android_id == null)
					cmd = new CommandShell("sh");
				else
					cmd = new CommandShell("su");
			}
			return cmd;
		}

		/**
		 * Sends a full press. The calling thread only obtains the shell; a new thread writes the
		 * down line, sleeps 150 ms and writes the up line, so the caller never waits out the
		 * press. Returns 1 only when the shell cannot be obtained. Failures inside the thread are
		 * dropped, so 0 means the thread started, not that the key arrived.
		 */
		public int sendKeys(int keyids) {
			int ret = 0;
			try {
				final InputShell cmd = getInputShell();
				Thread keyThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Each line is a verb, a space and the numeric key code, as the helper
							// program reads it.
							cmd.runCommand("down " + keyids);
							Thread.sleep(150);
							cmd.runCommand("up " + keyids);
						} catch (Exception e2) {

						}
					}
				});
				keyThread.start();

			} catch (Exception e) {
				ret = 1;
				Log.e("Button Savior", e.getMessage());
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * Writes only the release line, on the calling thread. Callers pair it with an earlier
		 * sendDownTouchKeys. Returns 1 when the shell cannot be obtained or the write throws.
		 */
		public int sendUpTouchKeys(int keyids) {
			int ret = 0;
			try {
				InputShell cmd = getInputShell();
				cmd.runCommand("up " + keyids);
			} catch (Exception e) {
				ret = 1;
				Log.e("Button Savior", e.getMessage());
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * Writes only the press line, leaving the key held until a matching sendUpTouchKeys.
		 */
		public int sendDownTouchKeys(int keyids) {
			int ret = 0;
			try {
				InputShell cmd = getInputShell();
				cmd.runCommand("down " + keyids);
			} catch (Exception e) {
				ret = 1;
				Log.e("Button Savior", e.getMessage());
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * "downr" adds a repeat count after the code. The long-press runnables pass a rising
		 * mRepeat, so held keys report repeats 1, 2, 3 and so on.
		 */
		public int sendDownTouchKeys(int keyids, int Repeat) {
			int ret = 0;
			try {
				InputShell cmd = getInputShell();
				cmd.runCommand("downr " + keyids + " " + Repeat);
			} catch (Exception e) {
				ret = 1;
				Log.e("Button Savior", e.getMessage());
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * Single input process for this handler. onDetachedFromWindow closes it and sets it back
		 * to null; the next key then recopies the jar and starts a new process.
		 */
		private InputShell mInputShell = null;

		/**
		 * Builds the input process on first use. It copies the jar asset matching the SDK level
		 * into the app's files directory, overwriting any earlier copy, then starts a root shell
		 * that runs it. The SDK buckets here, in the asset choice and in the InputShell
		 * constructor must match, or CLASSPATH would name a file that was never written; for
		 * example, SDK 14 uses the hc jar in all three places.
		 */
		public InputShell getInputShell() throws Exception {
			if (mInputShell == null) {
				// copy the input jar for this platform into the files dir
				String wd = mContext.getFilesDir().getAbsolutePath();
				File inputJar = null;
				// Three buckets: above 15 gets the jb jar, 11 through 15 the hc jar, and anything
				// older the plain jar.
				if (Build.VERSION.SDK_INT > 15) {
					Log.d("button", "using JB code");
					inputJar = new File(wd + "/input2_jb.jar");
				} else if (Build.VERSION.SDK_INT > 10
						&& Build.VERSION.SDK_INT < 16) {
					Log.d("button", "using HC code");
					inputJar = new File(wd + "/input2_hc.jar");
				} else {
					Log.d("button", "using non JB code");
					inputJar = new File(wd + "/input2.jar");
				}
				InputStream in = null;

				AssetManager assets = getResources().getAssets();

				if (Build.VERSION.SDK_INT > 15) {
					in = assets.open("input2_jb.jar");
				} else if (Build.VERSION.SDK_INT > 10
						&& Build.VERSION.SDK_INT < 16) {
					in = assets.open("input2_hc.jar");
				} else {
					in = assets.open("input2.jar");
				}

				// Copies in 4096-byte chunks until read returns -1, so the jar is complete before
				// the shell exports its path.
				FileOutputStream out = new FileOutputStream(inputJar);
				byte[] buff = new byte[4096];
				int howmuch = 0;
				while ((howmuch = in.read(buff)) != -1) {
					out.write(buff, 0, howmuch);
				}

				out.close();
				in.close();
				// Always "su", unlike getCommandShell. The working directory is where the jar was
				// just copied.
				mInputShell = new InputShell("su", wd);
			}
			return mInputShell;
		}

		/**
		 * A root process fed through its stdin. The constructor exports the library and class
		 * paths and then execs app_process, so from then on every written line goes to the helper
		 * program instead of the shell.
		 */
		public class InputShell {
			OutputStream output;
			Process process;

			InputShell(String shell, String workingDir) throws Exception {
				// If the process cannot start, the exception leaves getInputShell's mInputShell
				// null, so the next key retries and copies the jar again.
				process = Runtime.getRuntime().exec(shell);
				output = process.getOutputStream();
				// Set before the exec so that app_process inherits it.
				system("export LD_LIBRARY_PATH=/vendor/lib:/system/lib");
				if (Build.VERSION.SDK_INT > 15) {
					system("export CLASSPATH=" + workingDir + "/input2_jb.jar");
				} else if (Build.VERSION.SDK_INT > 10
						&& Build.VERSION.SDK_INT < 16) {
					system("export CLASSPATH=" + workingDir + "/input2_hc.jar");
				} else {
					system("export CLASSPATH=" + workingDir + "/input2.jar");
				}
				if (Build.VERSION.SDK_INT >= 19) {
				}

				// exec replaces the shell with app_process in the same process, passing the
				// working directory and the entry class. The commands written afterwards are down,
				// up, downr, sleep and task.
				system("exec app_process " + workingDir
						+ " com.smart.swkey.input");
			}

			/**
			 * One newline-terminated ASCII command per line.
			 */
			private void system(String cmd) throws Exception {
				output.write((cmd + "\n").getBytes("ASCII"));
				// the process's stdin is buffered: send each line now
				output.flush();
			}

			public void runCommand(String cmd) throws Exception {
				system(cmd);
			}

			/**
			 * Closing stdin and destroying the process ends the helper program. This InputShell
			 * cannot be reused afterwards.
			 */
			public void close() throws Exception {
				output.flush();
				output.close();
				process.destroy();
			}
		}

		// Command shell
		class CommandShell {
			OutputStream output; // Stdout
			Process process; // Process

			// Constructor
			CommandShell(String shell) throws Exception {
				process = Runtime.getRuntime().exec(shell);
				output = process.getOutputStream();
			}

			// Call system level command
			public void system(String cmd) throws Exception {
				output.write((cmd + "\n").getBytes("ASCII"));
				output.flush();
			}

			// Close command shell
			public void close() throws Exception {
				output.flush();
				output.close();
				process.destroy();
			}

		}

	}

	/**
	 * Turns off built-in haptic feedback on each listed panel view that exists. The explicit
	 * feedback.vibrate calls, which obey SWKeyService.vibration, are then the only source of
	 * vibration.
	 */
	private void disableAllFeedback() {
		if (close != null)
			close.setHapticFeedbackEnabled(false);
		if (close2 != null)
			close2.setHapticFeedbackEnabled(false);
		if (more2 != null)
			more2.setHapticFeedbackEnabled(false);
		if (back != null)
			back.setHapticFeedbackEnabled(false);
		if (menu != null)
			menu.setHapticFeedbackEnabled(false);
		if (home != null)
			home.setHapticFeedbackEnabled(false);
		if (search != null)
			search.setHapticFeedbackEnabled(false);
		if (more != null)
			more.setHapticFeedbackEnabled(false);
		if (poweroff != null)
			poweroff.setHapticFeedbackEnabled(false);
		if (call != null)
			call.setHapticFeedbackEnabled(false);
		if (close3 != null)
			close3.setHapticFeedbackEnabled(false);
		if (more3 != null)
			more3.setHapticFeedbackEnabled(false);
		if (task != null)
			task.setHapticFeedbackEnabled(false);
		if (volup != null)
			volup.setHapticFeedbackEnabled(false);
		if (voldn != null)
			voldn.setHapticFeedbackEnabled(false);
		if (full != null)
			full.setHapticFeedbackEnabled(false);
	}

	/**
	 * Touch handler for the handle in multi-button mode. A short tap clicks, a hold fires the
	 * long-click listener, and leaving the touch box drags the handle across a full-screen window
	 * until release snaps it to an edge. With trigger_lock set, leaving the box only cancels the
	 * tap. It consumes every event, so click and long click run only through performClick and
	 * performLongClick.
	 */
	private boolean processLeftTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			userCancelled = false;
			isLongPressed = false;
			Log.d("button", "onDown");
			down = System.currentTimeMillis();

			if (SWKeyService.autoDim)
				removeCallbacks(dimLeftRunnable);
			// Clears any long-press check left from an earlier touch before posting a fresh one.
			removeCallbacks(setLongPressFlag);
			// change to full opacity
			left.clearAnimation();
			left.invalidate();
			// check for long press
			postDelayed(setLongPressFlag, ViewConfiguration.getLongPressTimeout());
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			Log.d("button", "onUp");
			removeCallbacks(setLongPressFlag);
			// A drag was in progress, so the dim timer restarts and the handle is placed; the
			// release is not treated as a tap.
			if (isDragging) {
				if (SWKeyService.autoDim)
					postDelayed(dimLeftRunnable, SWKeyService.autoDim_timeout
							* 1000);
				if (isDragging) {
					/*
					 * The window was being dragged, so ignore this event.
					 */
					isDragging = false;
					// Order matters here. updateGravity stores the new gravity and offsets into
					// SWKeyService, updateWindowToNormal reads them to place the window, and
					// setupTriggerStyle picks the image for that gravity.
					updateGravity(ev);
					updateWindowToNormal();
					setupTriggerStyle();
				}
			} else {
				up = System.currentTimeMillis();
				// The dim timer restarts only when no long press fired.
				if (SWKeyService.autoDim && !isLongPressed)
					postDelayed(dimLeftRunnable, SWKeyService.autoDim_timeout
							* 1000);
				// The tap window is the system tap timeout plus 200 ms. With a 100 ms timeout, for
				// example, a release within 300 ms clicks, and a slower release without a long
				// press does nothing.
				if ((up - down) <= (ViewConfiguration.getTapTimeout() + 200)
						&& !userCancelled)
					left.performClick();
			}
			// Both flags are cleared on every release so the next touch starts clean.
			userCancelled = false;
			isLongPressed = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (SWKeyService.trigger_lock == false) {
				if (isDragging) {
					/*
					 * Update the layout params and UI to reflect the absolute
					 * position of the finger.
					 */
					left.invalidate();
					// Example: on a 1280 px display with a 1230 px full-screen window,
					// heightOffset is 50, and a finger at raw Y 600 sets a top margin of 550.
					if (this.getHeight() > left.getHeight())
						heightOffset = getheight() - this.getHeight();
					if (left.getVisibility() == INVISIBLE)
						left.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams Lparams = (LinearLayout.LayoutParams) left
							.getLayoutParams();
					// The margins move the handle's top-left corner to the finger's raw position
					// inside the full-screen window.
					Lparams.setMargins((int) ev.getRawX(),
							(int) ev.getRawY() - heightOffset, 0, 0);
					left.setLayoutParams(Lparams);
				} else if (!isLongPressed) {
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					int touchSlop = mTouchSlop;
					int touchOffset = mContext.getResources()
							.getDimensionPixelOffset(R.dimen.touch_offset);
					// The box is the view grown by touch slop plus touch_offset on each side. In
					// handle mode mTouchSlop is never set and stays 0, so only touch_offset widens
					// it. With touch_offset 10 px, for example, an x below -10, or at width + 10
					// or more, starts the drag.
					if (x < 0 - touchSlop - touchOffset
							|| x >= getWidth() + touchSlop + touchOffset
							|| y < 0 - touchSlop - touchOffset
							|| y >= getHeight() + touchSlop + touchOffset) {
						// moved out of bounds: start dragging the trigger
						removeCallbacks(setLongPressFlag);
						// The window grows to full screen first, so later move events keep
						// arriving wherever the finger goes.
						updateWindowToFullScreen();
						isDragging = true;
					}
				}
			} else {
				// Locked handle: the box test is the same, but leaving the box cancels the long
				// press and marks the touch cancelled so the release does not click.
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				int touchSlop = mTouchSlop;
				int touchOffset = mContext.getResources()
						.getDimensionPixelOffset(R.dimen.touch_offset);
				if (x < 0 - touchSlop - touchOffset
						|| x >= getWidth() + touchSlop + touchOffset
						|| y < 0 - touchSlop - touchOffset
						|| y >= getHeight() + touchSlop + touchOffset) {
					removeCallbacks(setLongPressFlag);
					userCancelled = true;
				}
			}
		}
		return true;
	}

	/**
	 * Applies the spacing setting as margins on the stacking axis: vertical panels (panel_ori 0)
	 * get top and bottom margins, others get left and right. Spacing 1, 2 and any other nonzero
	 * value pick the small, medium and large dimensions, while 0 leaves the inflated margins. The
	 * params are changed in place, so the button must already carry MarginLayoutParams, which
	 * inflating with a parent supplies.
	 */
	private void updateMargin(ImageView button) {
		if (SWKeyService.spacing != 0) {
			int margin;
			if (SWKeyService.spacing == 1) {
				margin = mContext.getResources().getDimensionPixelSize(
						R.dimen.space_s);
			} else if (SWKeyService.spacing == 2) {
				margin = mContext.getResources().getDimensionPixelSize(
						R.dimen.space_m);
			} else {
				margin = mContext.getResources().getDimensionPixelSize(
						R.dimen.space_l);
			}

			MarginLayoutParams params = (MarginLayoutParams) button
					.getLayoutParams();
			if (SWKeyService.panel_ori == 0)
				params.setMargins(0, margin, 0, margin);
			else
				params.setMargins(margin, 0, margin, 0);
		}
	}

	/**
	 * Fills mButtonsView with one to three tab panels from the cursor rows, where n is
	 * SWKeyService.button_number. More than n + 1 and at most 2n rows make two tabs, more than 2n
	 * make three, and anything else makes one. For n = 4: 5 rows give one tab, 6 to 8 give two, 9
	 * or more give three. Panel 1 starts visible and the others GONE; only multi-tab layouts get
	 * more buttons for switching.
	 */
	private void buildButtonLayout(Cursor c) {
		// load the correct button size
		if (SWKeyService.bs_size == 0)
			res = R.layout.item_small;
		else if (SWKeyService.bs_size == 1)
			res = R.layout.item;
		else if (SWKeyService.bs_size == 2)
			res = R.layout.item_large;
		else if (SWKeyService.bs_size == 3)
			res = R.layout.item_xlarge;

		// Clears previous children so a rebuild does not stack panels.
		mButtonsView.removeAllViews();
		LayoutInflater infalter = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int total = c.getCount();
		Log.d("button", "button count = " + total);
		// check if need to split to 2 tabs!
		if (total > (SWKeyService.button_number + 1)
				&& total <= (SWKeyService.button_number * 2)) {
			// create tab 1
			LinearLayout panel1 = new LinearLayout(mContext);
			LinearLayout.LayoutParams infa = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			panel1.setLayoutParams(infa);
			if (SWKeyService.panel_ori == 0)
				panel1.setOrientation(LinearLayout.VERTICAL);
			else {
				panel1.setOrientation(LinearLayout.HORIZONTAL);
				panel1.setGravity(Gravity.CENTER);
			}

			panel1.setId(RES_PANEL1);
			panel1.setVisibility(VISIBLE);
			view_close = (CheckableImageView) infalter.inflate(res, panel1,
					false);
			view_close.setId(RES_CLOSE);
			// With hideClose, the close button is still inflated and given its id but never added,
			// so the constructor's id lookup leaves close null.
			if (SWKeyService.hideClose == false) {
				updateMargin(view_close);
				panel1.addView(view_close);
			}
			view_more = (CheckableImageView) infalter.inflate(res, panel1,
					false);
			view_more.setId(RES_MORE);
			updateMargin(view_more);
			panel1.addView(view_more);

			// Panel 1 takes rows 0 to n - 1. The loop leaves the cursor on row n, and
			// moveToPrevious steps back so the following moveToNext loop starts panel 2 at row n.
			// For n = 4 and 7 rows, panel 1 gets rows 0-3 and panel 2 rows 4-6.
			c.moveToFirst();
			for (int i = 0; i < SWKeyService.button_number; i++) {
				addButton(panel1, c, infalter);
				c.moveToNext();
			}
			c.moveToPrevious();
			// create tab 2
			LinearLayout panel2 = new LinearLayout(mContext);
			LinearLayout.LayoutParams infa2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			panel2.setLayoutParams(infa2);

			if (SWKeyService.panel_ori == 0)
				panel2.setOrientation(LinearLayout.VERTICAL);
			else
				panel2.setOrientation(LinearLayout.HORIZONTAL);

			panel2.setId(RES_PANEL2);
			panel2.setVisibility(GONE);
			view_close2 = (CheckableImageView) infalter.inflate(res, panel2,
					false);
			view_close2.setId(RES_CLOSE2);
			updateMargin(view_close2);
			if (SWKeyService.hideClose == false)
				panel2.addView(view_close2);
			view_more2 = (CheckableImageView) infalter.inflate(res, panel2,
					false);
			view_more2.setId(RES_MORE2);
			updateMargin(view_more2);
			panel2.addView(view_more2);

			while (c.moveToNext()) {
				addButton(panel2, c, infalter);

			}

			// Panels are added last-first, so panel 1 ends up as the last child of mButtonsView.
			mButtonsView.addView(panel2);
			mButtonsView.addView(panel1);
		} else if (total > (SWKeyService.button_number * 2)) {
			// split to 3 tabs
			// create tab 1
			LinearLayout panel1 = new LinearLayout(mContext);
			LinearLayout.LayoutParams infa = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			panel1.setLayoutParams(infa);
			if (SWKeyService.panel_ori == 0)
				panel1.setOrientation(LinearLayout.VERTICAL);
			else {
				panel1.setOrientation(LinearLayout.HORIZONTAL);
				panel1.setGravity(Gravity.CENTER);
			}
			panel1.setId(RES_PANEL1);
			panel1.setVisibility(VISIBLE);
			view_close = (CheckableImageView) infalter.inflate(res, panel1,
					false);
			view_close.setId(RES_CLOSE);
			updateMargin(view_close);
			if (SWKeyService.hideClose == false)
				panel1.addView(view_close);

			view_more = (CheckableImageView) infalter.inflate(res, panel1,
					false);
			view_more.setId(RES_MORE);
			updateMargin(view_more);
			panel1.addView(view_more);

			// With three tabs, panel 1 gets rows 0 to n - 1, panel 2 rows n to 2n - 1 and panel 3
			// the rest; n = 4 with 10 rows gives 0-3, 4-7 and 8-9. Panel 2's loop leaves the
			// cursor on row 2n, hence the moveToPrevious before panel 3's loop.
			c.moveToFirst();
			for (int i = 0; i < SWKeyService.button_number; i++) {
				addButton(panel1, c, infalter);
				c.moveToNext();
			}

			// create tab 2
			LinearLayout panel2 = new LinearLayout(mContext);
			LinearLayout.LayoutParams infa2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			panel2.setLayoutParams(infa2);

			if (SWKeyService.panel_ori == 0)
				panel2.setOrientation(LinearLayout.VERTICAL);
			else
				panel2.setOrientation(LinearLayout.HORIZONTAL);

			panel2.setId(RES_PANEL2);
			panel2.setVisibility(GONE);
			view_close2 = (CheckableImageView) infalter.inflate(res, panel2,
					false);
			view_close2.setId(RES_CLOSE2);
			updateMargin(view_close2);
			if (SWKeyService.hideClose == false)
				panel2.addView(view_close2);
			view_more2 = (CheckableImageView) infalter.inflate(res, panel2,
					false);
			view_more2.setId(RES_MORE2);
			updateMargin(view_more2);
			panel2.addView(view_more2);

			for (int i = 0; i < SWKeyService.button_number; i++) {
				addButton(panel2, c, infalter);
				c.moveToNext();
			}

			c.moveToPrevious();
			// create tab 3
			LinearLayout panel3 = new LinearLayout(mContext);
			LinearLayout.LayoutParams infa3 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			panel3.setLayoutParams(infa3);
			if (SWKeyService.panel_ori == 0)
				panel3.setOrientation(LinearLayout.VERTICAL);
			else
				panel3.setOrientation(LinearLayout.HORIZONTAL);

			panel3.setId(RES_PANEL3);
			panel3.setVisibility(GONE);
			view_close3 = (CheckableImageView) infalter.inflate(res, panel3,
					false);
			view_close3.setId(RES_CLOSE3);
			updateMargin(view_close3);
			if (SWKeyService.hideClose == false)
				panel3.addView(view_close3);
			view_more3 = (CheckableImageView) infalter.inflate(res, panel3,
					false);
			view_more3.setId(RES_MORE3);
			updateMargin(view_more3);
			panel3.addView(view_more3);

			while (c.moveToNext()) {
				addButton(panel3, c, infalter);
			}
			mButtonsView.addView(panel3);
			mButtonsView.addView(panel2);
			mButtonsView.addView(panel1);
		} else {
			LinearLayout panel1 = new LinearLayout(mContext);
			LinearLayout.LayoutParams infa = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			panel1.setLayoutParams(infa);
			if (SWKeyService.panel_ori == 0)
				panel1.setOrientation(LinearLayout.VERTICAL);
			else {
				panel1.setOrientation(LinearLayout.HORIZONTAL);
				panel1.setGravity(Gravity.CENTER);
			}
			panel1.setId(RES_PANEL1);
			panel1.setVisibility(VISIBLE);
			view_close = (CheckableImageView) infalter.inflate(res, panel1,
					false);
			view_close.setId(RES_CLOSE);
			updateMargin(view_close);
			if (SWKeyService.hideClose == false)
				panel1.addView(view_close);

			// The single-tab loop starts with moveToNext, so it relies on the cursor still being
			// before its first row, as a fresh cursor is.
			while (c.moveToNext()) {
				addButton(panel1, c, infalter);
			}

			mButtonsView.addView(panel1);
		}
	}

	/**
	 * Inflates one button for the cursor's current row by substring match on column 1. Names are
	 * tested in the order written and the first match wins; a row matching none adds nothing. The
	 * dpad and PopControl buttons are added only for theme 0 or -1, the same themes for which the
	 * constructor looks them up. Each call overwrites the matching view_* field, so duplicate rows
	 * leave it pointing at the last one.
	 */
	private void addButton(LinearLayout panel, Cursor c,
			LayoutInflater infalter) {
		if (c.getString(1).contains("back")) {
			view_back = (CheckableImageView) infalter.inflate(res, panel, false);
			view_back.setId(RES_BACK);
			updateMargin(view_back);
			panel.addView(view_back);
		} else if (c.getString(1).contains("menu")) {
			view_menu = (CheckableImageView) infalter.inflate(res, panel, false);
			view_menu.setId(RES_MENU);
			updateMargin(view_menu);
			panel.addView(view_menu);
		} else if (c.getString(1).contains("home")) {
			view_home = (CheckableImageView) infalter.inflate(res, panel, false);
			view_home.setId(RES_HOME);
			updateMargin(view_home);
			panel.addView(view_home);
		} else if (c.getString(1).contains("search")) {
			view_search = (CheckableImageView) infalter.inflate(res, panel,
					false);
			view_search.setId(RES_SEARCH);
			updateMargin(view_search);
			panel.addView(view_search);
		} else if (c.getString(1).contains("call")) {
			view_call = (CheckableImageView) infalter.inflate(res, panel, false);
			view_call.setId(RES_CALL);
			updateMargin(view_call);
			panel.addView(view_call);
		} else if (c.getString(1).contains("camera")) {
			view_camera = (CheckableImageView) infalter
					.inflate(res, panel, false);
			view_camera.setId(RES_CAMERA);
			updateMargin(view_camera);
			panel.addView(view_camera);
		} else if (c.getString(1).contains("power")) {
			view_poweroff = (CheckableImageView) infalter.inflate(res, panel,
					false);
			view_poweroff.setId(RES_POWEROFF);
			updateMargin(view_poweroff);
			panel.addView(view_poweroff);
		} else if (c.getString(1).contains("task")) {
			view_task = (CheckableImageView) infalter.inflate(res, panel, false);
			view_task.setId(RES_TASK);
			updateMargin(view_task);
			panel.addView(view_task);
		} else if (c.getString(1).contains("volup")) {
			view_volup = (CheckableImageView) infalter.inflate(res, panel,
					false);
			view_volup.setId(RES_VOLUP);
			updateMargin(view_volup);
			panel.addView(view_volup);
		} else if (c.getString(1).contains("voldn")) {
			view_voldn = (CheckableImageView) infalter.inflate(res, panel,
					false);
			view_voldn.setId(RES_VOLDN);
			updateMargin(view_voldn);
			panel.addView(view_voldn);
		} else if (c.getString(1).contains("dpad")) {
			if (SWKeyService.theme == 0 || SWKeyService.theme == -1) {
				view_dpad = (swipeCheckableImageView) infalter.inflate(
						balloon_res, panel, false);
				view_dpad.setId(RES_DPAD);
				updateMargin(view_dpad);
				panel.addView(view_dpad);
				Log.d("button", "adding dpad");

			}
		} else if (c.getString(1).contains("PopControl")) {
			if (SWKeyService.theme == 0 || SWKeyService.theme == -1) {
				view_full = (CheckableImageView) infalter.inflate(res, panel,
						false);
				view_full.setId(RES_FULL);
				updateMargin(view_full);
				panel.addView(view_full);
				Log.d("button", "adding PopControl");
			}
		}
	}

	/**
	 * Handle listener used when the only button is back, search, menu, or home with androidHome;
	 * it turns the handle into a holdable key. The press is posted 200 ms after down, or 10 ms
	 * when trigger_lock is set, so an early drag can cancel it. The release is posted with the
	 * same delay so it cannot overtake the press.
	 */
	private class touchLeft2 implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				userCancelled = false;
				if (SWKeyService.autoDim)
					removeCallbacks(dimLeftRunnable);
				// change to full opacity
				left.clearAnimation();
				left.invalidate();
				down = System.currentTimeMillis();

				if (SWKeyService.trigger_lock == false) {
					postDelayed(touchLeftDelay, 200);
				} else {
					// directly send the event if trigger is locked
					postDelayed(touchLeftDelay, 10);
				}

			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (SWKeyService.trigger_lock == false) {
					if (isDragging) {
						/*
						 * Update the layout params and UI to reflect the
						 * absolute position of the finger.
						 */
						left.invalidate();
						if (SWKeyView.this.getHeight() > left.getHeight())
							heightOffset = getheight() - SWKeyView.this.getHeight();
						if (left.getVisibility() == INVISIBLE)
							left.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams Lparams = (LinearLayout.LayoutParams) left
								.getLayoutParams();
						Lparams.setMargins((int) ev.getRawX(),
								(int) ev.getRawY() - heightOffset, 0, 0);
						left.setLayoutParams(Lparams);
					} else if ((System.currentTimeMillis() - down) <= 200) {
						int x = (int) ev.getX();
						int y = (int) ev.getY();
						int touchSlop = mTouchSlop;
						int touchOffset = mContext.getResources()
								.getDimensionPixelOffset(R.dimen.touch_offset);
						if (x < 0 - touchSlop - touchOffset
								|| x >= getWidth() + touchSlop
										+ touchOffset
								|| y < 0 - touchSlop - touchOffset
								|| y >= getHeight() + touchSlop
										+ touchOffset) {
							// moved out of bounds: start dragging the trigger
							updateWindowToFullScreen();
							removeCallbacks(touchLeftDelay);
							isDragging = true;
						}
					}
				} else {
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					int touchSlop = mTouchSlop;
					int touchOffset = mContext.getResources()
							.getDimensionPixelOffset(R.dimen.touch_offset);
					if (x < 0 - touchSlop - touchOffset
							|| x >= getWidth() + touchSlop + touchOffset
							|| y < 0 - touchSlop - touchOffset
							|| y >= getHeight() + touchSlop + touchOffset) {
						// When locked, leaving the box ends the key press now. userCancelled then
						// stops ACTION_UP and later moves from sending a second up.
						if (!userCancelled)
							postDelayed(touchLeftDelayUp, 10);
						userCancelled = true;
					}

				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (SWKeyService.autoDim)
					postDelayed(dimLeftRunnable, SWKeyService.autoDim_timeout
							* 1000);
				// A drag that started before the delayed press is placed and snapped as in
				// processLeftTouchEvent. No release is sent, because no press was sent.
				if (isDragging) {
					/*
					 * The window was being dragged, so ignore this event.
					 */
					if (isDragging) {
						isDragging = false;
						updateGravity(ev);
						updateWindowToNormal();
						setupTriggerStyle();
					}
				} else {
					// Unlocked releases always post the key-up 200 ms out, matching the press
					// delay.
					if (SWKeyService.trigger_lock == false) {
						postDelayed(touchLeftDelayUp, 200);
					} else {
						if (!userCancelled)
							postDelayed(touchLeftDelayUp, 10);
					}
					userCancelled = false;
				}
			}

			return true;
		}

	}

	/**
	 * Sends the press for the handle's tag and arms a single repeat after the long-press timeout.
	 * The tag is the Integer id set by the constructor, so equals compares it with each RES_
	 * constant after autoboxing. Home acts only with androidHome; the other three keys always act.
	 */
	Runnable touchLeftDelay = new Runnable() {

		@Override
		public void run() {
			if (SWKeyService.vibration)
				feedback.vibrate(30);
			if (left.getTag().equals(RES_HOME)) {
				if (SWKeyService.androidHome) {
					isPressed = true;
					mRepeat = 0;
					// isPressed is set on every press, so an auto-hide tick that arrives during
					// the press postpones the hide.
					evt.sendDownTouchKeys(3);
					removeCallbacks(mCheckHomeLongPress);
					postDelayed(mCheckHomeLongPress,
							ViewConfiguration.getLongPressTimeout());
				}
			} else if (left.getTag().equals(RES_BACK)) {
				isPressed = true;
				mRepeat = 0;
				evt.sendDownTouchKeys(4);
				removeCallbacks(mCheckBackLongPress);
				postDelayed(mCheckBackLongPress,
						ViewConfiguration.getLongPressTimeout());
			} else if (left.getTag().equals(RES_SEARCH)) {
				isPressed = true;
				mRepeat = 0;
				evt.sendDownTouchKeys(84);
				removeCallbacks(mCheckSearchLongPress);
				postDelayed(mCheckSearchLongPress,
						ViewConfiguration.getLongPressTimeout());
			} else if (left.getTag().equals(RES_MENU)) {
				isPressed = true;
				mRepeat = 0;
				evt.sendDownTouchKeys(82);
				removeCallbacks(mCheckMenuLongPress);
				postDelayed(mCheckMenuLongPress,
						ViewConfiguration.getLongPressTimeout());
			}
		}
	};

	/**
	 * Releases the tagged key and cancels its pending repeat, so no repeat can arrive after the
	 * release.
	 */
	Runnable touchLeftDelayUp = new Runnable() {

		@Override
		public void run() {
			if (left.getTag().equals(RES_HOME)) {
				if (SWKeyService.androidHome) {
					isPressed = true;
					removeCallbacks(mCheckHomeLongPress);
					evt.sendUpTouchKeys(3);
				}
			} else if (left.getTag().equals(RES_BACK)) {
				isPressed = true;
				removeCallbacks(mCheckBackLongPress);
				evt.sendUpTouchKeys(4);
			} else if (left.getTag().equals(RES_SEARCH)) {
				isPressed = true;
				removeCallbacks(mCheckSearchLongPress);
				evt.sendUpTouchKeys(84);
			} else if (left.getTag().equals(RES_MENU)) {
				isPressed = true;
				removeCallbacks(mCheckMenuLongPress);
				evt.sendUpTouchKeys(82);
			}
		}
	};
	/**
	 * Set when a locked touch leaves the box. It stops the release path from sending a second up
	 * or a click, and each new down clears it.
	 */
	boolean userCancelled = false;

	/**
	 * Shared touch listener for panel buttons. Down shows the pressed image and up shows the
	 * normal one. Home (with androidHome), back, search and menu also send the key down on press
	 * and up on release, so holding works like a hardware key. It returns false for these so click
	 * listeners still run, and true only for the dpad, whose events it forwards and turns into
	 * directional keys.
	 */
	private class touch implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			Log.d("button savior", "in touch");
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Home gets the pressed image either way but sends keys only with androidHome;
				// otherwise closeListener launches the home intent on click.
				if (v.getId() == RES_HOME) {
					isPressed = true;
					((CheckableImageView) home)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_home_pressed, null, null);
					if (SWKeyService.androidHome) {
						if (SWKeyService.vibration)
							feedback.vibrate(30);
						mRepeat = 0;
						evt.sendDownTouchKeys(3);
						removeCallbacks(mCheckHomeLongPress);
						postDelayed(mCheckHomeLongPress,
								ViewConfiguration.getLongPressTimeout());
					}
				} else if (v.getId() == RES_BACK) {
					isPressed = true;
					((CheckableImageView) back)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_back_pressed, null, null);
					if (SWKeyService.vibration)
						feedback.vibrate(30);
					mRepeat = 0;
					evt.sendDownTouchKeys(4);
					removeCallbacks(mCheckBackLongPress);
					postDelayed(mCheckBackLongPress,
							ViewConfiguration.getLongPressTimeout());
				} else if (v.getId() == RES_SEARCH) {
					isPressed = true;
					((CheckableImageView) search)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_search_pressed, null, null);
					if (SWKeyService.vibration)
						feedback.vibrate(30);
					mRepeat = 0;
					evt.sendDownTouchKeys(84);
					removeCallbacks(mCheckSearchLongPress);
					postDelayed(mCheckSearchLongPress,
							ViewConfiguration.getLongPressTimeout());
				} else if (v.getId() == RES_MENU) {
					isPressed = true;
					((CheckableImageView) menu)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_menu_pressed, null, null);
					if (SWKeyService.vibration)
						feedback.vibrate(30);
					mRepeat = 0;
					evt.sendDownTouchKeys(82);
					removeCallbacks(mCheckMenuLongPress);
					postDelayed(mCheckMenuLongPress,
							ViewConfiguration.getLongPressTimeout());
				} else if (v.getId() == RES_DPAD) {
					// The dpad view needs the down event to work out which side is touched. No key
					// goes out here; keys are sent on the moves that change side.
					isPressed = true;
					Log.d("button", "sending dpad touch");
					mRepeat = 0;
					dpad.onTouchEvent(ev);

					if (SWKeyService.vibration)
						feedback.vibrate(30);

					// Returning true here skips the drawable swap and any click listener for the
					// dpad.
					return true;
				} else if (v.getId() == RES_CLOSE)
					((CheckableImageView) close)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_close_pressed, null, null);
				else if (v.getId() == RES_CLOSE2)
					((CheckableImageView) close2)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_close_pressed, null, null);
				else if (v.getId() == RES_MORE)
					((CheckableImageView) more)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_more_pressed, null, null);
				else if (v.getId() == RES_MORE2)
					((CheckableImageView) more2)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_more_pressed, null, null);
				else if (v.getId() == RES_CALL)
					((CheckableImageView) call)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_call_pressed, null, null);
				else if (v.getId() == RES_CAMERA)
					((CheckableImageView) camera)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_camera_pressed, null, null);
				else if (v.getId() == RES_POWEROFF)
					((CheckableImageView) poweroff)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_poweroff_pressed, null, null);
				else if (v.getId() == RES_TASK)
					((CheckableImageView) task)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_task_pressed, null, null);
				else if (v.getId() == RES_VOLUP)
					((CheckableImageView) volup)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_volup_pressed, null, null);
				else if (v.getId() == RES_VOLDN)
					((CheckableImageView) voldn)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_voldn_pressed, null, null);
				else if (v.getId() == RES_FULL)
					((CheckableImageView) full)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_full_pressed, null, null);

			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				// Releases mirror the presses: each key sent on down is released here after its
				// pending repeat is cancelled, so a repeat cannot follow the up.
				if (v.getId() == RES_HOME) {
					isPressed = true;
					((CheckableImageView) home)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_home, null, null);
					if (SWKeyService.androidHome) {
						removeCallbacks(mCheckHomeLongPress);
						evt.sendUpTouchKeys(3);
					}
				} else if (v.getId() == RES_BACK) {
					isPressed = true;
					((CheckableImageView) back)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_back, null, null);
					removeCallbacks(mCheckBackLongPress);
					evt.sendUpTouchKeys(4);
				} else if (v.getId() == RES_SEARCH) {
					isPressed = true;
					((CheckableImageView) search)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_search, null, null);
					removeCallbacks(mCheckSearchLongPress);
					evt.sendUpTouchKeys(84);
				} else if (v.getId() == RES_MENU) {
					isPressed = true;
					((CheckableImageView) menu)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_menu, null, null);
					removeCallbacks(mCheckMenuLongPress);
					evt.sendUpTouchKeys(82);
				} else if (v.getId() == RES_DPAD) {
					isPressed = true;
					// send up event
					removeCallbacks(mCheckDPadLongPressDown);
					removeCallbacks(mCheckDPadLongPressRight);
					removeCallbacks(mCheckDPadLongPressTop);
					removeCallbacks(mCheckDPadLongPressLeft);
					// Releases whatever key the current side holds. Side values that map to 0 in
					// DPAD_KEYS, index 0 and the centre 5, release nothing.
					int held = DPAD_KEYS[((swipeCheckableImageView) dpad).getSide()];
					if (held != 0)
						evt.sendUpTouchKeys(held);
					dpad.onTouchEvent(ev);

					return true;
				} else if (v.getId() == RES_CLOSE)
					((CheckableImageView) close)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_close, null, null);
				else if (v.getId() == RES_MORE)
					((CheckableImageView) more)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_more, null, null);
				else if (v.getId() == RES_CLOSE2)
					((CheckableImageView) close2)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_close, null, null);
				else if (v.getId() == RES_MORE2)
					((CheckableImageView) more2)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_more, null, null);
				else if (v.getId() == RES_CALL)
					((CheckableImageView) call)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_call, null, null);
				else if (v.getId() == RES_CAMERA)
					((CheckableImageView) camera)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_camera, null, null);
				else if (v.getId() == RES_POWEROFF)
					((CheckableImageView) poweroff)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_poweroff, null, null);
				else if (v.getId() == RES_TASK)
					((CheckableImageView) task)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_task, null, null);
				else if (v.getId() == RES_VOLUP)
					((CheckableImageView) volup)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_volup, null, null);
				else if (v.getId() == RES_VOLDN)
					((CheckableImageView) voldn)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_voldn, null, null);
				else if (v.getId() == RES_FULL)
					((CheckableImageView) full)
							.setCompoundDrawablesWithIntrinsicBounds(null,
									btn_full, null, null);

				// Hide-on-click for the keys acted on in this listener: back, menu, search, and
				// home with androidHome (the dpad has already returned). The excluded ids either
				// switch tabs or reach closeListener, which decides hiding itself through
				// checkShouldHide.
				if (SWKeyService.clickHide == true && v.getId() != RES_CLOSE3
						&& v.getId() != RES_MORE3 && v.getId() != RES_TASK
						&& v.getId() != RES_VOLUP && v.getId() != RES_VOLDN
						&& v.getId() != RES_CLOSE && v.getId() != RES_CLOSE2
						&& v.getId() != RES_MORE && v.getId() != RES_MORE2
						&& (v.getId() != RES_HOME || SWKeyService.androidHome)
						&& v.getId() != RES_CAMERA && v.getId() != RES_CALL
						&& v.getId() != RES_POWEROFF && v.getId() != RES_FULL) {
					isPressed = false;
					sbtnHandler.removeMessages(SBTN_AUTO_HIDE);
					slideToHide();
					Log.d("button", "hide on click in touch");
				}
			} else if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
				// An outside touch delivered to this button listener hides the panel without
				// consulting outsideHide.
				isPressed = false;
				sbtnHandler.removeMessages(SBTN_AUTO_HIDE);
				slideToHide();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				// Example: sliding from left (side 1) to top (side 2) releases 21, cancels all
				// repeat runnables, presses 92 and posts mCheckDPadLongPressTop. That runnable
				// repeats after 500 ms and then every 100 ms until the side changes or the finger
				// lifts. Moving into the centre (5) releases the old key and holds none.
				if (v.getId() == RES_DPAD) {
					int oldSide = ((swipeCheckableImageView) dpad).getSide();
					// send the touch event to the view
					dpad.onTouchEvent(ev);

					final int side = ((swipeCheckableImageView) dpad).getSide();
					if (side != oldSide) {
						// the side left behind releases its key first
						if (DPAD_KEYS[oldSide] != 0)
							evt.sendUpTouchKeys(DPAD_KEYS[oldSide]);
						// switch side
						switch (side) {
						case 1: // left
							// stop previous runnable
							removeCallbacks(mCheckDPadLongPressDown);
							removeCallbacks(mCheckDPadLongPressRight);
							removeCallbacks(mCheckDPadLongPressTop);
							removeCallbacks(mCheckDPadLongPressLeft);
							// send down event
							evt.sendDownTouchKeys(21);
							// queue runnable
							postDelayed(mCheckDPadLongPressLeft, 500);
							break;
						case 2: // up
							// stop previous runnable
							removeCallbacks(mCheckDPadLongPressDown);
							removeCallbacks(mCheckDPadLongPressRight);
							removeCallbacks(mCheckDPadLongPressTop);
							removeCallbacks(mCheckDPadLongPressLeft);
							// send down event
							evt.sendDownTouchKeys(92);
							// queue runnable
							postDelayed(mCheckDPadLongPressTop, 500);
							break;
						case 3: // right
							// stop previous runnable
							removeCallbacks(mCheckDPadLongPressDown);
							removeCallbacks(mCheckDPadLongPressRight);
							removeCallbacks(mCheckDPadLongPressTop);
							removeCallbacks(mCheckDPadLongPressLeft);
							// send down event
							evt.sendDownTouchKeys(22);
							// queue runnable
							postDelayed(mCheckDPadLongPressRight, 500);
							break;
						case 4: // bottom
							// stop previous runnable
							removeCallbacks(mCheckDPadLongPressDown);
							removeCallbacks(mCheckDPadLongPressRight);
							removeCallbacks(mCheckDPadLongPressTop);
							removeCallbacks(mCheckDPadLongPressLeft);
							// send down event
							evt.sendDownTouchKeys(93);
							// queue runnable
							postDelayed(mCheckDPadLongPressDown, 500);
							break;
						case 5:
							// center
							// stop previous runnable
							removeCallbacks(mCheckDPadLongPressDown);
							removeCallbacks(mCheckDPadLongPressRight);
							removeCallbacks(mCheckDPadLongPressTop);
							removeCallbacks(mCheckDPadLongPressLeft);
							break;
						}
					}
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Programmatic counterpart of swipeTouch. Top and bottom strips (sides 3 and 4) open on the
	 * half of the strip that x falls in; with width 720 and x 500, for example, the panel opens on
	 * the right. Other sides use y and take the configured gravity, or its opposite for the second
	 * strip. Unlike show() and hide(), it calls slideToShow directly instead of posting to
	 * sbtnHandler.
	 */
	public void show(int x, int y, boolean isSecond) {
		// set the side to show panel here
		if (SWKeyService.triggerSide == 3 || SWKeyService.triggerSide == 4) {
			trigger_pos = x;
			if (x > swipe.getWidth() / 2)
				swipeGravity = Gravity.RIGHT;
			else
				swipeGravity = Gravity.LEFT;

			slideToShow();
		} else {
			if (SWKeyService.trigger_action != 3)
				trigger_pos = y;
			else
				trigger_pos = y;

			if (isSecond)
				swipeGravity = SWKeyService.gravity != Gravity.LEFT ? Gravity.LEFT
						: Gravity.RIGHT;
			else
				swipeGravity = SWKeyService.gravity != Gravity.LEFT ? Gravity.RIGHT
						: Gravity.LEFT;

			slideToShow();
		}
	}

	/**
	 * Posts a message instead of hiding directly, so callers need not be on the thread that owns
	 * sbtnHandler.
	 */
	public void hide() {
		updateUI(SBTN_HIDE);
	}

	/**
	 * A tap on the handle opens the panel through sbtnHandler.
	 */
	private class expand implements OnClickListener {

		@Override
		public void onClick(View v) {
			updateUI(SBTN_SHOW);
		}

	}

	/**
	 * A long click on the handle opens the panel with a stronger 50 ms vibration. It returns true
	 * so no click follows.
	 */
	private class expand2 implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			if (SWKeyService.vibration)
				feedback.vibrate(50);
			updateUI(SBTN_SHOW);
			return true;
		}

	}

	/**
	 * For a single-button handle, both click and long click run doLeftKeyAction on the handle's
	 * tag, with a 30 ms vibration when enabled.
	 */
	private class closeLeft implements OnClickListener, OnLongClickListener {

		@Override
		public void onClick(View v) {
			isPressed = true;
			if (SWKeyService.vibration)
				feedback.vibrate(30);
			doLeftKeyAction(v);
		}

		@Override
		public boolean onLongClick(View v) {
			isPressed = true;
			if (SWKeyService.vibration)
				feedback.vibrate(30);
			doLeftKeyAction(v);
			return true;
		}

	}

	/**
	 * Repeat counter shared by every long-press runnable. Each new press sets it to 0, and each
	 * runnable raises it by one before sending.
	 */
	private int mRepeat;
	// the key each dpad side holds: 1 left, 2 top, 3 right, 4 bottom; 5, the centre, holds none
	private static final int[] DPAD_KEYS = { 0, 21, 92, 22, 93, 0 };
	/**
	 * Sends one press with repeat 0, then repeats 1 to 100, then the release: 101 down lines in a
	 * row.
	 */
	Runnable mDoScrollUp = new Runnable() {

		@Override
		public void run() {
			try {
				evt.sendDownTouchKeys(92, 0);

				int c = 0;
				while (c < 100) {
					evt.sendDownTouchKeys(92, c + 1);
					c++;
				}

				evt.sendUpTouchKeys(92);
			}

			catch (Exception e) {
			}
		}
	};

	/**
	 * Runs once per press after the long-press timeout and sends one repeat (mRepeat 1). It does
	 * not repost, so holding longer sends nothing more until the release. The search, menu and
	 * home versions below work the same way.
	 */
	Runnable mCheckBackLongPress = new Runnable() {

		@Override
		public void run() {
			mRepeat++;
			evt.sendDownTouchKeys(4, mRepeat);

		}
	};
	Runnable mCheckSearchLongPress = new Runnable() {

		@Override
		public void run() {
			mRepeat++;
			evt.sendDownTouchKeys(84, mRepeat);
		}
	};
	Runnable mCheckMenuLongPress = new Runnable() {

		@Override
		public void run() {
			mRepeat++;
			evt.sendDownTouchKeys(82, mRepeat);
		}
	};
	Runnable mCheckHomeLongPress = new Runnable() {

		@Override
		public void run() {
			mRepeat++;
			evt.sendDownTouchKeys(3, mRepeat);
		}
	};

	/**
	 * Unlike the single-shot long-press runnables, the dpad ones repost themselves every 100 ms
	 * and set isPressed so auto-hide waits. They stop only when removeCallbacks cancels them on a
	 * side change or release.
	 */
	Runnable mCheckDPadLongPressLeft = new Runnable() {

		@Override
		public void run() {
			isPressed = true;
			mRepeat++;
			evt.sendDownTouchKeys(21, mRepeat);
			postDelayed(mCheckDPadLongPressLeft, 100);
		}
	};
	Runnable mCheckDPadLongPressRight = new Runnable() {

		@Override
		public void run() {
			isPressed = true;
			mRepeat++;
			evt.sendDownTouchKeys(22, mRepeat);
			postDelayed(mCheckDPadLongPressRight, 100);
		}
	};
	Runnable mCheckDPadLongPressTop = new Runnable() {

		@Override
		public void run() {
			isPressed = true;
			mRepeat++;
			evt.sendDownTouchKeys(92, mRepeat);
			postDelayed(mCheckDPadLongPressTop, 100);
		}
	};
	Runnable mCheckDPadLongPressDown = new Runnable() {

		@Override
		public void run() {
			isPressed = true;
			mRepeat++;
			evt.sendDownTouchKeys(93, mRepeat);
			postDelayed(mCheckDPadLongPressDown, 100);
		}
	};

	/**
	 * Scaled touch slop from ViewConfiguration. It is set only in the swipe-strip branch of the
	 * constructor, where it sizes the strips, and stays 0 in handle mode.
	 */
	private int mTouchSlop;

	/**
	 * Static "recently used" flag read by SBTN_AUTO_HIDE. When it is set, the hide is postponed by
	 * one timeout and the flag is cleared.
	 */
	private static boolean isPressed = false;

	/**
	 * Performs the single-button handle's action named by its tag: launcher intent for home, task
	 * switcher, power, volume, camera, call or the quick popup. Cases that finish their work
	 * return. Power on the root path and task on API 11 and above fall through with a command id:
	 * -1 for the sleep command, -2 for the task command.
	 */
	private void doLeftKeyAction(View v) {
		String keyid = "";
		switch ((Integer) v.getTag()) {
		case RES_HOME:
			Intent homeInt = new Intent();
			homeInt.setAction(Intent.ACTION_MAIN);
			homeInt.addCategory(Intent.CATEGORY_HOME);
			homeInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(homeInt);
			return;
		case RES_TASK:
			// Below API 11 the task switcher is reached as a held home key: press now,
			// mCheckTaskLongPress adds a repeat after the long-press timeout, and
			// mCheckTaskUpPress releases it 200 ms later.
			if (Build.VERSION.SDK_INT < 11) {
				evt.sendDownTouchKeys(3);
				removeCallbacks(mCheckTaskLongPress);
				postDelayed(mCheckTaskLongPress,
						ViewConfiguration.getLongPressTimeout());
				checkShouldHide(v);
				return;
			} else {
				keyid = "-2";
				checkShouldHide(v);
			}
			break;
		case RES_POWEROFF:
			// Takes the root path when root was detected and the SDK is below 16, or when useroot
			// forces it. Otherwise it uses the device-admin lock, which hides the panel only when
			// the lock succeeds.
			if ((isRoot && Build.VERSION.SDK_INT < 16) || SWKeyService.useroot)
				keyid = "-1";
			else {
				if (isAdminSupported) {
					if (adminHelp.lockScreen() == false)
						Toast.makeText(
								mContext,
								"Screen Lock not enabled. Please go to Button Savior to enable this feature!",
								Toast.LENGTH_SHORT).show();
					else {
						isPressed = false;
						sbtnHandler.removeMessages(SBTN_AUTO_HIDE);
						slideToHide();
						resetPanel();
					}
				} else {
					Toast.makeText(
							mContext,
							"Feature not supported on your device. Requires 2.2 and above.",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			break;
		case RES_VOLUP:
			audio.adjustVolume(AudioManager.ADJUST_RAISE, 5);
			return;
		case RES_VOLDN:
			audio.adjustVolume(AudioManager.ADJUST_LOWER, 5);
			return;
		case RES_CAMERA:
			// A custom intent URI from settings replaces the stock action when the override flag
			// is on and a URI is stored. A malformed URI is only logged.
			if (SWKeyService.camera_override && SWKeyService.camera_intent != null) {
				Intent customIntent;
				try {
					customIntent = Intent.parseUri(SWKeyService.camera_intent, 0);
					customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(customIntent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mContext.startActivity(cameraIntent);
				}

				catch (Exception e) {

					Log.d("Button Savior", "Camera crash");
					Toast toast = Toast.makeText(mContext,
							"Camera is not supported on your device",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			// resetPanel puts the panel back on its first tab at its original offset after the
			// action.
			resetPanel();
			return;
		case RES_CALL:
			if (SWKeyService.call_override && SWKeyService.call_intent != null) {
				Intent customIntent;
				try {
					customIntent = Intent.parseUri(SWKeyService.call_intent, 0);
					customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(customIntent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else {
				Intent callIntent = new Intent(Intent.ACTION_CALL_BUTTON);
				callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mContext.startActivity(callIntent);
				}

				catch (Exception e) {

					Log.d("Button Savior", "Call crash");
					Toast toast = Toast.makeText(mContext,
							"Call is not supported on your device",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			resetPanel();
			return;
		case RES_FULL:
			// start the new panel
			Log.d("button", "display popup");
			// A new popup is built each time. Its choices come back through the eventProcessor
			// methods, and onDismiss clears pop again.
			pop = new PopupWindows(mContext, this);
			pop.setContentView(R.layout.quickpanel);
			pop.show(this, true);
			checkShouldHide(v);
			return;
		default:
			break;

		}
		// send keys
		if (keyid.equals("-1")) {
			try {
				EventHandler.InputShell cmd = evt.getInputShell();
				cmd.runCommand("sleep");
			} catch (Exception e) {
			}
		} else if (keyid.equals("-2")) {
			try {
				EventHandler.InputShell cmd = evt.getInputShell();
				cmd.runCommand("task");
			} catch (Exception e) {
			}
		} else {
			evt.sendKeys(Integer.parseInt(keyid));
		}
	}

	/**
	 * With clickHide on, any other button hides the panel at once and cancels the pending
	 * auto-hide. A second call after the panel is already hidden does nothing, because slideToHide
	 * requires mIsShowing.
	 */
	private void checkShouldHide(View v) {
		// panel navigation buttons never hide the panel
		if (SWKeyService.clickHide == false || v.getId() == RES_CLOSE
				|| v.getId() == RES_FULL || v.getId() == RES_CLOSE2
				|| v.getId() == RES_CLOSE3 || v.getId() == RES_MORE
				|| v.getId() == RES_MORE2 || v.getId() == RES_MORE3)
			return;
		isPressed = false;
		sbtnHandler.removeMessages(SBTN_AUTO_HIDE);
		slideToHide();
	}

	/**
	 * Public entry for a full press (down, 150 ms, up) sent from a background thread.
	 */
	public void doKeyAction(int k) {
		evt.sendKeys(k);
	}

	/**
	 * Listener on the swipe strips. It stores the down point, and on release opens the panel when
	 * the finger moved more than 60 px across the strip: vertically for top and bottom strips,
	 * horizontally for side strips. A right-edge strip touched at x 10 and released at x -70, for
	 * example, moved 80 px, so the panel opens.
	 */
	private class swipeTouch implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			// Masking strips the pointer-index bits, so multi-touch downs and ups still match.
			if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
				if (SWKeyService.vibration)
					feedback.vibrate(30);
				deltaX = ev.getX();
				deltaY = ev.getY();

			} else if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				if (SWKeyService.triggerSide == 3
						|| SWKeyService.triggerSide == 4) {
					// show horizontally
					if (Math.abs(ev.getY() - deltaY) > 60) {
						trigger_pos = (int) ev.getX();

						// if x is more than half the width, show the panel
						// from the right
						if (ev.getX() > swipe.getWidth() / 2)
							swipeGravity = Gravity.RIGHT;
						else
							swipeGravity = Gravity.LEFT;
						slideToShow();
					}
				} else {
					if (Math.abs(ev.getX() - deltaX) > 60) {
						Log.d("button", "y is: " + ev.getY());
						// Mode 3 windows are a band placed away from the top edge, so raw Y gives
						// the screen position. In the other modes the strip window starts at the
						// top edge and local Y serves.
						if (SWKeyService.trigger_action != 3)
							trigger_pos = (int) ev.getY();
						else
							trigger_pos = (int) ev.getRawY();

						// The second strip sits on the side opposite the configured gravity, so
						// the panel opens on that side too.
						if (v.getId() == R.id.second)
							swipeGravity = SWKeyService.gravity != Gravity.LEFT ? Gravity.LEFT
									: Gravity.RIGHT;
						else
							swipeGravity = SWKeyService.gravity != Gravity.LEFT ? Gravity.RIGHT
									: Gravity.LEFT;
						slideToShow();
					}
				}
			}
			return true;
		}

	}

	/**
	 * Second stage of powerLongClick: after the long-press timeout it sends another power repeat,
	 * then schedules the release 100 ms later.
	 */
	Runnable mCheckPowerLongPress = new Runnable() {

		@Override
		public void run() {
			evt.sendDownTouchKeys(26, 1);
			postDelayed(mCheckPowerLongPressUp, 100);
		}
	};

	Runnable mCheckPowerLongPressUp = new Runnable() {

		@Override
		public void run() {
			evt.sendUpTouchKeys(26);
		}
	};

	/**
	 * Second stage of the task switcher below API 11: one home repeat, then a release 200 ms
	 * later. Removing any pending release first keeps two presses from sharing one.
	 */
	Runnable mCheckTaskLongPress = new Runnable() {

		@Override
		public void run() {
			evt.sendDownTouchKeys(3, 1);
			removeCallbacks(mCheckTaskUpPress);
			postDelayed(mCheckTaskUpPress, 200);
		}
	};

	Runnable mCheckTaskUpPress = new Runnable() {

		@Override
		public void run() {
			evt.sendUpTouchKeys(3);
		}
	};

	/**
	 * The edge strip in swipe modes; null in handle mode.
	 */
	private View swipe;

	/**
	 * Runs on the looper of the thread that built the view. Starting from animate_swipe, the flash
	 * steps make the strip red from 0 to 300 ms, clear until 800 ms, red again until 1300 ms and
	 * clear after that.
	 */
	Handler sbtnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ONE_S:
				if (swipe != null)
					swipe.setBackgroundDrawable(null);
				if (second != null)
					second.setBackgroundDrawable(null);
				sbtnHandler.sendEmptyMessageDelayed(TWO_S, 500);
				break;
			case TWO_S:
				ColorDrawable c = new ColorDrawable(Color.RED);
				c.setAlpha(50); // about 20% opacity
				if (swipe != null)
					swipe.setBackgroundDrawable(c);
				if (second != null)
					second.setBackgroundDrawable(c);
				sbtnHandler.sendEmptyMessageDelayed(THREE_S, 500);
				break;
			case THREE_S:
				if (swipe != null)
					swipe.setBackgroundDrawable(null);
				if (second != null)
					second.setBackgroundDrawable(null);
				break;
			case SBTN_SHOW:
				slideToShow();
				break;
			case SBTN_HIDE:
				slideToHide();
				break;
			// Example with timeout 3: the check fires 3000 ms after showing. If a button was used
			// meanwhile, it clears isPressed and rearms for another 3000 ms, so the panel hides at
			// the first check that finds it idle.
			case SBTN_AUTO_HIDE:
				if (!isPressed)
					slideToHide();
				else {
					isPressed = false;
					// Converts seconds to milliseconds; the cast drops any fraction of a
					// millisecond.
					int timeout = (int) (SWKeyService.timeout * 1000);
					sbtnHandler.sendEmptyMessageDelayed(SBTN_AUTO_HIDE, timeout);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Private "taskbar" preferences. updateGravity writes the handle position to the default
	 * preferences instead.
	 */
	SharedPreferences settings;

	private Vibrator feedback;

	private dbInstance db;

	private adminHelper adminHelp;

	private SearchHelper searchHelper;

	/**
	 * Rebuilds the collapsed trigger window when the screen height changed, the panel is closed
	 * and the orientation actually changed. Mode 2 on a side edge gets a half-height window. Mode
	 * 3 recomputes the percentage band for its edge, and the both-sides case also moves the second
	 * strip. Each new param set copies screenOrientation from the current window so a locked
	 * orientation survives.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		Log.d("button", "orientation changed");
		int screenHeight = getheight();
		int screenWidth = getwidth();
		// Runs before orientation is updated below, so orientation still holds the pre-change
		// value.
		if (SWKeyService.lockOrientation) {
			// revert the screen to the original orientation
			revertScreenToOriginalOrientation(newConfig);
		}
		// viewHeight holds the height last handled here or at the last show, so a repeated
		// callback with the same height does nothing.
		if (viewHeight != screenHeight && SWKeyService.trigger_action == 2
				&& mIsShowing == false && SWKeyService.triggerSide != 3
				&& SWKeyService.triggerSide != 4) {
			if (orientation != newConfig.orientation) {
				orientation = newConfig.orientation;
				viewHeight = screenHeight;
				// update layout
				WindowManager windowManager = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams temp = new WindowManager.LayoutParams();

				// Half the display height, top-aligned by the TOP bit below, matching the size
				// slideToHide gives mode 2.
				temp.height = viewHeight / 2;
				temp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				temp.format = PixelFormat.TRANSLUCENT;
				if (android.os.Build.VERSION.SDK_INT >= 16
						&& SWKeyService.keyboard) {
					temp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
					temp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
				} else
					temp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

				temp.type = WindowManager.LayoutParams.TYPE_PHONE;
				if (SWKeyService.triggerSide == 1)
					temp.gravity = Gravity.LEFT;
				else
					temp.gravity = Gravity.RIGHT;

				if (SWKeyService.trigger_action == 2)
					temp.gravity |= Gravity.TOP;
				// Without this copy the new params would drop the orientation request set by
				// revertScreenToOriginalOrientation.
				temp.screenOrientation = ((WindowManager.LayoutParams) getLayoutParams()).screenOrientation;
				windowManager.updateViewLayout(this, temp);
			}

		} else if (viewHeight != screenHeight
				&& SWKeyService.trigger_action == 3
				&& mIsShowing == false && orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
			viewHeight = screenHeight;
			// set the side to show panel here
			WindowManager windowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams temp = new WindowManager.LayoutParams();
			temp.format = PixelFormat.TRANSLUCENT;
			if (android.os.Build.VERSION.SDK_INT >= 16
					&& SWKeyService.keyboard) {
				temp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				temp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
			} else
				temp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

			temp.type = WindowManager.LayoutParams.TYPE_PHONE;
			if (SWKeyService.triggerSide == 0
					|| SWKeyService.triggerSide == 1) {
				// Percentage band. E.g. screenHeight 1280, leftPercent1 20, rightPercent1 60:
				// height = 12 × 60 - 12 × 20 = 480, because screenHeight / 100 truncates (a true
				// 40 % would be 512). y = 256 - 640 + 240 = -144, which puts the band's top at
				// 256 px (20 %) in a vertically centred window.
				temp.height = screenHeight / 100 * SWKeyService.rightPercent1 - screenHeight
						/ 100 * SWKeyService.leftPercent1;
				temp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				temp.y = (int) (screenHeight / 100.0f * SWKeyService.leftPercent1)
						- screenHeight / 2 + temp.height / 2;
			} else if (SWKeyService.triggerSide == 3
					|| SWKeyService.triggerSide == 4) {
				// Same band arithmetic across the width for top and bottom strips. With width 720,
				// leftPercent1 10 and rightPercent1 90: width = 7 × 90 - 7 × 10 = 560 and x = 72 -
				// 360 + 280 = -8, so the band's left edge lands at 72 px in a horizontally centred
				// window.
				temp.width = screenWidth / 100 * SWKeyService.rightPercent1 - screenWidth
						/ 100 * SWKeyService.leftPercent1;
				temp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				temp.x = (int) (screenWidth / 100.0f * SWKeyService.leftPercent1)
						- screenWidth / 2 + temp.width / 2;
			} else if (SWKeyService.triggerSide == 2) {
				Log.d("button", "updating config both sides");
				// In both-sides mode this view's band uses the percent2 pair, while the second
				// strip uses the percent1 pair.
				temp.height = getheight() / 100 * SWKeyService.rightPercent2
						- getheight() / 100 * SWKeyService.leftPercent2;
				temp.y = (int) (getheight() / 100.0f * SWKeyService.leftPercent2)
						- getheight() / 2 + temp.height / 2;
				temp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				// the second trigger on the opposite side
				WindowManager.LayoutParams temp2 = new WindowManager.LayoutParams();
				temp2.height = getheight() / 100 * SWKeyService.rightPercent1
						- getheight() / 100 * SWKeyService.leftPercent1;
				temp2.y = (int) (getheight() / 100.0f * SWKeyService.leftPercent1)
						- getheight() / 2 + temp2.height / 2;
				temp2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				temp2.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				temp2.format = PixelFormat.TRANSLUCENT;
				temp2.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				temp2.type = WindowManager.LayoutParams.TYPE_PHONE;
				if (SWKeyService.gravity == Gravity.LEFT)
					temp2.gravity = Gravity.RIGHT;
				else
					temp2.gravity = Gravity.LEFT;
				windowManager.updateViewLayout(second_swipe_view, temp2);
			}
			// Edge gravity per side: 0 right, 1 left, 3 top, 4 bottom. Both-sides mode puts this
			// strip on the right.
			if (SWKeyService.triggerSide == 0)
				temp.gravity = Gravity.RIGHT;
			else if (SWKeyService.triggerSide == 1)
				temp.gravity = Gravity.LEFT;
			else if (SWKeyService.triggerSide == 3)
				temp.gravity = Gravity.TOP;
			else if (SWKeyService.triggerSide == 4)
				temp.gravity = Gravity.BOTTOM;
			else if (SWKeyService.triggerSide == 2)
				temp.gravity = Gravity.RIGHT;
			temp.screenOrientation = ((WindowManager.LayoutParams) getLayoutParams()).screenOrientation;
			windowManager.updateViewLayout(this, temp);
		}

	}

	/**
	 * Requests the orientation recorded before the change on this overlay's window. orientation
	 * still holds the old value because onConfigurationChanged updates it only afterwards.
	 */
	private void revertScreenToOriginalOrientation(Configuration newConfig) {
		// hold the window at the orientation recorded before this change
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) getLayoutParams();
		p.screenOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.updateViewLayout(this, p);
	}

	/**
	 * Builds the view only when the database instance exists; otherwise isInit stays false and
	 * nothing else, evt included, is created. Order matters: mContext before EventHandler and
	 * parseTheme, drawables before init_button, and the cursor layout before the id lookups.
	 * mButtonsView is detached at the end so the view starts collapsed.
	 */
	public SWKeyView(Context context) {
		super(context);
		setWillNotDraw(true); // Disable further drawing, since not needed.
		db = dbInstance.getInstance(context);
		if (db != null) {
			isInit = true;
			// Bitwise OR runs both root checks even when the first one is true.
			isRoot = (utilities.detectRoot() | utilities.isRootAvailable());

			audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			isUpdating = false;
			isShown = true;
			setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			mContext = context;
			orientation = this.mContext.getResources().getConfiguration().orientation;
			evt = new EventHandler();

			parseTheme();
			settings = mContext.getSharedPreferences("taskbar", Context.MODE_PRIVATE);
			feedback = (Vibrator) mContext
					.getSystemService(Context.VIBRATOR_SERVICE);

			// Swipe modes 1-3 use strip layouts, horizontal for top and bottom edges; mode 0 uses
			// the handle layout.
			if (SWKeyService.trigger_action == 1
					|| SWKeyService.trigger_action == 2
					|| SWKeyService.trigger_action == 3) {
				if (SWKeyService.triggerSide == 3
						|| SWKeyService.triggerSide == 4) {
					Log.d("button", "inflating horizontal layout");
					mSWButtonLayout = View.inflate(context,
							R.layout.swkeypanel_b, null);
				} else
					mSWButtonLayout = View.inflate(context,
							R.layout.swkeypanel2, null);
			} else
				mSWButtonLayout = View.inflate(context, R.layout.swkeypanel,
						null);
			mButtonsView = (LinearLayout) mSWButtonLayout
					.findViewById(R.id.panel);
			Cursor c = db.getOrders();

			buildButtonLayout(c);

			// The row count is read before the cursor is closed. It selects the single-button
			// handle behaviour below.
			int count = c.getCount();
			c.close();

			mHandleView = (ImageView) mSWButtonLayout
					.findViewById(R.id.handle_view);

			// findViewById returns null for any panel or button the cursor did not create.
			panel3 = mSWButtonLayout.findViewById(RES_PANEL3);
			panel2 = mSWButtonLayout.findViewById(RES_PANEL2);
			panel = mSWButtonLayout.findViewById(RES_PANEL1);

			close = mSWButtonLayout.findViewById(RES_CLOSE);
			close2 = mSWButtonLayout.findViewById(RES_CLOSE2);
			more2 = mSWButtonLayout.findViewById(RES_MORE2);
			back = mSWButtonLayout.findViewById(RES_BACK);
			menu = mSWButtonLayout.findViewById(RES_MENU);
			home = mSWButtonLayout.findViewById(RES_HOME);
			search = mSWButtonLayout.findViewById(RES_SEARCH);
			more = mSWButtonLayout.findViewById(RES_MORE);
			camera = mSWButtonLayout.findViewById(RES_CAMERA);
			poweroff = mSWButtonLayout.findViewById(RES_POWEROFF);
			call = mSWButtonLayout.findViewById(RES_CALL);

			close3 = mSWButtonLayout.findViewById(RES_CLOSE3);
			more3 = mSWButtonLayout.findViewById(RES_MORE3);
			task = mSWButtonLayout.findViewById(RES_TASK);

			volup = mSWButtonLayout.findViewById(RES_VOLUP);
			voldn = mSWButtonLayout.findViewById(RES_VOLDN);

			// dpad and full are looked up only for themes 0 and -1, the same themes for which
			// addButton creates them.
			if (SWKeyService.theme == 0 || SWKeyService.theme == -1) {
				dpad = mSWButtonLayout.findViewById(RES_DPAD);
				full = mSWButtonLayout.findViewById(RES_FULL);
			}
			init_button();

			if (SWKeyService.trigger_action == 0) {
				left = (ImageView) mSWButtonLayout.findViewById(R.id.handle_view);
				// Square handle of 35 × scale or 40 × scale px for sizes 1 and 2; scale 2, for
				// example, gives 70 or 80 px. Other sizes keep the layout's size.
				if (SWKeyService.button_size == 1) {
					left.setScaleType(ImageView.ScaleType.CENTER_CROP);
					left.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (35 * SWKeyService.scale),
							(int) (35 * SWKeyService.scale)));
				} else if (SWKeyService.button_size == 2) {
					left.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (40 * SWKeyService.scale),
							(int) (40 * SWKeyService.scale)));
					left.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				setupTriggerStyle();
				// With exactly one row this listener is skipped; the branch below installs one
				// when that row is not the dpad.
				if (count != 1)
					left.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							return processLeftTouchEvent(event);
						}
					});

				// user has only one button: the trigger acts as that button
				if (count <= 1 && count != 0 && dpad == null) {
					closeLeft btnHandler = new closeLeft();
					touchLeft2 stateHandler = new touchLeft2();
					// The tag is the id of the last child of panel 1, normally the single row's
					// button, since a one-row cursor always yields the single-tab layout.
					left.setTag(((ViewGroup) panel).getChildAt(
							((ViewGroup) panel).getChildCount() - 1)
							.getId());
					// Holdable keys get press-and-release handling. The rest act on click, with a
					// home long press opening recents and a power long press holding the power
					// key.
					if (left.getTag().equals(RES_BACK)
							|| left.getTag().equals(RES_SEARCH)
							|| left.getTag().equals(RES_MENU)
							|| (left.getTag().equals(RES_HOME) && SWKeyService.androidHome))
						left.setOnTouchListener(stateHandler);
					else {
						left.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {

								return processLeftTouchEvent(event);
							}
						});
						left.setOnClickListener(btnHandler);
						if (left.getTag().equals(RES_HOME)) {
							left.setOnLongClickListener(new showRecent());
						} else if (left.getTag().equals(RES_POWEROFF)) {
							left.setOnLongClickListener(new powerLongClick());
						}
					}
				} else {
					// Long click opens the panel only when both isLeftEnabled and longClick are
					// set; otherwise a tap opens it.
					if (SWKeyService.isLeftEnabled && SWKeyService.longClick) {
						left.setOnLongClickListener(new expand2());
					} else {
						left.setOnClickListener(new expand());
					}
				}

				left.setAlpha(SWKeyService.trigger_alpha);
			} else {

				// Both-sides mode adds a second strip as its own window on the opposite edge. Its
				// height follows the mode: full height for 1, swipeArea for 2, the percent1 band
				// for 3.
				if (SWKeyService.triggerSide == 2) {
					// right left mode, create a second swipe area
					WindowManager windowManager = (WindowManager) mContext
							.getSystemService(Context.WINDOW_SERVICE);
					WindowManager.LayoutParams temp = new WindowManager.LayoutParams();
					if (SWKeyService.trigger_action == 1)
						temp.height = LayoutParams.FILL_PARENT;
					else if (SWKeyService.trigger_action == 2)
						temp.height = SWKeyService.swipeArea;
					else if (SWKeyService.trigger_action == 3)
						temp.height = getheight() / 100
								* SWKeyService.rightPercent1
								- getheight() / 100
								* SWKeyService.leftPercent1;

					temp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					temp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
					temp.format = PixelFormat.TRANSLUCENT;
					temp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
					temp.type = WindowManager.LayoutParams.TYPE_PHONE;

					if (SWKeyService.gravity == Gravity.LEFT)
						temp.gravity = Gravity.RIGHT;
					else
						temp.gravity = Gravity.LEFT;

					if (SWKeyService.trigger_action == 3)
						temp.y = (int) (getheight() / 100.0f * SWKeyService.leftPercent1)
								- getheight() / 2 + temp.height / 2;
					if (SWKeyService.trigger_action == 2
							&& SWKeyService.triggerSide != 4) {
						temp.gravity |= Gravity.TOP;
					}

					// Inflated with this view as parent only to get layout params. It is not
					// attached here but added as a separate window.
					second_swipe_view = LayoutInflater
							.from(mContext).inflate(R.layout.secondswipe, this,
									false);

					windowManager.addView(second_swipe_view, temp);

				}
				ViewConfiguration configuration = ViewConfiguration.get(mContext);
				mTouchSlop = configuration.getScaledTouchSlop();
				// swipe_area adjusts strip thickness around the touch slop: 0 gives -3, 2 gives
				// +3, -1 gives -5 and 3 gives +5, each times scale, and any other value 0. For
				// example, slop 16 px, scale 2 and setting 3 give 16 + 10 = 26 px.
				int area = 0;
				if (SWKeyService.swipe_area == 0)
					area = (int) (-3 * SWKeyService.scale);
				else if (SWKeyService.swipe_area == 2)
					area = (int) (3 * SWKeyService.scale);
				else if (SWKeyService.swipe_area == -1)
					area = (int) (-5 * SWKeyService.scale);
				else if (SWKeyService.swipe_area == 3)
					area = (int) (5 * SWKeyService.scale);
				swipe = mSWButtonLayout.findViewById(R.id.swipe);

				// Side strips get that thickness as width and fill the height; top and bottom
				// strips are the reverse.
				if (SWKeyService.triggerSide == 0 || SWKeyService.triggerSide == 1
						|| SWKeyService.triggerSide == 2) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							mTouchSlop + area,
							LinearLayout.LayoutParams.MATCH_PARENT);
					swipe.setLayoutParams(params);
				} else if (SWKeyService.triggerSide == 3
						|| SWKeyService.triggerSide == 4) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							mTouchSlop + area);
					swipe.setLayoutParams(params);
				}

				swipeTouch listener = new swipeTouch();
				swipe.setOnTouchListener(listener);

				if (SWKeyService.triggerSide == 2) {
					// set up the second swipe view
					second = second_swipe_view.findViewById(R.id.second);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							mTouchSlop + area,
							LinearLayout.LayoutParams.MATCH_PARENT);
					second.setLayoutParams(params);
					second.setOnTouchListener(listener);
				}

				// Flashes the strips red twice so their position is visible after creation.
				if (SWKeyService.trigger_action != 0)
					animate_swipe();
			}
			// addView attaches the whole layout, then mButtonsView is detached so the view starts
			// collapsed. slideToShow's addView needs it without a parent, because a view that
			// already has a parent cannot be added again.
			addView(mSWButtonLayout);
			((ViewGroup) mSWButtonLayout).removeView(mButtonsView);

			mIsShowing = false;

			// The helpers exist only when the static probes succeeded. The power path checks
			// isAdminSupported and showRecent checks searchHelper for null before using them.
			if (isAdminSupported) {
				adminHelp = new adminHelper(mContext);
			}
			if (isSearchSupported) {
				searchHelper = new SearchHelper(mContext);
			}
			isShown = false;

			if (left != null)
				left.setHapticFeedbackEnabled(false);
			disableAllFeedback();
		} else
			isInit = false;
	}

	// getter
	public boolean getInit() {
		return isInit;
	}

	/**
	 * Removes pending flash steps first, so a restart does not interleave two sequences.
	 */
	private void animate_swipe() {
		sbtnHandler.removeMessages(ONE_S);
		sbtnHandler.removeMessages(TWO_S);
		sbtnHandler.removeMessages(THREE_S);
		ColorDrawable c = new ColorDrawable(Color.RED);
		c.setAlpha(50); // about 20% opacity
		if (swipe != null)
			swipe.setBackgroundDrawable(c);
		if (second != null)
			second.setBackgroundDrawable(c);
		sbtnHandler.sendEmptyMessageDelayed(ONE_S, 300);
	}

	/**
	 * Handler.sendMessage may be called from any thread; the show or hide itself then runs on the
	 * handler's thread.
	 */
	public void updateUI(int msg) {
		Message m = new Message();
		m.what = msg;
		sbtnHandler.sendMessage(m);
	}

	/**
	 * Collapses the panel back to its trigger. It detaches mButtonsView, builds new window params
	 * for the trigger mode, applies them and restarts dimming. It runs only while the panel is
	 * shown and no other show or hide is in progress.
	 */
	private void slideToHide() {
		if (mIsShowing && !isShown) {
			isShown = true;
			sbtnHandler.removeMessages(SBTN_AUTO_HIDE);
			((ViewGroup) mSWButtonLayout).removeView(mButtonsView);
			mSWButtonLayout.requestLayout();
			invalidate();

			int screenHeight = getheight();
			// set the side to show panel here
			WindowManager windowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams temp = new WindowManager.LayoutParams();
			// Mode 1 gets full height, mode 2 half the display height, mode 3 a percentage band
			// for its edge, and mode 0 wraps.
			if (SWKeyService.trigger_action == 1)
				temp.height = LayoutParams.FILL_PARENT;
			else if (SWKeyService.trigger_action == 2)
				temp.height = screenHeight / 2;
			else if (SWKeyService.trigger_action == 3) {
				if (SWKeyService.triggerSide == 0
						|| SWKeyService.triggerSide == 1) {
					temp.height = screenHeight / 100 * SWKeyService.rightPercent1
							- screenHeight / 100 * SWKeyService.leftPercent1;
					temp.y = (int) (screenHeight / 100.0f * SWKeyService.leftPercent1)
							- screenHeight / 2 + temp.height / 2;
				} else if (SWKeyService.triggerSide == 3
						|| SWKeyService.triggerSide == 4) {
					int width = getwidth();
					temp.width = width / 100 * SWKeyService.rightPercent1
							- width / 100 * SWKeyService.leftPercent1;
					temp.x = (int) (width / 100.0f * SWKeyService.leftPercent1)
							- width / 2 + temp.width / 2;
					Log.d("button", "width: " + temp.width + " x: " + temp.x);
				} else if (SWKeyService.triggerSide == 2) {
					temp.height = screenHeight / 100 * SWKeyService.rightPercent2
							- screenHeight / 100 * SWKeyService.leftPercent2;
					temp.y = (int) (screenHeight / 100.0f * SWKeyService.leftPercent2)
							- screenHeight / 2 + temp.height / 2;
				}
			} else
				temp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Side strips and the handle wrap their width; top and bottom strips wrap their
			// height. New LayoutParams default to match-parent, so a top or bottom strip spans the
			// full width unless mode 3 set a band width.
			if (SWKeyService.trigger_action == 0
					|| SWKeyService.triggerSide == 0
					|| SWKeyService.triggerSide == 1
					|| SWKeyService.triggerSide == 2) {
				temp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				temp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			temp.format = PixelFormat.TRANSLUCENT;
			if (android.os.Build.VERSION.SDK_INT >= 16
					&& SWKeyService.keyboard) {
				temp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				temp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
			} else
				temp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

			temp.type = WindowManager.LayoutParams.TYPE_PHONE;
			// Same edge mapping as onConfigurationChanged. Mode 2 adds TOP so the half-height
			// window sits at the top, except on the bottom edge.
			if (SWKeyService.trigger_action != 0) {
				if (SWKeyService.triggerSide == 1)
					temp.gravity = Gravity.LEFT;
				else if (SWKeyService.triggerSide == 0)
					temp.gravity = Gravity.RIGHT;
				else if (SWKeyService.triggerSide == 3)
					temp.gravity = Gravity.TOP;
				else if (SWKeyService.triggerSide == 4)
					temp.gravity = Gravity.BOTTOM;
				else
					temp.gravity = Gravity.RIGHT;

				if (SWKeyService.trigger_action == 2
						&& SWKeyService.triggerSide != 4) {
					temp.gravity |= Gravity.TOP;
				}
			}

			mIsShowing = false;

			// Handle mode restores gravity and saved offsets from SWKeyService; a zero offset is
			// left at the default 0.
			if (SWKeyService.trigger_action == 0) {
				left.setVisibility(View.VISIBLE);
				temp.gravity = SWKeyService.gravity;
				if (SWKeyService.trigger_action == 0) {
					if (SWKeyService.positionY != 0)
						temp.y = SWKeyService.positionY;
					if (SWKeyService.positionX != 0)
						temp.x = SWKeyService.positionX;
				}
			} else {
				swipe.setVisibility(View.VISIBLE);
			}
			mButtonsView.setVisibility(GONE);
			windowManager.updateViewLayout(this,
					utilities.removeWindowPrivateFlag(temp));
			isShown = false;
			// Restarts the dim countdown for the handle after collapsing.
			if (SWKeyService.autoDim && left != null) {
				removeCallbacks(dimLeftRunnable);
				postDelayed(dimLeftRunnable, SWKeyService.autoDim_timeout * 1000);
			}
			Log.d(TAG, "+++++++++++slide to hide----");
		}
	}

	/**
	 * Expands the trigger into the panel. It hides the trigger, shows tab 1 only, reattaches
	 * mButtonsView and applies wrap-size params with FLAG_WATCH_OUTSIDE_TOUCH so onTouchEvent sees
	 * outside touches. Gravity is chosen in three layers, each able to override the last: strip
	 * edge, handle mode, then panel_ori. Auto-hide is armed when timeout is nonzero, and the
	 * params are saved for the more buttons and resetPanel.
	 */
	private void slideToShow() {
		try {
			if (!mIsShowing && !isShown) {
				removeCallbacks(dimLeftRunnable);
				if (left != null)
					left.clearAnimation();
				isShown = true;
				if (SWKeyService.trigger_action == 0)
					left.setVisibility(View.GONE);
				else
					swipe.setVisibility(View.GONE);
				mButtonsView.setVisibility(VISIBLE);
				panel.setVisibility(View.VISIBLE);
				// A single-tab layout has no panel2 or panel3, hence the null checks.
				if (panel2 != null)
					panel2.setVisibility(View.GONE);
				if (panel3 != null)
					panel3.setVisibility(View.GONE);
				((ViewGroup) mSWButtonLayout).addView(mButtonsView);
				invalidate();

				WindowManager windowManager = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams temp = new WindowManager.LayoutParams();
				temp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				temp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				temp.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				temp.format = PixelFormat.TRANSLUCENT;
				temp.type = WindowManager.LayoutParams.TYPE_PHONE;

				if (SWKeyService.trigger_action != 0
						&& SWKeyService.triggerSide == 1) {
					temp.gravity = Gravity.LEFT;
				} else if (SWKeyService.trigger_action != 0
						&& SWKeyService.triggerSide == 0) {
					temp.gravity = Gravity.RIGHT;
				} else if (SWKeyService.trigger_action != 0
						&& SWKeyService.triggerSide == 3) {
					temp.gravity = swipeGravity;
				} else if (SWKeyService.trigger_action != 0
						&& SWKeyService.triggerSide == 4) {
					temp.gravity = swipeGravity;
				}
				// In handle mode a left or right handle opens the panel on its own side. A top or
				// bottom handle opens it on the right when positionX ≥ 0 and on the left
				// otherwise, positionX being its offset from the centre; a top handle at positionX
				// -200, for example, opens on the left.
				if (SWKeyService.trigger_action == 0
						&& SWKeyService.gravity == Gravity.LEFT)
					temp.gravity = Gravity.LEFT;
				else if (SWKeyService.trigger_action == 0
						&& SWKeyService.gravity == Gravity.RIGHT)
					temp.gravity = Gravity.RIGHT;
				else if (SWKeyService.trigger_action == 0
						&& SWKeyService.positionX >= 0
						&& SWKeyService.positionY == 0)
					temp.gravity = Gravity.RIGHT;
				else if (SWKeyService.trigger_action == 0
						&& SWKeyService.positionX < 0
						&& SWKeyService.positionY == 0)
					temp.gravity = Gravity.LEFT;
				else if (SWKeyService.trigger_action != 0
						&& SWKeyService.triggerSide == 2)
					temp.gravity = swipeGravity;

				// Cleared after use, so a later show without a fresh swipe does not reuse it.
				swipeGravity = -1;
				// panel_ori 1 to 6 override the side: bottom centred, top centred, top-left,
				// top-right, bottom-left, bottom-right. OR-ing CENTER adds only horizontal
				// centring, because its vertical bit is already part of TOP and BOTTOM.
				if (SWKeyService.panel_ori == 1) {
					temp.gravity = Gravity.BOTTOM;
					temp.gravity |= Gravity.CENTER;
				} else if (SWKeyService.panel_ori == 2) {
					temp.gravity = Gravity.TOP;
					temp.gravity |= Gravity.CENTER;
				} else if (SWKeyService.panel_ori == 3) {
					temp.gravity = Gravity.TOP;
					temp.gravity |= Gravity.LEFT;
				} else if (SWKeyService.panel_ori == 4) {
					temp.gravity = Gravity.TOP;
					temp.gravity |= Gravity.RIGHT;
				} else if (SWKeyService.panel_ori == 5) {
					temp.gravity = Gravity.BOTTOM;
					temp.gravity |= Gravity.LEFT;
				} else if (SWKeyService.panel_ori == 6) {
					temp.gravity = Gravity.BOTTOM;
					temp.gravity |= Gravity.RIGHT;
				}
				sidebarGravity = temp.gravity;

				// panel_pos lines the panel up with the handle: positionY for side handles, and
				// for top or bottom handles half the display height above or below the centre,
				// e.g. -640 on a 1280 px display. The swipe modes below may still replace y.
				if (SWKeyService.panel_pos) {
					if (SWKeyService.gravity == Gravity.LEFT
							|| SWKeyService.gravity == Gravity.RIGHT)
						temp.y = SWKeyService.positionY;
					else {
						if (SWKeyService.gravity == Gravity.TOP)
							temp.y = -getheight() / 2;
						else if (SWKeyService.gravity == Gravity.BOTTOM)
							temp.y = getheight() / 2;
					}
				}

				// Vertical panels on side strips are centred on the swipe point, offset from the
				// screen middle; trigger_pos 900 on a 1280 px display gives y = 260. Top and
				// bottom strips keep y at 0.
				if (SWKeyService.trigger_action == 1) {
					Display display = ((WindowManager) mContext
							.getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay();
					int height = display.getHeight(); // deprecated

					if (SWKeyService.panel_ori == 0) {
						if (SWKeyService.triggerSide == 3
								|| SWKeyService.triggerSide == 4)
							temp.y = 0;
						else
							temp.y = trigger_pos - height / 2;
					}

				} else if (SWKeyService.trigger_action == 2) {
					// Also records the height that onConfigurationChanged compares against.
					viewHeight = getheight();
					if (SWKeyService.panel_ori == 0) {
						if (SWKeyService.triggerSide == 3
								|| SWKeyService.triggerSide == 4)
							temp.y = 0;
						else
							temp.y = trigger_pos - viewHeight / 2;
					}
				} else if (SWKeyService.trigger_action == 3) {
					viewHeight = getheight();

					if (SWKeyService.panel_ori == 0) {
						if (SWKeyService.triggerSide == 3
								|| SWKeyService.triggerSide == 4)
							temp.y = 0;
						else
							temp.y = trigger_pos - viewHeight / 2;

					}
				}
				windowManager.updateViewLayout(this,
						utilities.removeWindowPrivateFlag(temp));

				// Set only after updateViewLayout returns without throwing.
				mIsShowing = true;

				// set auto hide
				if (SWKeyService.timeout != 0) {
					int timeout = (int) (SWKeyService.timeout * 1000);
					sbtnHandler.sendEmptyMessageDelayed(SBTN_AUTO_HIDE,
							timeout);
				}

				// Resets every button to its normal image and reattaches the listeners, so a
				// pressed image left from the last session is cleared.
				init_button();
				// Saved by reference. The more buttons change this object in place, and resetPanel
				// compares it with tempX and tempY.
				tempParams = temp;
				tempX = temp.x;
				tempY = temp.y;
				isShown = false;
				Log.d(TAG, "+++++++++++slide to show----");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the in-use flag and arms a hide check after timeout. With timeout 0 the check runs at
	 * once and hides the panel.
	 */
	public void resumeAutoHide() {
		isPressed = false;
		int timeout = (int) (SWKeyService.timeout * 1000);
		sbtnHandler.sendEmptyMessageDelayed(SBTN_AUTO_HIDE, timeout);
	}

	public boolean isShowing() {
		return mIsShowing;
	}

	private View second_swipe_view;

	/**
	 * Only plain single-gravity values map; a combined value such as TOP | LEFT leaves -1 in the
	 * panel_ori 0 branch. While the panel is closed, only handle mode reports a side.
	 */
	public int getSide() {
		// 0: right, 1: left, 2: top, 3: bottom, -1: none
		int side = -1;
		if (mIsShowing) {
			if (SWKeyService.panel_ori == 0) {
				if (sidebarGravity == Gravity.LEFT)
					side = 1;
				else if (sidebarGravity == Gravity.RIGHT)
					side = 0;
				else if (sidebarGravity == Gravity.BOTTOM)
					side = 3;
				else if (sidebarGravity == Gravity.TOP)
					side = 2;
			} else if (SWKeyService.panel_ori == 1
					|| SWKeyService.panel_ori == 5
					|| SWKeyService.panel_ori == 6)
				side = 3;
			else if (SWKeyService.panel_ori == 2
					|| SWKeyService.panel_ori == 3
					|| SWKeyService.panel_ori == 4)
				side = 2;
		} else {
			if (SWKeyService.trigger_action == 0) {
				if (SWKeyService.gravity == Gravity.TOP)
					side = 2;
				else if (SWKeyService.gravity == Gravity.BOTTOM)
					side = 3;
				else if (SWKeyService.gravity == Gravity.LEFT)
					side = 1;
				else if (SWKeyService.gravity == Gravity.RIGHT)
					side = 0;
			}
		}
		return side;
	}

	/**
	 * Only cancels the pending auto-hide; windows and the input process are left as they are.
	 */
	public void deInit() {
		sbtnHandler.removeMessages(SBTN_AUTO_HIDE);
	}

	@Override
	public void onRootEvent(String cmd) {
	}

	/**
	 * Dismisses the popup, then starts the chosen activity. A start failure shows the
	 * start_crashed string.
	 */
	@Override
	public void onAppEvent(Intent intent) {
		pop.dismiss();
		try {
			mContext.startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(mContext,
					getResources().getString(R.string.start_crashed),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dismisses the popup and sends a full press of the code.
	 */
	@Override
	public void onKeyEvent(int code) {
		pop.dismiss();
		evt.sendKeys(code);
	}

	/**
	 * Hides the panel when clickHide is on, and clears pop so the next full-panel click builds a
	 * fresh popup.
	 */
	@Override
	public void onDismiss() {
		if (SWKeyService.clickHide) {
			isPressed = false;
			sbtnHandler.removeMessages(SBTN_AUTO_HIDE);
			slideToHide();
		}
		pop = null;
	}

	/**
	 * Same task-switcher logic as the task button, run after dismissing the popup.
	 */
	@Override
	public void onTaskEvent() {
		pop.dismiss();
		if (Build.VERSION.SDK_INT < 11) {
			evt.sendDownTouchKeys(3);
			removeCallbacks(mCheckTaskLongPress);
			postDelayed(mCheckTaskLongPress,
					ViewConfiguration.getLongPressTimeout());
		} else {
			try {
				EventHandler.InputShell cmd = evt.getInputShell();
				cmd.runCommand("task");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 1000 broadcasts goImmersive and 1001 goFull; any other value only dismisses the popup.
	 */
	@Override
	public void onFunctionEvent(int m) {
		pop.dismiss();
		if (m == 1000) {
			mContext.sendBroadcast(new Intent("com.smart.swkey.goImmersive"));
		} else if (m == 1001) {
			mContext.sendBroadcast(new Intent("com.smart.swkey.goFull"));
		}
	}

	/**
	 * Presses power with repeat 1 immediately. mCheckPowerLongPress sends a second repeat after
	 * the long-press timeout, and the release follows 100 ms after that. Returning true keeps the
	 * click from firing too.
	 */
	private class powerLongClick implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			evt.sendDownTouchKeys(26, 1);
			postDelayed(mCheckPowerLongPress,
					ViewConfiguration.getLongPressTimeout());
			return true;
		}
	}

	/**
	 * On API 21 and above it opens the global search activity when the helper exists and
	 * androidHomeL is 0, and otherwise runs the root task command; start failures are ignored.
	 * Older versions cancel auto-hide and show the quick-action popup, which is created with the
	 * first pressed view and then reused.
	 */
	private class showRecent implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			if (Build.VERSION.SDK_INT >= 21) {
				// start the global search activity or the task switcher
				if (searchHelper != null && SWKeyService.androidHomeL == 0) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(searchHelper.getGlobalSearchActivity());
					try {
						mContext.startActivity(intent);
					} catch (Exception ex) {

					}
				} else {
					try {
						final EventHandler.InputShell cmd = evt.getInputShell();
						cmd.runCommand("task");
					} catch (Exception e) {
					}
				}
				return true;
			}
			sbtnHandler.removeMessages(SBTN_AUTO_HIDE);
			if (mRecent == null)
				mRecent = new BetterPopupWindow(v);
			mRecent.showLikeQuickAction();
			return true;
		}
	}

	/**
	 * Second strip inside second_swipe_view; set only in both-sides mode.
	 */
	private View second;

	public void show() {
		updateUI(SBTN_SHOW);
	}

	/**
	 * Click handler installed by init_button on every button except back, search, menu and dpad,
	 * and on home only without androidHome. Close buttons hide directly whatever clickHide says,
	 * the more buttons switch tabs and move the window, and other actions end in checkShouldHide.
	 */
	private class closeListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			isPressed = true;
			if (SWKeyService.vibration)
				feedback.vibrate(30);
			String keyid = "";
			switch (v.getId()) {
			case RES_CLOSE:
			case RES_CLOSE2:
			case RES_CLOSE3:
				slideToHide();
				return;
			case RES_HOME:
				Intent homeInt = new Intent();
				homeInt.setAction(Intent.ACTION_MAIN);
				homeInt.addCategory(Intent.CATEGORY_HOME);
				homeInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// try to start the home activity
				try {
					// If no home activity can be started, a home key press is sent instead.
					mContext.startActivity(homeInt);
				} catch (Exception e) {
					evt.sendKeys(3);

				}
				checkShouldHide(v);
				return;
			case RES_MORE:
				// RES_MORE exists only in multi-tab layouts, where panel2 is never null. When tab
				// 2 has fewer children, y is reduced by half of panel 1's height minus close
				// height times tab 2's count. For a 600 px panel, 60 px buttons and 6 children:
				// 600 - 360 = 240, so y drops by 120. Only panel_ori 0 (vertical) and 1 or 2
				// (horizontal) shift.
				int count = ((ViewGroup) panel2).getChildCount();
				if (count < ((ViewGroup) panel).getChildCount()) {
					WindowManager windowManager = (WindowManager) mContext
							.getSystemService(Context.WINDOW_SERVICE);
					WindowManager.LayoutParams temp = tempParams;
					if (SWKeyService.panel_ori == 0) {
						int height = panel.getMeasuredHeight()
								- (view_close.getHeight() * count);
						temp.y = temp.y - (height / 2);
					} else if (SWKeyService.panel_ori == 1
							|| SWKeyService.panel_ori == 2) {
						int width = panel.getMeasuredWidth()
								- (view_close.getWidth() * count);
						temp.x = temp.x - (width / 2);
					}
					windowManager.updateViewLayout(SWKeyView.this, temp);
				}

				if (panel2.getVisibility() == VISIBLE) {
					panel.setVisibility(VISIBLE);
					panel2.setVisibility(GONE);
				} else {
					panel2.setVisibility(VISIBLE);
					panel.setVisibility(GONE);
				}

				return;
			case RES_MORE2:
				// In a two-tab layout more2 just returns to tab 1 through resetPanel. With three
				// tabs it toggles between tab 3 and tab 1, and tab 2 ends up hidden either way.
				if (panel3 == null) {
					resetPanel();
					return;
				}
				if (panel3.getVisibility() == VISIBLE) {
					panel.setVisibility(VISIBLE);
					panel2.setVisibility(GONE);
					panel3.setVisibility(GONE);
				} else {
					panel3.setVisibility(VISIBLE);
					panel.setVisibility(GONE);
					panel2.setVisibility(GONE);
				}

				// Same shift rule as more, comparing tab 3 with tab 2 but still measuring panel 1.
				int panel3Count = ((ViewGroup) panel3).getChildCount();
				if (panel3Count < ((ViewGroup) panel2).getChildCount()) {
					WindowManager windowManager = (WindowManager) mContext
							.getSystemService(Context.WINDOW_SERVICE);
					WindowManager.LayoutParams temp = tempParams;
					if (SWKeyService.panel_ori == 0) {
						int height = panel.getMeasuredHeight()
								- (view_close.getHeight() * panel3Count);
						temp.y = temp.y - (height / 2);
					} else if (SWKeyService.panel_ori == 1
							|| SWKeyService.panel_ori == 2) {
						int width = panel.getMeasuredWidth()
								- (view_close.getWidth() * panel3Count);
						temp.x = temp.x - (width / 2);
					}
					windowManager.updateViewLayout(SWKeyView.this, temp);
				}
				return;
			case RES_CALL:
				if (SWKeyService.call_override
						&& SWKeyService.call_intent != null) {
					Intent customIntent;
					try {
						customIntent = Intent.parseUri(SWKeyService.call_intent, 0);
						customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(customIntent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else {
					Intent callIntent = new Intent(Intent.ACTION_CALL_BUTTON);
					callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(callIntent);
					}

					catch (Exception e) {

						Log.d("Button Savior", "Call crash");
						Toast toast = Toast.makeText(mContext,
								"Call is not supported on your device",
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				resetPanel();
				checkShouldHide(v);
				return;
			case RES_CAMERA:
				if (SWKeyService.camera_override
						&& SWKeyService.camera_intent != null) {
					Intent customIntent;
					try {
						customIntent = Intent.parseUri(SWKeyService.camera_intent, 0);
						customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(customIntent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else {
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(cameraIntent);
					}

					catch (Exception e) {

						Log.d("Button Savior", "Camera crash");
						Toast toast = Toast.makeText(mContext,
								"Camera is not supported on your device",
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				resetPanel();
				checkShouldHide(v);
				return;
			// The last tab's more button returns to tab 1 at the original offset.
			case RES_MORE3:
				resetPanel();
				return;
			case RES_FULL:
				// start the new panel
				Log.d("button", "display popup");
				pop = new PopupWindows(mContext, SWKeyView.this);
				pop.setContentView(R.layout.quickpanel);
				pop.show(SWKeyView.this, false);
				checkShouldHide(v);
				return;
			// The root path falls through to the shared send below with -1. The other path always
			// ends here with checkShouldHide.
			case RES_POWEROFF:
				if ((isRoot && Build.VERSION.SDK_INT < 16)
						|| SWKeyService.useroot)
					keyid = "-1";
				else {
					if (isAdminSupported) {
						if (adminHelp.lockScreen() == false)
							Toast.makeText(
									mContext,
									"Screen Lock not enabled. Please go to Button Savior to enable this feature!",
									Toast.LENGTH_SHORT).show();
						else {
							isPressed = false;
							sbtnHandler.removeMessages(SBTN_AUTO_HIDE);
							slideToHide();
							resetPanel();
						}
					} else {
						Toast.makeText(
								mContext,
								"Feature not supported on your device. Requires 2.2 and above.",
								Toast.LENGTH_SHORT).show();
					}
					// dismiss quick controller
					checkShouldHide(v);
					return;
				}
				break;
			case RES_TASK:
				if (Build.VERSION.SDK_INT < 11) {
					evt.sendDownTouchKeys(3);
					removeCallbacks(mCheckTaskLongPress);
					postDelayed(mCheckTaskLongPress,
							ViewConfiguration.getLongPressTimeout());
					checkShouldHide(v);
					return;
				} else {
					// The hide happens here and again after the task command; the second call
					// finds mIsShowing false and does nothing.
					keyid = "-2";
					checkShouldHide(v);
				}
				break;
			case RES_VOLUP:
				audio.adjustVolume(AudioManager.ADJUST_RAISE, 5);
				checkShouldHide(v);
				return;
			case RES_VOLDN:
				audio.adjustVolume(AudioManager.ADJUST_LOWER, 5);
				checkShouldHide(v);
				return;
			default:
				break;

			}
			// send keys
			if (keyid.equals("-1")) {
				try {
					EventHandler.InputShell cmd = evt.getInputShell();
					cmd.runCommand("sleep");
				} catch (Exception e) {
				}
			} else if (keyid.equals("-2")) {
				try {
					EventHandler.InputShell cmd = evt.getInputShell();
					cmd.runCommand("task");
				} catch (Exception e) {
				}
			} else {
				evt.sendKeys(Integer.parseInt(keyid));
			}

			checkShouldHide(v);
		}

		private void d(String log) {
			Log.d(LOG, log);
		}

	}

	/**
	 * Returns to tab 1 and restores the offset saved at show; a y of 260 moved to 140 by more, for
	 * example, goes back to 260. Only y is restored for vertical panels, and only x for panel_ori
	 * 1 or 2. Does nothing before the first show, while tempParams is null.
	 */
	private void resetPanel() {
		if (tempParams != null) {
			if (tempParams.y != tempY || tempParams.x != tempX) {
				WindowManager windowManager = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams temp = tempParams;

				if (SWKeyService.panel_ori == 0)
					temp.y = tempY;
				else if (SWKeyService.panel_ori == 1
						|| SWKeyService.panel_ori == 2)
					temp.x = tempX;

				windowManager.updateViewLayout(SWKeyView.this, temp);
			}

			panel.setVisibility(VISIBLE);
			if (panel2 != null) {
				panel2.setVisibility(GONE);
			}
			if (panel3 != null) {
				panel3.setVisibility(GONE);
			}
		}
	}

	/**
	 * Maps the theme index to an asset folder and loads each button image pair from
	 * "<folder>/<name>.png" at button_alpha. An unknown index keeps "default", and -1 loads from
	 * an external package instead. A missing file throws IOException and stops loading there,
	 * leaving the later drawables null.
	 */
	private void parseTheme() {
		String dir = "default";

		switch (SWKeyService.theme) {
		case 0:
			dir = "default";
			break;
		case 1:
			dir = "froyo";
			break;
		case 2:
			dir = "sense";
			break;
		case 3:
			dir = "pen";
			break;
		case 4:
			dir = "honey";
			break;
		case 5:
			dir = "pen_honey";
			break;
		case 6:
			dir = "pen_sense";
			break;
		case 7:
			dir = "berlinski_contrast";
			break;
		case 8:
			dir = "berlinski_metro";
			break;
		case 9:
			dir = "berlinski_subtle";
			break;
		case 10:
			dir = "K3-honey";
			break;
		case 11:
			dir = "ics";
			break;
		case 12:
			dir = "winrt";
			break;
		case -1: // external theme
			Log.d("button", "external theme");
			// apk is stored in theme_pkg, icon array is stored in theme_res
			setupExternalTheme();
			return;
		}

		try {
			btn_back = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/back.png"), "");
			btn_back.setAlpha(SWKeyService.button_alpha);
			btn_back_pressed = Drawable.createFromStream(mContext.getAssets()
					.open(dir + "/back_pressed.png"), "");
			btn_back_pressed.setAlpha(SWKeyService.button_alpha);
			btn_call = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/call.png"), "");
			btn_call.setAlpha(SWKeyService.button_alpha);
			btn_call_pressed = Drawable.createFromStream(mContext.getAssets()
					.open(dir + "/call_pressed.png"), "");
			btn_call_pressed.setAlpha(SWKeyService.button_alpha);
			btn_camera = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/camera.png"), "");
			btn_camera.setAlpha(SWKeyService.button_alpha);
			btn_camera_pressed = Drawable.createFromStream(mContext.getAssets()
					.open(dir + "/camera_pressed.png"), "");
			btn_camera_pressed.setAlpha(SWKeyService.button_alpha);
			btn_close = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/close.png"), "");
			btn_close.setAlpha(SWKeyService.button_alpha);
			btn_close_pressed = Drawable.createFromStream(mContext.getAssets()
					.open(dir + "/close_pressed.png"), "");
			btn_close_pressed.setAlpha(SWKeyService.button_alpha);
			btn_home = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/home.png"), "");
			btn_home.setAlpha(SWKeyService.button_alpha);
			btn_home_pressed = Drawable.createFromStream(mContext.getAssets()
					.open(dir + "/home_pressed.png"), "");
			btn_home_pressed.setAlpha(SWKeyService.button_alpha);
			btn_menu = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/menu.png"), "");
			btn_menu.setAlpha(SWKeyService.button_alpha);
			btn_menu_pressed = Drawable.createFromStream(mContext.getAssets()
					.open(dir + "/menu_pressed.png"), "");
			btn_menu_pressed.setAlpha(SWKeyService.button_alpha);
			btn_more = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/more.png"), "");
			btn_more.setAlpha(SWKeyService.button_alpha);
			btn_more_pressed = Drawable.createFromStream(mContext.getAssets()
					.open(dir + "/more_pressed.png"), "");
			btn_more_pressed.setAlpha(SWKeyService.button_alpha);
			btn_poweroff = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/poweroff.png"), "");
			btn_poweroff.setAlpha(SWKeyService.button_alpha);
			btn_poweroff_pressed = Drawable.createFromStream(mContext
					.getAssets().open(dir + "/poweroff_pressed.png"), "");
			btn_poweroff_pressed.setAlpha(SWKeyService.button_alpha);
			btn_search = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/search.png"), "");
			btn_search.setAlpha(SWKeyService.button_alpha);
			btn_search_pressed = Drawable.createFromStream(mContext.getAssets()
					.open(dir + "/search_pressed.png"), "");
			btn_search_pressed.setAlpha(SWKeyService.button_alpha);

			btn_task = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/task.png"), "");
			btn_task.setAlpha(SWKeyService.button_alpha);
			btn_task_pressed = Drawable.createFromStream(mContext.getAssets()
					.open(dir + "/task_pressed.png"), "");
			btn_task_pressed.setAlpha(SWKeyService.button_alpha);

			btn_volup = Drawable.createFromStream(mContext.getAssets()
					.open(dir + "/volume_up.png"), "");
			btn_volup.setAlpha(SWKeyService.button_alpha);
			btn_volup_pressed = Drawable.createFromStream(mContext.getAssets()
					.open(dir + "/volume_up_pressed.png"), "");
			btn_volup_pressed.setAlpha(SWKeyService.button_alpha);

			btn_voldn = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/volume_down.png"), "");
			btn_voldn.setAlpha(SWKeyService.button_alpha);
			btn_voldn_pressed = Drawable
					.createFromStream(mContext.getAssets().open(
							dir + "/volume_down_pressed.png"), "");
			btn_voldn_pressed.setAlpha(SWKeyService.button_alpha);

			btn_dpad = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/dpad.png"), "");
			btn_dpad.setAlpha(SWKeyService.button_alpha);

			btn_full = Drawable.createFromStream(mContext.getAssets().open(
					dir + "/full.png"), "");
			btn_full.setAlpha(SWKeyService.button_alpha);
			btn_full_pressed = Drawable.createFromStream(mContext.getAssets()
					.open(dir + "/full_pressed.png"), "");
			btn_full_pressed.setAlpha(SWKeyService.button_alpha);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads images by index from an installed theme package, using the array named by theme_res.
	 * Entries 0 to 19 are normal and pressed pairs, volume down sits at 20-21 and volume up at
	 * 22-23. The dpad is read at 24 when there are at least 25 entries, and full at 25-26 when
	 * there are at least 27. A missing package is only logged and leaves the drawables null.
	 */
	private void setupExternalTheme() {
		PackageManager pm = mContext.getPackageManager();
		Resources res = null;
		try {
			res = pm.getResourcesForApplication(SWKeyService.theme_pkg);

			TypedArray array = res.obtainTypedArray(SWKeyService.theme_res);
			btn_back = array.getDrawable(0);
			btn_back.setAlpha(SWKeyService.button_alpha);
			btn_back_pressed = array.getDrawable(1);
			btn_back_pressed.setAlpha(SWKeyService.button_alpha);
			btn_call = array.getDrawable(2);
			btn_call.setAlpha(SWKeyService.button_alpha);
			btn_call_pressed = array.getDrawable(3);
			btn_call_pressed.setAlpha(SWKeyService.button_alpha);
			btn_camera = array.getDrawable(4);
			btn_camera.setAlpha(SWKeyService.button_alpha);
			btn_camera_pressed = array.getDrawable(5);
			btn_camera_pressed.setAlpha(SWKeyService.button_alpha);
			btn_close = array.getDrawable(6);
			btn_close.setAlpha(SWKeyService.button_alpha);
			btn_close_pressed = array.getDrawable(7);
			btn_close_pressed.setAlpha(SWKeyService.button_alpha);

			btn_home = array.getDrawable(8);
			btn_home.setAlpha(SWKeyService.button_alpha);
			btn_home_pressed = array.getDrawable(9);
			btn_home_pressed.setAlpha(SWKeyService.button_alpha);

			btn_menu = array.getDrawable(10);
			btn_menu.setAlpha(SWKeyService.button_alpha);
			btn_menu_pressed = array.getDrawable(11);
			btn_menu_pressed.setAlpha(SWKeyService.button_alpha);

			btn_more = array.getDrawable(12);
			btn_more.setAlpha(SWKeyService.button_alpha);
			btn_more_pressed = array.getDrawable(13);
			btn_more_pressed.setAlpha(SWKeyService.button_alpha);

			btn_poweroff = array.getDrawable(14);
			btn_poweroff.setAlpha(SWKeyService.button_alpha);
			btn_poweroff_pressed = array.getDrawable(15);
			btn_poweroff_pressed.setAlpha(SWKeyService.button_alpha);

			btn_search = array.getDrawable(16);
			btn_search.setAlpha(SWKeyService.button_alpha);
			btn_search_pressed = array.getDrawable(17);
			btn_search_pressed.setAlpha(SWKeyService.button_alpha);

			btn_task = array.getDrawable(18);
			btn_task.setAlpha(SWKeyService.button_alpha);
			btn_task_pressed = array.getDrawable(19);
			btn_task_pressed.setAlpha(SWKeyService.button_alpha);

			// Volume up is read from 22-23 and volume down from 20-21, the reverse of their order
			// in the code.
			btn_volup = array.getDrawable(22);
			btn_volup.setAlpha(SWKeyService.button_alpha);
			btn_volup_pressed = array.getDrawable(23);
			btn_volup_pressed.setAlpha(SWKeyService.button_alpha);

			btn_voldn = array.getDrawable(20);
			btn_voldn.setAlpha(SWKeyService.button_alpha);
			btn_voldn_pressed = array.getDrawable(21);
			btn_voldn_pressed.setAlpha(SWKeyService.button_alpha);

			Log.d("button", "array size is: " + array.length());
			// Shorter arrays leave btn_full, and below 25 entries btn_dpad, null, because the
			// external path skips parseTheme's asset loading.
			if (array.length() >= 27) {
				btn_full = array.getDrawable(25);
				btn_full.setAlpha(SWKeyService.button_alpha);
				btn_full_pressed = array.getDrawable(26);
				btn_full_pressed.setAlpha(SWKeyService.button_alpha);
			}
			if (array.length() >= 25) {
				btn_dpad = array.getDrawable(24);
				btn_dpad.setAlpha(SWKeyService.button_alpha);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Gives each present button its normal image and listeners; it runs from the constructor and
	 * on every show. Touch goes through touch and clicks through closeListener. Back, search and
	 * menu get no click listener, and home gets click and long click only without androidHome.
	 * dpad and full use setImageDrawable, the others a top compound drawable.
	 */
	private void init_button() {
		closeListener btnHandler = new closeListener();
		touch stateHandler = new touch();
		if (home != null) {
			((CheckableImageView) home)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_home,
							null, null);
			if (!SWKeyService.androidHome) {
				home.setOnClickListener(btnHandler);
				home.setOnLongClickListener(new showRecent());
			}
			home.setOnTouchListener(stateHandler);
		}
		if (back != null) {
			((CheckableImageView) back)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_back,
							null, null);
			back.setOnTouchListener(stateHandler);
		}
		if (search != null) {
			((CheckableImageView) search)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_search,
							null, null);
			search.setOnTouchListener(stateHandler);
		}
		if (menu != null) {
			((CheckableImageView) menu)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_menu,
							null, null);
			menu.setOnTouchListener(stateHandler);
		}
		if (close != null) {
			((CheckableImageView) close)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_close,
							null, null);
			close.setOnClickListener(btnHandler);
			close.setOnTouchListener(stateHandler);
		}
		if (close2 != null) {
			((CheckableImageView) close2)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_close,
							null, null);
			close2.setOnClickListener(btnHandler);
			close2.setOnTouchListener(stateHandler);
		}
		if (close3 != null) {
			((CheckableImageView) close3)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_close,
							null, null);
			close3.setOnClickListener(btnHandler);
			close3.setOnTouchListener(stateHandler);
		}
		if (more != null) {
			((CheckableImageView) more)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_more,
							null, null);
			more.setOnClickListener(btnHandler);
			more.setOnTouchListener(stateHandler);
		}
		if (more3 != null) {
			((CheckableImageView) more3)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_more,
							null, null);
			more3.setOnClickListener(btnHandler);
			more3.setOnTouchListener(stateHandler);
		}
		if (more2 != null) {
			((CheckableImageView) more2)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_more,
							null, null);
			more2.setOnClickListener(btnHandler);
			more2.setOnTouchListener(stateHandler);
		}
		if (call != null) {
			((CheckableImageView) call)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_call,
							null, null);
			call.setOnClickListener(btnHandler);
			call.setOnTouchListener(stateHandler);
		}
		if (camera != null) {
			((CheckableImageView) camera)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_camera,
							null, null);
			camera.setOnClickListener(btnHandler);
			camera.setOnTouchListener(stateHandler);
		}
		if (poweroff != null) {
			((CheckableImageView) poweroff)
					.setCompoundDrawablesWithIntrinsicBounds(null,
							btn_poweroff, null, null);
			poweroff.setOnClickListener(btnHandler);
			poweroff.setOnTouchListener(stateHandler);
			poweroff.setOnLongClickListener(new powerLongClick());
		}
		if (task != null) {
			((CheckableImageView) task)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_task,
							null, null);
			task.setOnClickListener(btnHandler);
			task.setOnTouchListener(stateHandler);
		}
		if (voldn != null) {
			((CheckableImageView) voldn)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_voldn,
							null, null);
			voldn.setOnClickListener(btnHandler);
			voldn.setOnTouchListener(stateHandler);
		}
		if (volup != null) {
			((CheckableImageView) volup)
					.setCompoundDrawablesWithIntrinsicBounds(null, btn_volup,
							null, null);
			volup.setOnClickListener(btnHandler);
			volup.setOnTouchListener(stateHandler);
		}
		if (dpad != null) {
			((swipeCheckableImageView) dpad).setImageDrawable(btn_dpad);
			dpad.setOnTouchListener(stateHandler);
			Log.d("button", "adding dpad drawable");
		}
		if (full != null) {
			((CheckableImageView) full).setImageDrawable(btn_full);
			full.setOnClickListener(btnHandler);
			full.setOnTouchListener(stateHandler);
		}
	}

	/**
	 * Turns the handle's window into a full-screen overlay so moves are tracked anywhere. The
	 * handle stays invisible until the first move places it.
	 */
	private void updateWindowToFullScreen() {
		isDragging = true;
		left.setVisibility(View.INVISIBLE);
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams temp = new WindowManager.LayoutParams();
		temp.height = LayoutParams.FILL_PARENT;
		temp.width = LayoutParams.FILL_PARENT;
		temp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		temp.format = PixelFormat.TRANSLUCENT;
		temp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		temp.type = WindowManager.LayoutParams.TYPE_PHONE;
		windowManager.updateViewLayout(this, temp);
	}

	/**
	 * Puts the handle back at its saved edge: it clears the drag margins and applies wrap-size
	 * params with the gravity and offsets that updateGravity just stored.
	 */
	private void updateWindowToNormal() {

		if (left.getVisibility() == INVISIBLE)
			left.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams Lparams = (LinearLayout.LayoutParams) left
				.getLayoutParams();
		// Zero margins return the handle to the window's corner, since the window itself now
		// carries the position.
		Lparams.setMargins(0, 0, 0, 0);
		left.setLayoutParams(Lparams);

		isDragging = false;
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams temp = new WindowManager.LayoutParams();
		temp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		temp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		temp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		temp.format = PixelFormat.TRANSLUCENT;
		if (android.os.Build.VERSION.SDK_INT >= 16
				&& SWKeyService.keyboard) {
			temp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			temp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
		} else
			temp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		temp.type = WindowManager.LayoutParams.TYPE_PHONE;
		temp.gravity = SWKeyService.gravity;
		if (SWKeyService.positionY != 0)
			temp.y = SWKeyService.positionY;
		if (SWKeyService.positionX != 0)
			temp.x = SWKeyService.positionX;

		windowManager.updateViewLayout(this, temp);
	}

	// snap the dragged trigger to the nearest edge and save its position
	private void updateGravity(MotionEvent ev) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Log.d("button", "rawX: " + ev.getRawX());
		Log.d("button", "rawY: " + ev.getRawY());
		Log.d("button", "height offset: " + heightOffset);
		SharedPreferences.Editor editor = prefs.edit();
		// getHeight and getWidth here give the size of the full-screen drag window.
		int height = getHeight() / 2;
		int width = getWidth() / 2;
		int toLeft = (int) ev.getRawX();
		int toRight = (int) (getWidth() - ev.getRawX());
		int toTop = (int) ev.getRawY() - heightOffset;
		int toBottom = (int) (getHeight() - ev.getRawY() + heightOffset);
		if (toTop <= mContext.getResources().getDimensionPixelSize(
				R.dimen.dropDP)) {
			editor.putInt("gravity", Gravity.TOP);
			// Offset from the horizontal centre; rawX 100 on a 720 px window gives -260. The value
			// goes both to preferences and to SWKeyService, so the next layout uses it at once.
			editor.putInt("positionX", (int) (ev.getRawX() - width));
			editor.putInt("positionY", 0);
			SWKeyService.gravity = Gravity.TOP;
			SWKeyService.positionX = (int) (ev.getRawX() - width);
			SWKeyService.positionY = 0;
			editor.commit();
		} else if (toBottom <= mContext.getResources().getDimensionPixelSize(
				R.dimen.dropDP)) {
			editor.putInt("gravity", Gravity.BOTTOM);
			editor.putInt("positionX", (int) (ev.getRawX() - width));
			editor.putInt("positionY", 0);
			SWKeyService.gravity = Gravity.BOTTOM;
			SWKeyService.positionX = (int) (ev.getRawX() - width);
			SWKeyService.positionY = 0;
			editor.commit();
		} else if (toLeft >= toRight) {
			editor.putInt("gravity", Gravity.RIGHT);
			editor.putInt("positionX", 0);
			editor.putInt("positionY",
					(int) (ev.getRawY() - height - heightOffset));
			SWKeyService.gravity = Gravity.RIGHT;
			SWKeyService.positionY = (int) (ev.getRawY() - height - heightOffset);
			SWKeyService.positionX = 0;
			editor.commit();
		} else {
			editor.putInt("gravity", Gravity.LEFT);
			editor.putInt("positionX", 0);
			editor.putInt("positionY",
					(int) (ev.getRawY() - height - heightOffset));
			SWKeyService.gravity = Gravity.LEFT;
			SWKeyService.positionY = (int) (ev.getRawY() - height - heightOffset);
			SWKeyService.positionX = 0;
			editor.commit();
		}
	}

	/**
	 * Theme 2 uses one sense image for every edge, themes 7-9 use contrast images per gravity, and
	 * other themes use square images per gravity. A gravity outside the four edges leaves the
	 * image unchanged.
	 */
	private void setupTriggerStyle() {
		boolean contrast = SWKeyService.theme == 7 || SWKeyService.theme == 8
				|| SWKeyService.theme == 9;
		if (SWKeyService.theme == 2)
			left.setImageDrawable(getResources().getDrawable(
					R.drawable.right_sense));
		else if (contrast && SWKeyService.gravity == Gravity.LEFT)
			left.setImageDrawable(getResources().getDrawable(
					R.drawable.right_contrast));
		else if (contrast && SWKeyService.gravity == Gravity.RIGHT)
			left.setImageDrawable(getResources().getDrawable(
					R.drawable.left_contrast));
		else if (contrast && SWKeyService.gravity == Gravity.TOP)
			left.setImageDrawable(getResources().getDrawable(
					R.drawable.top_contrast));
		else if (contrast && SWKeyService.gravity == Gravity.BOTTOM)
			left.setImageDrawable(getResources().getDrawable(
					R.drawable.bottom_contrast));
		else if (SWKeyService.gravity == Gravity.RIGHT)
			left.setImageDrawable(getResources().getDrawable(
					R.drawable.square_left_right));
		else if (SWKeyService.gravity == Gravity.LEFT)
			left.setImageDrawable(getResources().getDrawable(
					R.drawable.square_left_left));
		else if (SWKeyService.gravity == Gravity.TOP)
			left.setImageDrawable(getResources().getDrawable(
					R.drawable.square_left_top));
		else if (SWKeyService.gravity == Gravity.BOTTOM)
			left.setImageDrawable(getResources().getDrawable(
					R.drawable.square_left_bottom));
	}

	/**
	 * Full display size in pixels from the deprecated Display getters, unlike getHeight and
	 * getWidth, which measure this view.
	 */
	private int getheight() {
		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getHeight();
	}

	private int getwidth() {
		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * Collapses the panel if it is open, then makes the handle invisible while it keeps its layout
	 * space.
	 */
	public void hideLeft() {
		Log.d("button2", "hide");
		if (mIsShowing)
			slideToHide();
		if (left != null)
			left.setVisibility(View.INVISIBLE);
	}

	public void showLeft() {
		Log.d("button2", "show");
		if (left != null)
			left.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (second_swipe_view != null) {
			WindowManager windowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(second_swipe_view);
			second_swipe_view = null;
		}
		// end the root input program; a later key starts a new one. A view built without its
		// database has no evt.
		if (evt != null && evt.mInputShell != null) {
			try {
				evt.mInputShell.close();
			} catch (Exception e) {
			}
			evt.mInputShell = null;
		}
	}

	/**
	 * WATCH_OUTSIDE_TOUCH is set only on the expanded window, so outside events arrive only while
	 * the panel is open, and they hide it when outsideHide is on. Every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// just handle outside touch
		if (ev.getAction() == MotionEvent.ACTION_OUTSIDE && mIsShowing
				&& SWKeyService.outsideHide) {
			Log.d("button", "outisde");
			isPressed = false;
			sbtnHandler.removeMessages(SBTN_AUTO_HIDE);
			slideToHide();
		}
		return true;
	}

	/**
	 * Every key in the combo is pressed in the same pass, so all of them are held together. With
	 * these timings about seven repeats go out (at 100, 300 … 1300 ms) before the release cancels
	 * the next one. The hide message and hideTrigger broadcast are sent once per key, not once per
	 * combo.
	 */
	@Override
	public void onComboKey(int... keys) {
		pop.dismiss();
		for (int k : keys) {
			evt.sendDownTouchKeys(k);
			// repeat the down event after 100 ms, send the up event after
			// 1500 ms and show the trigger again after 3 s
			valueRunnableDown r = new valueRunnableDown();
			valueRunnableUp ru = new valueRunnableUp();
			valueRunnableShow rs = new valueRunnableShow();
			updateUI(SBTN_HIDE);
			mContext.sendBroadcast(new Intent("com.smart.swkey.hideTrigger"));
			// The down runnable gets itself as callback so it can repost itself; the up runnable
			// gets the same instance so it can cancel it.
			r.setKey(k, r);
			ru.setKey(k, r);
			postDelayed(r, 100);
			postDelayed(ru, 1500);
			postDelayed(rs, 3000);
		}
	}

	class valueRunnableShow implements Runnable {

		@Override
		public void run() {
			mContext.sendBroadcast(new Intent("com.smart.swkey.showTrigger"));
		}
	}

	/**
	 * Because it is given itself as callback, it reposts itself every 200 ms with a rising repeat
	 * until valueRunnableUp removes it. A key of -1 means unset, and run then does nothing.
	 */
	class valueRunnableDown implements Runnable {

		valueRunnableDown callback;
		int key = -1;
		int repeat = 1;

		public void setKey(int k, valueRunnableDown c) {
			key = k;
			repeat = 1;
			callback = c;
		}

		@Override
		public void run() {
			if (key != -1) {
				evt.sendDownTouchKeys(key, repeat);
				repeat++;
				postDelayed(callback, 200);
			}
		}
	}

	/**
	 * Cancels the paired repeat runnable before sending the release, so no repeat follows the up.
	 */
	class valueRunnableUp implements Runnable {

		valueRunnableDown callback;
		int key = -1;

		public void setKey(int k, valueRunnableDown c) {
			key = k;
			callback = c;
		}

		@Override
		public void run() {
			if (key != -1) {
				removeCallbacks(callback);
				evt.sendUpTouchKeys(key);
			}
		}
	}
}
