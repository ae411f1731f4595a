/*
 * Turns a button into a countdown. start disables the button, and a Timer posts a message each
 * second to a Handler that updates the label until the count passes zero and the button is enabled
 * again. onDestroy saves the remaining time and the moment of saving into the static Util.map. A
 * later onCreate uses them to resume a countdown that has not run out, so the host activity must
 * call these two in that order.
 */
package com.f.xbnlkjdxcbs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimeButton extends Button {

    private long lenght = 60 * 1000;// 倒计时长度,这里给了默认60秒
    private String textafter = "";
    private String textbefore = "获取";
    private final String TIME = "time";
    private final String CTIME = "ctime";
    private View.OnClickListener mOnclickListener;
    private Timer t;
    private TimerTask tt;
    private long time;
    Map<String, Long> map = new HashMap<>();


    public TimeButton(Context context) {
        super(context);

    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * The Handler is created on the thread that builds the view, so the Timer's background ticks
     * are handled on that thread, where the label can change. Each tick shows the seconds, then
     * subtracts one second. With the default 60000 ms the label runs from 60s down to 0s, and the
     * next step to -1000 resets the button, for 61 ticks in all.
     */
    @SuppressLint("HandlerLeak")
    Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setText(time / 1000 + textafter + "s");

            setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_register_get_msg));
            time -= 1000;
            if (time < 0) {
                setEnabled(true);
                setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_nor));
                setText(textbefore);
                clearTimer();
            }
        }
    };

    /**
     * Each start builds a new Timer and task, because a cancelled Timer or TimerTask cannot be
     * scheduled again.
     */
    private void initTimer() {
        time = lenght;
        t = new Timer();
        tt = new TimerTask() {
            @Override
            public void run() {
                LogUtil.e(time / 1000 + "");
                han.sendEmptyMessage(1);
            }
        };
    }

    private void clearTimer() {
        if (tt != null) {
            tt.cancel();
            tt = null;
        }
        if (t != null) {
            t.cancel();
        }
        t = null;
    }


    public void start() {
        initTimer();
        setText(time / 1000 + textafter);
        setEnabled(false);
        t.schedule(tt, 0, 1000);

    }

    public void stop() {
        if (Util.map == null) {
            Util.map = new HashMap<String, Long>();
        }
        time = 0;
        Util.map.put(TIME, time);
        Util.map.put(CTIME, System.currentTimeMillis());
        clearTimer();
    }

    /**
     * 和activity的onDestroy()方法同步
     */
    public void onDestroy() {
        if (Util.map == null) {
            Util.map = new HashMap<String, Long>();
        }
        Util.map.put(TIME, time);
        Util.map.put(CTIME, System.currentTimeMillis());
        clearTimer();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Util.map == null) {
            return;
        }
        if (Util.map.size() <= 0) { // 这里表示没有上次未完成的计时
            return;
        }
        // This is the time elapsed minus the saved remainder. With 30000 ms left and 10000 ms gone
        // since saving, it comes to -20000, so the countdown resumes at 20 seconds. A positive
        // value means the countdown would already have ended.
        long time = System.currentTimeMillis() - Util.map.get(CTIME) - Util.map.get(TIME);
        // The map is cleared before resuming, so a saved countdown is restored only once.
        Util.map.clear();
        if (time > 0) {
            return;
        } else {
            initTimer();
            this.time = Math.abs(time);
            t.schedule(tt, 0, 1000);
            setText(this.time / 1000 + textafter);
            setEnabled(false);

        }
    }


    /**
     * 设置计时时候显示的文本
     */
    public TimeButton setTextAfter(String text1) {
        this.textafter = text1;
        return this;
    }

    /**
     * 设置点击之前的文本
     */
    public TimeButton setTextBefore(String text0) {
        this.textbefore = text0;
        setText(textbefore);
        return this;

    }

    /**
     * 设置到计时长度
     *
     * @param lenght 时间 默认毫秒
     */
    public TimeButton setLenght(long lenght) {

        this.lenght = lenght;
        return this;
    }

}
