// Stand-in for the sharekit library's native ad box (not rebuilt): its loads go through the
// Google ads stand-in, so it never holds an ad.
package com.photo.sharekit;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

public class AdmobAds {
    private final Context context;
    private final String adUnitId;

    public AdmobAds(Context context, String adUnitId) {
        this(context, null, adUnitId);
    }

    public AdmobAds(Context context, LinearLayout container, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /** Loads an ad for the container given to the constructor; the answer is "no fill". */
    public void loadAd() {
        new AdLoader.Builder(context, adUnitId).build().loadAd(new AdRequest.Builder().build());
    }

    /** Puts the loaded ad into the layout: there is none, so the layout stays as it is. */
    public void showAd(LinearLayout layout) {
    }

    /** Whether an ad is loaded: never. */
    public boolean isAdLoaded() {
        return false;
    }
}
