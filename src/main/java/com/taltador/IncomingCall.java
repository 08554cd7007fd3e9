package com.taltador;

import android.app.Activity;

public class IncomingCall extends Activity {
}
