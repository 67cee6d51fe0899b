/*
 * Handles deep links that switch the tracker into a debug mode. onCreate hands the intent's URI to
 * parseProtocol, which reads the type query parameter. "log" sets remote log debugging from the
 * token and an optional upload flag. "abtest", "abtest_visual" and "visual" start visual debugging
 * at a server URL chosen by type and then open DAScreenSharer. Most paths end in gotoNext, which
 * finishes this screen and may start the app's launch activity; the screen-sharer path waits for a
 * screenshot grant before calling it.
 */
package com.netease.mobidroid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mobidroid.utils.LogUtil;

public class DADebugSplashActivity extends Activity {

    private static final String TAG = "DADebugSplashActivity";

    private static final String TOKEN = "token";
    private static final String TYPE = "type";
    private static final String ACTION = "action";
    private static final String UPLOAD = "upload";

    /**
     * Returns this app's package name, or null if the lookup throws.
     */
    private String getName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void gotoNext(final Uri data, final int currentGoto) {
        // Starts the launch activity only when the created-activity count is at most currentGoto.
        // Callers pass 1, or 2 once DAScreenSharer has been opened. For example, a count of 2
        // after the sharer opens still triggers the launch.
        if (DATracker.getInstance().getCreateActivityCount() <= currentGoto) {
            gotoStartApp(data);
        }
        finish();
    }

    private void gotoScreenSharer(final Uri data) {
        // The listener is registered before DAScreenSharer starts, so its grant callback can
        // continue through gotoNext and finish this screen.
        DAConfig.getInstance().setShotGrantListener(new DATracker.OnScreenShotGrantListener() {
            @Override
            public void onGrant() {
                gotoNext(data, 2);
            }
        });
        Intent intent = new Intent(this, DAScreenSharer.class);
        intent.setData(data);
        startActivity(intent);
    }

    private void gotoStartApp(Uri data) {
        try {
            // Any exception from resolving or starting the launch intent is printed and ignored.
            startActivity(getPackageManager().getLaunchIntentForPackage(getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseProtocol() {
        Intent intent = getIntent();
        if (intent == null) {
            LogUtil.e("DA.RemoteDebug", "Cannot start remote debug; because intent is empty.");
            finish();
            return;
        }
        Uri data = intent.getData();

        // With no URI there is nothing to parse, so the app continues as normal.
        if (data == null) {
            gotoNext(data, 1);
            return;
        }

        String type = data.getQueryParameter(TYPE);
        if (TextUtils.isEmpty(type)) {
            // 类型为空，不予处理，直接跳转启动界面
            gotoNext(data, 1);
            return;
        }

        String token = data.getQueryParameter(TOKEN);

        DAConfig.getInstance().setSchemeDataType(type);
        // The action is reset on every typed link, so only abtest_visual leaves a non-null action.
        DAConfig.getInstance().setSchemeDataAction(null);

        if ("log".equals(type)) {
            startRemoteDebug(token);
            // upload defaults to false when the parameter is absent.
            boolean upload = data.getBooleanQueryParameter(UPLOAD, false);
            DAConfig.getInstance().enableDebuggingUpload(upload);
            gotoNext(data, 1);
        } else if ("abtest".equals(type)) {
            startVisual(data, token, Constants.VTRACK_SERVER_URL);
        } else if ("abtest_visual".equals(type)) {
            String action = data.getQueryParameter(ACTION);
            DAConfig.getInstance().setSchemeDataAction(action);
            startVisual(data, token, Constants.VTRACK_SERVER_URL_2);
        } else if ("visual".equals(type)) {
            startVisual(data, token, Constants.VTRACK_SERVER_URL_3);
        } else {
            gotoNext(data, 1);
        }
    }

    private void startRemoteDebug(String token) {
        if (TextUtils.isEmpty(token)) {
            LogUtil.e("DA.RemoteDebug", "Cannot start remote debug; because token is empty.");
            return;
        }
        // The token is stored only if remote debug was enabled beforehand; otherwise an error is
        // logged.
        if (DAConfig.getInstance().isEnableRemoteDebug()) {
            DAConfig.getInstance().setDebugToken(token);
        } else {
            LogUtil.e("DA.RemoteDebug", "Cannot start remote debug; because remote debug is not enabled. Please call \"DATracker.getInstance().enableRemoteDebug(true)\" first.");
        }
    }

    private void startVisual(Uri data, String token, String server_url) {
        // The token becomes the last path segment; for example, token abc gives server_url +
        // "/abc". A null token is appended as the text "null".
        String url = server_url + "/" + token;
        DATracker.getInstance().startVisualDebug(url);

        gotoScreenSharer(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseProtocol();
    }
}
