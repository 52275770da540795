// Stand-in for Google's mobile ads SDK (not rebuilt): no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class MobileAds {
    /** Every ad load in the stand-ins answers "no fill" after this delay, as a network answer would come. */
    public static final long NO_FILL_DELAY_MS = 500;

    /**
     * Does nothing here; the real call starts the SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }

    /** Answers "no fill" after the delay to the listener the ad holds by then, if any. */
    static void answerNoFill(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener.get() != null) {
                    listener.get().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        }, NO_FILL_DELAY_MS);
    }
}
