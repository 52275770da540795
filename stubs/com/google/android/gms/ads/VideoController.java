// Stand-in for Google's mobile ads SDK (not rebuilt): the video of a native ad, which never has one.
package com.google.android.gms.ads;

public class VideoController {
    /**
     * The callbacks are dropped.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
