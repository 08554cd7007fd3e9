package com.taltador;

import android.app.Activity;

public class MyPlans extends Activity {
}
