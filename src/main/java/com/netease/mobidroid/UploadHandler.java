package com.netease.mobidroid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.netease.mobidroid.utils.LogUtil;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the uploads that SessionHandler queues, on the upload thread, and reports each result back
 * to it: what 0 events, 1 campaign activation, 2 remote debug event, 3 app activation, 4 A/B test
 * debug event. Events and activations carry (json, url); the others a json string.
 */
class UploadHandler extends Handler {

    private static final String TAG = "DA.UploadHandler";
    static final String RECEIVER_URL = "https://hubble.netease.com/track/m/receiver";

    private final SessionHandler mSession;
    private final DAClient mClient;

    UploadHandler(SessionHandler session, Looper looper, DAClient client) {
        super(looper);
        mSession = session;
        mClient = client;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                app.tuple.Pair<String, String> data = (app.tuple.Pair<String, String>) msg.obj;
                boolean ok = post(data.second, data.first);
                mSession.sendEmptyMessage(ok ? SessionHandler.MESSAGE_UPLOAD_SUCCEED : SessionHandler.MESSAGE_UPLOAD_FAILED);
                break;
            }
            case 1:
                if (post(RECEIVER_URL, (String) msg.obj)) {
                    mSession.sendEmptyMessage(SessionHandler.MESSAGE_ACTIVATION_SUCCEED);
                }
                break;
            case 3: {
                app.tuple.Pair<String, String> data = (app.tuple.Pair<String, String>) msg.obj;
                if (post(data.second, data.first)) {
                    mSession.sendEmptyMessage(SessionHandler.MESSAGE_APP_ACTIVATION_SUCCEED);
                }
                break;
            }
            case 2:
            case 4:
                post(RECEIVER_URL, (String) msg.obj);
                break;
            default:
                break;
        }
    }

    private boolean post(String url, String json) {
        if (mClient == null || json == null) {
            return false;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        Pair<Integer, String> ret = mClient.execute(url, headers, json.getBytes(StandardCharsets.UTF_8));
        boolean ok = ret != null && ret.first != null && ret.first == HttpURLConnection.HTTP_OK;
        LogUtil.d(TAG, "upload to " + url + (ok ? " succeeded" : " failed"));
        return ok;
    }
}
