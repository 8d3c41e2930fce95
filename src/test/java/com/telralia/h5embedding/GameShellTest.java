package com.telralia.h5embedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telralia.sdk.demo.DemoTelraLiaAdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    private PlayGameActivity activity;
    private WebView webView;
    private String gameUrl;

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(PlayGameActivity.class).setup().get();
        webView = AppLauncher.findWebView(activity);
        // Fails the test if no URL is loaded while the server reports running within the polling
        // limit.
        gameUrl = AppLauncher.waitForGameUrl(activity);
    }

    @After
    public void stopServer() throws Exception {
        AppLauncher.shutdownServer();
    }

    @Test
    public void serverServesGamePageOnItsPort() throws Exception {
        assertTrue(gameUrl, gameUrl.matches("http://127\\.0\\.0\\.1:5[12]\\d{3}"));
        assertTrue(AppLauncher.get(gameUrl + "/").contains("telralia://showad?type=reward&callback_js_method="));
    }

    @Test
    public void activityLoadsStraightAwayWhenServerRuns() {
        PlayGameActivity second = Robolectric.buildActivity(PlayGameActivity.class).setup().get();
        // Checked straight after setup with no looper idling, so a second activity must load the
        // same URL at once while the server is already running.
        assertEquals(gameUrl, shadowOf(AppLauncher.findWebView(second)).getLastLoadedUrl());
    }

    @Test
    public void rewardAdEndsInJsCallback() {
        assertTrue(open("telralia://showad?type=reward&callback_js_method=cb"));
        DemoTelraLiaAdActivity ad = startedAd();
        // Ten seconds let the reward countdown finish; the click then hits the second child of the
        // ad's root view, the same button that DemoAdTest's helper uses.
        AppLauncher.advanceSeconds(10);
        ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The callback is the method name from the link, called with a success flag and a message,
        // for example cb(true, "success").
        assertEquals("cb(true, \"success\")", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void interstitialAdEndsInJsCallback() {
        assertTrue(open("telralia://showad?type=interstitial&callback_js_method=done"));
        startedAd().onBackPressed();
        // Idling runs whatever the dismissal posted to the main looper before the evaluated
        // JavaScript is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done(true, \"success\")", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void exitFinishesTheGame() {
        // The return value is ignored; only the finishing state is asserted.
        open("telralia://exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backSendsUserHome() {
        // Back must start an intent with the home category and leave the game running rather than
        // finish it.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void incompleteOrForeignUrlsAreNotHandled() {
        // Each link lacks one required part: the type, the callback, the showad host, or the
        // telralia scheme.
        assertFalse(open("telralia://showad?callback_js_method=cb"));
        assertFalse(open("telralia://showad?type=reward"));
        assertFalse(open("telralia://other?type=reward&callback_js_method=cb"));
        assertFalse(open("https://example.org/?type=reward&callback_js_method=cb"));
        // None of the rejected links may have started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Checks the target class, then builds the ad activity from the same intent so its extras
     * reach it.
     */
    private DemoTelraLiaAdActivity startedAd() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoTelraLiaAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DemoTelraLiaAdActivity.class, intent).setup().get();
    }

    private boolean open(String url) {
        return AppLauncher.openFromPage(webView, url);
    }
}
