/*
 * Copies a toolbar's solid background colour to the status bar. It does nothing before Lollipop,
 * when there is no toolbar, or when the background is not a ColorDrawable, such as a gradient or
 * an image.
 */
package org.readium.sdk.android.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

/**
 * Gives the status bar the colour of the screen's toolbar (Lollipop and later).
 */
public class ConfigUtils {

    private ConfigUtils() {
    }

    public static void setStatusBarColor(Activity activity, Toolbar toolbar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || toolbar == null
                || !(toolbar.getBackground() instanceof ColorDrawable)) {
            return;
        }
        // setStatusBarColor takes effect only with this flag set.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(((ColorDrawable) toolbar.getBackground()).getColor());
    }
}
