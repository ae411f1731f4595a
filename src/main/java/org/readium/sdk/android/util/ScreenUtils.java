/*
 * Reads the current screen height in pixels from the context's display metrics.
 */
package org.readium.sdk.android.util;

import android.content.Context;

/**
 * Screen metrics.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
