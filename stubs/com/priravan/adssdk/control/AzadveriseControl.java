// Stand-in for the outside ad SDK, which is not served anywhere. It serves no ad.
package com.priravan.adssdk.control;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One shared instance, as the SDK hands out.
 */
public class AzadveriseControl {
	private static AzadveriseControl instance;

	public static synchronized AzadveriseControl getInstance() {
		if (instance == null)
			instance = new AzadveriseControl();
		return instance;
	}

	/**
	 * With no ad to fill the text and image, the container is kept hidden.
	 */
	public void azInitTextLink(Activity activity, LinearLayout container,
			TextView text, ImageView image) {
		container.setVisibility(View.GONE);
	}
}
