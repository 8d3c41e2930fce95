/*
 * Holds the error codes and messages the adapters pass to onAdLoadFailed, plus dismiss-reason
 * codes. BaseAdAdapter reports ERROR_NOT_READY when a show finds no ready ad and ERROR_IS_LOADING
 * when a load is already running. AdapterLoadListener does not record the latter as a failure.
 */
package com.telralia.sdk.ad.integration.core;

public class ErrorType {
  /**
   * 错误类型 - 广告未准备就绪
   */
  public static final int ERROR_NOT_READY = 10404;
  public static final String ERROR_NOT_READY_MSG = "Ad is not ready";

  /**
   * 错误类型 - 广告正在加载中，不重复加载
   */
  public static final int ERROR_IS_LOADING = 10405;
  public static final String ERROR_IS_LOADING_MSG = "Ad is loading";
  /**
   * 时间间隔小于设置的值
   */
  public static final int ERROR_TIME_GAP = 10406;
  public static final String ERROR_TIME_GAP_MSG = "The last displayed time to now is less than the defined time";
  /**
   * 没有适配器可以满足show的需求
   */
  public static final int ERROR_NO_SHOW_ADAPTER = 10407;
  public static final String ERROR_NO_SHOW_ADAPTER_MSG = "No show adapter";

  /**
   * 没有适配器可以满足load的需求
   */
  public static final int ERROR_NO_LOAD_READY = 10408;
  public static final String ERROR_NO_LOAD_READY_MSG = "No load adapter";

  /**
   * 关闭广告的原因
   */
  public static final int DISMISS_NORMAL = 0;
  public static final int DISMISS_SKIP = 1;

}
