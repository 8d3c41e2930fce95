/*
 * Marker type for app-open ads that adds nothing to the shared callbacks.
 */
package com.telralia.sdk.internal.listeners;

public interface OpenAdListener extends AdListener {
}
