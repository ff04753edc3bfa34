/*
 * Static helpers with no state of their own, called from the screens. Dates round-trip as text
 * through one pattern in Locale.US, so a string written under one device language parses under
 * another. Numbers instead follow the device locale and are meant for display only. Network checks
 * read ConnectivityManager's active network, and that same check decides whether sharing is
 * offered.
 */
package com.pririlia.area.trimino.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Window;
import android.view.WindowManager;

import com.pririlia.area.trimino.AdConfig;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: the app's one preference store, window settings, network
 * state and text formatting.
 */
public class AppUtils {

    /**
     * Stored dates use one fixed pattern and locale, so parseDate reads back what formatDate wrote.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Every screen reads and writes this same store: scores, unlock flags, counters and the saved
     * game.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void applyWindowSettings(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and there may be no active network; either case gives
        // false.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Digits grouped in the default locale, e.g. 999999 gives "999,999" in English.
     */
    public static String formatNumber(int value) {
        // Each call takes the current default locale, so the same value shows as "999.999" when
        // the device is set to German.
        return NumberFormat.getInstance().format(value);
    }

    public static Spanned formatHtml(String html) {
        return Html.fromHtml(html);
    }

    public static String formatDate(Date date) {
        // A new formatter is built per call because a SimpleDateFormat holds mutable state and
        // cannot be shared safely across threads.
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    /**
     * Returns null when the text cannot be read as a date written by formatDate.
     */
    public static Date parseDate(String text) {
        try {
            // parse reads from the start of the text and may ignore trailing characters. Only text
            // whose beginning does not fit the pattern throws ParseException.
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Sharing sends a store link, so it needs a network.
     */
    public static boolean canShare(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Rotating needs more than the first in-house banner to pick from.
     */
    public static boolean useRotatingBanners(Context context) {
        return AdConfig.adPackages.length > 1;
    }

    /**
     * The key parts are kept as they are: no decoding is done here.
     */
    public static String decodeString(String text) {
        return text;
    }
}
