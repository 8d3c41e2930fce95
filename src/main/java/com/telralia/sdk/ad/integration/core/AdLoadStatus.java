/*
 * Lifecycle states of one ad from load to show; isLoading matches only loading.
 */
package com.telralia.sdk.ad.integration.core;

public enum AdLoadStatus {
  not_start, loading, loaded, loading_failed, showing, showed;

  public boolean isLoading() {
    return this == loading;
  }
}
