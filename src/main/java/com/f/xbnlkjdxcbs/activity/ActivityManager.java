package com.f.xbnlkjdxcbs.activity;

import android.app.Activity;

import java.util.Stack;

/** The stack of open activities: added on create, removed on destroy, all finished on exit. */
public class ActivityManager {
	private static ActivityManager instance;
	private final Stack<Activity> activities = new Stack<>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivity(Activity activity) {
		activities.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		while (!activities.isEmpty()) {
			finishActivity(activities.peek());
		}
	}
}
