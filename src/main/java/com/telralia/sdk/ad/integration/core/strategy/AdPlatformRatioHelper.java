/*
 * Picks a platform name at random, weighted by configured ratios.
 */
package com.telralia.sdk.ad.integration.core.strategy;

import java.util.Map;
import java.util.Random;

public class AdPlatformRatioHelper {

  private static final Random RANDOM = new Random();

  /**
   * 按比例加权随机选出一个平台，比例为0的平台不会被选中
   *
   * @param ratio 平台名 -> 比例
   * @return 平台名，没有比例大于0的平台时为null
   */
  public static String calculationRandom(Map<String, Integer> ratio) {
    int total = 0;
    for (Integer value : ratio.values()) {
      if (value != null && value > 0) {
        total += value;
      }
    }
    if (total <= 0) {
      return null;
    }
    // point falls in 0..total-1 and is walked across the positive ratios; with {a=1, b=3}, point 0
    // picks a and points 1 to 3 pick b, a 1 in 4 chance for a.
    int point = RANDOM.nextInt(total);
    for (Map.Entry<String, Integer> entry : ratio.entrySet()) {
      Integer value = entry.getValue();
      if (value == null || value <= 0) {
        continue;
      }
      if (point < value) {
        return entry.getKey();
      }
      point -= value;
    }
    return null;
  }
}
