/*
 * Each test shows a mock ad from a plain Activity and records the public listener's events in
 * AdEvents. Reward and interstitial ads start DemoTelraLiaAdActivity, which the test builds from
 * the started intent. The splash ad is an overlay added to the host's content view. Timing is
 * driven by advancing the main looper's clock, and the local server is shut down after each test
 * so its singleton does not carry over.
 */
package com.telralia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telralia.h5embedding.AppLauncher;
import com.telralia.sdk.demo.DemoTelraLiaAdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The mock ads that the shipped debug build uses, through TelraLiaAdSdk as BaseApplication inits it.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAdTest {
    private final AdEvents events = new AdEvents();
    private Activity activity;

    @Before
    public void setUp() {
        // A bare Activity hosts the ads, so only views and intents added by the SDK appear in it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        AppLauncher.shutdownServer();
    }

    @Test
    public void rewardAdCountsDownRewardsThenCloses() {
        TelraLiaAdSdk.showRewardAd(activity, events);
        DemoTelraLiaAdActivity ad = startedAd();
        // The demo reward activity locks itself to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ad.getRequestedOrientation());
        Button button = button(ad);
        // Loaded and show have already fired by the end of the ad activity's setup.
        assertEquals(Arrays.asList("loaded", "show"), events);

        // Until the countdown ends, back is ignored and the close button stays disabled.
        ad.onBackPressed();
        assertFalse("back before the reward does not close", ad.isFinishing());
        assertFalse(button.isEnabled());

        // After ten seconds the reward fires once, with ID test_reward and amount 1, and the
        // button becomes usable.
        AppLauncher.advanceSeconds(10);
        assertEquals(Arrays.asList("loaded", "show", "reward test_reward 1"), events);
        assertTrue(button.isEnabled());

        // Closing finishes the activity, and dismiss is the last event recorded.
        button.performClick();
        assertTrue(ad.isFinishing());
        assertEquals("dismiss", events.get(events.size() - 1));
    }

    @Test
    public void interstitialAdClosesWithItsButton() {
        TelraLiaAdSdk.showInterstitialAd(activity, events);
        DemoTelraLiaAdActivity ad = startedAd();
        // The first idle lets the ad finish starting; the idle after the click runs the dismissal
        // posted to the looper.
        shadowOf(Looper.getMainLooper()).idle();
        button(ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isFinishing());
        assertEquals(Arrays.asList("loaded", "show", "dismiss"), events);
    }

    @Test
    public void splashAdCountsDownFiveSecondsThenDismisses() {
        // Child 1 of the overlay is the skip control, and it must have a background drawable.
        ViewGroup overlay = showSplash();
        assertNotNull(((ViewGroup) overlay).getChildAt(1).getBackground());
        // After five seconds only loaded has fired; the sixth second brings the dismissal with
        // skip false, so the countdown spans six ticks.
        AppLauncher.advanceSeconds(5);
        assertEquals(Arrays.asList("loaded"), events);
        AppLauncher.advanceSeconds(1);
        assertEquals(Arrays.asList("loaded", "dismiss false"), events);
    }

    @Test
    public void splashAdSkipAndClick() {
        ViewGroup overlay = showSplash();
        // Tapping child 1 skips the ad with dismiss true. The ten extra seconds prove that the
        // countdown adds no second dismissal.
        overlay.getChildAt(1).performClick();
        AppLauncher.advanceSeconds(10);
        assertEquals(Arrays.asList("loaded", "dismiss true"), events);

        events.clear();
        // Tapping child 0, the ad body, opens the store page with a view intent and records click,
        // then a dismissal with skip false.
        showSplash().getChildAt(0).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));
        assertEquals(Arrays.asList("loaded", "click", "dismiss false"), events);
    }

    private ViewGroup showSplash() {
        TelraLiaAdSdk.showSplashAd(activity, events);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash overlay is the last child added to the content view.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private DemoTelraLiaAdActivity startedAd() {
        // The ad activity is built from the intent the host started, so it receives the same
        // extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(DemoTelraLiaAdActivity.class, intent).setup().get();
    }

    private static Button button(Activity ad) {
        // The button is the second child of the first view under the ad's content frame.
        View container = ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        return (Button) ((ViewGroup) container).getChildAt(1);
    }
}
