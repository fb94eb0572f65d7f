/*
 * Registers a new FMPlayerActivity.CustomPhoneStateListener for call-state changes on each
 * broadcast it receives, so a ringing call stops the shared player and closes the player screen.
 */
package com.obmetra.nepalfmradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallBroadcastReceiver extends BroadcastReceiver{

    
    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new FMPlayerActivity.CustomPhoneStateListener(context),
                PhoneStateListener.LISTEN_CALL_STATE);
    }
 
}
