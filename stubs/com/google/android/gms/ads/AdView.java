// Stand-in for the Mobile Ads banner view: an empty view whose ad request loads at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String TAG = "AdView";

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads a banner: reports it loaded at once. */
    public void loadAd(AdRequest request) {
        Log.v(TAG, "Banner loaded for " + request);
        // The listener hears onAdLoaded before loadAd returns, whereas Mobile Ads loads later and
        // can fail.
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
