package com.qiyukf.rpccommonlib.callback;

import android.app.Activity;

import com.qiyukf.logmodule.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Callback bound to an activity: nothing is delivered once the activity is gone. A successful
 * reply goes to onResponse(body); every ending, good or bad, goes to onFinish once.
 */
public abstract class ActivityCallback<T> extends BaseCallback<T> {

    /**
     * Held weakly so a pending request does not keep a closed activity in memory.
     */
    private final WeakReference<Activity> weakReference;

    public ActivityCallback(Activity activity) {
        weakReference = new WeakReference<>(activity);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        super.onFailure(call, t);
        if (call.isCanceled()) {
            Logger.info("ActivityCallback", "call isCanceled, stop do more,url=" + call.request().url());
            return;
        }
        Activity activity = weakReference.get();
        if (!canContinue(activity)) {
            return;
        }
        try {
            onFail(call, t);
        } catch (Throwable throwable) {
            Logger.error("ActivityCallback", "onFail has Exception", throwable);
        }
        onFinish(call, true);
        if (t != null && t.getCause() instanceof JSONException) {
            showJsonParseErrorMsg();
            return;
        }
        showNetWorkError(activity);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        super.onResponse(call, response);
        if (call.isCanceled()) {
            Logger.info("ActivityCallback", "call isCanceled, stop do more,url=" + call.request().url());
            return;
        }
        Activity activity = weakReference.get();
        if (!canContinue(activity)) {
            return;
        }
        if (response == null || !response.isSuccessful()) {
            showServerErrorMsg(activity);
            onFinish(call, true);
            return;
        }
        if (response.body() == null) {
            showJsonParseErrorMsg();
            onFinish(call, true);
            return;
        }
        try {
            onResponse(response.body());
        } catch (Throwable throwable) {
            Logger.error("ActivityCallback", "onResponse has Exception", throwable);
        }
        onFinish(call, false);
    }

    public void onFail(Call<T> call, Throwable throwable) {
    }

    public abstract void onResponse(T t);

    public void onFinish(Call<T> call, boolean hasError) {
    }
}
