/*
 * Immutable pair of platform and open ad unit id passed to an adapter's open-ad load.
 */
package com.telralia.sdk.ad.integration.core.request;

import com.telralia.sdk.config.AdPlatform;

public class OpenAdRequest {
  public final AdPlatform adPlatform;
  public final String adId;

  public OpenAdRequest(AdPlatform adPlatform, String adId) {
    this.adPlatform = adPlatform;
    this.adId = adId;
  }
}
