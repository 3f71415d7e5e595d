/*
 * Reads the brand from Build.BRAND, so any context, even null, gives the same answer.
 */
package com.nearme.common.util;

import android.content.Context;
import android.os.Build;

/**
 * The device's brand.
 */
public final class BrandUtil {
    private BrandUtil() {
    }

    public static String getBrand(Context context) {
        return Build.BRAND;
    }
}
