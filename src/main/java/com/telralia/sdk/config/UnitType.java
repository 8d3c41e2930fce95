/*
 * Ad unit kinds; their names key unit ids and time-gap settings.
 */
package com.telralia.sdk.config;

public enum  UnitType {
    open,reward,interstitial,interstitialReward,banner,nativeAd
}
