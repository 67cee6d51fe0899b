package com.qiyukf.rpccommonlib.callback;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;
import com.qiyukf.logmodule.Logger;
import com.qiyukf.rpcinterface.response.OpenApiBase;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;

import app.session.MessageToast;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.ActivityUtils;
import util2.ToastUtil;

/**
 * Retrofit callback that every RPC callback starts from: it logs the outcome and sends a body
 * code 8001 (the login is no longer valid) to the logout path. Subclasses override what they
 * need and call super first.
 */
public class BaseCallback<T> implements Callback<T> {

    private static final String TAG = "BaseCallback";
    public static final int CODE_LOGIN_INVALID = 8001;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response == null) {
            return;
        }
        Object body = response.body();
        int code = 0;
        if (body instanceof QiyukfApiBase) {
            code = ((QiyukfApiBase<?>) body).getCode();
        } else if (body instanceof OpenApiBase) {
            code = ((OpenApiBase<?>) body).getCode();
        }
        if (!response.isSuccessful()) {
            Logger.warn(TAG, "http " + response.code() + " " + call.request().url());
        } else if (code == CODE_LOGIN_INVALID) {
            Logger.warn(TAG, "login invalid " + call.request().url());
            MessageToast.onLogout(1);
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
