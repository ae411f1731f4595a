// Stand-in for the SwipeMenu library (com.tubb.smrv), not served by any registry: a row whose
// menu, laid out to the right of its content, is revealed by swiping the row to the left.
package com.tubb.smrv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The first child is the content, as wide as the row; the second is the menu, laid out just
 * right of it. A horizontal drag scrolls the row by up to the menu's width; on release it settles
 * open or closed, whichever is nearer.
 */
public class SwipeHorizontalMenuLayout extends SwipeMenuLayout {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownScroll;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        if (getChildCount() > 1) {
            getChildAt(1).layout(width, 0, width + menuWidth(), height);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownScroll = getScrollX();
            mDragging = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** True once the finger has moved sideways past the slop, more than up or down. */
    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY) && menuWidth() > 0) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasDragging = mDragging;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    if (!wasDragging) {
                        // The press becomes a drag: no click for the row.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    int x = Math.round(mDownScroll + mDownX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (wasDragging) {
                    mDragging = false;
                    settle(getScrollX() > menuWidth() / 2);
                    return true;
                }
                break;
            default:
        }
        super.onTouchEvent(ev);
        return true;
    }

    @Override
    public void smoothCloseMenu() {
        settle(false);
    }

    private void settle(final boolean open) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mSwipeSwitchListener != null) {
            if (open) {
                mSwipeSwitchListener.beginMenuOpened(this);
            } else {
                mSwipeSwitchListener.beginMenuClosed(this);
            }
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), open ? menuWidth() : 0).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled || mSwipeSwitchListener == null) {
                    return;
                }
                if (open) {
                    mSwipeSwitchListener.endMenuOpened(SwipeHorizontalMenuLayout.this);
                } else {
                    mSwipeSwitchListener.endMenuClosed(SwipeHorizontalMenuLayout.this);
                }
            }
        });
        mAnimator.start();
    }
}
