/*
 * Runs the release mediation path under ReleaseApplication, which reports the debug switch as off,
 * so the real Admob adapter is used. Covered here: load-before-show, the reward time gap, falling
 * back from reward to interstitial, scheduled preloading, the JavaScript bridge, config fetched
 * from a local HTTP server, and MergeLoadListeners. shown() clears the events, runs one show,
 * idles the main looper and returns a copy of what was heard. After each test the config server is
 * stopped and resetSdk clears the SDK's statics.
 */
package com.telralia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telralia.h5embedding.AppLauncher;
import com.telralia.h5embedding.BaseApplication;
import com.telralia.h5embedding.PlayGameActivity;
import com.telralia.sdk.ad.R;
import com.telralia.sdk.ad.integration.AdAdapterDispatcher;
import com.telralia.sdk.ad.integration.MergeLoadListeners;
import com.telralia.sdk.ad.integration.TelraLiaAdIntegration;
import com.telralia.sdk.ad.integration.admob.AdmobAdAdapter;
import com.telralia.sdk.ad.integration.core.AdAdapter;
import com.telralia.sdk.ad.integration.core.AdAdapterStore;
import com.telralia.sdk.ad.integration.core.AdLoadStatus;
import com.telralia.sdk.ad.integration.core.request.RewardAdRequest;
import com.telralia.sdk.config.AdPlatform;
import com.telralia.sdk.config.AppCodeManager;
import com.telralia.sdk.config.UnitType;
import com.telralia.sdk.internal.listeners.AdLoadListener;
import com.telralia.sdk.tools.TelraLiaSdkTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The mediation, as the app runs it when built with telralia_enable_debug false:
 * TelraLiaAdSdk picks TelraLiaAdImpl, which starts TelraLiaAdIntegration with the Admob adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MediationTest.ReleaseApplication.class)
public class MediationTest {
    /**
     * The single event a show produces when nothing is loaded yet.
     */
    private static final String NOT_READY = "failed Ad is not ready";
    /**
     * A complete successful reward: shown, reward ID "reward" with amount 1, then dismissed.
     */
    private static final List<String> SHOWN_REWARD = Arrays.asList("show", "reward reward 1", "dismiss");

    /** BaseApplication with the debug switch off. */
    public static class ReleaseApplication extends BaseApplication {
        /**
         * Built on the first call and reused afterwards, so every caller sees the same wrapper.
         */
        private Resources mResources;

