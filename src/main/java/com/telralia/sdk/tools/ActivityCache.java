/*
 * Tracks the most recently created or resumed activity through the application's lifecycle
 * callbacks. The activity is held only weakly, so a finished one can still be collected.
 * getCurrentActivity returns null before any activity is seen, after the tracked one is destroyed,
 * or once the garbage collector has cleared the reference.
 */
package com.telralia.sdk.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 记录当前处于前台的Activity，供定时预加载使用
 */
public class ActivityCache implements Application.ActivityLifecycleCallbacks {
    private static volatile ActivityCache instance;
    /**
     * Held weakly so this cache does not keep an activity in memory; it stays null until the first
     * create or resume callback.
     */
    private WeakReference<Activity> mCurrentActivity;

    private ActivityCache() {
    }

    public static ActivityCache getInstance() {
        if (instance == null) {
            synchronized (ActivityCache.class) {
                if (instance == null) {
                    instance = new ActivityCache();
                }
            }
        }
        return instance;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the destroyed activity is the tracked one, so an older
        // activity dying in the background leaves a newer resumed one in place.
        if (getCurrentActivity() == activity) {
            mCurrentActivity = null;
        }
    }
}
