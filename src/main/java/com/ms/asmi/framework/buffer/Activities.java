package com.ms.asmi.framework.buffer;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 活动页面栈，最后压入的为栈顶
 */
public class Activities {
    private static final Activities _instance = new Activities();

    public final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static Activities shared() {
        return _instance;
    }

    /**
     * An activity already on the stack moves to the top.
     */
    public synchronized void pushActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Removes and returns the top activity, or null when the stack is empty.
     */
    public synchronized Activity popActivity() {
        return activities.isEmpty() ? null : activities.remove(activities.size() - 1);
    }

    public synchronized Activity topActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
