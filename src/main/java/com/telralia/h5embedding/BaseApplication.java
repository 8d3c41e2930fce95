/*
 * Initialises the ad SDK and starts the local server for the game page once, when the application
 * process is created. The SDK result is only logged. The server comes up later, so the game
 * activity must check whether it is running first.
 */
package com.telralia.h5embedding;

import android.app.Application;
import android.util.Log;

import com.telralia.sdk.TelraLiaAdSdk;
import com.telralia.sdk.TelraLiaInitListener;

import java.net.UnknownHostException;

/**
 * 初始化广告sdk
 */
public class BaseApplication extends Application {
    private final static String TAG = "BaseApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化广告sdk
        TelraLiaAdSdk.initAdSdk(this, new TelraLiaInitListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "onInitSuccess: ");
            }

            @Override
            public void onInitFailed(String msg) {
                Log.d(TAG, "onInitFail() called with: msg = [" + msg + "]");
            }
        });

        // 启动一个本地server服务，用于提供game.html资源
        try {
            // Only starts a background port search and returns; the server is not running yet when
            // onCreate finishes.
            ServerClient.getInstance().startServer(this);
        } catch (UnknownHostException e) {
            // Wraps the checked exception, so a failure here aborts application startup.
            throw new RuntimeException(e);
        }
    }
}
