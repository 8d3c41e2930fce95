/*
 * Reports, per ad platform, whether initialisation succeeded, with a message on error.
 */
package com.telralia.sdk.internal.listeners;

import com.telralia.sdk.config.AdPlatform;

public interface InitListener {
  void onInitSuccess(AdPlatform adPlatform);

  void onInitError(String msg, AdPlatform adPlatform);
}
