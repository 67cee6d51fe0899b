/*
 * Builds the JSON messages that a visual debugging session sends out and handles the version
 * replies that come back. handleRequest and getScreenInfo decode a saved screenshot file into a
 * base64 JPEG payload held in mJSONBase. The version handlers keep DAConfig's selected version and
 * version list up to date, send "version_change" messages through the config's handler, and post a
 * notification and dialog on the main thread. Subclasses add their own response handling on top of
 * the shared mConfig, mUIHandler and mJSONBase.
 */
package com.netease.mobidroid.visualization.proxy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.Dialogs;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VisualBaseProxy implements IVisualDebug {

    protected static final String IMAGE_WIDTH = "imageWidth";
    protected static final String IMAGE_HEIGHT = "imageHeight";

    protected static final String SNAPSHOT_RESPONSE = "snapshot_response";
    protected static final String VERSION_2 = "version";

    protected static final String SCREENSHOT = "screenshot";
    protected static final String PAYLOAD = "payload";

    // json key
    protected static final String TYPE = "type";
    protected static final String POSITION = "position";
    protected static final String TEXT = "text";
    protected static final String TEXT_COLOR = "textColor";
    protected static final String VIEWS = "views";
    protected static final String VIEW_ID = "viewId";
    protected static final String TOP = "top";
    protected static final String LEFT = "left";
    protected static final String HEIGHT = "height";
    protected static final String WIDTH = "width";
    protected static final String FONT_SIZE = "fontSize";
    protected static final String LAYER = "layer";
    protected static final String PROPERTY = "property";
    protected static final String PAGE_UNIQUE_ID = "pageUniqueId";
    protected static final String VARIABLE = "variable";
    protected static final String VAR_VALUE = "varValue";

    protected ProxyConfig mConfig;
    protected Handler mUIHandler;
    /**
     * This object is reused by every handleRequest call, which overwrites its type and payload
     * keys instead of building a new object, so getScreenInfo always returns the latest snapshot.
     */
    protected JSONObject mJSONBase = new JSONObject();

    public VisualBaseProxy(ProxyConfig config) {
        mConfig = config;
        // Bound to the main looper, so work posted here, such as the version dialog, runs on the
        // UI thread whatever thread called the handler.
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void handleRequest() {
        // Without an activity nothing is captured, and mJSONBase keeps whatever an earlier call
        // wrote, or stays empty.
        if (mConfig.activity == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            mJSONBase.put(TYPE, SNAPSHOT_RESPONSE);
            // getScreenshot returns null when the file cannot be decoded, and org.json's put with
            // a null value removes the payload key instead of storing null.
            JSONObject jsonObject = getScreenshot(data);
            mJSONBase.put(PAYLOAD, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getScreenInfo() {
        // Builds the snapshot on the calling thread and then serializes the shared object.
        handleRequest();
        return mJSONBase.toString();
    }

    @Override
    public void handleResponse(JSONObject object) {

    }

    /**
     * Stores the selection first, then waits 200 ms on the main thread before broadcasting the
     * change and showing the dialog.
     */
    protected void handleVersionChangeResponse(JSONObject object) {
        DAConfig.getInstance().setCurrentSelectedVersion(object);
        final JSONObject obj = object;
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showExperimentVersionSelectedDialog(obj);
            }
        }, 200);
    }

    protected void handleVersionResponse(JSONObject object) {
    }

    /**
     * Stores the whole list and treats element 0 as the default selection. fromRemote is true, so
     * no dialog is shown. An empty array makes getJSONObject(0) throw; the exception is logged,
     * but the list has already been stored.
     */
    protected void handleVersionList(JSONObject object) {
        try {
            JSONArray array = object.getJSONArray("versionList");
            DAConfig.getInstance().setCurrentVarVersionList(array);
            JSONObject defaultObject = array.getJSONObject(0);
            updateVersion2Remote(defaultObject, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the scheme data type means a VisualDebugProxy built afterwards chooses no real
     * proxy until the type is set again.
     */
    protected void onDestroy() {
        DAConfig.getInstance().setSchemeDataType(null);
    }

    /**
     * The message must be JSON object text; anything else is logged and nothing is sent.
     */
    protected void sendDebugMessage(String message) {
        try {
            JSONObject object = new JSONObject(message);
            String sendData = prepareSendData("debug", object);
            sendMessage(sendData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends the version change and stores it. When the change starts locally (fromRemote
     * false), it also goes through handleVersionChangeResponse, which stores it again and
     * schedules the dialog.
     */
    protected void updateVersion2Remote(JSONObject object, boolean fromRemote) {
        String sendData = prepareSendData("version_change", object);
        sendMessage(sendData);
        DAConfig.getInstance().setCurrentSelectedVersion(object);
        if (!fromRemote) {
            handleVersionChangeResponse(object);
        }
    }

    /**
     * Produces {"type": type, "payload": object}. A null object leaves out the payload key, and a
     * failed put still returns whatever was built so far.
     */
    protected String prepareSendData(String type, Object object) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TYPE, type);
            if (object != null) {
                jsonObject.put(PAYLOAD, object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Expects "rgba(r,g,b,a)" with integer parts from 0 to 255; "rgba(255,0,0,128)" becomes
     * "255,0,0,128" and then Color.argb(128,255,0,0). Spaces or a fractional alpha such as "0.5"
     * make Integer.valueOf throw, so the result is 0.
     */
    protected int parseH5FormatColor(String color) {
        int result = 0;
        try {
            color = color.replace("rgba(", "").replace(")", "");
            String[] colorNum = color.split(",");
            result = Color.argb(Integer.valueOf(colorNum[3]), Integer.valueOf(colorNum[0]),
                    Integer.valueOf(colorNum[1]), Integer.valueOf(colorNum[2]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inverse of parseH5FormatColor: alpha is written last as 0 to 255, not as a fraction, so
     * 0x80FF0000 gives "rgba(255,0,0,128)".
     */
    protected String getColorAsH5Format(int color) {
        int opacity = Color.alpha(color);
        return "rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + "," + opacity + ")";
    }

    private int hex2Int(String color) {
        return Integer.parseInt(color, 16);
    }

    private String int2Hex8(int color) {
        int transparent = 0x00000000;
        int eightDigitColor = transparent | color;
        return String.format("%08X", eightDigitColor);
    }

    private JSONObject getScreenshot(JSONObject object) {
        Bitmap screen = BitmapFactory.decodeFile(mConfig.screenPath);
        if (screen == null) {
            return null;
        }

        try {
            ByteArrayOutputStream byteOutputStream =
                    new ByteArrayOutputStream();
            Base64OutputStream base64OutputStream =
                    new Base64OutputStream(byteOutputStream, Base64.NO_WRAP);

            // The JPEG bytes are base64-encoded as they are written, with NO_WRAP keeping the
            // result on one line.
            screen.compress(Bitmap.CompressFormat.JPEG, 50, base64OutputStream);
            // Closing flushes the encoder's final block and padding, which must happen before the
            // buffer is read.
            base64OutputStream.close();

            object.put(SCREENSHOT, byteOutputStream.toString());
            object.put(IMAGE_WIDTH, screen.getWidth());
            object.put(IMAGE_HEIGHT, screen.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the width and height have been read, so the bitmap is freed whether
            // encoding succeeded or failed.
            screen.recycle();
        }

        return object;
    }

    private void sendMessage(String message) {
        // With no handler the message is dropped; otherwise it goes out as the message object with
        // what code 13.
        if (mConfig.handler != null) {
            mConfig.handler.obtainMessage(13, message).sendToTarget();
        }
    }

    private void showExperimentVersionSelectedDialog(JSONObject object) {
        // The local broadcast is sent even when no activity is available for the dialog.
        LocalBroadcastManager
                .getInstance(DATracker.getInstance().getContext())
                .sendBroadcast(new Intent("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED"));

        if (mConfig.activity != null) {
            Dialogs.showExperimentVersionSelectedDialog(mConfig.activity, object);
        }
    }

}
