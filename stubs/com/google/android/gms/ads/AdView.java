// Stand-in for the Mobile Ads banner view: an empty view whose ad request loads at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String TAG = "AdView";

    private b_2 adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(b_2 adListener) {
        this.adListener = adListener;
    }

    /** Loads a banner: reports it loaded at once. */
    public void a(d_2 request) {
        Log.v(TAG, "Banner loaded for " + request);
        if (adListener != null) {
            adListener.d();
        }
    }
}
