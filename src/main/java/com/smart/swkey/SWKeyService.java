/*
 * Runs in the background: it loads preferences into public static fields shared across classes,
 * builds WindowManager parameters for a trigger overlay and adds an SWKeyView as a system window.
 * Receivers registered in onCreate send show, hide and mode broadcasts either to that view or to
 * switchMode, which adds or removes a zero-size helper window carrying system UI visibility flags.
 * A key press on that helper window drops it, replays the key through the view 250 ms later and
 * restores the mode eight seconds after the last key. onDestroy removes the view, mode window,
 * receivers and notifications, and both start and stop notify the widget.
 */
package com.smart.swkey;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.reflect.Method;

/**
 * This is the main service class of Button Savior. This service launches/removes
 * the main view and the window manager.
 * 
 */
public class SWKeyService extends Service {

	/**
	 * Set true early in onCreate, before any step that can fail, and false in onDestroy.
	 */
	public static boolean isRunning = false;
	public static boolean isLeftEnabled = true;
	private SharedPreferences settings;
	public static int iconStyle = 2;
	public static int switchType = 0;
	public static int positionY = -21;
	public static int positionX = 0;
	public static int gravity = Gravity.RIGHT;
	public static boolean autoDim = true;
	public static int autoDim_timeout = 5;
	public static boolean longClick = false;
	public static int triggerSide = 0;
	public static boolean vibration = true;
	/**
	 * A float because an auto_hide value of -1 is replaced by 1.5; every other value is the parsed
	 * integer.
	 */
	public static float timeout = 0f;
	/**
	 * After onCreate this holds the stored position minus half the display height, an offset from
	 * the vertical centre.
	 */
	public static int position = 210;
	/**
	 * Display density, filled in onCreate; it stays 0 until the service has been created.
	 */
	public static float scale;
	public static boolean panel_pos = false;
	public static int theme = 0; 		

	public static int trigger_alpha = 255;
	public static int dim_alpha = 150;
	public static int button_alpha = 255;
	public static int panel_ori = 0;
	public static int trigger_action = 0;
	/**
	 * Half the display height; used as the window height for trigger_action 2 on sides 0 to 2.
	 */
	public static int swipeArea;
	public static boolean statusBar = false;
	public static boolean clickHide = false;
	public static boolean hideClose = false;
	public static boolean allApp = false;
	public static boolean androidHome = false;
	public static int androidHomeL = 0;
	public static int swipe_area = 1;
	public static int button_number = 4;
	public static boolean outsideHide = false;
	public static String call_intent, camera_intent;
	public static String call_desc, camera_desc;
	public static boolean call_override;
	public static boolean camera_override;
	public static int bs_size = 1;
	public static boolean trigger_lock = false;
	public static String theme_pkg;
	public static int theme_res = 0;
	public static boolean useroot = false;
	public static int leftPercent1 = 0;
	public static int rightPercent1 = 90;
	public static int leftPercent2 = 0;
	public static int rightPercent2 = 90;
	public static boolean usenoti = true;
	public static boolean keyboard = false;
	public static boolean hoverHide = true;
	public static boolean lockOrientation = false;
	public static boolean show_anim = true;
	public static int spacing = 0;
	/**
	 * Flag value passed to setSystemUiVisibility when switchMode enters mode 2.
	 */
	public static int FULL_SCREEN = 4102;

	/**
	 * Flag value passed to setSystemUiVisibility when switchMode enters mode 1.
	 */
	public static int IMMERSIVE = 4098;
	@SuppressWarnings("deprecation")
	public static int screenMode = 0;
	private Context context;
	public static int button_size = 0;
	/**
	 * Zero-size helper window that carries the system UI flags; null whenever no mode window is
	 * attached.
	 */
	private ImageView mView;

	private final BroadcastReceiver mTaskbarReceiver = new TaskBarIntentReceiver();
	private final BroadcastReceiver mPadReceiver = new PadIntentReceiver();
	private SWKeyView sbtn;
	private WindowManager mWindowManager;
	/**
	 * One params object, filled in onCreate and passed to addView for the overlay.
	 */
	private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

	@SuppressWarnings("rawtypes")
	private Method foreground;

	/**
	 * When true, processAllApp returns true without checking packages.
	 */
	private boolean isMoto = false;

