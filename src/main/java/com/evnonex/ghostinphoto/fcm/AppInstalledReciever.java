/*
 * Ignores the intent entirely, so every broadcast it receives runs the same check, and
 * CrossPromotion decides from the saved preference whether anything is reported.
 */
package com.evnonex.ghostinphoto.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnonex.ghostinphoto.utils.CrossPromotion;

/**
 * Registered by FirstActivity for package-added broadcasts: each one runs the promoted-install
 * check.
 */
public class AppInstalledReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new CrossPromotion(context).crossPromotion();
    }
}
