package com.taltador;

import android.app.Activity;

public class AddPack extends Activity {
    public static Activity activity;
}
