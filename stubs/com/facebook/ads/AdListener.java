// Stand-in for Facebook's audience network SDK (not rebuilt): ad events.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    // A default, so listeners written without it still compile.
    default void onLoggingImpression(Ad ad) {
    }
}
