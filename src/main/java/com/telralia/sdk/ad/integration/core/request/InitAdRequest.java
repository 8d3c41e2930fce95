/*
 * Immutable bundle of the platform and the app id and key used to initialize that platform.
 */
package com.telralia.sdk.ad.integration.core.request;

import com.telralia.sdk.config.AdPlatform;

public class InitAdRequest {
  public final AdPlatform adplatform;
  public final String appId;
  public final String appKey;

  public InitAdRequest(AdPlatform adplatform, String appId, String appKey) {
    this.adplatform = adplatform;
    this.appId = appId;
    this.appKey = appKey;
  }
}
