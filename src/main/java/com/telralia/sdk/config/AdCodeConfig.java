/*
 * Holds parsed ad settings keyed by platform name and answers lookups by name, for the first
 * entry, or as a name-to-ratio map. Each AdApp nests its unit ids first by unit type name, then by
 * tag.
 */
package com.telralia.sdk.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AdCodeConfig {

    private final Map<String, AdApp> platformAds;

    public AdCodeConfig(Map<String, AdApp> platformAds) {
        this.platformAds = platformAds;
    }

    public AdApp getAdAppByPlatform(String name) {
        return platformAds.get(name);
    }

    /**
     * Builds a new map on each call, so changing the result leaves the stored settings untouched.
     */
    public Map<String, Integer> getRatio(){
        Map<String, Integer> map = new HashMap<>();
        for (String key : platformAds.keySet()) {
            AdApp adApp = platformAds.get(key);
            map.put(key,adApp.ratio);
        }
        return map;
    }

    /**
     * An empty platform map makes next() throw NoSuchElementException.
     */
    public AdApp getAdAppFirst() {
        return platformAds.values().iterator().next();
    }

    public static class AdApp {

        private final String appId;
        private final int ratio;
        private final Map<String, Map<String, String>> adUnits;
        private final String appKey;

        public AdApp(String appId, int ratio, Map<String, Map<String, String>> adUnits, String appKey) {
            this.appId = appId;
            this.ratio = ratio;
            this.adUnits = adUnits;
            this.appKey = appKey;
        }

        public String getAppKey() {
            return appKey;
        }

        public int getRatio() {
            return ratio;
        }

        public String getAppId() {
            return appId;
        }

        /**
         * The unit type's name is the outer key and the tag the inner one; a missing unit type
         * throws NullPointerException, while a missing tag returns null.
         */
        public String getAdUnitsId(UnitType unitType, String tag) {
            return Objects.requireNonNull(adUnits.get(unitType.name())).get(tag);
        }
    }

}
