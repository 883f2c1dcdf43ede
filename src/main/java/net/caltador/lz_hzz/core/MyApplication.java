/*
 * Application subclass that holds process-wide static state. onCreate initialises xUtils, primes
 * SpUtils with the application context, creates the shared Volley queue and reads the version
 * name. BaseActivity adds and removes itself in the activities list, and finishAll finishes the
 * listed activities in the order they were opened.
 */
package net.caltador.lz_hzz.core;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.utils.SpUtils;

import org.xutils.x;

/**
 * 全局状态：xUtils 初始化、Volley 队列、版本名、登录标志和打开的界面栈。
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    // 按打开顺序保存的界面
    public static List<Activity> activities = new ArrayList<>();
    public static boolean isLogin = false;
    public static RequestQueue mQueue;
    public static String versionName = "";

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        // SpUtils 只保留第一次传入的 Context，这里先用 Application 建好，
        // 避免界面在字段初始化时（尚未 attach）首次调用
        SpUtils.getInstance(this);
        mQueue = Volley.newRequestQueue(this);
        try {
            // If the lookup throws, versionName keeps its initial "".
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void addActivity(Activity activity) {
        // Duplicate adds are ignored, so each activity appears in the list at most once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // The loop iterates over a copy, so removals from the list cannot disturb it. clear then
        // empties the list without waiting for each activity's onDestroy.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