        @Override
        public Resources getResources() {
            if (mResources == null) {
                Resources base = super.getResources();
                // Copies the base assets, metrics and configuration and overrides only getBoolean.
                // Asking for telralia_enable_debug always yields false, and any other ID falls
                // through to the real value.
                mResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id != R.bool.telralia_enable_debug && super.getBoolean(id);
                    }
                };
            }
            return mResources;
        }
    }

    private final AdEvents events = new AdEvents();
    private Activity activity;
    private HttpServer configServer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Idling runs the work the application posted during startup before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // Set only by reinitWithConfigServer, so most tests have no server to stop.
        if (configServer != null) {
            configServer.stop(0);
        }
        AppLauncher.resetSdk();
    }

    @Test
    public void initCreatesAdmobAdapterFromConfig() {
        AdAdapter adapter = AdAdapterStore.getInstance().getAdapter(AdPlatform.admob);
        assertTrue(adapter instanceof AdmobAdAdapter);
        assertTrue(adapter.isInit());
        // The store holds exactly one adapter, the initialised Admob one.
        assertEquals(Collections.singletonList(adapter), new ArrayList<>(AdAdapterStore.getInstance().getAdapters().values()));
    }

    @Test
    public void rewardIsNotReadyFirstThenShows() {
        assertEquals(SHOWN_REWARD, showLoadedReward());
    }

    @Test
    public void timeGapSkipsOnceThenRefusesUntilItPasses() {
        // A full reward is shown first. The next show is skipped once with an empty ID and amount
        // 0 and a toast. After that, shows are refused until the reward gap ends.
        showLoadedReward();
        assertEquals(Arrays.asList("loaded", "show", "reward  0", "dismiss"), showReward());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The ad has been skipped"));
        assertEquals(Collections.singletonList("failed The last displayed time to now is less than the defined time"), showReward());
        // At 44 seconds the show is still refused with its single failure event; one more second,
        // 45 in all, lets a full reward show.
        AppLauncher.advanceSeconds(44);
        assertEquals(1, showReward().size());
        AppLauncher.advanceSeconds(1);
        assertEquals(SHOWN_REWARD, showReward());
    }

    @Test
    public void interstitialAndSplashShowOnceLoaded() {
        // A show before loading fails; idling lets the load finish, and the same show then
        // succeeds.
        assertEquals(Collections.singletonList(NOT_READY), showInterstitial());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("show", "dismiss"), showInterstitial());

        // canShowOpenAd turns true only after the splash load has finished on the looper; the
        // loaded splash then dismisses with skip false.
        assertFalse(TelraLiaAdIntegration.canShowOpenAd());
        assertEquals(Collections.singletonList(NOT_READY), showSplash());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TelraLiaAdIntegration.canShowOpenAd());
        assertEquals(Collections.singletonList("dismiss false"), showSplash());
    }

    @Test
    public void rewardFallsBackToLoadedInterstitial() {
        // Only an interstitial is loaded here, yet the reward show uses it and reports an empty ID
        // with amount 0.
        showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("show", "reward  0", "dismiss"), showReward());
    }

    @Test
    public void scheduledPreloadLoadsForCurrentActivity() {
        AdAdapter adapter = AdAdapterStore.getInstance().getAdapter(AdPlatform.admob);
        // At 9 seconds nothing has loaded; by 30 seconds the scheduled preload has loaded reward
        // and interstitial for the current activity, but not open.
        AppLauncher.advanceSeconds(9);
        assertEquals(AdLoadStatus.not_start, adapter.getAdStatus(UnitType.reward));
        AppLauncher.advanceSeconds(21);
        assertEquals(AdLoadStatus.loaded, adapter.getAdStatus(UnitType.reward));
        assertEquals(AdLoadStatus.loaded, adapter.getAdStatus(UnitType.interstitial));
        assertEquals(AdLoadStatus.not_start, adapter.getAdStatus(UnitType.open));
    }

    @Test
    public void jsBridgeReportsFailedAd() throws Exception {
        // With nothing loaded, the bridge calls the page's callback with false and the not-ready
        // message.
        PlayGameActivity game = Robolectric.buildActivity(PlayGameActivity.class).setup().get();
        AppLauncher.waitForGameUrl(game);
        assertTrue(AppLauncher.openFromPage(AppLauncher.findWebView(game), "telralia://showad?type=reward&callback_js_method=cb"));
        assertEquals("cb(false, \"Ad is not ready\")", shadowOf(AppLauncher.findWebView(game)).getLastEvaluatedJavascript());
    }

    @Test
    public void fetchedConfigIsSavedAndApplied() throws Exception {
        // Ratio 3, a fetched analysis key and a reward gap of 5, so the fetched config can be told
        // apart from the built-in one with its 45-second gap.
        String config = "{\"adcode\":{\"admob\":{\"ratio\":3,\"appId\":\"app\",\"adUnits\":{\"reward\":{\"defaultTag\":\"r\"},"
                + "\"interstitial\":{\"defaultTag\":\"i\"},\"open\":{\"defaultTag\":\"o\"}}}},"
                + "\"analysis\":{\"flurry\":{\"api_key\":\"FETCHED\"}},\"time_gap\":{\"reward\":5}}";
        reinitWithConfigServer(200, config, () -> "FETCHED".equals(AppCodeManager.getAnalysisKey()));
        assertEquals("FETCHED", AppCodeManager.getAnalysisKey());
        // The fetched body is saved byte for byte as the fetch config file.
        assertEquals(config, TelraLiaSdkTools.convertFileToString(TelraLiaSdkTools.getFetchConfigFile(activity)));
        assertEquals(Integer.valueOf(3), AdAdapterDispatcher.getInstance().getRatio().get("admob"));
        // Show, skipped show, then five seconds: the fetched 5-second gap now ends the refusal,
        // where the default would still refuse.
        showLoadedReward();
        showReward();
        AppLauncher.advanceSeconds(5);
        assertEquals(SHOWN_REWARD, showReward());
    }

    @Test
    public void failedFetchKeepsConfig() throws Exception {
        String key = AppCodeManager.getAnalysisKey();
        // The supplier is always true, so the loop waits only for the request plus ten more polls.
        reinitWithConfigServer(500, "down", () -> true);
        // A failed fetch still reports init success once, keeps the old key, writes no file and
        // leaves the admob ratio at 1.
        assertEquals(Collections.singletonList("init"), events);
        assertEquals(key, AppCodeManager.getAnalysisKey());
        assertFalse(TelraLiaSdkTools.getFetchConfigFile(activity).exists());
        assertEquals(Integer.valueOf(1), AdAdapterDispatcher.getInstance().getRatio().get("admob"));
    }

    @Test
    public void mergedLoadAnswersOnceOverItsAdapters() {
        List<String> answers = new ArrayList<>();
        AdLoadListener listener = loadRecorder(answers);
        // The normal load path answers once, after the main looper runs the load.
        TelraLiaAdIntegration.loadReward(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("loaded"), answers);

        answers.clear();
        // The fake adapters answer at once, so no idling is needed. Any success gives a single
        // loaded, two successes still give one, and two failures give one failure with the
        // adapters' code 3.
        new MergeLoadListeners(listener, Arrays.asList(fakeAdapter(false), fakeAdapter(true)), UnitType.reward).start(activity);
        new MergeLoadListeners(listener, Arrays.asList(fakeAdapter(true), fakeAdapter(true)), UnitType.reward).start(activity);
        new MergeLoadListeners(listener, Arrays.asList(fakeAdapter(false), fakeAdapter(false)), UnitType.reward).start(activity);
        assertEquals(Arrays.asList("loaded", "loaded", "failed 3"), answers);

        answers.clear();
        // A 0 weight leaves no adapter to load from, and the failure with code 10408 arrives
        // synchronously.
        AdAdapterDispatcher.getInstance().setNewRatio(Collections.singletonMap("admob", 0));
        TelraLiaAdIntegration.loadReward(activity, listener);
        assertEquals(Collections.singletonList("failed 10408"), answers);
    }

    @Test
    public void showWithNoEnabledAdapterFails() {
        // A 0 weight also means no adapter can show, and the open ad reports that it cannot be
        // shown.
        AdAdapterDispatcher.getInstance().setNewRatio(Collections.singletonMap("admob", 0));
        assertEquals(Collections.singletonList("failed No show adapter"), showReward());
        assertFalse(TelraLiaAdIntegration.canShowOpenAd());
    }

    @Test
    public void failedLoadIsAnsweredAfterItsRetries() {
        List<String> answers = new ArrayList<>();
        // An empty ad ID fails; the single answer with code 1 arrives only after idling.
        AdAdapterStore.getInstance().getAdapter(AdPlatform.admob).loadReward(activity, new RewardAdRequest(AdPlatform.admob, ""), loadRecorder(answers));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("failed 1"), answers);
    }

    /**
     * Keeps only the outcome and error code, dropping the message, so answers compare as short
     * strings.
     */
    private static AdLoadListener loadRecorder(List<String> answers) {
        return new AdLoadListener() {
            @Override
            public void onAdLoaded() {
                answers.add("loaded");
            }

            @Override
            public void onAdLoadFailed(int errorCode, String message) {
                answers.add("failed " + errorCode);
            }
        };
    }

    /** An adapter whose reward load answers at once. */
    private static AdAdapter fakeAdapter(boolean loads) {
        // Only getPlatform is special-cased. Every other call is treated as a load whose third
        // argument is the AdLoadListener, so it must not receive calls shaped differently.
        return (AdAdapter) Proxy.newProxyInstance(AdAdapter.class.getClassLoader(), new Class<?>[]{AdAdapter.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getPlatform")) {
                        return AdPlatform.admob;
                    }
                    AdLoadListener listener = (AdLoadListener) args[2];
                    if (loads) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdLoadFailed(3, "no fill");
                    }
                    return null;
                });
    }

    private void reinitWithConfigServer(int status, String body, BooleanSupplier applied) throws Exception {
        int[] requests = {0};
        // Port 0 lets the system choose a free loopback port, which is read back when the URL is
        // built.
        configServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        configServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            // Counted only after the response body is written and closed.
            requests[0]++;
        });
        configServer.start();
        String url = "http://127.0.0.1:" + configServer.getAddress().getPort() + "/app-code.json";
        // The config URL is placed in the application's manifest metadata before initAdSdk runs,
        // so init fetches from this server.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("telralia_config_url", url);
        TelraLiaAdSdk.initAdSdk(RuntimeEnvironment.getApplication(), new TelraLiaInitListener() {
            @Override
            public void onInitSuccess() {
                events.add("init");
            }

            @Override
            public void onInitFailed(String msg) {
                events.add("init failed " + msg);
            }
        });
        // the fetch answers on the main looper some time after the server has been asked
        for (int i = 0, after = 0; i < 250 && (after < 10 || !applied.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // The request count is added on every poll, so after the first request the loop runs
            // at least ten more polls. That gives a duplicate fetch time to appear before the
            // exactly-one assertion; 250 polls of 20 ms cap the wait near five seconds.
            after += requests[0];
        }
        assertEquals(1, requests[0]);
    }

    private List<String> showLoadedReward() {
        // The first show fails as not ready; idling lets the load finish, and the second show is
        // returned.
        assertEquals(Collections.singletonList(NOT_READY), showReward());
        shadowOf(Looper.getMainLooper()).idle();
        return showReward();
    }

    private List<String> showReward() {
        return shown(() -> TelraLiaAdSdk.showRewardAd(activity, events));
    }

    private List<String> showInterstitial() {
        return shown(() -> TelraLiaAdSdk.showInterstitialAd(activity, events));
    }

    private List<String> showSplash() {
        return shown(() -> TelraLiaAdSdk.showSplashAd(activity, events));
    }

    private List<String> shown(Runnable show) {
        events.clear();
        show.run();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns a copy, so a later events.clear() does not empty a list the test still holds.
        return new ArrayList<>(events);
    }
}
