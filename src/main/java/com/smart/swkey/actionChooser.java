package com.smart.swkey;

import android.app.Activity;

public class actionChooser extends Activity {
}
