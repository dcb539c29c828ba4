/*
 * Stand-in for the ads SDK's banner view, which is not served here and is not rebuilt: it takes
 * its place in the layouts and accepts a request, and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing, unlike the SDK's view, which fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
