/*
 * Requests the experiments for a user on a background thread and saves the reply in the disk cache
 * when the status is 200. The request sends the app key and user id, a property object of app and
 * device details, and the variable records already held in the cache. getReqParam fills the
 * private device fields of an ExpRequestParam, and only it sets them, before the param is handed
 * to the constructor. doInBackground skips the request when the param is null, or when the param
 * is not forced and the cache already holds data. onPostExecute then notifies the OnExpReceived
 * listener in every case.
 */
package com.netease.mobidroid.abtest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.netease.mobidroid.Constants;
import com.netease.mobidroid.DAClient;
import com.netease.mobidroid.DeviceInfo;
import com.netease.mobidroid.DiskBasedCache;
import com.netease.mobidroid.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExperimentAsync extends AsyncTask<Object, Void, Pair<Integer, String>> {

    private final static String TAG = "DA.ExperimentAsync";
    private DiskBasedCache mCache;
    private DAClient mClient;
    private String mUserId;
    private ExpRequestParam mRequestParam;
    private String mAppKey;
    private OnExpReceived mExpReceived;

    public ExperimentAsync(DiskBasedCache cache, DAClient client, ExpRequestParam param, OnExpReceived expReceived) {
        this.mCache = cache;
        this.mClient = client;
        this.mRequestParam = param;
        this.mExpReceived = expReceived;
    }

    /**
     * Builds the param from only the user id and app key, so the device fields stay null because
     * getReqParam is not applied, and isForce keeps its default of true.
     */
    @Deprecated
    public ExperimentAsync(DiskBasedCache cache, DAClient client, String userId,
                    String appKey, OnExpReceived expReceived) {
        this.mCache = cache;
        this.mClient = client;
        this.mUserId = userId;
        this.mAppKey = appKey;
        this.mRequestParam = new ExpRequestParam();
        this.mRequestParam.uid = userId;
        this.mRequestParam.appKey = appKey;
        this.mExpReceived = expReceived;
    }

    /*

    this is to build exp request param
    Api gives final request params
     */
    public static ExpRequestParam getReqParam(Context ctx, ExpRequestParam requestParam) {

        // A null argument is replaced by a fresh param whose isForce is true. Otherwise the given
        // object is filled in place and returned.
        if (requestParam == null) {
            requestParam = new ExpRequestParam();
        }

        requestParam.deviceOs = DeviceInfo.getOS();
        requestParam.deviceModel = DeviceInfo.getModel();
        requestParam.deviceOsVersion = DeviceInfo.getOSVersion();
        requestParam.deviceManufacturer = DeviceInfo.getManufacturer();
        requestParam.deviceCarrier = DeviceInfo.getCarrier(ctx);
        requestParam.networkType = DeviceInfo.getNetworkType(ctx);
        requestParam.devicePlatform = DeviceInfo.getPlatform(ctx);

        int[] screenSize = DeviceInfo.getScreenSize(ctx);
        // If the array is null or has fewer than two entries, the exception is caught. A
        // one-element array sets only the width, and the height keeps its earlier value.
        try {
            requestParam.screenWidth = String.valueOf(screenSize[0]);
            requestParam.screenHeight = String.valueOf(screenSize[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestParam;
    }

    @Override
    protected Pair<Integer, String> doInBackground(Object... objects) {
        // Returning null skips the network call, but onPostExecute still fires the listener.
        if (mRequestParam == null) {
            return null;
        }

        //仅在强制请求或缓存为空时获取实验
        if (!mRequestParam.isForce && !mCache.isEmpty()) {
            // This null result also means onPostExecute logs nothing but still notifies the
            // listener.
            return null;
        }

        String url = Constants.ABTEST_SERVER_EXPERIMENT;
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type", "application/json");

        JSONObject jsonParams = new JSONObject();
        // A JSONException partway through leaves jsonParams with the keys added before it, and
        // that partial body is still posted.
        try {
            jsonParams.put("userId", mRequestParam.uid);
            jsonParams.put("appKey", mRequestParam.appKey);

            //property data
            JSONObject jsonProperty = new JSONObject();
            jsonProperty.put("appVersion", mRequestParam.appVersion);
            jsonProperty.put("appChannel", mRequestParam.appChannel);
            jsonProperty.put("deviceOs", mRequestParam.deviceOs);
            jsonProperty.put("deviceOsVersion", mRequestParam.deviceOsVersion);
            jsonProperty.put("deviceModel", mRequestParam.deviceModel);
            jsonProperty.put("deviceManufacturer", mRequestParam.deviceManufacturer);
            jsonProperty.put("screenWidth", mRequestParam.screenWidth);
            jsonProperty.put("screenHeight", mRequestParam.screenHeight);
            jsonProperty.put("deviceCarrier", mRequestParam.deviceCarrier);
            jsonProperty.put("networkType", mRequestParam.networkType);
            jsonProperty.put("devicePlatform", mRequestParam.devicePlatform);
            jsonParams.put("property", jsonProperty);

            //variable records
            Map<String, Object> variableRecords = mCache.getVariables();
            // With no cached variable map the records key is left out, while an empty map sends an
            // empty records object.
            if (variableRecords != null) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, Object> entry : variableRecords.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                jsonParams.put("records", jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On Android, getBytes uses the platform default charset, which is UTF-8.
        byte[] postData = String.valueOf(jsonParams).getBytes();
        Pair<Integer, String> ret = mClient.execute(url, headerMap, postData);

        if (ret != null) {
            int code = ret.first;
            // Only a 200 reply replaces the cached experiments, and it is passed as the raw
            // response string.
            if (code == 200) {
                mCache.putExp(ret.second);
            }
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> ret) {
        if (ret != null) {
            LogUtil.d(TAG, "Experiment->" + ret.second);
        }
        // The listener runs even when the request was skipped or failed or returned a non-200
        // status, so it cannot assume the cache was refreshed.
        if (mExpReceived != null) {
            mExpReceived.onReceived();
        }
    }

    /**
     * All fields start null except isForce, which defaults to true, so a non-null param sent as is
     * always reaches the network request.
     */
    public static class ExpRequestParam {

        public String appKey;
        public String uid;
        public String appChannel;
        public String appVersion;
        //为true时忽略缓存，强制请求实验
        public boolean isForce = true;

        //device
        private String deviceOs;
        private String deviceModel;
        private String deviceOsVersion;
        private String deviceManufacturer;
        private String screenWidth;
        private String screenHeight;
        private String deviceCarrier;
        private String networkType;
        private String devicePlatform;
    }
}
