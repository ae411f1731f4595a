// Stand-in for the SwipeMenu library (com.tubb.smrv), not served by any registry: a row whose
// menu, laid out to the right of its content, is revealed by swiping the row to the left.
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tubb.smrv.listener.SwipeSwitchListener;

public abstract class SwipeMenuLayout extends FrameLayout {

    protected SwipeSwitchListener mSwipeSwitchListener;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeListener(SwipeSwitchListener swipeSwitchListener) {
        mSwipeSwitchListener = swipeSwitchListener;
    }

    public abstract void smoothCloseMenu();
}
