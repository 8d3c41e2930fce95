/*
 * Chooses which ad platform adapters load and show each unit type, weighting platforms by a ratio
 * map keyed by platform name. The ratio cache is filled from AppCodeManager on first read and
 * replaced by setNewRatio when the config is refreshed. getLoadAdapter records its picks per unit
 * type in loadUnitTemp. getShowAdapter looks for a loaded adapter first among those picks, then
 * among all enabled adapters, and finally falls back to a random adapter that is not loading. A
 * ratio of 0 or a missing entry keeps a platform out of filterAdapter results.
 */
package com.telralia.sdk.ad.integration;

import com.telralia.sdk.ad.integration.core.AdAdapter;
import com.telralia.sdk.ad.integration.core.AdAdapterStore;
import com.telralia.sdk.ad.integration.core.AdLoadStatus;
import com.telralia.sdk.ad.integration.core.strategy.AdPlatformRatioHelper;
import com.telralia.sdk.config.AdPlatform;
import com.telralia.sdk.config.AppCodeManager;
import com.telralia.sdk.config.UnitType;
import com.telralia.sdk.tools.TelraLiaSdkTools;
import com.telralia.sdk.tools.LogUtilsTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AdAdapterDispatcher {
    private final Map<UnitType, List<AdAdapter>> loadUnitTemp = new HashMap<>();

    /**
     * Maps platform name to weight, where 0 or absent means disabled. The map is also the lock
     * that getRatio and setNewRatio hold while reading or writing it.
     */
    private final Map<String, Integer> ratio = new HashMap<>();

    public Map<String, Integer> getRatio() {
        synchronized (ratio) {
            // An empty map is treated as not loaded yet, so if AppCodeManager yields no ratios it
            // is read again on every call.
            if (ratio.isEmpty()) {
                ratio.putAll(AppCodeManager.getRatio());
            }
            // Returns the live map, not a copy, and callers read it after the lock is released.
            return ratio;
        }
    }

    /**
     * config refresh need set new ratio to dispatcher
     */
    public void setNewRatio(Map<String, Integer> newRatio) {
        // Drops every cached load pick, so getShowAdapter skips its first step for a unit type
        // until getLoadAdapter runs for it again.
        loadUnitTemp.clear();
        LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT, String.format("set new ratio %s", newRatio));
        synchronized (ratio) {
            if (!ratio.isEmpty()) {
                ratio.clear();
            }
            ratio.putAll(newRatio);
            Set<Entry<String, Integer>> entries = newRatio.entrySet();
            for (Entry<String, Integer> entry : entries) {
                if (entry.getValue() == 0) {
                    Set<Entry<UnitType, List<AdAdapter>>> loadUnitTemps = loadUnitTemp.entrySet();
                    for (Entry<UnitType, List<AdAdapter>> unitEntry : loadUnitTemps) {
                        List<AdAdapter> value = unitEntry.getValue();
                        Iterator<AdAdapter> adapterIterator = value.iterator();
                        while (adapterIterator.hasNext()) {
                            AdAdapter adapter = adapterIterator.next();
                            AdPlatform platform = adapter.getPlatform();
                            if (platform != null && newRatio.containsKey(platform.name())) {
                                Integer adapterRatio = newRatio.get(platform.name());
                                if (adapterRatio != null && adapterRatio == 0) {
                                    LogUtilsTool.d(String.format("remove runtime %s", platform));
                                    adapterIterator.remove();
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    private static volatile AdAdapterDispatcher adAdapterLoadDispatcher;

    /**
     * Double-checked locking; the volatile field makes the instance built under the class lock
     * visible to other threads.
     */
    public static AdAdapterDispatcher getInstance() {
        if (adAdapterLoadDispatcher == null) {
            synchronized (AdAdapterDispatcher.class) {
                if (adAdapterLoadDispatcher == null) {
                    adAdapterLoadDispatcher = new AdAdapterDispatcher();
                }
            }
        }
        return adAdapterLoadDispatcher;
    }


    private AdAdapterDispatcher() {
    }

    /**
     * first load select adapter
     */
    public List<AdAdapter> getLoadAdapter(UnitType unitType) {
        // A set, so a platform drawn twice counts once, and the result may hold fewer than two
        // adapters even when more are enabled.
        Set<AdAdapter> adapterResult = new HashSet<>();
        Map<String, Integer> platformRatio = getRatio();
        Collection<Integer> values = platformRatio.values();
        // Makes one weighted draw over the whole ratio map for each positive weight. For example,
        // {A:5, B:5, C:0} gives two draws, and if both land on A the result is just [A].
        for (Integer value : values) {
            if (value > 0) {
                // 最多加载2家
                if (adapterResult.size() < 2) {
                    AdPlatform platform = AdPlatform.valueOf(AdPlatformRatioHelper.calculationRandom(platformRatio));
                    // An adapter that is missing or not initialised is skipped, and its draw is
                    // spent anyway.
                    AdAdapter adapter = AdAdapterStore.getInstance().getAdapter(platform);
                    if (adapter != null) {
                        if (adapter.isInit()) {
                            adapterResult.add(adapter);
                        }
                    }
                }
            }
        }

        List<AdAdapter> adapterList = new ArrayList<>(adapterResult.size());
        adapterList.addAll(adapterResult);
        // Stores the picks for getShowAdapter.
        loadUnitTemp.put(unitType, adapterList);
        LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_ADAPTER, String.format("Load adapter: unitType: %s, %s", unitType, adapterList));
        return adapterList;
    }


    /**
     * Keeps adapters with a positive ratio. With matchStatus true, an adapter is kept when its
     * status for unitType equals one of the given statuses.
     */
    private List<AdAdapter> filterAdapter(UnitType unitType, Collection<AdAdapter> adapterList, boolean matchStatus, AdLoadStatus... status) {
        List<AdAdapter> adapters = new ArrayList<>();
        Map<String, Integer> ratio = getRatio();
        // 找出adapter比例为0的, 跳过不再处理.
        for (AdAdapter adapter : adapterList) {
            // getPlatform must be non-null here, or this line throws.
            Integer adapterRatio = ratio.get(adapter.getPlatform().name());
            if (adapterRatio == null || adapterRatio == 0) {
                continue;
            }
            AdLoadStatus adStatus = adapter.getAdStatus(unitType);
            for (AdLoadStatus s : status) {
                if (matchStatus) {
                    if (s == adStatus) {
                        adapters.add(adapter);
                    }
                } else {
                    if (s != adStatus) {
                        adapters.add(adapter);
                    }
                }
            }
        }
        return adapters;
    }

    /**
     * Narrows the weights to the given adapters. For example, ratio {A:3, B:1, C:2} with [A, C]
     * gives {A:3, C:2}, so the weighted draw can only land on those two.
     */
    public Map<String, Integer> adapterToRatio(List<AdAdapter> filterList) {
        Map<String, Integer> prop = new HashMap<>();
        Map<String, Integer> ratio = getRatio();
        for (AdAdapter adAdapter : filterList) {
            String name = adAdapter.getPlatform().name();
            prop.put(name, ratio.get(name));
        }
        return prop;
    }

    /**
     * Picks the adapter to show from, preferring loaded ones. Not thread-safe.
     *
     * @param unitType ad unit type
     * @return adapter
     */
    public AdAdapter getShowAdapter(UnitType unitType) {
        List<AdAdapter> adapters = loadUnitTemp.get(unitType);
        if (adapters != null) {
            List<AdAdapter> filterList = filterAdapter(unitType, adapters, true, AdLoadStatus.loaded);
            if (!filterList.isEmpty()) {
                AdAdapter target = AdAdapterStore.getInstance().getAdapter(AdPlatform.valueOf(AdPlatformRatioHelper.calculationRandom(adapterToRatio(filterList))));
                LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_ADAPTER, String.format("show adapter: loadUnitTemp, UnitType: %s,  Platform: %s", unitType.name(), target));
                return target;
            }
        }
        // Second try: a loaded adapter among every adapter the store reports as enabled for the
        // current ratios.
        Collection<AdAdapter> allAdapters = AdAdapterStore.getInstance().getEnableAdapters(getRatio()).values();
        List<AdAdapter> filterList = filterAdapter(unitType, allAdapters, true, AdLoadStatus.loaded);
        if (!filterList.isEmpty()) {
            AdAdapter target = AdAdapterStore.getInstance().getAdapter(AdPlatform.valueOf(AdPlatformRatioHelper.calculationRandom(adapterToRatio(filterList))));
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_ADAPTER, String.format("show adapter: all loaded, UnitType: %s,  Platform: %s", unitType.name(), target));
            return target;
        }


        // Nothing is loaded, so an adapter that is not already loading is preferred; if every
        // adapter is loading, any one is picked.
        List<AdAdapter> notLoading = new ArrayList<>();
        for (AdAdapter adAdapter : allAdapters) {
            if (adAdapter.getAdStatus(unitType) != AdLoadStatus.loading) {
                notLoading.add(adAdapter);
            }
        }
        AdAdapter item;
        if (notLoading.isEmpty()) {
            item = TelraLiaSdkTools.getListRandomItem(allAdapters);
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_ADAPTER, String.format("show adapter from all random: %s", item));
        } else {
            item = TelraLiaSdkTools.getListRandomItem(notLoading);
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_ADAPTER, item.getPlatform(), "show adapter from not loading");
        }
        return item;
    }
}
