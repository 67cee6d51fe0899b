/*
 * Connects the visual-debugging session to a VisualDebugProxy. The Handler constructor builds the
 * proxy from a ProxyConfig, and most public methods forward to it, doing nothing once onDestroy
 * has cleared it. Screenshot change detection compares each file's MD5 with the last one seen, and
 * a version response forces the next check to report a change. Closing the session runs UI
 * teardown on the main thread. The deprecated members write a JSON snapshot response holding a
 * Base64 JPEG straight to a stream.
 */
package com.netease.mobidroid.visualization;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mobidroid.DAScreenSharer;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.Dialogs;
import com.netease.mobidroid.floatwindow.FloatWindow;
import com.netease.mobidroid.utils.MD5;
import com.netease.mobidroid.visualization.proxy.ProxyConfig;
import com.netease.mobidroid.visualization.proxy.VisualDebugProxy;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(21)
public class EditProtocol {
    /**
     * Set by handleVersionResponse and cleared by the next changeScreenshot, which then reports a
     * change whatever the hash.
     */
    private boolean mForceRefresh;
    /**
     * Null when built by the deprecated constructor or after onDestroy; every forwarding method
     * checks for that.
     */
    private VisualDebugProxy mVisualProxy;
    /**
     * MD5 of the last screenshot file reported as changed; shared by changeScreenshot and
     * takeScreenshot.
     */
    private String mLastScreenHash = "";
    /**
     * Set only by the deprecated constructor.
     */
    HashSet<Activity> mStartedActivities;
    private UIThreadSet<Activity> mEditState;

    /**
     * The handler is passed to the proxy through its config.
     */
    public EditProtocol(Handler parentHandler) {
        initProxy(parentHandler);
    }

    @Deprecated
    public EditProtocol(Context context, String str, HashSet<Activity> mStartedActivities, UIThreadSet<Activity> mEditState) {
        this.mStartedActivities = mStartedActivities;
        this.mEditState = mEditState;
    }

    private void initProxy(Handler parentHandler) {
        ProxyConfig config = new ProxyConfig();
        config.handler = parentHandler;

        this.mVisualProxy = new VisualDebugProxy(config);
    }

