/*
 * Tracks open activities as a stack of soft references and ends the app. addActivity pushes,
 * removeActivity drops the newest matching entry, and getLastActivity reads the newest one. The
 * list is created by the first add. exitSystem clears sticky EventBus events and finishes
 * activities through ActivityManager rather than through this list.
 */
package com.f.xbnlkjdxcbs.utils;

import android.app.Activity;

import com.f.xbnlkjdxcbs.activity.ActivityManager;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 退出应用程序的工具类，Activity管理类
 */
public class SystemExit {
    /**
     * Soft references let activities be reclaimed under memory pressure. A reclaimed entry stays
     * in the list, and get returns null for it.
     */
    private static List<SoftReference<Activity>> list;

    public static void addActivity(Activity activity) {
        if (list == null) {
            list = new LinkedList<>();
        }
        SoftReference<Activity> sr = new SoftReference<>(activity);
        list.add(sr);
    }

    public static void removeActivity(Activity activity) {
        if (list == null) {
            return;
        }

        // Scans from the newest entry and removes only the first match, so an activity added twice
        // needs two removals.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).get() == activity) {
                list.remove(i);
                return;
            }
        }
    }

    public static Activity getLastActivity() {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Can return null while the list is non-empty, when the newest activity has been
        // reclaimed.
        return list.get(list.size() - 1).get();

    }


    public static void exitSystem() {
        //退出程序时清除eventbus
        EventBus.getDefault().removeAllStickyEvents();

        //结束所有的Activity
        ActivityManager.getInstance().finishAllActivity();
    }

}
