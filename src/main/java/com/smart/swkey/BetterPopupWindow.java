package com.smart.swkey;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Popup showing up to six recently used apps as buttons. Tapping one launches that app and closes
 * the popup. Every way of closing it clears each button's label, icon and stored intent.
 */
public class BetterPopupWindow implements View.OnClickListener  {
	private static final boolean DBG_FORCE_EMPTY_LIST = false;
	
	private Drawable background = null;
    private View root;
    private final WindowManager windowManager;
    private final PopupWindow window;
    private int mIconSize;
    protected final View anchor;
    /**
     * Slot i holds the view with id button(i+1). Each button's tag is the launch Intent for its
     * app, or null while the slot is empty.
     */
    final View [] mButtons = new View[NUM_BUTTONS];
    View mNoAppsText;
    IntentFilter mBroadcastIntentFilter 
    	= new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    
    private static final int NUM_BUTTONS = 6;
    /**
     * Twice as many tasks as buttons are requested because some are skipped: the home app, and
     * tasks without a launch intent, label or icon. For example, 12 tasks are fetched to fill 6
     * buttons.
     */
    private static final int MAX_RECENT_TASKS = NUM_BUTTONS * 2;


    public BetterPopupWindow(View anchor) {
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());
        // Every button icon gets square bounds of this size in setButtonAppearance, so all icons
        // draw at the same size.
        mIconSize = (int)anchor.getContext().getResources().getDimension(
    			android.R.dimen.app_icon_size);
        
        // when a touch even happens outside of the window
        // make the window go away
        this.window.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	boolean ret = false;
                // ACTION_OUTSIDE only arrives because preShow makes the window outside-touchable.
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                	Log.d("Button Savior", "Dismissing outside");
                    window.dismiss();
                    
                    // on dismiss, clear all the buttons
                    for (View b : mButtons) {
                    	setButtonAppearance(b, null, null);
                		b.setTag(null);
                	}
                	
