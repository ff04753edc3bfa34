/*
 * Shares a screenshot with a store link and records how long sharing takes. share saves the bitmap
 * through saveScreenshot and wraps it in a FileProvider content URI. If either step fails, it
 * sends a text-only share instead. It then logs a Firebase share event, stores a sharing start
 * time and opens the system chooser. logSharingTime later turns that start time into a bucketed
 * duration for analytics and resets it to -1. The store links depend on whether the installer
 * package name begins with "com.amazon".
 */
package com.pririlia.area.trimino.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pririlia.area.trimino.premium.release.R;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {

    public static void share(AppCompatActivity activity, Bitmap bitmap, String from) {
        Uri uriScreenShot = null;
        File fileScreenShot = null;
        // Any exception while saving or building the URI is logged and leaves uriScreenShot null,
        // which switches the share to text only.
        try {
            fileScreenShot = saveScreenshot(activity, bitmap);
            if (fileScreenShot != null) {
                Log.v("ASG.Log", "fileScreenShot.getCanonicalPath() = " + fileScreenShot.getCanonicalPath());
                // Below API 22 saveScreenshot never creates a file, so this check only repeats
                // that limit.
                if (Build.VERSION.SDK_INT >= 22) {
                    // The authority is the package name plus ".fileprovider".
                    // FileProvider.getUriForFile throws if no provider with that authority is
                    // configured, and the catch below then falls back to text.
                    uriScreenShot = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", fileScreenShot);
                    Log.v("ASG.Log", "uriScreenShot path with FileProvider = " + uriScreenShot.getPath());
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String contentType = "";

        if (uriScreenShot != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriScreenShot.normalizeScheme());
            contentType = "image/jpeg";
            shareIntent.setType(contentType);
            // The receiving app can only open the content URI with this read grant.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            contentType = "text/plain";
            shareIntent.setType(contentType);
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.fwk_look_at_this_nice_app));
        // The store link is sent in both the image and the text case.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareUrl(activity));

        String activityName = activity.getClass().getSimpleName();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        // The event's ITEM_ID is the calling activity's simple class name.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, activityName);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);

        Log.v("ASG.Log.Analytics", "share: CONTENT_TYPE = " + contentType + " and ITEM_ID (from) = " + activityName);

        if (fileScreenShot != null) {
            // deleteOnExit only registers deletion for when the VM exits. Meanwhile each share
            // overwrites the same file.
            fileScreenShot.deleteOnExit();
        }
        // The start time is saved before the chooser opens, so logSharingTime measures from here.
        saveSharingStartTime(activity);
        activity.startActivity(Intent.createChooser(shareIntent, null));
    }
    /**
     * If the installer name starts with "com.amazon", this returns the Amazon listing for this
     * package. A null installer name, or any other, gives the Play listing for this package.
     */
    private static String getStoreUrl(AppCompatActivity activity) {
        final String appPackageName = activity.getPackageName();
        Application app = activity.getApplication();
        // Test if installed from the Amazon store
        String marketName = app.getPackageManager().getInstallerPackageName(app.getPackageName());
        boolean isAmazon = marketName != null && marketName.startsWith("com.amazon");
        return isAmazon ? "http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName : "https://play.google.com/store/apps/details?id=" + appPackageName;
    }

    /**
     * On Amazon the link uses this app's own package. The Play link always points to the fixed
     * package in appPackageNameInSharedApp.
     */
    private static String getShareUrl(AppCompatActivity activity) {
        final String appPackageName = activity.getPackageName();
        String appPackageNameInSharedApp = "com.pririlia.area.trimino.free.release";
        Application app = activity.getApplication();
        // Test if installed from the Amazon store
        String marketName = app.getPackageManager()
                .getInstallerPackageName(app.getPackageName());
        boolean isAmazon = marketName != null && marketName.startsWith("com.amazon");
        return isAmazon
                ? "http://www.amazon.com/gp/mas/dl/android?p="
                + appPackageName
                : "https://play.google.com/store/apps/details?id="
                + appPackageNameInSharedApp;
    }

    private static void saveSharingStartTime(AppCompatActivity activity) {
        SharedPreferences sharedPref = AppUtils.getPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("com.pririlia.area.trimino.EXTRA_PREFERENCE_SHARING_START_TIME", System.currentTimeMillis());
        editor.apply();
    }

    public static void logSharingTime(AppCompatActivity activity, String sharedMedia) {
        SharedPreferences sharedPref = AppUtils.getPreferences(activity);
        long sharingStartTime = sharedPref.getLong("com.pririlia.area.trimino.EXTRA_PREFERENCE_SHARING_START_TIME", -1);
        if (sharingStartTime != -1) {
            // Durations round down to the next lower threshold, and a value equal to a threshold
            // falls to the one below. So 50 s gives 48, 64 gives 48, 3 gives 2, 2 gives 0, and 200
            // gives 128.
            int sharingDuration = (int) ((System.currentTimeMillis() - sharingStartTime) / 1000);
            if (sharingDuration > 128) {
                sharingDuration = 128;
            } else if (sharingDuration > 64) {
                sharingDuration = 64;
            } else if (sharingDuration > 48) {
                sharingDuration = 48;
            } else if (sharingDuration > 40) {
                sharingDuration = 40;
            } else if (sharingDuration > 32) {
                sharingDuration = 32;
            } else if (sharingDuration > 24) {
                sharingDuration = 24;
            } else if (sharingDuration > 16) {
                sharingDuration = 16;
            } else if (sharingDuration > 8) {
                sharingDuration = 8;
            } else if (sharingDuration > 4) {
                sharingDuration = 4;
            } else if (sharingDuration > 2) {
                sharingDuration = 2;
            } else {
                sharingDuration = 0;
            }
            // sharedMedia is appended to the content name and the parameter value, for example
            // "ASG_Sharing_Time" + sharedMedia + "_48".
            AnalyticsLogger.logSelectContent(activity, "ASG_Sharing_Time" + sharedMedia, String.valueOf(sharingDuration));
            AnalyticsLogger.logEventWithParam(activity, "ASG_Sharing_Time", "ASG_Sharing_Time_sec", "ASG_Sharing_Time" + sharedMedia + "_" + sharingDuration);
        }
        // Clearing to -1 on every call means a second call without a new share logs nothing.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("com.pririlia.area.trimino.EXTRA_PREFERENCE_SHARING_START_TIME", -1);
        editor.apply();
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to cache/images/screenshot.jpg. It returns null
     * below API 22 or when an IOException occurs.
     */
    private static File saveScreenshot(AppCompatActivity activity, final Bitmap bitmap) {
        File fileScreenShot = null;
        try {
            if (Build.VERSION.SDK_INT >= 22) {
                // No export to external storage : no security concerns, no
                // WRITE_EXTERNAL_STORAGE right needed
                // no user may open the file, only this app may
                File path = new File(activity.getCacheDir(), "images");
                // mkdirs creates the images folder on first use; its result is not checked, and a
                // missing folder surfaces as an IOException when the stream opens.
                path.mkdirs();
                fileScreenShot = new File(path, "screenshot.jpg");
            }
            if (fileScreenShot != null) {
                // try-with-resources closes the stream even if compress or flush throws.
                try (FileOutputStream outputStream = new FileOutputStream(fileScreenShot)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    outputStream.flush();
                }
                Log.v("ASG.Log", "Just created fileScreenShot.getPath() = " + fileScreenShot.getPath());
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            fileScreenShot = null;
        }
        return fileScreenShot;
    }

    public static String getDeveloperUrl(AppCompatActivity activity) {
        String developerUrl = "";
        Application app = activity.getApplication();
        // Test if installed from the Amazon store
        String marketName = app.getPackageManager()
                .getInstallerPackageName(app.getPackageName());
        boolean isAmazon = marketName != null && marketName.startsWith("com.amazon");
        // On Amazon this gives this package's listing with showAll=1; otherwise it gives the fixed
        // Play developer page.
        developerUrl = isAmazon ? "http://www.amazon.com/gp/mas/dl/android?p="
                + activity.getPackageName() + "&showAll=1"
                : "https://play.google.com/store/apps/developer?id=PririLia";
        return developerUrl;
    }

    public static void rateApp(AppCompatActivity activity, String sLoc) {
        // The counter event name carries sLoc, so each caller location is counted separately.
        AnalyticsLogger.logCounterEvent(activity, "ASG_RateMe_from_" + sLoc);
        Intent playStoreLaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl(activity)));
        activity.startActivity(playStoreLaunchIntent);
    }

    public static void showTutorial(Context context) {
        AnalyticsLogger.logCounterEvent(context, "ASG_Tutorial");
        // The tutorial address comes from the fwk_url_tutorial string resource and opens with
        // ACTION_VIEW.
        Intent tutorialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.fwk_url_tutorial)));
        context.startActivity(tutorialIntent);
    }

}
