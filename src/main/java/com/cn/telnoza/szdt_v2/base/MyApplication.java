/*
 * Keeps the one Application instance in a static field and a list of activities registered through
 * addActivity, so exit can finish them all at once.
 */
package com.cn.telnoza.szdt_v2.base;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用：记录打开的界面，退出时全部关闭
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private List<Activity> activities = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until onCreate has run.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Clearing after the loop lets later addActivity calls start a fresh list.
        activities.clear();
    }
}
