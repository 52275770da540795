// Stand-in for Facebook's audience network SDK (not rebuilt): the AdChoices icon of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    /**
     * The ad is ignored; the real view shows that ad's AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
    }

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
