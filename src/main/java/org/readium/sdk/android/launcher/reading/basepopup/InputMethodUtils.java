package org.readium.sdk.android.launcher.reading.basepopup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {
    /**
     * Show soft input.
     *
     * @param v the v
     */
    public static void showInputMethod(final View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Skips the request when no input method service is returned.
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    /**
     * Show soft input.
     *
     * @param target the target
     */
    public static void showInputMethod(Context target) {
        if (target instanceof Activity) {
            View focus = ((Activity) target).getCurrentFocus();
            if (focus != null) {
                showInputMethod(focus);
                return;
            }
        }
        InputMethodManager imm = (InputMethodManager) target.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view this toggles rather than forces, so a keyboard already on screen is hidden instead.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Show soft input.
     *
     * @param v            the v
     * @param delayTimeout the delay timeout
     */
    public static void showInputMethod(final View v, long delayTimeout) {
        if (null == v) {
            return;
        }
        // The request waits delayTimeout milliseconds on the view's message queue. A null view was
        // already rejected above.
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                showInputMethod(v);
            }
        }, delayTimeout);
    }


}
