package com.taltador;

import android.app.Activity;

public class TransferCredits extends Activity {
}
