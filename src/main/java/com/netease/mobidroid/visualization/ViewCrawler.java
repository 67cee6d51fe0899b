package com.netease.mobidroid.visualization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mobidroid.utils.LogUtil;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * VTrack over a web socket to the editor's url. Messages are JSON {"type", "payload"}: the app
 * sends snapshot_response and version_change (through EditProtocol's proxy, which hands them to
 * this handler as what 13), the editor sends version (the experiment's versions) and
 * version_change (a version chosen in the editor).
 */
public class ViewCrawler implements VTrack {

    private static final String TAG = "DA.ViewCrawler";
    private static final int MESSAGE_SEND = 13;

    private final String mAppKey;
    private final EditProtocol mProtocol;
    private final Handler mHandler;
    private String mServerUrl;
    private WebSocket mSocket;
    private volatile boolean mValid;

    public ViewCrawler(Context context, String appKey) {
        mAppKey = appKey;
        mHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == MESSAGE_SEND && mSocket != null && msg.obj != null) {
                mSocket.send(msg.obj.toString());
            }
            return true;
        });
        mProtocol = new EditProtocol(mHandler);
    }

    @Override
    public void setVTrackServer(String url) {
        mServerUrl = url;
    }

    @Override
    public synchronized void enableEditingVTrack() {
        if (TextUtils.isEmpty(mServerUrl) || mSocket != null) {
            return;
        }
        Request request = new Request.Builder().url(mServerUrl).header("appKey", String.valueOf(mAppKey)).build();
        mSocket = new OkHttpClient().newWebSocket(request, new EditorListener());
    }

    @Override
    public synchronized void disconnect() {
        mValid = false;
        if (mSocket != null) {
            mSocket.close(1000, "disconnect");
            mSocket = null;
        }
        mProtocol.closeAbExperimentUi();
    }

    @Override
    public boolean isValid() {
        return mValid;
    }

    private synchronized void clearSocket(WebSocket webSocket) {
        if (mSocket == webSocket) {
            mSocket = null;
        }
    }

    @Override
    public void onGrantSuccess() {
        // The screens follow through updateScreen as the sharer captures them.
    }

    @Override
    public void updateScreen(String bitmapPath) {
        mHandler.post(() -> {
            String info = mProtocol.getScreenInfo(bitmapPath);
            if (info != null && mSocket != null) {
                mSocket.send(info);
            }
        });
    }

    @Override
    public void updateVarVersion(JSONObject version) {
        mHandler.post(() -> mProtocol.updateVersion2Remote(version));
    }

    private class EditorListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            mValid = true;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                JSONObject message = new JSONObject(text);
                JSONObject payload = message.optJSONObject("payload");
                String type = message.optString("type");
                mHandler.post(() -> {
                    if ("version".equals(type)) {
                        mProtocol.handleVersionResponse(payload);
                    } else if ("version_change".equals(type)) {
                        mProtocol.handleVersionChangeResponse(payload);
                    }
                });
            } catch (Exception e) {
                LogUtil.e(TAG, "bad editor message: " + e);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            mValid = false;
            clearSocket(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            mValid = false;
            clearSocket(webSocket);
            mHandler.post(mProtocol::showConnectErrorInfo);
        }
    }
}
