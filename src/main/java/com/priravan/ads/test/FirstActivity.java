/*
 * Screen that hides a container, hands it with a text view and an image view to the
 * AzadveriseControl singleton through azInitTextLink, and opens SecActivity when either of its two
 * buttons is tapped. onCreate binds the views and registers the activity as the shared click
 * listener, and onClick routes each tap by view id.
 */
package com.priravan.ads.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.adssdk.control.AzadveriseControl;
import com.smart.swkey.R;

public class FirstActivity extends Activity implements OnClickListener {
	private Button btn_banner;
	private Button Btn_pop;
	private LinearLayout layout;
	private ImageView mImageView;
	private TextView mTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.abs__action_bar_home);
		layout = (LinearLayout) findViewById(R.bool.abs__action_bar_embed_tabs);
		mTextView = (TextView) findViewById(R.bool.abs__split_action_bar_is_narrow);
		mImageView = (ImageView) findViewById(R.bool.abs__action_bar_expanded_action_views_exclusive);
		btn_banner = (Button) findViewById(R.bool.abs__config_showMenuShortcutsWhenKeyboardPresent);
		Btn_pop = (Button) findViewById(R.bool.abs__config_actionMenuItemAllCaps);
		// Both buttons share this listener, so onClick has to tell them apart by view id.
		btn_banner.setOnClickListener(this);
		Btn_pop.setOnClickListener(this);
		// GONE hides the container and frees its layout space before azInitTextLink receives it.
		layout.setVisibility(View.GONE);

		AzadveriseControl.getInstance().azInitTextLink(this, layout, mTextView,
				mImageView);
	}

	@Override
	public void onClick(View v) {
		// Either matching id starts SecActivity, and any other id does nothing.
		switch (v.getId()) {
		case R.bool.abs__config_showMenuShortcutsWhenKeyboardPresent:
			Intent intent = new Intent(FirstActivity.this, SecActivity.class);
			startActivity(intent);
			break;

		case R.bool.abs__config_actionMenuItemAllCaps:
			Intent intent1 = new Intent(FirstActivity.this, SecActivity.class);
			startActivity(intent1);
			break;
		}
	}
}
