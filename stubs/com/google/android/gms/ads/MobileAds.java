// Stand-in for Google's mobile ads SDK (not rebuilt): no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Every ad load in the stand-ins answers "no fill" after this delay, as a network answer would come. */
    public static final long NO_FILL_DELAY_MS = 500;

    public static void initialize(Context context, String applicationId) {
    }
}