	/**
	 * Rebuilds the mode that was active before a key press. screenMode is cleared first because
	 * switchMode toggles: with screenMode still 1, switchMode(1) would treat immersive as active
	 * and switch to normal instead of re-adding the window.
	 */
	Runnable resetView = new Runnable() {
		@SuppressWarnings("deprecation")
		public void run() {
			int tmp = screenMode;
			screenMode = 0;
			switchMode(tmp);
		}
	};
	/**
	 * One shared instance: each key down overwrites key, so only the last key pressed within 250
	 * ms is replayed.
	 */
	doKey dokey = new doKey();
	private final String TAG = "TaskbarService";

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		
		// Reads the adb_enabled secure setting, logging -1 when it is absent.
		Log.d("button savior", "ADB status: "+ Settings.Secure.getInt(getContentResolver(), "adb_enabled", -1));
		isRunning = true;

		// The left and status flags come from the private taskbar file; every later value comes
		// from the default preferences.
		settings = getSharedPreferences("taskbar",
				Context.MODE_PRIVATE);
		isLeftEnabled = settings.getBoolean("left", true);
		statusBar = settings.getBoolean("status", false);

		// Status-bar mode always disables the left trigger, whatever the stored left flag says.
		if (statusBar == true) {
			isLeftEnabled = false;
		}
		allApp = processAllApp();

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// List preferences are stored as strings and parsed here; only the theme parse catches a
		// non-numeric value, the others throw NumberFormatException out of onCreate.
		iconStyle = Integer.parseInt(settings.getString("trigger_icon", "2"));
		longClick = settings.getBoolean("trigger_type", false);
		vibration = settings.getBoolean("vibration", true);
		position = settings.getInt("position", 206);
		triggerSide = Integer.parseInt(settings.getString("trigger_side", "0"));
		timeout = Integer.parseInt(settings.getString("auto_hide", "0"));
		if (timeout == -1) {
			timeout = 1.5f;
		}
		panel_pos = settings.getBoolean("panel_pos", false);
		try {
			theme = Integer.parseInt(settings.getString("theme", "0"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// -1 marks a theme value that could not be parsed as a number.
			theme = -1;
		}
		trigger_alpha = Integer.parseInt(settings.getString("trigger_alpha",
				"255"));
		button_alpha = Integer.parseInt(settings.getString("button_alpha",
				"255"));
		switchType = Integer.parseInt(settings
				.getString("taskswitch_type", "0"));
		panel_ori = Integer.parseInt(settings.getString("panel_ori", "0"));
		call_override = settings.getBoolean("callOverride", false);
		camera_override = settings.getBoolean("cameraOverride", false);
		call_intent = settings.getString("call_intent", null);
		camera_intent = settings.getString("camera_intent", null);
		call_desc = settings.getString("call_desc", null);
		camera_desc = settings.getString("camera_desc", null);
		button_size = Integer.parseInt(settings.getString("button_size", "0"));
		clickHide = settings.getBoolean("clickHide", false);
		hideClose = settings.getBoolean("hideClose", false);
		// From Lollipop on, the androidHome preference is ignored and the flag is forced off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			androidHome = false;
		} else {
			androidHome = settings.getBoolean("androidHome", false);

		}

		androidHomeL = Integer.parseInt(settings.getString("androidHomeL", "0"));
		trigger_action = Integer.parseInt(settings
				.getString("trigger_action", "0"));
		swipe_area = Integer
				.parseInt(settings.getString("swipe_area", "1"));
		button_number = Integer.parseInt(settings.getString("button_number", "4"));
		outsideHide = settings.getBoolean("outsideHide", false);
		bs_size = Integer.parseInt(settings.getString("bs_size", "1"));
		trigger_lock = settings.getBoolean("trigger_lock", false);
		theme_pkg = settings.getString("theme_pkg", "");
		theme_res = settings.getInt("theme_res", 0);
		useroot = settings.getBoolean("useroot", false);
		leftPercent1 = settings.getInt("leftPercent1", 0);
		rightPercent1 = settings.getInt("rightPercent1", 90);
		leftPercent2 = settings.getInt("leftPercent2", 0);
		rightPercent2 = settings.getInt("rightPercent2", 90);
		usenoti = settings.getBoolean("usenoti", true);
		keyboard = settings.getBoolean("keyboard", false);
		hoverHide = settings.getBoolean("hoverHide", true);
		lockOrientation = settings.getBoolean("lockOrientation", false);
		show_anim = settings.getBoolean("show_anim", true);
		spacing = Integer.parseInt(settings.getString("button_space", "0"));

		
			Display mdisp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			mdisp.getMetrics(dm);
			scale = dm.density;
			
			// Raw display size in pixels from the deprecated Display getters, used for all sizing
			// below.
			int display_height = mdisp.getHeight();
			int display_width = mdisp.getWidth();
			
			swipeArea = display_height / 2;
			// Example: height 1280 and stored position 206 give 206 - 640 = -434.
			position = position - (display_height / 2);

			mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

			final WindowManager.LayoutParams params = mParams;

			// trigger_action picks the window shape: 1 fills the height, 2 uses the swipe area on
			// sides 0 to 2 or the full width on sides 3 and 4, 3 uses a percentage band, anything
			// else wraps its content.
			if (trigger_action == 1) {
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				
			} else if (trigger_action == 2) {
				if (triggerSide == 0 || triggerSide == 1 || triggerSide == 2) {
					params.height = swipeArea;
				} else {
					params.width = display_width;
				}
			} else if (trigger_action == 3) {
				if (triggerSide == 0 || triggerSide == 1) {
					// The band length uses integer division first. Example: height 1280,
					// leftPercent1 0, rightPercent1 90 give 12*90 - 0 = 1080, and y = 0 - 640 +
					// 540 = -100, the band's middle measured from the screen centre.
					params.height = display_height / 100 * rightPercent1
							- (display_height / 100 * leftPercent1);
					params.y = (int) ((display_height / 100.0F) * (leftPercent1))
							- display_height / 2 + (params.height / 2);
				} else if (triggerSide == 3 || triggerSide == 4) {
					// Same band for the top and bottom sides, measured along the width and placed
					// with x.
					params.width = display_width / 100 * rightPercent1
							- (display_width / 100 * leftPercent1);
					params.x = (int) ((display_width / 100.0F) * (leftPercent1))
							- display_width / 2 + (params.width / 2);
					Log.d("button", "width: " + params.width + " x: "
							+ params.x);
				} else if (triggerSide == 2) {
					// Side 2 uses the second pair of percentages, so its band can differ from
					// sides 0 and 1.
					params.height = display_height / 100 * rightPercent2
							- (display_height / 100 * leftPercent2);
					params.y = (int) ((display_height / 100.0F) * (leftPercent2))
							- display_height / 2 + (params.height / 2);
				}
			} else {
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			}

			// This overrides one dimension set above: a nonzero action on side 3, 4 or any side
			// above 2 gets a wrapped height, every other case a wrapped width. Example:
			// trigger_action 1 on side 3 first gets MATCH_PARENT height, then WRAP_CONTENT here.
			if (trigger_action != 0 && triggerSide != 0 && triggerSide != 1
					&& triggerSide != 2) {
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			} else {
				params.width = WindowManager.LayoutParams.WRAP_CONTENT;

			}
			// With the keyboard option on Jelly Bean or later, ALT_FOCUSABLE_IM and pan adjustment
			// for the soft keyboard are added; otherwise the window stays unfocusable and passes
			// outside touches on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
					&& keyboard) {
				params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
				params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
			} else {
				params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			}
			params.format = PixelFormat.TRANSLUCENT;
			params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

