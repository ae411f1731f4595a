// Stand-in for the SwipeBackLayout library (me.imid.swipebacklayout), not served by any registry:
// a drag that starts at the tracked screen edge slides the activity's content aside and, when
// it goes far enough, finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    /** Edge flags, as ViewDragHelper's: the left or right edge is tracked. */
    private static final int EDGE_LEFT = 1;

    private final Activity mActivity;
    private final int mEdgeSize;
    private final int mTouchSlop;
    private int mEdge = EDGE_LEFT;
    private float mDownX;
    private boolean mTracking;
    private boolean mDragging;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        mActivity = activity;
        mEdgeSize = (int) (20 * activity.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /** 1 tracks the left edge (the content slides right), 2 the right edge (it slides left). */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdge = edgeFlags;
    }

    /** +1 when the content leaves to the right, -1 to the left. */
    private int direction() {
        return mEdge == EDGE_LEFT ? 1 : -1;
    }

    private View content() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mTracking = mEdge == EDGE_LEFT ? mDownX < mEdgeSize : mDownX > getWidth() - mEdgeSize;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && (ev.getX() - mDownX) * direction() > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                mTracking = false;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTracking || content() == null) {
            return false;
        }
        float offset = Math.max(0, (ev.getX() - mDownX) * direction());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content().setTranslationX(offset * direction());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                mDragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset > getWidth() / 3f) {
                    scrollToFinishActivity();
                } else {
                    content().animate().translationX(0).setDuration(200).start();
                }
                break;
            default:
        }
        return true;
    }

    /** Slides the content off the screen, away from the tracked edge, then finishes. */
    public void scrollToFinishActivity() {
        View content = content();
        if (content == null) {
            mActivity.finish();
            return;
        }
        content.animate().translationX(getWidth() * direction()).setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.finish();
                        mActivity.overridePendingTransition(0, 0);
                    }
                }).start();
    }

    /** Moves the window's content into this layout. */
    public void attachToActivity() {
        android.view.ViewGroup decor = (android.view.ViewGroup) mActivity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        decor.addView(this);
    }
}
