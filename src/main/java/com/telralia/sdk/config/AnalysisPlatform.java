/*
 * Analytics platforms; the constant name is the key AnalysisConfig reads.
 */
package com.telralia.sdk.config;

public enum AnalysisPlatform {
    flurry
}
