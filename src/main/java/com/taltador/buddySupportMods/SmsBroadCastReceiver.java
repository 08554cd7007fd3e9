package com.taltador.buddySupportMods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the six-digit verification code from an incoming SMS and hands it to VerifyPhoneNumber_3
 * through the local broadcast it listens for. Declared disabled; ComponentToggle switches it on
 * while a code is awaited.
 */
public class SmsBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher code = Pattern.compile("\\b\\d{6}\\b").matcher(sms.getMessageBody());
            if (code.find()) {
                Intent otp = new Intent("com.friendytalk.VerifyPhoneNumber_3");
                otp.putExtra("type", "sms");
                otp.putExtra("smsotp", code.group());
                LocalBroadcastManager.getInstance(context).sendBroadcast(otp);
            }
        }
    }
}
