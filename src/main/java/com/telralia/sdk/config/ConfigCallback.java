/*
 * Result of a remote config fetch: the body on success, an error text otherwise.
 */
package com.telralia.sdk.config;

/**
 * 远程配置拉取回调
 */
public interface ConfigCallback {
    void onSuccess(String result);

    void onFail(String message);
}
