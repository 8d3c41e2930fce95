/*
 * Shared ad callbacks plus onReward, which carries the granted amount and type.
 */
package com.telralia.sdk.internal.listeners;

public interface RewardAdListener extends AdListener {
  void onReward(int amount, String type);
}