    @Deprecated
    private boolean takeScreenshot(OutputStream stream, String str) throws IOException {
        File file = new File(str);
        String md5 = MD5.calculateMD5(file);

        if (md5 != null && md5.equalsIgnoreCase(this.mLastScreenHash)) {
            return false;
        }

        // The hash is stored before decoding, so a file that fails to decode still counts as seen.
        this.mLastScreenHash = md5;

        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(str);
            if (bitmap != null) {
                stream.write("\"screenshot\"".getBytes());
                stream.write(':');
                stream.write('\"');
                // Flushing before wrapping the stream keeps the prefix bytes ahead of the Base64
                // output.
                stream.flush();
                // NO_WRAP keeps line breaks out of the JSON string; NO_CLOSE keeps the stream open.
                Base64OutputStream base64OutputStream = new Base64OutputStream(stream, Base64.NO_WRAP | Base64.NO_CLOSE);
                // JPEG quality 50 out of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, base64OutputStream);
                // close writes the final Base64 block and padding before the closing quote.
                base64OutputStream.close();
                stream.write('\"');
                stream.write(',');
                stream.write(String.format("\"imageWidth\":%s, \"imageHeight\":%s", bitmap.getWidth(), bitmap.getHeight()).getBytes());
                stream.flush();
            }
        } catch (Throwable th) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            throw th;
        }

        if (bitmap != null) {
            bitmap.recycle();
            return true;
        }

        return false;
    }


    /**
     * Returns true when a refresh is forced, the MD5 cannot be computed, or the hash differs from
     * the last. The new hash and a cleared force flag are stored in each of those cases. A second
     * call on an unchanged file returns false.
     */
    public boolean changeScreenshot(String filePath) {
        File file = new File(filePath);
        String md5 = MD5.calculateMD5(file);

        if (this.mForceRefresh || md5 == null || !md5.equalsIgnoreCase(this.mLastScreenHash)) {
            this.mForceRefresh = false;
            this.mLastScreenHash = md5;
            return true;
        }

        return false;
    }



    /**
     * Posted to the main looper so FloatWindow, Toast and broadcast calls run on the UI thread
     * whichever thread calls this. The toast text reads "connection closed".
     */
    public void closeAbExperimentUi() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
            new Runnable() {
                @Override
                public void run() {
                    FloatWindow.destroy();
                    LocalBroadcastManager.getInstance(DATracker.getInstance().getContext())
                            .sendBroadcast(new Intent("com.netease.mobidroid.Constants.DA_CLOSE_ACTION"));
                    Toast.makeText(DATracker.getInstance().getContext(), "连接已经关闭", Toast.LENGTH_SHORT).show();
                    MediaProjection mp = DAScreenSharer.sMediaProjection;
                    if (mp != null) {
                        mp.stop();
                    }
                }
            }
        );
    }

    public VisualDebugProxy getProxy() {
        return this.mVisualProxy;
    }

    /**
     * Writes the path into the proxy's shared config before asking for info, so the proxy reads
     * this screenshot. Returns null after onDestroy.
     */
    public String getScreenInfo(String screenPath) {
        if (this.mVisualProxy == null) {
            return null;
        }

        this.mVisualProxy.getConfig().screenPath = screenPath;
        String screenInfo = this.mVisualProxy.getScreenInfo();
        return screenInfo;
    }

    public void handleVersionChangeResponse(JSONObject jSONObject) {
        if (this.mVisualProxy != null) {
            this.mVisualProxy.handleVersionChangeResponse(jSONObject);
        }
    }

    /**
     * Forces the next changeScreenshot to report a change, so the screen is resent even if the
     * image is unchanged.
     */
    public void handleVersionResponse(JSONObject jSONObject) {
        if (this.mVisualProxy != null) {
            this.mVisualProxy.handleVersionResponse(jSONObject);
            this.mForceRefresh = true;
        }
    }

    /**
     * Closes the UI even when the proxy is already gone; clearing the proxy makes later forwarding
     * calls do nothing.
     */
    public void onDestroy() {
        closeAbExperimentUi();

        if (this.mVisualProxy != null) {
            this.mVisualProxy.onDestroy();
            this.mVisualProxy = null;
        }
    }

    @Deprecated
    public String prepareSendData(String str, Object obj) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("type", str);
        if (obj != null) {
            jSONObject.put("payload", obj);
        }
        return jSONObject.toString();
    }

    public void sendDebugMessage(String str) {
        if (this.mVisualProxy != null) {
            this.mVisualProxy.sendDebugMessage(str);
        }
    }

    public void showConnectErrorInfo() {
        if (this.mVisualProxy != null) {
            this.mVisualProxy.showConnectErrorInfo();
        }
    }

    @Deprecated
    public void showExperimentVersionSelectedDialog(JSONObject jSONObject) {
        // The broadcast goes out even when no activity is in edit state; the dialog is then
        // skipped.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(DATracker.getInstance().getContext());
        lbm.sendBroadcast(new Intent("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED"));

        if (this.mEditState.isEmpty()) {
            return;
        }

        //default last record
        Activity activity = (Activity)this.mEditState.getAll().getLast();
        Dialogs.showExperimentVersionSelectedDialog(activity, jSONObject);
    }

    @Deprecated
    public boolean takeIfScreenshotChanged(OutputStream outputStream, String str) throws IOException {
        OutputStreamWriter outputStreamWriter = null;
        boolean takeScreenshot;
        try {
            outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write("{");
            outputStreamWriter.write("\"type\": \"snapshot_response\",");
            outputStreamWriter.write("\"payload\": {");
            outputStreamWriter.flush();
            takeScreenshot = takeScreenshot(outputStream, str);
            outputStreamWriter.write("}");
            outputStreamWriter.write("}");
            outputStreamWriter.flush();
        } catch (Throwable th) {
            if (outputStreamWriter != null) {
                outputStreamWriter.close();
            }
            throw th;
        }
        outputStreamWriter.close();
        return takeScreenshot;
    }

    public void updateVersion2Remote(JSONObject jSONObject) {
        if (this.mVisualProxy != null) {
            this.mVisualProxy.updateVersion2Remote(jSONObject);
        }
    }
}
