package com.qiyukf.rpccommonlib.callback;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;
import com.qiyukf.logmodule.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.ActivityUtils;
import util2.ToastUtil;

/**
 * Retrofit callback that every RPC callback starts from: it logs a failed request, and holds the
 * checks and messages its subclasses share. Subclasses override what they need and call super
 * first; a body's own code is theirs to read.
 */
public class BaseCallback<T> implements Callback<T> {

    private static final String TAG = "BaseCallback";

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response != null && !response.isSuccessful()) {
            Logger.warn(TAG, "http " + response.code() + " " + call.request().url());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Logger.warn(TAG, "request failed " + call.request().url(), t);
    }

    /**
     * The fragment is still attached to a live activity.
     */
    protected boolean canContinue(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !ActivityUtils.isDestroyed(fragment.getActivity());
    }

    protected boolean canContinue(Activity activity) {
        return !ActivityUtils.isDestroyed(activity);
    }

    public void showJsonParseErrorMsg() {
        ToastUtil.showShortRes(R.string.http_parse_error);
    }

    public void showNetWorkError(Context context) {
        ToastUtil.showShortRes(R.string.helpers_error_network);
    }

    public void showServerErrorMsg(Context context) {
        ToastUtil.showShortRes(R.string.http_server_error);
    }
}
