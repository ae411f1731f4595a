/*
 * Moves a view by its own height with 300 ms translate animations. slideToUp starts the view one
 * height below its place and ends in place. slideToDown moves it from its place down by one height
 * and keeps it there. Only the drawing moves; the view's layout position and visibility are left
 * to the caller.
 */
package org.readium.sdk.android.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a panel in from below its own height and back out.
 */
public class AnimationUtils {

    private static final int DURATION = 300;

    public interface AnimationListener {
        void onFinish();
    }

    private AnimationUtils() {
    }

    public static void slideToUp(View view) {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slide.setDuration(DURATION);
        view.startAnimation(slide);
    }

    /**
     * The listener is told once the panel is out of sight.
     */
    public static void slideToDown(View view, final AnimationListener listener) {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        slide.setDuration(DURATION);
        // Without fill-after, the view would jump back into sight when the animation ends.
        slide.setFillAfter(true);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A null listener is allowed and is simply skipped.
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(slide);
    }
}
