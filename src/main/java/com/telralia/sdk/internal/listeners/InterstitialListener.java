/*
 * Marker type for interstitial ads that adds nothing to the shared callbacks.
 */
package com.telralia.sdk.internal.listeners;

public interface InterstitialListener extends AdListener {
}
