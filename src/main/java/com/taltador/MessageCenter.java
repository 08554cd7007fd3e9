package com.taltador;

import android.app.Activity;

public class MessageCenter extends Activity {
}
