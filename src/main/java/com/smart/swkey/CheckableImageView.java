/*
 * ImageView that answers the TextView-style compound drawable call, so theme code can set the icon
 * of any panel button through one call without knowing which view class it holds.
 */
package com.smart.swkey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Panel button inflated from the item layouts. The theme code hands it the icon as the top
 * drawable, the way a TextView takes compound drawables.
 */
public class CheckableImageView extends ImageView {

	/**
	 * The (Context, AttributeSet) constructor is the one layout inflation calls, so this view can
	 * be declared in the item XML files.
	 */
	public CheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only top is shown, as the image; left, right and bottom are ignored. A null top clears the
	 * image.
	 */
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
			Drawable top, Drawable right, Drawable bottom) {
		setImageDrawable(top);
	}
}
