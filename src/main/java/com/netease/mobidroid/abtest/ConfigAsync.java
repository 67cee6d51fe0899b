/*
 * Fetches the A/B test configuration for one app key on a background thread and stores the
 * response body in the disk cache when the server answers with status 200. The pair of status code
 * and body is then logged on the main thread, and no other code receives it.
 */
package com.netease.mobidroid.abtest;

import android.os.AsyncTask;
import android.util.Pair;

import com.netease.mobidroid.Constants;
import com.netease.mobidroid.DAClient;
import com.netease.mobidroid.DiskBasedCache;
import com.netease.mobidroid.utils.LogUtil;

public class ConfigAsync extends AsyncTask<Object, Void, Pair<Integer, String>> {

    private final static String TAG = "DA.ConfigAsync";
    private String mAppKey;
    private DiskBasedCache mCache;
    private DAClient mClient;

    public ConfigAsync(DiskBasedCache cache, DAClient client, String appKey) {
        this.mCache = cache;
        this.mClient = client;
        this.mAppKey = appKey;
    }

    @Override
    protected Pair<Integer, String> doInBackground(Object... objects) {

        String url = Constants.ABTEST_SERVER_CONFIG + mAppKey;

        // The call passes no headers and no body. A null result or any status other than 200
        // leaves the cached config as it was.
        Pair<Integer, String> ret = mClient.execute(url, null, null);

        if (ret != null) {
            int code = ret.first;
            if (code == 200) {
                mCache.putConf(ret.second);
            }
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> ret) {
        if (ret != null) {
            LogUtil.d(TAG, "Config->" + ret.second);
        }
    }
}
