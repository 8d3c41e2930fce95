package com.telralia.h5embedding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PlayGameActivity extends Activity {

    /**
     * 服务器地址
     */
    public static final String URL = "http://127.0.0.1";
    private WebView mWebView;

    public static void start(Context context) {
        Intent intent = new Intent(context, PlayGameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏状态栏和导航栏
        hideSystemUI(this);
        // 初始化webview
        mWebView = new WebView(this);
        // 配置webview属性
        configWebView(mWebView);
        // The bridge is attached right after this, before any URL is loaded, so the first page's
        // telralia links are already intercepted.
        setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 桥文件
        new JsBridge(mWebView).init();

        // 获取本地服务的端口
        int port = ServerClient.getInstance().getPort();
        // 检测端口号服务器是否开启
        if (ServerClient.getInstance().isRunning()) {
            Log.d(ServerClient.TAG, "onCreate() called with: direct");
            // 直接加载
            loadGame(port);
        } else {
            // 添加一个回调，让服务器启动完毕后调用此处的run方法
            ServerClient.getInstance().setCallback(new Runnable() {
                @Override
                public void run() {
                    Log.d(ServerClient.TAG, "onCreate() called with: run");
                    int realPort = ServerClient.getInstance().getPort();
                    loadGame(realPort);
                }
            });
        }
    }

    private void loadGame(int realPort) {
        // 加载页面
        mWebView.loadUrl(URL + ":" + realPort);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        mWebView.requestFocus();
    }

    // 禁用返回键盘
    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so the game keeps its
        // state. super is not called, so the default back handling never runs.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // 如果是服务里调用，必须加入new task标识
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        // 服务器回调和webview都持有此activity
        ServerClient.getInstance().setCallback(null);
        mWebView.destroy();
        super.onDestroy();
    }

    // 设置全屏，隐藏状态栏和导航栏
    public static void hideSystemUI(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // The layout flags let content extend under the bars. FULLSCREEN and HIDE_NAVIGATION hide
        // the bars, and IMMERSIVE keeps them hidden until the user swipes from an edge.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The cutout mode ALWAYS is set only on API 30 and above; older versions keep their
        // default cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }
        window.setAttributes(attributes);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(flag);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configWebView(WebView webView) {
        // JavaScript is needed for the page and for the bridge callbacks, and DOM storage lets the
        // game use localStorage.
        WebSettings settings = webView.getSettings();
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
