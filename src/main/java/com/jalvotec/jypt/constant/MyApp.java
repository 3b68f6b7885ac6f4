/*
 * Sets up logging and the push SDK when the process starts, stores itself in a static field for
 * code without a context, and keeps a list of open activities so they can all be finished
 * together.
 */
package com.jalvotec.jypt.constant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.gang.glib.utils.SharedUtils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: keeps the open activities so the app can close them all.
 */
public class MyApp extends Application {

    /**
     * Null until onCreate runs; both static getters return this same instance.
     */
    private static MyApp application;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
        JPushInterface.init(this);
    }

    public static MyApp getApplication() {
        return application;
    }

    public static MyApp getActivityManage() {
        return application;
    }

    public static boolean isLogin(Context context) {
        return !"".equals(SharedUtils.getData(context, "token"));
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        // Iterates over a copy, so activities that remove themselves from the list while finishing
        // do not break the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public void exitApp() {
        finishAll();
    }
}
