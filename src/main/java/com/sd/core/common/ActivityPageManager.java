/*
 * Keeps a process-wide stack of open activities, pushed in addActivity and removed in
 * removeActivity. Other code uses it to get the top activity, or to finish activities by class or
 * all at once.
 */
package com.sd.core.common;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 已打开页面的栈：BaseActivity 创建时加入、销毁时移除。
 */
public class ActivityPageManager {

    private static ActivityPageManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityPageManager() {
    }

    public static ActivityPageManager getInstance() {
        if (instance == null) {
            instance = new ActivityPageManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 最上层的页面，没有时为 null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 结束指定类的所有页面
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy so that a removeActivity call during finishing cannot disturb the
        // loop; the class must match exactly, so subclasses are not finished.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有页面
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        // Cleared at once rather than waiting for each activity's own removal.
        activityStack.clear();
    }

    /**
     * 退出应用：结束所有页面。The process itself is left to the system.
     */
    public void exit(Context context) {
        finishAllActivity();
    }
}
