/*
 * Loads the SDK's JSON config into static state and serves app ids, app keys, ad unit ids, ratios,
 * the analytics key and time gaps from it. internalInit parses one JSON text with Gson into three
 * holders built from its analysis, adcode and time_gap sections. init fills them from a saved
 * fetched file, then an asset, then the built-in Base64 string. initAndFetchConfig then fetches a
 * fresh config and applies it through updateWithCodes.
 */
package com.telralia.sdk.config;

import android.content.Context;
import android.util.Base64;

import com.telralia.sdk.tools.TelraLiaSdkTools;
import com.telralia.sdk.tools.LogUtilsTool;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Map;

public class AppCodeManager {

    /**
     * Tag used when a caller gives none, so each unit type in the config needs this key for the
     * no-tag getters to find an id.
     */
    public final static String DEFAULT_TAG = "defaultTag";
    /**
     * Base64 form of the built-in fallback config JSON, decoded by getAppCodeClear; it is public
     * and not final, so it can be replaced before the fallback is read.
     */
    public static String appCodes = "eyJhZGNvZGUiOnsiYWRtb2IiOnsicmF0aW8iOjEsImFwcElkIjoiY2EtYXBwLXB1Yi0yMTI1NzY3NDk0NjQ1NzczfjEzNTI0NTE3MTEiLCJhZFVuaXRzIjp7ImludGVyc3RpdGlhbCI6eyJkZWZhdWx0VGFnIjoiY2EtYXBwLXB1Yi0yMTI1NzY3NDk0NjQ1NzczLzUyOTU1NjYxNTEifSwicmV3YXJkIjp7ImRlZmF1bHRUYWciOiJjYS1hcHAtcHViLTIxMjU3Njc0OTQ2NDU3NzMvNTQzMTI5NzUyMyJ9LCJvcGVuIjp7ImRlZmF1bHRUYWciOiJjYS1hcHAtcHViLTIxMjU3Njc0OTQ2NDU3NzMvOTcxNDE3MzM3MCJ9fX19LCJhbmFseXNpcyI6eyJmbHVycnkiOnsiYXBpX2tleSI6IlI1M1lCWlNISkZER1FSSDNSOFo1In19LCJ0aW1lX2dhcCI6eyJvcGVuIjoxODAwLCJyZXdhcmQiOjQ1LCJpbnRlcnN0aXRpYWwiOjMwLCJiYW5uZXIiOjB9fQ==";
    private static AnalysisConfig analysisConfig;
    private static AdCodeConfig adCodeConfig;
    private static TimeGapConfig timeGapConfig;

    /**
     * 初始化配置：优先使用已拉取的fetch配置文件，其次使用assets里的app-code.json，最后使用内置的appCodes
     */
    public static void init(Context context){
        // Loading is skipped once ad and analysis config exist, so repeat calls keep whatever is
        // in place, including a config applied by updateWithCodes.
        if (adCodeConfig == null || analysisConfig == null) {
            handleConfigFile(context);
        }
    }

