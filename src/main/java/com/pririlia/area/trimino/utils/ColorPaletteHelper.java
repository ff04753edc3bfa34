/*
 * Looks up a game color in the palette chosen in preferences, by building the color's resource
 * name and resolving it at run time.
 */
package com.pririlia.area.trimino.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

public class ColorPaletteHelper {

    /**
     * The index becomes a two-digit suffix: 7 gives "07", 42 stays "42", and anything outside 1 to
     * 99 falls back to "01". With palette 2, index 7 names game_palette2_color07.
     */
    public static int getPaletteColor(Context context, int index) {
        String nn;
        if ((index <= 0) || (index > 99)) {
            nn = "01";
        } else if (index <= 9) {
            nn = "0" + String.valueOf(index);
        } else {
            nn = String.valueOf(index);
        }

        return getColorResource(context, nn, getColorPalette(context));
    }

    private static int getColorResource(Context context, String nn, int palNbr) {
        return ContextCompat.getColor(context,context.getResources().getIdentifier("game_palette" + Integer.toString(palNbr) + "_color" + nn, "color", context.getPackageName()));
    }

    private static int getColorPalette(Context context) {
        if (context != null) {
            SharedPreferences sp = AppUtils.getPreferences(context);
            return sp.getInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_COLOR_PALETTE", 1);
        } else {
            return 1;
        }
    }
}
