/*
 * Reads the saved package name and asks the PackageManager whether that package is installed. Only
 * then does it log one SELECT_CONTENT event, with the name as item id, and remove the saved entry.
 * Any later call therefore stops at the null check until a new name is saved.
 */
package com.evnonex.ghostinphoto.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports the install of the package that the promo dialog saved, once: the saved name is removed
 * after the install is logged.
 */
public class CrossPromotion {
    private Context context;

    public CrossPromotion(Context context) {
        this.context = context;
    }

    public void crossPromotion() {
        SharedPreferences preferences = context.getSharedPreferences(AdUtils.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE);
        String appPackageNameFromFCM = preferences.getString("appPackageNameFromFCM", null);
        if (appPackageNameFromFCM == null) {
            return;
        }
        try {
            // Flags 0: only whether the package exists matters, not its details.
            context.getPackageManager().getPackageInfo(appPackageNameFromFCM, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed yet: the name stays saved for a later check.
            return;
        }
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, appPackageNameFromFCM);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "installed");
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate second call already sees no name.
        preferences.edit().remove("appPackageNameFromFCM").apply();
    }
}
