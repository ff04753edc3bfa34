/*
 * Receives the Google Mobile Ads initialization-complete callback and only writes a verbose log
 * line, without reading the status; it keeps the home activity it was built with.
 */
package com.pririlia.area.trimino;

import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdsInitListener implements OnInitializationCompleteListener {

    final ActivityHome activity;

    AdsInitListener(ActivityHome activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        Log.v("ASG.Log", "Sam Activity Home on Mobile Ads onInitializationComplete().");
    }
}
