// Stand-in for Facebook's audience network SDK (not rebuilt): every load answers "no fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

public class NativeAd implements Ad {
    private AdListener adListener;

    /**
     * Context and placement id are ignored; the real ad uses them to load.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Drops the listener, so a pending answer is not delivered. */
    public void destroy() {
        adListener = null;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        }, MobileAds.NO_FILL_DELAY_MS);
    }

    // Nothing is ever loaded: the ad has no assets and no views to track.

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /**
     * Empty here; the real method makes the view clickable and tracks impressions.
     */
    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public abstract static class Image {
        public abstract int getWidth();

        public abstract int getHeight();
    }
}
