/*
 * Load outcome: success, or failure with an error code and message.
 */
package com.telralia.sdk.internal.listeners;

public interface AdLoadListener {
  void onAdLoaded();

  void onAdLoadFailed(int errorCode, String message);
}
