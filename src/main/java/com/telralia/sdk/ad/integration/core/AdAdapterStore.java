/*
 * Keeps one process-wide registry of ad adapters keyed by platform, in the order they were added.
 * getInstance creates it lazily under double-checked locking. Callers register adapters with
 * addAdapter, then read back all of them, one by platform, or only those with a positive weight in
 * a ratio map.
 */
package com.telralia.sdk.ad.integration.core;

import com.telralia.sdk.config.AdPlatform;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 已创建的广告适配器，按创建顺序保存
 */
public class AdAdapterStore {

  /**
   * Volatile, so the double-checked locking in getInstance cannot publish a partly built instance.
   */
  private static volatile AdAdapterStore instance;

  private final LinkedHashMap<AdPlatform, AdAdapter> mAdapters = new LinkedHashMap<>();

  private AdAdapterStore() {
  }

  public static AdAdapterStore getInstance() {
    if (instance == null) {
      synchronized (AdAdapterStore.class) {
        if (instance == null) {
          instance = new AdAdapterStore();
        }
      }
    }
    return instance;
  }

  public LinkedHashMap<AdPlatform, AdAdapter> getAdapters() {
    return mAdapters;
  }

  public AdAdapter getAdapter(AdPlatform adPlatform) {
    return mAdapters.get(adPlatform);
  }

  public void addAdapter(AdPlatform adPlatform, AdAdapter adAdapter) {
    mAdapters.put(adPlatform, adAdapter);
  }

  /**
   * 比例大于0的适配器
   */
  public LinkedHashMap<AdPlatform, AdAdapter> getEnableAdapters(Map<String, Integer> ratio) {
    // Ratio keys are matched against the enum constant's name(). A platform missing from the map,
    // or with a weight of 0 or less, is dropped. Example: with admob and pangle registered and
    // ratio {admob=3, pangle=0}, the result holds only admob, still in registration order.
    LinkedHashMap<AdPlatform, AdAdapter> enable = new LinkedHashMap<>();
    for (Map.Entry<AdPlatform, AdAdapter> entry : mAdapters.entrySet()) {
      Integer value = ratio.get(entry.getKey().name());
      if (value != null && value > 0) {
        enable.put(entry.getKey(), entry.getValue());
      }
    }
    return enable;
  }
}
