/*
 * Keeps one in-memory list of live activities so that all of them can be closed together.
 */
package com.ralvivia.salefood.simple.application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用对象：记录打开着的 Activity（BaseActivity 在 onCreate 加入、onDestroy 移除），
 * 登录失效或退出时一次全部关闭。
 */
public class MyApplication extends Application {

    private List<Activity> activityList = new ArrayList<Activity>();

    /**
     * 添加 Activity 到列表
     */
    public void addActivity(Activity activity) {
        // The contains check keeps an activity from being listed twice if it is added again.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 从列表移除 Activity
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭列表中所有的 Activity
     */
    public void finshALLActivity() {
        // 复制一份再遍历：finish 之后 onDestroy 会调用 removeActivity
        List<Activity> activities = new ArrayList<Activity>(activityList);
        for (Activity activity : activities) {
            // Activities that are already finishing are skipped so finish is not called on them
            // again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared at once rather than waiting for each onDestroy to remove its own
        // entry.
        activityList.clear();
    }
}
