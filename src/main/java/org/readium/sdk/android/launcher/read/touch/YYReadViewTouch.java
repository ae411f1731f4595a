/*
 * Turns a view's raw touch events into four gestures (tap, long press, left move and right move)
 * and reports them to an OnRMWebViewListener. Every decision uses the pointer position stored at
 * ACTION_DOWN and the time since the gesture's down time. The boolean fields carry long-press
 * state from move events to the up event, and a down or cancel resets them. With a null listener,
 * gestures are still detected but are dropped.
 */
package org.readium.sdk.android.launcher.read.touch;

import android.app.Activity;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.readium.sdk.android.launcher.util.MyLog;
import org.readium.sdk.android.util.YuezhiApplication;

public class YYReadViewTouch
{
    private boolean isLongClick = false;

    //移动多少将无视为点击事件
    private int clickOffset = 30;

    /**
     * Hold time in milliseconds, measured from the gesture's down time, after which a finger that
     * has not drifted counts as a long press.
     */
    private int longTrueTime = 500;

    /**
     * Long-press candidate flag: cleared once the finger drifts past clickOffset, or once a move
     * event has already fired the long press.
     */
    private boolean isNeedChangeLongClick = true;

    private float lastMoveX;

    private float lastMoveY;

    private int downIndex;

    private float downX;

    private float downY;

    private OnRMWebViewListener listener;

    public YYReadViewTouch(OnRMWebViewListener listener) {
        this.listener = listener;
    }

    //==================================只接收第一根手指  多根手指就不理睬了
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Masking strips the pointer index, so secondary-pointer actions match no case and are
        // simply consumed.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isLongClick = false;
                isNeedChangeLongClick = true;
                downIndex = ev.getActionIndex();
                // 手指第一次按下时，记录状态
                downX = ev.getX(downIndex);
                downY = ev.getY(downIndex);
                break;

            case MotionEvent.ACTION_UP: {
                // A hold past 500 ms without drift also counts as a long press at release; it
                // vibrates and consumes the up event with no tap or move.
                if (isNeedChangeLongClick && ev.getEventTime() - ev.getDownTime() > longTrueTime) {
                    isLongClick = true;
                    try {
                        Vibrator vibrator = (Vibrator) YuezhiApplication.getContext()
                                .getSystemService(Activity.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                    } catch (SecurityException ex) {
                        MyLog.e("ERRO", "未注册<uses-permission android:name='android.permission.VIBRATE>'");

                    }

                    return true;
                }

                if (!isLongClick) {
                    int x2 = (int) (ev.getX(downIndex) - downX);
                    int y2 = (int) (ev.getY(downIndex) - downY);

                    // Both offsets must be under 30 px: down at (100, 200) and up at (110, 205)
                    // give 10 and 5, which is a tap at the up position.
                    if (Math.abs(x2) < clickOffset && Math.abs(y2) < clickOffset) {
                        onClick(ev.getX(downIndex), ev.getY(downIndex), ev);
                        return true;
                    }

                    // Down at x 100 and up at x 150 gives 50, which reports onMoveLeft; up at x 60
                    // gives -40, which reports onMoveRight; vertical-only travel reports nothing.
                    if (x2 >= 30) {
                        onMoveLeft();
                    }
                    else if (x2 <= -30) {
                        onMoveRight();
                    }
                }

                isLongClick = false;
                isNeedChangeLongClick = true;
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (isLongClick) {
                    if (Math.abs(ev.getX(downIndex) - lastMoveX) > 16
                            || Math.abs(ev.getY(downIndex) - lastMoveY) > 8) {
                        lastMoveX = (int) (ev.getX(downIndex));
                        lastMoveY = (int) (ev.getY(downIndex));
                    }
                    return true;
                }


                // 如果偏移过大 就取消长按事件
                if (isNeedChangeLongClick) {
                    // Drift is measured from the down point, not from the previous move, so slow
                    // wandering beyond 30 px still cancels the long press.
                    int x2 = (int) (ev.getX(downIndex) - downX);
                    int y2 = (int) (ev.getY(downIndex) - downY);
                    if (Math.abs(x2) > clickOffset || Math.abs(y2) > clickOffset) {
                        isNeedChangeLongClick = false;
                    }
                }


                if (isNeedChangeLongClick) {
                    // This fires only if a move event arrives after the threshold; a finger held
                    // perfectly still is caught at release instead.
                    if (ev.getEventTime() - ev.getDownTime() > longTrueTime) {
                        isLongClick = true;
                        if (this.listener != null) {
                            this.listener.onLongClick();
                        }
                        try {
                            Vibrator vibrator = (Vibrator) YuezhiApplication.getContext()
                                    .getSystemService(Activity.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                        } catch (SecurityException ex) {
                            MyLog.e("ERRO", "未注册<uses-permission android:name='android.permission.VIBRATE>'");
                        }
                        // Clearing the flag keeps the up event from firing a second long press and
                        // vibration.
                        isNeedChangeLongClick = false;

                        return true;
                    }
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
                isLongClick = false;
                isNeedChangeLongClick = true;
                break;
        }

        return true;
    }



    private void onClick(float ev, float ev2, MotionEvent event)
    {
        if (this.listener != null) {
            this.listener.onClick(ev, ev2, event);
        }
    }

    public void onMoveRight()
    {
        if (this.listener != null) {
            this.listener.onMoveRight();
        }
    };

    public void onMoveLeft()
    {
        if (this.listener != null) {
            this.listener.onMoveLeft();
        }
    };

    public interface OnRMWebViewListener
    {
        void onClick(float x, float y, MotionEvent ev);

        void onLongClick();

        void onMoveRight();

        void onMoveLeft();
    }

}