			// For edge triggers the side maps to gravity: 1 left, 0 right, 3 top, 4 bottom,
			// anything else right. The static gravity mirrors the window's value.
			if (trigger_action != 0) {
				if (triggerSide == 1) {
					params.gravity = Gravity.LEFT;
					gravity = Gravity.LEFT;
				} else if (triggerSide == 0) {
					params.gravity = Gravity.RIGHT;
					gravity = Gravity.RIGHT;
				} else if (triggerSide == 3) {
					params.gravity = Gravity.TOP;
					gravity = Gravity.TOP;
				} else if (triggerSide == 4) {
					params.gravity = Gravity.BOTTOM;
					gravity = Gravity.BOTTOM;
				} else {
					params.gravity = Gravity.RIGHT;
					gravity = Gravity.RIGHT;
				}

				// The swipe area is pinned to the top edge on every side except the bottom one.
				if (trigger_action == 2 && triggerSide != 4) {
						params.gravity |= Gravity.TOP;
				}
			} else {
				// A floating trigger (action 0) uses the stored gravity and, below, the stored
				// position.
				params.gravity = settings.getInt("gravity", Gravity.RIGHT);
				gravity = params.gravity;
			}
			positionX = settings.getInt("positionX", 0);
			positionY = settings.getInt("positionY", -21);

			// Stored offsets apply only to the floating trigger; band placement for action 3 was
			// set above and is kept.
			if (trigger_action == 0) {

				if (positionY != 0) {
					params.y = positionY;
				}

				if (positionX != 0) {
					params.x = positionX;
				}
			}
			// Dropped so no later code reads preferences through this field.
			settings = null;

