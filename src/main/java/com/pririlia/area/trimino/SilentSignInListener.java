/*
 * Completion callback for a silent Google sign-in task: a successful task writes a verbose log
 * line and counts the event ASG_Google_Silent_Signed_In in analytics.
 */
package com.pririlia.area.trimino;

import android.util.Log;

import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SilentSignInListener implements OnCompleteListener<GoogleSignInAccount> {

    final ActivityHome activity;

    SilentSignInListener(ActivityHome activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(final Task<GoogleSignInAccount> task) {
        // When task.isSuccessful() returns false, nothing is logged or counted.
        if (task.isSuccessful()) {
            Log.v("ASG.Log", "Chris silentSignIn successful.");
            // Each completed, successful task adds one to this counter.
            AnalyticsLogger.logCounterEvent(activity, "ASG_Google_Silent_Signed_In");
        }
    }
}
