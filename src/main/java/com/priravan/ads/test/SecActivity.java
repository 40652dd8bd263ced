/*
 * Activity that installs the secactivity layout when created and keeps no fields, handles no input
 * and returns no result.
 */
package com.priravan.ads.test;

import android.app.Activity;
import android.os.Bundle;

import com.smart.swkey.R;

/**
 * Second screen of the ad test, opened by both of FirstActivity's buttons. It only shows its
 * layout.
 */
public class SecActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secactivity);
	}
}
