/*
 * Shared helpers for the SDK: application context lookup, main-thread posting, random choice and
 * remote config handling. fetchConfigAsync downloads the config URL on a new thread, caches the
 * body in the files directory and answers through the single main-looper Handler, which
 * runOnUiThreadDelayed also uses, so every config callback and delayed task runs on the main
 * thread. The cached file and asset files are read back as UTF-8 text by the same stream reader.
 */
package com.telralia.sdk.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telralia.sdk.config.ConfigCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class TelraLiaSdkTools {
    private static final String FETCH_CONFIG_FILE = "telralia_fetch_config.json";
    private static final String META_CONFIG_URL = "telralia_config_url";
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Falls back to the given context when it has no application context.
     */
    public static Context getApplicationContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext == null ? context : applicationContext;
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Copies to a list so any Collection can be indexed; each of n items has a 1 in n chance, and
     * null or empty gives null.
     */
    public static <T> T getListRandomItem(Collection<T> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        List<T> list = new ArrayList<>(items);
        return list.get(new Random().nextInt(list.size()));
    }

    /**
     * 拉取配置的地址，来自 meta-data telralia_config_url
     */
    public static String buildConfigUrl(Context context) {
        return MateDataUtil.getMetaDataString(context, META_CONFIG_URL);
    }

    /**
     * Same path that fetchConfigAsync writes, so convertFileToString can read the last successful
     * fetch.
     */
    public static File getFetchConfigFile(Context context) {
        return new File(context.getFilesDir(), FETCH_CONFIG_FILE);
    }

    /**
     * 子线程GET拉取配置，成功后保存到 fetch 配置文件，结果在主线程回调
     */
    public static void fetchConfigAsync(Context context, String url, ConfigCallback callback) {
        final File file = getFetchConfigFile(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connect and read timeouts are 10 seconds each.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try {
                        int code = connection.getResponseCode();
                        // Any status but 200, even another 2xx, fails as "HTTP <code>" and leaves
                        // the cached file untouched.
                        if (code != HttpURLConnection.HTTP_OK) {
                            answer(callback, null, "HTTP " + code);
                            return;
                        }
                        String body;
                        try (InputStream in = connection.getInputStream()) {
                            body = readString(in);
                        }
                        // The file is opened only after the whole body is read, so a failed read
                        // keeps the previous cache.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                        answer(callback, body, null);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Any exception, including a malformed URL, becomes onFail with the
                    // exception's text.
                    answer(callback, null, String.valueOf(e));
                }
            }
        }).start();
    }

    /**
     * Logs on the calling thread, then posts exactly one of onSuccess or onFail to the main
     * thread; a null error means success.
     */
    private static void answer(ConfigCallback callback, String result, String error) {
        LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT, "fetch config " + (error == null ? "success" : "fail: " + error));
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail(error);
                }
            }
        });
    }

    public static String convertFileToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readString(in);
        } catch (IOException e) {
            // A missing file is an IOException too, so it yields null.
            return null;
        }
    }

    /**
     * assets 中的文件内容，文件不存在时为 null
     */
    public static String getAssetsToString(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readString(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes are collected first and decoded once, so a UTF-8 character split across 4096-byte
        // chunks stays whole.
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }
}
