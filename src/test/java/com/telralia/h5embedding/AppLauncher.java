package com.telralia.h5embedding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.telralia.sdk.ad.integration.AdAdapterDispatcher;
import com.telralia.sdk.ad.integration.TelraLiaAdIntegration;
import com.telralia.sdk.ad.integration.core.AdAdapterStore;
import com.telralia.sdk.config.AppCodeManager;
import com.telralia.sdk.config.UnitTimeGap;
import com.telralia.sdk.tools.ActivityCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Starts the app as Android does at launch, with Robolectric as the host:
 * the manifest's application is created, then its launcher activity; prints
 * the URL that the game WebView loaded and the first lines of the served page.
 * Run it with: mvn -q test -Dtest=AppLauncher
 * Its static helpers are shared by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Resolves the launcher activity through the package manager, as the home screen does,
        // instead of naming the class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Uses the first match. If the manifest declares no launcher activity, get(0) throws.
        Class<? extends Activity> activityClass = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        String url = waitForGameUrl(activity);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher activity: " + activityClass.getName());
        System.out.println("WebView loaded: " + url);
        System.out.println(get(url).lines().limit(12).collect(Collectors.joining("\n")));
        shutdownServer();
    }

    /** Runs the main looper until the local server has started and the game URL is loaded. */
    public static String waitForGameUrl(Activity activity) throws InterruptedException {
        // Found before the loop, since the same WebView must be polled for its last loaded URL.
        WebView webView = findWebView(activity);
        // At most 500 rounds of 20 ms, about 10 seconds of wall time. The server starts off the
        // main thread and reports back through the main looper, so both sleeping and idling are
        // needed.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(webView).getLastLoadedUrl();
            // Both conditions must hold. A URL loaded before the server is running would be
            // fetched too early.
            if (url != null && ServerClient.getInstance().isRunning()) {
                return url;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("local server did not start");
    }

    /** Lets the main looper's clock run second by second, as delayed runnables post the next tick. */
    public static void advanceSeconds(int seconds) {
        // One second per step, so each tick's runnable posts the next one before the clock passes
        // it. For example, a 10 second countdown takes ten steps.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** A link followed in the page, as the WebView hands it to its WebViewClient. */
    public static boolean openFromPage(WebView webView, String url) {
        // Presented as a main-frame GET with a user gesture and no redirect, like a tapped link.
        WebResourceRequest request = new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        // True means the client handled the URL itself, so the WebView would not load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    public static WebView findWebView(Activity activity) {
        // Assumes the WebView is the first child of the content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Asks the server to close the socket after the response instead of keeping it open.
        connection.setRequestProperty("Connection", "close");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            return reader.lines().collect(Collectors.joining("\n"));
        } finally {
            connection.disconnect();
        }
    }

    /** Stops the local server and forgets the singleton, which outlives one test's application. */
    public static void shutdownServer() throws Exception {
        // Waits up to 250 rounds of 20 ms while the port is still 0, since a server that has not
        // yet bound cannot be shut down.
        for (int i = 0; i < 250 && ServerClient.serverClient != null && ServerClient.getInstance().getPort() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (ServerClient.serverClient != null) {
            // The server is held in a private field and is stopped by reflection.
            Object server = field(ServerClient.class, "server").get(ServerClient.serverClient);
            if (server != null) {
                server.getClass().getMethod("shutdown").invoke(server);
            }
            ServerClient.serverClient = null;
        }
    }

    /** Clears the SDK's singletons and cached config, which outlive one test's application. */
    public static void resetSdk() throws Exception {
        // The server is stopped first, while its singleton can still be reached.
        shutdownServer();
        resetStatic(AdAdapterStore.class, "instance");
        resetStatic(AdAdapterDispatcher.class, "adAdapterLoadDispatcher");
        resetStatic(UnitTimeGap.class, "instance");
        resetStatic(ActivityCache.class, "instance");
        resetStatic(AppCodeManager.class, "analysisConfig", "adCodeConfig", "timeGapConfig");
        // The scheduled-preload index is put back to its start so every test begins at the first
        // unit.
        field(TelraLiaAdIntegration.class, "schedule_unit_index").setInt(null, 0);
    }

    private static void resetStatic(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            // Only static fields are handled, so the instance argument is null.
            field(owner, name).set(null, null);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