    public static void initAndFetchConfig(Context context, ConfigCallback callback) {
        init(context);
        // The local config is loaded before the network call, so the getters work while the fetch
        // is pending.
        TelraLiaSdkTools.fetchConfigAsync(context, TelraLiaSdkTools.buildConfigUrl(context), new ConfigCallback() {
            @Override
            public void onSuccess(String result) {
                // A fetch that succeeds but whose text does not parse is reported to the caller as
                // a failure with the message Config error.
                if (updateWithCodes(result)) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail("Config error");
                }
            }

            @Override
            public void onFail(String message) {
                callback.onFail(message);
            }
        });
    }

    /**
     * 使用配置JSON字符串来初始化配置，已废弃
     */
    @Deprecated
    public static void initWithCodes(String appCodes) {
        internalInit(appCodes,"initWithCodes");
    }

    public static boolean updateWithCodes(String config) {
        return internalInit(config,"updateWithCodes");
    }

    /**
     * Tries sources in order and stops at the first that parses: the saved fetch file if it exists
     * and is non-empty, the app-code.json asset, then the built-in string. A source that cannot be
     * read or parsed falls through to the next.
     */
    private static void handleConfigFile(Context context) {
        File file = TelraLiaSdkTools.getFetchConfigFile(context);
        boolean handled = false;

        if (file.exists() && file.length() > 0) {
            String content = TelraLiaSdkTools.convertFileToString(file);
            if (content != null) {
                // handled is still false at each of these calls, so every source that is tried
                // gets logged.
                logFetch(handled, "use exist fetch config");
                handled = internalInit(content, "fetch-file");
            }
        }

        if (!handled) {
            String assets = TelraLiaSdkTools.getAssetsToString(context, "app-code.json");
            if (assets != null) {
                logFetch(handled, "use asset");
                handled = internalInit(assets, "assets");
            }
        }

        if (!handled) {
            String appCodeClear = getAppCodeClear();
            logFetch(handled, "use appCodes");
            internalInit(appCodeClear,"appCodes");
        }
    }

    private static String getAppCodeClear() {
        return  new String(Base64.decode(AppCodeManager.appCodes, Base64.DEFAULT));
    }

    private static void logFetch(boolean init, String msg) {
        if (!init) {
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT, "Config use: " + msg);
        }
    }

    /**
     * Returns true only when all three sections are present and convert; type appears only in the
     * error log. Gson fills each AdApp by field name, so its JSON keys are appId, ratio, adUnits
     * and appKey; a missing appKey becomes null and a missing ratio 0.
     */
    private static boolean internalInit(String json,String type) {
        try {
            // A top level that is not an object fails the cast, and a missing section makes get()
            // return null so getAsJsonObject throws. Both happen before any holder is replaced and
            // end in the catch.
            JsonObject jsonObject = (JsonObject) JsonParser.parseString(json);
            JsonObject analysis = jsonObject.get("analysis").getAsJsonObject();
            JsonObject adCode = jsonObject.get("adcode").getAsJsonObject();
            JsonObject timeGap = jsonObject.get("time_gap").getAsJsonObject();

            analysisConfig = new AnalysisConfig(new Gson().fromJson(analysis, new TypeToken<Map<String, Map<String, String>>>() {
            }.getType()));
            adCodeConfig = new AdCodeConfig(new Gson().fromJson(adCode, new TypeToken<Map<String, AdCodeConfig.AdApp>>() {
            }.getType()));
            timeGapConfig = new TimeGapConfig(new Gson().fromJson(timeGap, new TypeToken<Map<String, Integer>>() {
            }.getType()));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT, String.format("Config error, type: %s , error: %s", type, e.getMessage()));
            return false;
        }
    }

    public static AdCodeConfig getAdCodeConfig(){
        return adCodeConfig;
    }

    public static String getAnalysisKey() {
        return analysisConfig.getApiKey();
    }

    /**
     * Loads the built-in config when no ad config is loaded yet. A null platform picks the first
     * configured entry; a platform absent from the config yields null.
     */
    private static AdCodeConfig.AdApp getAdApp(AdPlatform adPlatform) {
        if (adCodeConfig == null) {
            internalInit(getAppCodeClear(),"appCodes");
        }
        if (adPlatform == null) {
            return adCodeConfig.getAdAppFirst();
        } else {
            return adCodeConfig.getAdAppByPlatform(adPlatform.name());
        }
    }

    public static String getAdAppId(AdPlatform adPlatform) {
        return getAdApp(adPlatform).getAppId();
    }

    public static String getAdAppKey(AdPlatform adPlatform) {
        return getAdApp(adPlatform).getAppKey();
    }

    public static String getOpen(AdPlatform adPlatform) {
        // Open ads use only the default tag; the other unit types also take a caller tag, which
        // must be a key under that unit type in the config.
        return getAdApp(adPlatform).getAdUnitsId(UnitType.open,DEFAULT_TAG);
    }

    public static String getReward(AdPlatform adPlatform) {
        return getReward(adPlatform,DEFAULT_TAG);
    }

    public static String getReward(AdPlatform adPlatform,String tag) {
        return getAdApp(adPlatform).getAdUnitsId(UnitType.reward,tag);
    }

    public static String getInterstitial(AdPlatform adPlatform) {
        return getInterstitial(adPlatform,DEFAULT_TAG);
    }

    public static String getInterstitial(AdPlatform adPlatform,String tag) {
        return getAdApp(adPlatform).getAdUnitsId(UnitType.interstitial,tag);
    }

    public static String getBanner(AdPlatform adPlatform) {
        return getBanner(adPlatform,DEFAULT_TAG);
    }

    /**
     * Needs a loaded config, since this does not load the built-in one the way getAdApp does.
     */
    public static Map<String, Integer> getRatio() {
        return adCodeConfig.getRatio();
    }

    public static String getBanner(AdPlatform adPlatform,String tag) {
        return getAdApp(adPlatform).getAdUnitsId(UnitType.banner,tag);
    }

    /**
     * Null until a config has loaded; UnitTimeGap checks for that.
     */
    public static TimeGapConfig getTimeGap() {
        return timeGapConfig;
    }


    /**
     * Parses a sample config and prints the analytics key plus one platform's app id and default
     * interstitial, open and reward unit ids to stderr.
     */
    public static void main(String[] args) {
        String s = "{\"adcode\":{\"admob\":{\"ratio\":0,\"appId\":\"ADMOB_APP_ID\",\"adUnits\":{\"open\":{\"defaultTag\":\"ADMOB_OPEN_UNIT_ID\"},\"reward\":{\"defaultTag\":\"ADMOB_REWARD_UNIT_ID\"},\"interstitial\":{\"defaultTag\":\"ADMOB_INTERSTITIAL_UNIT_ID\"}}},\"transsion_union\":{\"ratio\":1,\"appId\":\"TRANSSION_APP_ID\",\"adUnits\":{\"open\":{\"defaultTag\":\"ADMOB_OPEN_UNIT_ID\"},\"reward\":{\"defaultTag\":\"ADMOB_REWARD_UNIT_ID\"},\"interstitial\":{\"defaultTag\":\"ADMOB_INTERSTITIAL_UNIT_ID\"}}},\"mintegral\":{\"ratio\":0,\"appKey\":\"MINTEGRAL_APP_KEY\",\"appId\":\"MINTEGRAL_APP_ID\",\"adUnits\":{\"open\":{\"defaultTag\":\"MINTEGRAL_OPEN_UNIT_ID\"},\"reward\":{\"defaultTag\":\"MINTEGRAL_REWARD_UNIT_ID\"},\"interstitial\":{\"defaultTag\":\"MINTEGRAL_INTERSTITIAL_UNIT_ID\"}}}},\"analysis\":{\"flurry\":{\"api_key\":\"FLURRY_API_KEY\"}},\"time_gap\":{\"open\":1800,\"reward\":45,\"interstitial\":30}}";
        internalInit(s,"appCodes");
        System.err.println(getAnalysisKey());
        System.err.println(getAdAppId(AdPlatform.admob));
        System.err.println(getInterstitial(AdPlatform.admob));
        System.err.println(getOpen(AdPlatform.admob));
        System.err.println(getReward(AdPlatform.admob));

    }

}
