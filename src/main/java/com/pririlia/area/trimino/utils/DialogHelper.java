package com.pririlia.area.trimino.utils;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.premium.release.R;

public class DialogHelper {

    /**
     * Does nothing for a null or finishing activity. A 0 id skips the title, icon, positive or
     * negative button, and the icon is set only with a title; message and neutral button are
     * always set.
     */
    public static void showDialog(AppCompatActivity activity, int dialogTitle, int drawable, int dialogMessage,
                                  int positiveButton, int negativeButton, int neutralButton,
                                  DialogInterface.OnClickListener onClickOkListener, DialogInterface.OnClickListener onClickCancelListener, DialogInterface.OnClickListener neutralListener,
                                  boolean cancelable) {
        if ((activity != null) && (!activity.isFinishing())) {
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyDialogStyle));
            adBuilder.setCancelable(cancelable);
            if (dialogTitle != 0) {
                adBuilder.setTitle(dialogTitle);
                if (drawable != 0) {
                    adBuilder.setIcon(drawable);
                }
            }
            adBuilder.setMessage(dialogMessage);
            if (positiveButton != 0) {
                adBuilder.setPositiveButton(positiveButton, onClickOkListener);
            }
            if (negativeButton != 0) {
                adBuilder.setNegativeButton(negativeButton, onClickCancelListener);
            }
            adBuilder.setNeutralButton(neutralButton, neutralListener);
            adBuilder.create().show();
        }
    }
}
