/*
 * Immutable pair of platform and interstitial ad unit id that an adapter loads from.
 */
package com.telralia.sdk.ad.integration.core.request;

import com.telralia.sdk.config.AdPlatform;

public class InterstitialAdRequest {
  public final AdPlatform adPlatform;
  public final String adId;

  public InterstitialAdRequest(AdPlatform adPlatform, String adId) {
    this.adPlatform = adPlatform;
    this.adId = adId;
  }
}
