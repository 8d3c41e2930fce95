/*
 * Callbacks for an ad after loading: shown, show failure, dismissal with a reason code, click and
 * impression.
 */
package com.telralia.sdk.internal.listeners;

public interface AdListener extends AdLoadListener {
  void onAdShow();

  void onAdShowFailed(int errorCode, String message);

  /**
   * @param value 关闭原因，见 ErrorType.DISMISS_NORMAL / DISMISS_SKIP
   */
  void onAdDismiss(int value);

  void onAdClicked();

  void onAdImpression();
}
