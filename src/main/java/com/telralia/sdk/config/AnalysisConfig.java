/*
 * Wraps per-platform analytics settings and reads one value: the API_KEY entry under the key named
 * by AnalysisPlatform's single constant.
 */
package com.telralia.sdk.config;

import java.util.Map;
import java.util.Objects;

public class AnalysisConfig {


    public static final String API_KEY = "api_key";
    private final Map<String, Map<String,String>> platformAnalysisConfig;

    public AnalysisConfig(Map<String, Map<String, String>> platformAnalysisConfig) {
        this.platformAnalysisConfig = platformAnalysisConfig;
    }

    public String getApiKey() {
        // A missing platform entry throws NullPointerException; a missing key returns null.
        return Objects.requireNonNull(platformAnalysisConfig.get(AnalysisPlatform.flurry.name())).get(API_KEY);
    }
}
