/*
 * Ad networks whose constant names key the platform entries in AdCodeConfig.
 */
package com.telralia.sdk.config;

public enum AdPlatform {
    admob, applovin, pangle, mintegral,transsion_union
}
