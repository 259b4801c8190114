package com.caldanor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hears the system's connectivity changes and passes each on to the screens as the local broadcast
 * {@link #CONNECTION_INTERNET}; the screens check the network themselves when it arrives.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String CONNECTION_INTERNET = "CONNECTION_INTERNET";

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CONNECTION_INTERNET));
    }
}
