/*
 * Routes the purchase screens' information and error messages to one dialog with only an OK
 * button. Each public method first logs the message resource id under the "ASG.Log" tag, so the
 * two kinds differ only in their log text. Both then call the private show, which passes
 * DialogHelper the message and the OK label and zeros or nulls for everything else.
 */
package com.pririlia.area.trimino.utils.iap;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.DialogHelper;

/**
 * Part of the In-App Billing helper classes.
 * <p>
 * Shows the purchase screens' messages in a dialog with an OK button.
 */
public class IapMessages {

    /**
     * Shows an information message.
     *
     * @param activity  the activity showing the dialog; nothing is shown when it is finishing.
     * @param messageId the string resource of the message.
     */
    public static void showMessage(AppCompatActivity activity, int messageId) {
        // The id is logged as a number, not as the resolved text.
        Log.v("ASG.Log", "IAP message shown: " + messageId);
        show(activity, messageId);
    }

    /**
     * Shows an error message.
     *
     * @param activity  the activity showing the dialog; nothing is shown when it is finishing.
     * @param messageId the string resource of the message.
     */
    public static void showError(AppCompatActivity activity, int messageId) {
        Log.v("ASG.Log", "IAP error shown: " + messageId);
        show(activity, messageId);
    }

    /**
     * Both public methods end here, so messages and errors always look the same on screen.
     */
    private static void show(AppCompatActivity activity, int messageId) {
        // No title or icon; OK is the neutral button and only closes the dialog.
        DialogHelper.showDialog(activity, 0, 0, messageId, 0, 0,
                R.string.fwk_button_ok, null, null, null, true);
    }
}
