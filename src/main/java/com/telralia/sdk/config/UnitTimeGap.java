/*
 * Tracks when each unit type's ad was last closed and decides whether the next one may show,
 * comparing the configured gap in seconds with the elapsed-realtime clock. A lazily created
 * singleton holds three maps: close times, gaps loaded from AppCodeManager or set by setNewGap,
 * and a one-shot flag set on close. updateLastCloseTime starts a gap, canShow checks it, and
 * errorCanShow lets one caller through once per close.
 */
package com.telralia.sdk.config;

import android.os.SystemClock;

import com.telralia.sdk.tools.LogUtilsTool;

import java.util.HashMap;
import java.util.Map;

public class UnitTimeGap {

    private static volatile UnitTimeGap instance;

    private final Map<UnitType, Long> closeTime = new HashMap<>();
    private final Map<UnitType, Integer> timeGap = new HashMap<>();
    private final Map<UnitType, Boolean> gapIsShow = new HashMap<>();

    private UnitTimeGap() {
    }

    public static UnitTimeGap getInstance() {
        if (instance == null) {
            synchronized (UnitTimeGap.class) {
                if (instance == null) {
                    instance = new UnitTimeGap();
                }
            }
        }
        return instance;
    }

    private Map<UnitType, Integer> getTimeGap() {
        // Gaps load on first use; while the config is absent the map stays empty, every unit
        // passes canShow, and loading is retried on the next call.
        if (timeGap.isEmpty()) {
            TimeGapConfig timeGapConfig = AppCodeManager.getTimeGap();
            if (timeGapConfig != null) {
                timeGap.putAll(timeGapConfig.getTimeGapConfig());
            }
        }
        return timeGap;
    }

    public void setNewGap(TimeGapConfig timeGapConfig) {
        LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT,String.format("set new new gap %s",timeGapConfig));
        if (timeGapConfig != null) {
            // Replaces the gap map wholesale, so unit types missing from the new config lose their
            // gap.
            if (!timeGap.isEmpty()) {
                timeGap.clear();
            }
            timeGap.putAll(timeGapConfig.getTimeGapConfig());
        }
    }

    public void updateLastCloseTime(UnitType unitType) {
        LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT,String.format("updateLastCloseTime() called with: unitType = [%s]", unitType));
        closeTime.put(unitType, SystemClock.elapsedRealtime());
        gapIsShow.put(unitType, true);
    }

    public boolean errorCanShow(UnitType unitType) {
        // Reading the flag also clears it, so only the first call after each close returns true.
        if (gapIsShow.get(unitType) == Boolean.TRUE) {
            gapIsShow.put(unitType, false);
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT,String.format("errorCanShow() called with: unitType = [%s]", unitType));
            return true;
        }
        return false;
    }

    public boolean canShow(UnitType unitType) {
        Map<UnitType, Integer> timeGap = getTimeGap();
        LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT,String.format("canShow: closeTime:%s, timeGap:%s",closeTime, timeGap));
        // A unit never closed, or one with no configured gap, can always show.
        if (closeTime.containsKey(unitType) && timeGap.containsKey(unitType)) {
            Long lastClose = closeTime.get(unitType);
            // 间隔配置单位为秒，转换为毫秒
            Integer gap = timeGap.get(unitType) * 1000;
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT,String.format("canShow: lastClose:%s, gap:%s, diff:%s",lastClose, gap, SystemClock.elapsedRealtime() - lastClose));
            // Example: a gap of 30 becomes 30000 ms; after a close at elapsed 100000 ms, showing
            // is allowed from 130000 ms on.
            return SystemClock.elapsedRealtime() - lastClose >= gap;
        }
        return true;
    }

}
