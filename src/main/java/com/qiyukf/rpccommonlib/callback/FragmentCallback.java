/*
 * Runs Retrofit results for a request tied to a fragment, which is held only weakly so the pending
 * call does not keep it alive. Both paths first let the base class run, then stop for cancelled
 * calls or when canContinue rejects the fragment. Otherwise they call the subclass hook (onFail or
 * onResponse(T)) and close with onFinish, whose flag is true for failures, HTTP errors and empty
 * bodies. Exceptions from a hook are logged and swallowed while the activity lives, but rethrown
 * after onFinish once it is destroyed.
 */
package com.qiyukf.rpccommonlib.callback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import util.ActivityUtils;

import com.qiyukf.logmodule.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 特定Fragment回调
 */
public abstract class FragmentCallback<T> extends BaseCallback<T> {

    private WeakReference<Fragment> weakReference = null;

    /**
     * Only a weak reference is stored; once the fragment is collected, get() returns null and both
     * callbacks stop early.
     */
    public FragmentCallback(Fragment fragment) {
        weakReference = new WeakReference<>(fragment);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        super.onFailure(call, t);
        if (call.isCanceled()) {
            Logger.info("FragmentCallbackcall isCanceled, stop do more,url={}", call.request().url().toString());
            return;
        }

        Fragment fragment = weakReference == null ? null : weakReference.get();
        //fragment已死
        if (!canContinue(fragment)) {
            return;
        }

        // Read before the hook runs, so this activity decides between rethrowing and logging and
        // is the one shown a network error; getActivity() is null for a fragment that is not
        // attached.
        FragmentActivity activity = fragment.getActivity();

        try {
            onFail(call, t);
        } catch (Throwable throwable) {
            try {
                // With a destroyed activity the error is not just logged: throwing here lands in
                // the inner catch, which still runs onFinish(call, true) before the exception
                // leaves.
                if (ActivityUtils.isDestroyed(activity)) {
                    throw throwable;
                }

                Logger.error("FragmentCallback", "onResponse has Exception", throwable);
            } catch (Throwable rethrown) {
                onFinish(call, true);
                throw rethrown;
            }
        }

        onFinish(call, true);

        //如果是json解析异常，则提示解析异常
        if (t != null && t.getCause() instanceof JSONException) {
            // Reached when the failure's cause is a JSONException: the parse message replaces the
            // network one, and the return keeps both from showing.
            showJsonParseErrorMsg();
            return;
        }

        if (activity != null) {
            showNetWorkError(activity);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        super.onResponse(call, response);
        if (call.isCanceled()) {
            Logger.info("call isCanceled, stop do more,url={}", call.request().url().toString());
            return;
        }

        Fragment fragment = weakReference == null ? null : weakReference.get();
        //fragment已死
        if (!canContinue(fragment)) {
            return;
        }

        FragmentActivity activity = fragment.getActivity();

        //call response终止
        if (response == null || !response.isSuccessful()) {
            // A null response or a non-2xx status counts as an error, so onFinish gets true and
            // onResponse(T) is never called.
            showServerErrorMsg(activity);
            onFinish(call, true);
            return;
        }

        //解析异常终止
        if (response.body() == null) {
            showJsonParseErrorMsg();
            onFinish(call, true);
            return;
        }

        //onResponse回调
        try {
            onResponse(response.body());
        } catch (Throwable throwable) {
            try {

                if (ActivityUtils.isDestroyed(activity)) {
                    throw throwable;
                }

                Logger.error("FragmentCallback", "onResponse has Exception", throwable);

            } catch (Throwable rethrown) {
                onFinish(call, false);
                throw rethrown;
            }
        }

        // Reached after the hook succeeded or its exception was logged, so hasError stays false
        // even when onResponse(T) threw.
        onFinish(call, false);
    }

    /**
     * onError，一般默认onFinish
     */
    public void onFail(Call<T> call, Throwable throwable) {

    }

    /*###############################################上层复写##########################################################*/

    /**
     * success 回调
     */
    public abstract void onResponse(T t);

    /**
     * finish 回调
     */
    public void onFinish(Call<T> call, boolean hasError) {

    }

    private static final String FRAGMENTCALLBACKTAG = "FragmentCallback";
}
