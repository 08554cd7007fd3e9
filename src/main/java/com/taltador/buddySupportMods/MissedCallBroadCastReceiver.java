package com.taltador.buddySupportMods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

/**
 * Hands the number of a ringing caller to VerifyPhoneNumber_3 through the local broadcast it
 * listens for: the missed call's number holds the code. Declared disabled; ComponentToggle switches
 * it on when the user asks for a missed call.
 */
public class MissedCallBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String caller = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
                && caller != null) {
            Intent otp = new Intent("com.friendytalk.VerifyPhoneNumber_3");
            otp.putExtra("type", "miscall");
            otp.putExtra("misscallotp", caller);
            LocalBroadcastManager.getInstance(context).sendBroadcast(otp);
        }
    }
}
