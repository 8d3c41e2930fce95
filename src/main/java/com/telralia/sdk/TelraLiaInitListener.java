/*
 * Callback that the SDK's initialization reports success or failure to.
 */
package com.telralia.sdk;

/**
 * 广告sdk初始化回调
 */
public interface TelraLiaInitListener {
    void onInitSuccess();

    void onInitFailed(String msg);
}
