/*
 * Holds one public static table of three string pairs; in the last two rows the second string is
 * an application package name.
 */
package com.pririlia.area.trimino;

public class AdConfig {

    // Set here the paid app
    public static final String[][] adPackages = {
            {"fwk_myads_xhdpi_with_correct_dimensions_based_on_width", ""},
            {"fwk_myads_xhdpi_with_correct_dimensions_based_on_width_connect", "com.pririlia.connect.paid.release"},
            {"fwk_myads_xhdpi_with_correct_dimensions_based_on_width_rubysquare", "com.pririlia.rubysquare.release"},
    };

}
