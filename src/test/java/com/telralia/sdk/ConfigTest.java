/*
 * Tests AppCodeManager's choice of config source and the output of its main method, then
 * AdPlatformRatioHelper's weighted draw. Every test ends with resetSdk because the config and the
 * singletons are static and outlive one Robolectric application.
 */
package com.telralia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telralia.h5embedding.AppLauncher;
import com.telralia.sdk.ad.integration.core.strategy.AdPlatformRatioHelper;
import com.telralia.sdk.config.AdPlatform;
import com.telralia.sdk.config.AppCodeManager;
import com.telralia.sdk.config.UnitType;
import com.telralia.sdk.tools.TelraLiaSdkTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @After
    public void tearDown() throws Exception {
        AppLauncher.resetSdk();
    }

    @Test
    public void initPrefersFetchedFileThenBuiltInCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fetched file sets its own reward unit, analysis key and a reward gap of 7, so each
        // assertion below can tell it apart from the built-in values.
        write(app, "{\"adcode\":{\"admob\":{\"ratio\":2,\"appId\":\"fetched-app\",\"adUnits\":{\"reward\":{\"defaultTag\":\"fetched-reward\"}}}},"
                + "\"analysis\":{\"flurry\":{\"api_key\":\"FETCHED\"}},\"time_gap\":{\"reward\":7}}");
        // Without a reset, init could keep the config cached in AppCodeManager's static fields
        // from an earlier load.
        AppLauncher.resetSdk();
        AppCodeManager.init(app);
        assertEquals("FETCHED", AppCodeManager.getAnalysisKey());
        assertEquals("fetched-reward", AppCodeManager.getReward(AdPlatform.admob));
        // getGap returns an Integer, so the expected value is boxed before assertEquals compares
        // the two.
        assertEquals(Integer.valueOf(7), AppCodeManager.getTimeGap().getGap(UnitType.reward));

        // no assets/app-code.json ships, so a broken fetched file falls back to the built-in codes
        write(app, "{\"adcode\":");
        AppLauncher.resetSdk();
        AppCodeManager.init(app);
        assertNull(TelraLiaSdkTools.getAssetsToString(app, "app-code.json"));
        // These expected values are the built-in ones; each differs from its fetched value above,
        // including a reward gap of 45 instead of 7.
        assertEquals("R53YBZSHJFDGQRH3R8Z5", AppCodeManager.getAnalysisKey());
        assertEquals("ca-app-pub-2125767494645773/5431297523", AppCodeManager.getReward(AdPlatform.admob));
        assertEquals(Integer.valueOf(45), AppCodeManager.getTimeGap().getGap(UnitType.reward));
    }

    @Test
    public void mainPrintsSampleIds() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures System.err through an auto-flushing stream; the finally block restores it even
        // when main throws.
        System.setErr(new PrintStream(out, true));
        try {
            AppCodeManager.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        // Expects exactly five names, one per line and in this order; carriage returns are
        // stripped so CRLF line endings also match.
        assertEquals("FLURRY_API_KEY\nADMOB_APP_ID\nADMOB_INTERSTITIAL_UNIT_ID\nADMOB_OPEN_UNIT_ID\nADMOB_REWARD_UNIT_ID\n",
                out.toString().replace("\r", ""));
    }

    @Test
    public void ratioDrawIsWeightedAndSkipsZero() {
        // Weights 3:1:0 give admob an expected 3000 of 4000 draws. The 2700 to 3300 bounds allow
        // about 10 percent random spread.
        Map<String, Integer> ratio = new HashMap<>();
        ratio.put("admob", 3);
        ratio.put("pangle", 1);
        ratio.put("mintegral", 0);
        Map<String, Integer> drawn = new HashMap<>();
        for (int i = 0; i < 4000; i++) {
            drawn.merge(AdPlatformRatioHelper.calculationRandom(ratio), 1, Integer::sum);
        }
        // A weight of 0 must never be drawn, and the admob and pangle counts must add up to all
        // 4000 draws, so no draw returned null.
        assertNull(drawn.get("mintegral"));
        assertTrue(drawn.toString(), drawn.get("admob") > 2700 && drawn.get("admob") < 3300);
        assertEquals(4000, drawn.get("admob") + drawn.get("pangle"));

        ratio.put("admob", 0);
        ratio.put("pangle", 0);
        // When every weight is 0 there is nothing to draw, and the helper returns null.
        assertNull(AdPlatformRatioHelper.calculationRandom(ratio));
    }

    private static void write(Application app, String config) throws Exception {
        // Overwrites the fetch config file as UTF-8 bytes, in the place that AppCodeManager.init
        // reads first.
        try (FileOutputStream out = new FileOutputStream(TelraLiaSdkTools.getFetchConfigFile(app))) {
            out.write(config.getBytes(StandardCharsets.UTF_8));
        }
    }
}
