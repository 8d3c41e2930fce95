/*
 * Holds the minimum gap in seconds between ads of each unit type, keyed by the unit type's name.
 * Converts them to an enum-keyed map for UnitTimeGap.
 */
package com.telralia.sdk.config;

import java.util.HashMap;
import java.util.Map;

public class TimeGapConfig {

    private final Map<String, Integer> timeGapConfig;

    public TimeGapConfig(Map<String, Integer> timeGapConfig) {
        this.timeGapConfig = timeGapConfig;
    }

    /**
     * A unit type absent from the map gets 0, meaning no wait.
     */
    public Integer getGap(UnitType unitType) {
        if (timeGapConfig.containsKey(unitType.name())) {
            return timeGapConfig.get(unitType.name());
        }
        return 0;
    }

    /**
     * A key that matches no UnitType constant makes valueOf throw; that entry is logged and
     * dropped while the rest are kept.
     */
    public Map<UnitType, Integer> getTimeGapConfig() {
        Map<UnitType, Integer> map = new HashMap<>();
        for (Map.Entry<String, Integer> entry : timeGapConfig.entrySet()) {
            UnitType unitType = null;
            try {
                unitType = UnitType.valueOf(entry.getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (unitType != null) map.put(unitType, entry.getValue());
        }
        return map;
    }

    @Override
    public String toString() {
        return "TimeGapConfig{" +
                "timeGapConfig=" + timeGapConfig +
                '}';
    }
}
