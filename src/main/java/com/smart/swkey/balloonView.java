/*
 * Shows a small image in a PopupWindow placed above an anchor view, to be used as a direction
 * hint. The constructor inflates the bubble layout and starts with the centre arrow, showBalloon
 * sets up the window and places it one anchor-height above the anchor, switchDrawableState swaps
 * the arrow image, and dismiss hides the popup.
 */
package com.smart.swkey;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class balloonView {

    View root;
    PopupWindow window;
    View anchor;
    ImageView icon;

    public balloonView(View anchor) {
        this.anchor = anchor;
        window = new PopupWindow(anchor.getContext());
        // Building the content view in the constructor means root and icon are set before
        // showBalloon or switchDrawableState can be called.
        onCreate();
    }

    protected void onCreate() {
        ViewGroup root = (ViewGroup) ((LayoutInflater) anchor.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.bubble, null);

        icon = (ImageView) root.findViewById(R.id.bubble);
        icon.setImageResource(R.drawable.arrow_bubble_center);
        setContentView(root);
    }

    public void setContentView(View root) {
        this.root = root;

        window.setContentView(root);
    }

    private void preShow() {
        if (root == null)
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");

        window.setBackgroundDrawable(new BitmapDrawable());
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup is made non-touchable and non-focusable and asks for no input method, so it
        // does not take touches or keyboard focus away from the views under it.
        window.setTouchable(false);
        window.setFocusable(false);
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        window.setOutsideTouchable(false);
    }

    public void showBalloon() {
        preShow();

        int[] location = new int[2];

        anchor.getLocationInWindow(location);

        // With NO_GRAVITY the x and y are offsets from the top-left, so subtracting the anchor's
        // height puts the popup's top edge one anchor-height above the anchor's top.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0],
                location[1] - anchor.getHeight());
    }

    public void switchDrawableState(int state) {
        // States 1 to 5 pick the left, up, right, down or centre arrow; any other value leaves the
        // current image as it is.
        switch (state) {
        case 1:
            icon.setImageResource(R.drawable.arrow_bubble_left);
            break;
        case 2:
            icon.setImageResource(R.drawable.arrow_bubble_up);
            break;
        case 3:
            icon.setImageResource(R.drawable.arrow_bubble_right);
            break;
        case 4:
            icon.setImageResource(R.drawable.arrow_bubble_down);
            break;
        case 5:
            icon.setImageResource(R.drawable.arrow_bubble_center);
            break;
        }
    }

    public void dismiss() {
        window.dismiss();
    }
}
