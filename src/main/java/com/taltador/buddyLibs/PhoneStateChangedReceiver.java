/*
 * Responds to telephony state broadcasts. When a call goes off hook, it marks GSM as busy and, if
 * the call controller is ready, pauses all of its calls. When the phone becomes idle, it clears
 * the busy flag again. Any other state changes nothing.
 */
package com.taltador.buddyLibs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Handle Phone State Changes
 */

public class PhoneStateChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The state may be null. Calling equals on the constants handles that, because neither
        // branch then runs.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Phone is Busy, Outgoing or Incoming Call.
            CallController.setGsmIdle(false);

            if(CallController.isReady()){
                CallController.getCore().pauseAllCalls();
            }
        }
        else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // Phone is Idle
            CallController.setGsmIdle(true);
        }

    }
}