			// Register for Intent broadcasts about package install/uninstall
			registerIntentReceivers();
			registerTaskBarReceivers();
			registerPadReceivers();

			sbtn = new SWKeyView(context);
			if (sbtn.getInit() == false)
				stopSelf();

			try {
				// If the overlay can't be added, a toast is shown and onCreate returns before the
				// notification and widget update; the receivers stay registered.
				mWindowManager.addView(sbtn, utilities
						.removeWindowPrivateFlag(params));
			} catch (Exception e) {
				Toast.makeText(
						context,
						"Your device doesn't allow window overlay to be created. Intialization failed",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The notification option decides whether the service asks for foreground status at
			// all.
			if (usenoti) {



			try {
					// startForeground is looked up by reflection; if the lookup or the call
					// throws, the catch tries setForeground(true) instead.
					foreground = this.getClass().getMethod("startForeground", int.class, Notification.class);


				// Fixed id for the foreground notification; onDestroy clears it through cancelAll.
				int NOTIFY_FOREGROUND = 256;

				// Before Jelly Bean MR2 an empty Notification is passed; later versions get a
				// titled notification at minimum priority.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Notification notification = new Notification();
					foreground.invoke(this, NOTIFY_FOREGROUND, notification);


					} else {
					Notification noti = new NotificationCompat.Builder(context)
							.setContentTitle("Button Savior is running")
							.setContentText(
									"Button Savior is running in background")
							.setPriority(Notification.PRIORITY_MIN).build();
					foreground.invoke(this, NOTIFY_FOREGROUND, noti);
				}
				Log.d("taskbar", "using startForeground");

			} catch (Exception e) {
				Log.d("taskbar", "using setForeground");

				try {
					foreground = this.getClass().getMethod("setForeground", boolean.class);
					foreground.invoke(this,true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}}

			// Explicit broadcast to taskbarWidget so it can refresh; onDestroy sends the same one.
			Intent wintent = new Intent("com.smart.swkey.updatWidgetFromService");
			wintent.setClass(context, taskbarWidget.class);
			context.sendBroadcast(wintent);
		

	}
	/**
	 * Replays a key through the view. It runs from the view's message queue after a delay, so it
	 * checks sbtn, which onDestroy sets to null.
	 */
	class doKey implements Runnable
	{
		public int key;

		@Override
		public void run() {
			if (sbtn != null)
				sbtn.doKeyAction(key);

		}
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only works when started.
		return null;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		try {
			// Failure is ignored so the rest of the teardown still runs when the overlay was never
			// added.
			mWindowManager.removeView(sbtn);
		} catch (Exception e) {

		}
		// an immersive or full-screen window goes with the service
		switchMode(0);
		// switchMode(0) above must run before mWindowManager is cleared below, because it removes
		// the mode window through it.
		sbtn.deInit();
		sbtn = null;
		mWindowManager = null;
		// All three receivers were registered in onCreate before the point where it can return
		// early.
		unregisterReceiver(mApplicationsReceiver);
		unregisterReceiver(mTaskbarReceiver);
		unregisterReceiver(mPadReceiver);
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app posted, including the foreground one.
		mNotificationManager.cancelAll();
		Intent intent = new Intent("com.smart.swkey.updatWidgetFromService");
		intent.setClass(context, taskbarWidget.class);
		context.sendBroadcast(intent);
		Log.d(TAG, "onDestroy");
	}

	/**
	 * A field initializer, so it is assigned at construction, before onCreate registers it, even
	 * though it is declared down here.
	 */
	private final BroadcastReceiver mApplicationsReceiver = new ApplicationsIntentReceiver();

	private void registerIntentReceivers() {
		// The package data scheme is required for the package actions; the custom action only
		// matches when its intent also carries package data.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addAction("Taskbar.QuickList.Added");

		filter.addDataScheme("package");
		registerReceiver(mApplicationsReceiver, filter);
	}

	private void registerPadReceivers() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("com.smart.swkey.showTrigger");
		filter.addAction("com.smart.swkey.hideTrigger");
		registerReceiver(mPadReceiver, filter);
	}

	private void registerTaskBarReceivers() {
		// The first action is spelled with a capital K, unlike the others; senders must match it
		// exactly.
		IntentFilter filter = new IntentFilter("com.smart.swKey.resumeAutoHide");
		filter.addAction("com.smart.swkey.show");
		filter.addAction("com.smart.swkey.hide");
		filter.addAction("com.smart.swkey.goImmersive");
		filter.addAction("com.smart.swkey.goFull");
		filter.addAction("com.smart.swkey.goNormal");
		// Screen state actions: only SCREEN_OFF has an effect, clearing any mode.
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);

		registerReceiver(mTaskbarReceiver, filter);

	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void switchMode(int mode) {
		try {
			if (mode == 0 || mode == 4) {
				// mode 4 may have removed it already
				if (mView != null)
					mWindowManager.removeView(mView);
				mView = null;
				if (mode == 0)
					screenMode = 0;
			} else if (mode == 1) {
				if (screenMode == 2) {
					switchMode(0);
				}
				if (screenMode == 1) {
					switchMode(0);
				} else {

					// A zero-by-zero window: it shows nothing and only carries the visibility
					// flags and the key listener.
					WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
							0, 0, WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 1);

					mView = new ImageView(context);

					mView.setOnKeyListener(new screenKeyListener());

					// Called by reflection, so the class still loads where the method is absent;
					// the lookup then throws into the catch.
					Method setSystemUI = View.class.getMethod("setSystemUiVisibility", int.class);


					setSystemUI.invoke(mView, IMMERSIVE);

					mWindowManager.addView(mView, localLayoutParams);
					// Set only after addView succeeds, so a failed add keeps the previous state.
					screenMode = 1;
				
				}
			} else if (mode == 2) {
				if (screenMode == 1) {
					switchMode(0);
				}
				if (screenMode == 2) {
					switchMode(0);
				} else {

					WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
							0, 0, WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 1);

					mView = new ImageView(context);

					mView.setOnKeyListener(new screenKeyListener());


					 Method setSystemUI =
					 View.class.getMethod("setSystemUiVisibility", int.class);
					


					setSystemUI.invoke(mView, FULL_SCREEN);
					mWindowManager.addView(mView, localLayoutParams);
					screenMode = 2;
				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports whether the package com.smart.taskbar.key is installed; a missing package makes it
	 * false.
	 */
	private boolean processAllApp() {
		boolean all = true;
		if (isMoto)
			return all;
		PackageManager pm = getPackageManager();
		try {
			pm.getApplicationInfo("com.smart.taskbar.key",
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			all = false;
			e.printStackTrace();
		}

		return all;
	}

	/**
	 * Registered for package changes but ignores them.
	 */
	private class ApplicationsIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	private class TaskBarIntentReceiver extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {

			// Routes each registered action to the view or to switchMode.
			if (intent.getAction().equals("com.smart.swKey.resumeAutoHide")) {
				sbtn.resumeAutoHide();
			} else if (intent.getAction().equals("com.smart.swkey.show")) {
				// With an x extra, the view is shown at x and y (0 when the y extra is absent) and
				// flagged as second when isSecond is set.
				if (intent.hasExtra("x")) {
					int x = intent.getIntExtra("x", 0), y = intent
							.getIntExtra("y", 0);
					boolean isSecond = intent
							.getBooleanExtra("isSecond", false);
					sbtn.show(x, y, isSecond);
				} else {
					sbtn.show();
				}

			} else if (intent.getAction().equals("com.smart.swkey.hide")) {
				sbtn.hide();
			} else if (intent.getAction().equals("com.smart.swkey.goImmersive")) {
				switchMode(1);
			} else if (intent.getAction().equals("com.smart.swkey.goFull")) {
				switchMode(2);
			} else if (intent.getAction().equals("com.smart.swkey.goNormal")) {
				switchMode(0);
			} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				switchMode(0);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			}
		}
	}

	private class PadIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("button2", "Hide Show received");
			if (intent.getAction().equals("com.smart.swkey.showTrigger")) {
				// showTrigger and hideTrigger map to the view's left-side show and hide.
				sbtn.showLeft();
			} else if (intent.getAction().equals("com.smart.swkey.hideTrigger")) {
				sbtn.hideLeft();
			}
		}
	}

	private class screenKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// On each key down the mode window is removed through mode 4, the key is replayed
			// after 250 ms and the mode is restored after 8000 ms. Removing pending callbacks
			// first restarts both delays, so a burst of keys restores the mode once, 8 s after the
			// last key.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Log.d("alex", "key down");
				sbtn.removeCallbacks(resetView);
				sbtn.postDelayed(resetView, 8000);
				switchMode(4);

				dokey.key = keyCode;
				sbtn.removeCallbacks(dokey);
				sbtn.postDelayed(dokey, 250);

			}

			// Returning false leaves the event unconsumed.
			return false;
		}

	}

}
