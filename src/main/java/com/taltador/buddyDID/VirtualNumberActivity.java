package com.taltador.buddyDID;

import android.app.Activity;

public class VirtualNumberActivity extends Activity {
}
