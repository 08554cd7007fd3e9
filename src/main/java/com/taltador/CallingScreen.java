package com.taltador;

import android.app.Activity;

public class CallingScreen extends Activity {
}
