/*
 * Stands in for the Google Mobile Ads banner view (play-services-ads). No ad network is reachable
 * here, so a request is taken and no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the request, unlike the real AdView, which loads an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
