package com.qiyukf.desk.ui;

import androidx.fragment.app.Fragment;

import app.http.HttpCallback;
import com.qiyukf.logmodule.Logger;

/**
 * Bind a callback to specific Fragment and abandon the callback if the Fragment has been destroyed.
 */
/**
 * 绑定回调到特定的Fragment，并在Fragment被销毁时放弃回调。
 */
public abstract class FragmentHttpCallback<T> implements HttpCallback<T> {

    private Fragment fragment;

    public FragmentHttpCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    protected abstract void onResultWhileAdded(int status, T data);

    @Override
    public final void onResult(int status, T data) {
        // A null fragment always gets the result. Otherwise it is delivered only while the
        // fragment is added and is just logged otherwise.
        if (fragment == null || fragment.isAdded()) {
            onResultWhileAdded(status, data);
        } else {
            Logger.debug("CB", "callback when fragment is destroyed:" + getClass().getSimpleName());
        }
    }
}
