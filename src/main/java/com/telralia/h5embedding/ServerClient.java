/*
 * Runs a local HTTP server, built with AndServer, that serves the game page from the app's assets.
 * startServer keeps a context and searches a background thread for a free port in 51000–52999. The
 * result is posted to a main-thread Handler, which records the port and starts the server. When
 * AndServer reports it has started, the handler runs the registered callback. getInstance hands
 * out one shared instance.
 */
package com.telralia.h5embedding;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.annotation.AppInfo;
import com.yanzhenjie.andserver.annotation.Config;
import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.AssetsWebsite;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * 单例，用于启动一个本地server服务，提供game.html资源
 */
@AppInfo("com.telralia.h5embedding")
public class ServerClient {
    public static final String TAG = "ServerClient";
    private Server server;
    /**
     * Stays 0 until a free port is found, so getPort returns 0 before then.
     */
    private int port = 0;

    public static ServerClient serverClient = null;
    /**
     * 端口号获取成功
     */
    public static final int MSG_GET_PORT_SUCCESS = 0;
    /**
     * 端口号获取失败
     */
    public static final int MSG_GET_PORT_FAIL = 1;
    /**
     * server服务已启动
     */
    public static final int MSG_GET_PORT_START_SERVER = 2;
    /**
     * Run when the server reports it has started; null means nobody is notified.
     */
    private Runnable mCallback;

    /**
     * Bound to the main looper, so results from the port-search thread and the server listener are
     * handled on the UI thread, where the Toast and the WebView load run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_GET_PORT_SUCCESS) {
                Log.d(TAG, "handleMessage() called with: success");
                // msg.obj carries the boxed Integer port from the search thread.
                port = (int) msg.obj;
                startServerInter(mContext);
            } else if (msg.what == MSG_GET_PORT_START_SERVER) {// 服务启动回调
                if (mCallback != null) {
                    mCallback.run();
                }
            } else {
                // Reached for MSG_GET_PORT_FAIL or any other code; no server is started.
                Log.d(TAG, "handleMessage() called with: fail");
                if (mContext != null) {
                    Toast.makeText(mContext, "Can't find port", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    public void setCallback(Runnable callback) {
        this.mCallback = callback;
    }

    public int getPort() {
        return port;
    }

    /**
     * Created on the first call, without locking, and kept for the life of the process.
     */
    public static ServerClient getInstance() {
        if (serverClient == null) {
            serverClient = new ServerClient();
        }
        return serverClient;
    }

    /**
     * 端口是否可用
     */
    private boolean isPortCanUse(int port) {
        // A successful connection means something already listens there. Any exception, including
        // a refused connection, counts as the port being free.
        try {
            Socket socket = new Socket("127.0.0.1", port);
            socket.close();
        } catch (Exception e) {
            // 端口可用
            return true;
        }
        // 端口不可用
        return false;
    }

    /**
     * 生成可用的端口
     */
    private void generateEnablePort() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Makes up to 2000 random picks. nextInt(2000) gives 0–1999, so a draw of 734
                // yields port 51734. The same port can be drawn more than once.
                for (int i = 0; i < 2000; i++) {
                    int port = new Random().nextInt(2000) + 51000;
                    if (isPortCanUse(port)) {
                        Message.obtain(mHandler, MSG_GET_PORT_SUCCESS, port).sendToTarget();
                        return;
                    }
                }
                // After 2000 unusable picks the failure message is sent. Its obj is the port
                // field, which the handler does not read for this code.
                Message.obtain(mHandler, MSG_GET_PORT_FAIL, port).sendToTarget();
            }
        }).start();
    }

    /**
     * Server服务有没有在运行
     */
    public boolean isRunning() {
        // False before the port search finishes and while the server has not been built.
        return getInstance().server != null && getInstance().server.isRunning();
    }

    private Context mContext;

    /**
     * Keeps the context for the server builder and for the failure Toast; the server starts later,
     * once a port is found.
     */
    public void startServer(Context context) throws UnknownHostException {
        mContext = context;
        generateEnablePort();
    }

    private void startServerInter(Context context) {

        // The server is built once, with the first port found. Later calls reuse it and only call
        // startup again.
        if (server == null) {
            server = AndServer.webServer(context)
                    // Custom configuration.
                    .port(port)
                    .timeout(10, TimeUnit.SECONDS)
                    .listener(new Server.ServerListener() {
                        @Override
                        public void onStarted() {
                            Log.d(TAG, "onStarted() called");
                            // Relayed through the handler so the registered callback runs on the
                            // main thread.
                            mHandler.sendEmptyMessage(MSG_GET_PORT_START_SERVER);
                        }

                        @Override
                        public void onStopped() {
                            Log.d(TAG, "onStopped() called");
                        }

                        @Override
                        public void onException(Exception e) {
                            Log.d(TAG, "onException() called with: e = [" + e + "]");
                        }
                    })
                    .build();
        }
        server.startup();
    }

    @Config
    public static class AppConfig implements WebConfig {

        @Override
        public void onConfig(Context context, WebConfig.Delegate delegate) {
            Log.d(TAG, "onConfig() called with: context = [" + context + "], delegate = [" + delegate + "]");

            // 游戏文件地址
            String file = "index.html";
            AssetManager assets = context.getAssets();
            // 游戏主要文件名称
            try {
                // 兼容开源代码版本 index.html
                // 上线版本 game.html
                String[] list = assets.list("game");
                // Any entry under assets/game whose name starts with game.html switches the index
                // to game.html; otherwise index.html is kept.
                for (String s : list) {
                    if (s.startsWith("game.html")) {
                        file = "game.html";
                        break;
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // Add website root path.
            delegate.addWebsite(new AssetsWebsite(context, "/game", file));

            // Configure multi-part file upload.
            Multipart multipart = Multipart.newBuilder()
                    .allFileMaxSize(1024 * 1024 * 20)   // 20Mb
                    .fileMaxSize(1024 * 1024 * 5)       // 5Mb
                    .maxInMemorySize(1024 * 10)         // 10Kb
                    .uploadTempDir(new File(context.getCacheDir(), "_server_upload_cache_"))
                    .build();
            delegate.setMultipart(multipart);
        }
    }
}
