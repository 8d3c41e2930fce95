/*
 * Builds the adapters enabled by the ad code config and returns the adapter map held by the
 * AdAdapterStore singleton. For each AdPlatform that has an AdApp entry with a positive ratio, it
 * picks the adapter's fully qualified class name and instantiates it by reflection. An adapter is
 * created only when the store has none for that platform yet, so repeated calls reuse existing
 * instances. Platforms that fall into the default branch get no adapter.
 */
package com.telralia.sdk.ad.integration.core;

import android.content.Context;

import com.telralia.sdk.config.AdCodeConfig;
import com.telralia.sdk.config.AdPlatform;
import com.telralia.sdk.tools.LogUtilsTool;

import java.util.LinkedHashMap;

public class AdAdapterMix {

  /**
   * Resolved with Class.forName at runtime; if a class is absent from the build, the exception is
   * caught and that platform is simply skipped.
   */
  public static final String ADAPTER_PANGLE = "com.telralia.sdk.ad.integration.pangle.PangleAdAdapter";
  public static final String ADAPTER_ADMOB = "com.telralia.sdk.ad.integration.admob.AdmobAdAdapter";
  public static final String ADAPTER_FACEBOOK = "com.telralia.sdk.ad.integration.facebook.FacebookAdAdapter";
  public static final String ADAPTER_APPLOVIN = "com.telralia.sdk.ad.integration.applovin.ApplovinAdAdapter";
  public static final String ADAPTER_MINTEGRAL = "com.telralia.sdk.ad.integration.mintegral.MintegralAdAdapter";
  public static final String ADAPTER_TRANSSION_UNION = "com.telralia.sdk.ad.integration.transsion_union.TranssionUnionAdAdapter";

  public static LinkedHashMap<AdPlatform, AdAdapter> createAdapters(Context context,
      AdCodeConfig adCodeConfig) {
    for (final AdPlatform adPlatform : AdPlatform.values()) {
      AdCodeConfig.AdApp adApp = adCodeConfig.getAdAppByPlatform(adPlatform.name());
      // A missing AdApp entry, or a ratio of zero or below, means no adapter is created for the
      // platform.
      if (adApp != null && adApp.getRatio() > 0) {
        switch (adPlatform) {
          case pangle: {
            addAdapter(adPlatform, ADAPTER_PANGLE);
            break;
          }
          case admob: {
            addAdapter(adPlatform, ADAPTER_ADMOB);
            break;
          }
          case applovin: {
            addAdapter(adPlatform, ADAPTER_APPLOVIN);
            break;
          }
          case mintegral: {
            addAdapter(adPlatform, ADAPTER_MINTEGRAL);
            break;
          }
          case transsion_union: {
            addAdapter(adPlatform, ADAPTER_TRANSSION_UNION);
            break;
          }
          default:
            break;
        }
      }
    }
    // Returns the whole store content, which can include adapters added before this call, not only
    // those created in this pass.
    return AdAdapterStore.getInstance().getAdapters();
  }

  private static AdAdapter addAdapter(final AdPlatform adPlatform, final String className) {
    try {
      final AdAdapter adAdapter = AdAdapterStore
          .getInstance().getAdapter(adPlatform);
      if (adAdapter == null) {
        // newInstance requires an accessible no-argument constructor; a failure is printed and
        // leads to a null return.
        AdAdapter instance = (AdAdapter) Class.forName(className).newInstance();
        AdAdapterStore.getInstance().addAdapter(adPlatform, instance);
        LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_ADAPTER, String.format("NewInstance adapter %s", className));
        return instance;
      }
    } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
      e.printStackTrace();
    }
    // Null is returned both when the platform already had an adapter and on failure;
    // createAdapters ignores the result.
    return null;
  }


}