                    ret = true;
                }
                return ret;
            }
        });
        
        windowManager = (WindowManager) this.anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

        // Runs last in the constructor because onCreate uses window and anchor to inflate the
        // content and fill the buttons.
        onCreate();
    }

    /**
     * Anything you want to have happen when created. Probably should create a view and setup the event listeners on child views.
     */
    protected void onCreate() {
    	ViewGroup root = (ViewGroup) ((LayoutInflater)anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recent_apps_dialog, null);
        setContentView(root);
        
        // clear the buttons and let the service resume auto-hiding when dismissed
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            	// on dismiss, clear all the buttons
            	for (View b : mButtons) {
            		setButtonAppearance(b, null, null);
            		b.setTag(null);
            	}
            	// Sent on every dismissal, whether from an outside touch, a button click or
            	// dismiss().
            	anchor.getContext().sendBroadcast(new Intent("com.smart.swKey.resumeAutoHide"));
            	Log.d("Button Savior", "In dismiss listener");
            }
        });
        
        // next, set up all the cool buttons
        mButtons[0] = root.findViewById(R.id.button1);
        mButtons[1] = root.findViewById(R.id.button2);
        mButtons[2] = root.findViewById(R.id.button3);
        mButtons[3] = root.findViewById(R.id.button4);
        mButtons[4] = root.findViewById(R.id.button5);
        mButtons[5] = root.findViewById(R.id.button6);
        mNoAppsText = root.findViewById(R.id.no_applications_message);
        // All buttons share this popup as their click listener, and onClick finds the pressed one
        // by comparing views.
        for (View b : mButtons) {
        	b.setOnClickListener(this);
        }
        // load up our button     
        reloadButtons();
    }

    /**
     * Anything you want to have happen when you call show(). Good place to put an animation.
     */
    protected void onShow() {}

    private void preShow() {
        // Requires setContentView to have run first. The default onCreate does this.
        if(this.root == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        onShow();
        
        // PopupWindow needs a non-null background for outside touches and the back key to close
        // it, so an empty bitmap drawable is used when none was given.
        if(this.background == null) {
            this.window.setBackgroundDrawable(new BitmapDrawable());
        } else {
            this.window.setBackgroundDrawable(this.background);
        }

        this.window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.window.setTouchable(true);
        this.window.setFocusable(true);
        this.window.setOutsideTouchable(true);

        this.window.setContentView(this.root);
    }

    /**
     * Sets the background drawable for
     * @param background
     */
    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    /**
     * Sets the content view. Probably should be called from onCreate
     * @param root
     */
    public void setContentView(View root) {
        this.root = root;
        
        this.window.setContentView(root);
    }

    /**
     * Will inflate and set the view from a resource id
     * @param layoutResID
     */
    public void setContentView(int layoutResID) {
        LayoutInflater inflator =
                (LayoutInflater) this.anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        setContentView(inflator.inflate(layoutResID, null));
    }
    
    /**
     * If you want to do anything when {@link dismiss()} is called
     * @param listener
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.window.setOnDismissListener(listener);
    }

    /**
     * Displays like a popdown menu from the anchor view
     */
    public void showLikePopDownMenu() {
    	// Buttons are refilled on every show so they reflect the current recent tasks.
    	reloadButtons();
        // Places the popup 150 pixels above the spot just below the anchor.
        this.showLikePopDownMenu(0, -150);
    }

    /**
     * Displays like a popdown menu from the anchor view.
     * @param xOffset offset in X direction
     * @param yOffset offset in Y direction
     */
    public void showLikePopDownMenu(int xOffset, int yOffset) {
        this.preShow();

        this.window.setAnimationStyle(R.style.Animations_PopDownMenu);
        this.window.showAsDropDown(this.anchor, xOffset, yOffset);
    }

    /**
     * Displays like a QuickAction from the anchor view.
     */
    public void showLikeQuickAction() {
    	reloadButtons();
        this.showLikeQuickAction(0, 0);
    }

    /**
     * Displays like a QuickAction from the anchor view.
     * @param xOffset offset in the X direction
     * @param yOffset offset in the Y direction
     */
    public void showLikeQuickAction(int xOffset, int yOffset) {
        this.preShow();
        
        this.window.setAnimationStyle(R.style.Animations_GrowFromBottom);

        int[] location = new int[2];
        this.anchor.getLocationOnScreen(location);

        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + this.anchor.getWidth(), location[1]
                        + this.anchor.getHeight());

        this.root.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        int rootWidth = this.root.getMeasuredWidth();
        int rootHeight = this.root.getMeasuredHeight();
        
        
        int screenWidth = this.windowManager.getDefaultDisplay().getWidth();
        int screenHeight = this.windowManager.getDefaultDisplay().getHeight();

        int left = ((screenWidth - rootWidth) / 2) + xOffset;
        int top = anchorRect.top - rootHeight + yOffset;
        
        //automatically get Y coord of popup (top left)
        if (rootHeight > anchorRect.top) {
            top = anchorRect.bottom + yOffset;
            this.window.setAnimationStyle(R.style.Animations_GrowFromTop);
        }
        
        // show the popup centered, shifted away from the trigger side
        if (SWKeyService.triggerSide == 0)
        	this.window.showAtLocation(this.anchor, Gravity.CENTER, -127, 0);
        else
        	this.window.showAtLocation(this.anchor, Gravity.CENTER, 127, 0);
    }
    
    public void dismiss()
    {
    	Log.d("Button Savior", "Dismissing");
    	window.dismiss();
    }
    
    public View getAnchorView()
    {
    	return anchor;
    }
    
	public void onClick(View arg0) {
		Intent intent;
		
		for (View b : mButtons) {
			// The matched button's tag is the intent stored by reloadButtons.
			if (b.equals(arg0)) {
				intent = (Intent)b.getTag();
				if (b!=null) {
					try {
						intent.addFlags(0x00100000);
						anchor.getContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Dismissing also fires the dismiss listener, which clears the buttons and resumes
		// auto-hide.
		this.dismiss();
	}
	
	/**
	 * Fills the buttons on the overlay with the recently used apps.
	 */
	private void reloadButtons() {
		Context context = anchor.getContext();
		PackageManager pm = context.getPackageManager();
		
		// first, enumerate the tasks the system had
		ActivityManager am = (ActivityManager)context.getSystemService(
        		Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recentTasks 
		= am.getRecentTasks(MAX_RECENT_TASKS, 0);		
		// Finds the home activity so it can be left out. If nothing resolves, homeInfo is null and
		// no task is excluded.
		ResolveInfo homeInfo = 
			pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		
		// Advances only when a usable app is placed, so filled buttons run contiguously from slot
		// 0.
		int button = 0;//which main button to fill?
		int numTasks = recentTasks.size();
		// Stops once all buttons are filled or the tasks run out, whichever comes first.
		for (int i = 0; (button < NUM_BUTTONS) && (i<numTasks); i++) {
			ActivityManager.RecentTaskInfo task = recentTasks.get(i);
			// Each task is replaced by its package's launcher intent, and packages without one are
			// skipped. An app is excluded only when both its package and class match the home
			// activity.
			Intent intent = pm.getLaunchIntentForPackage(
					task.baseIntent.getComponent().getPackageName());

			// exclude the home app
			if (intent != null && (homeInfo == null
					|| !homeInfo.activityInfo.packageName.equals(intent.getComponent().getPackageName())
					|| !homeInfo.activityInfo.name.equals(intent.getComponent().getClassName()))) {
				// NEW_TASK is needed to start an activity from a non-Activity context.
				// RESET_TASK_IF_NEEDED brings an existing task forward the way the launcher does.
				// setFlags replaces any flags the launch intent had.
				intent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
				ResolveInfo resolved = pm.resolveActivity(intent, 0);
				if (resolved != null) {
					ActivityInfo activityInfo = resolved.activityInfo;
			        String name = activityInfo.loadLabel(pm).toString();
			        Drawable icon = activityInfo.loadIcon(pm);
			        
					// An app missing a label or icon is skipped and uses no button.
					if (name != null && name.length() > 0 && icon != null) {
						
						View b = mButtons[button];
						setButtonAppearance(b, name, icon);
						b.setTag(intent);
						// A previous reload may have hidden this button with GONE.
						b.setVisibility(View.VISIBLE);
						b.setPressed(false);
						b.clearFocus();
						button++;
					}
				}
			}
		}
		// show the empty message if no app was found and hide the unused buttons
		mNoAppsText.setVisibility(button==0?View.VISIBLE:View.GONE);
		for (; button < NUM_BUTTONS; button++) {
			mButtons[button].setVisibility(View.GONE);
		}
	}
	
	private void setButtonAppearance(View theButton, String theTitle, Drawable icon) {
		// Every button must be a TextView. A null title clears the text, and a null icon removes
		// the top drawable.
		TextView tv = (TextView) theButton;
		tv.setText(theTitle);
		if(icon != null) {
			// setCompoundDrawables draws nothing without bounds, so bounds are set first.
			icon.setBounds(0, 0, mIconSize, mIconSize);
    	}
		tv.setCompoundDrawables(null, icon, null, null);
	}
}
