package com.smart.swkey;

import android.app.Activity;

public class Remap extends Activity {
}
