// Stand-in for Google's mobile ads SDK (not rebuilt): every native ad load answers "no fill".
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ignores the request; a listener set on the builder after build() is never called.
     */
    public void loadAd(AdRequest request) {
        MobileAds.answerNoFill(() -> adListener);
    }

    public static class Builder {
        private AdListener adListener;

        /**
         * Context and ad unit id are dropped; the real builder loads with them.
         */
        public Builder(Context context, String adUnitId) {
        }

        /** The listener is never called: no ad is ever loaded. */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
