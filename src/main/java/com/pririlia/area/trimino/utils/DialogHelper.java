package com.pririlia.area.trimino.utils;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.premium.release.R;

public class DialogHelper {

    /**
     * Does nothing for a null or finishing activity. A 0 id skips the title, message, positive or
     * negative button, and the message is set only with a title; icon and neutral button are
     * always set.
     */
    public static void showDialog(AppCompatActivity activity, int dialogTitle, int dialogMessage, int drawable,
                                  int positiveButton, int negativeButton, int neutralButton,
                                  DialogInterface.OnClickListener onClickOkListener, DialogInterface.OnClickListener onClickCancelListener, DialogInterface.OnClickListener neutralListener,
                                  boolean cancelable) {
        if ((activity != null) && (!activity.isFinishing())) {
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyDialogStyle));
            adBuilder.a(cancelable);
            if (dialogTitle != 0) {
                adBuilder.c(dialogTitle);
                if (dialogMessage != 0) {
                    adBuilder.a(dialogMessage);
                }
            }
            adBuilder.b(drawable);
            if (positiveButton != 0) {
                adBuilder.b(positiveButton, onClickOkListener);
            }
            if (negativeButton != 0) {
                adBuilder.a(negativeButton, onClickCancelListener);
            }
            adBuilder.c(neutralButton, neutralListener);
            adBuilder.a().show();
        }
    }
}
