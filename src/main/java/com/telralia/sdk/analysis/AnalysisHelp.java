/*
 * Ad adapter analytics that only write debug log lines under the Analysis sub-tag; the key
 * constants name events and their parameters.
 */
package com.telralia.sdk.analysis;

import com.telralia.sdk.config.AdPlatform;
import com.telralia.sdk.tools.LogUtilsTool;

/**
 * 广告事件统计，事件写入日志
 */
public class AnalysisHelp {
    public static final String KEY_AD_EVENT_ADAPTER_SUCCESS = "ad_adapter_success";
    public static final String KEY_AD_EVENT_ADAPTER_FAIL = "ad_adapter_fail";
    public static final String KEY_AD_EVENT_ADAPTER_FAIL_CODE = "fail_code";
    public static final String KEY_AD_EVENT_ADAPTER_LOAD_DURATION = "ad_adapter_load_duration";
    public static final String KEY_AD_EVENT_ADAPTER_LOAD_DURATION_SUCCESS = "success_second";
    public static final String KEY_AD_EVENT_ADAPTER_LOAD_DURATION_FAIL = "fail_second";

    private static final String SUB_TAG_ANALYSIS = "Analysis";

    public static void eventAdapterEvent(String key, AdPlatform adPlatform) {
        LogUtilsTool.d(SUB_TAG_ANALYSIS, adPlatform, key);
    }

    /**
     * The parameter is folded into the message, so (KEY_AD_EVENT_ADAPTER_FAIL, p,
     * KEY_AD_EVENT_ADAPTER_FAIL_CODE, "3") logs "ad_adapter_fail {fail_code=3}".
     */
    public static void eventAdapterEvent(String key, AdPlatform adPlatform, String paramKey, String paramValue) {
        LogUtilsTool.d(SUB_TAG_ANALYSIS, adPlatform, String.format("%s {%s=%s}", key, paramKey, paramValue));
    }
}
