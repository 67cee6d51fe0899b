/*
 * Shows either its own child content or one of five status screens: loading, empty, error, no
 * network or custom. Each show method records the status, inflates that status view the first time
 * it is needed, adds it at full size, then calls showViewByStatus. That call shows only the
 * matching status view and hides the rest. Content children are never hidden; status views are
 * added after them, so they are drawn on top, and the content status works by hiding every status
 * view.
 */
package com.qiyukf.unicorn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.theme.ThemeManager;

public class MultipleStatusLayout extends FrameLayout {

    public static final int STATUS_CONTENT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_NO_NETWORK = 4;
    public static final int STATUS_CUSTOM = 5;

    /**
     * Sentinel meaning no custom layout was given. Unlike the other status views, the custom view
     * has no default layout.
     */
    private static final int NULL_RESOURCE_ID = -1;
    private final ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private LayoutInflater mInflater;

    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    private View mNoNetworkView;
    private View mCustomView;

    /**
     * Last status set by a show method. Calling showViewByStatus alone does not change it.
     */
    private int mViewStatus;
    private int mRequestViewResId;

    private int mLoadingViewResId;
    private int mEmptyViewResId;
    private int mErrorViewResId;
    private View mEmptyRetryView;
    private int mNoNetworkViewResId;

    private int mCustomViewResId;

    private OnClickListener mOnRetryClickListener;
    private Button ysfBtnMslFailReload;
    private Button ysfBtnMslNoNetworkReload;

    public MultipleStatusLayout(Context context) {
        this(context, null);
    }

    public MultipleStatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);

        // Each status layout can be replaced through an attribute, and every one except the custom
        // one has a bundled default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MultipleStatusLayout, defStyle, 0);
        mEmptyViewResId = ta.getResourceId(R.styleable.MultipleStatusLayout_emptyView, R.layout.ysf_layout_msl_default_empty);
        mErrorViewResId = ta.getResourceId(R.styleable.MultipleStatusLayout_errorView, R.layout.ysf_layout_msl_default_error);
        mLoadingViewResId = ta.getResourceId(R.styleable.MultipleStatusLayout_loadingView, R.layout.ysf_layout_msl_default_loading);
        mNoNetworkViewResId = ta.getResourceId(R.styleable.MultipleStatusLayout_noNetworkView, R.layout.ysf_layout_msl_default_no_network);
        mCustomViewResId = ta.getResourceId(R.styleable.MultipleStatusLayout_customView, NULL_RESOURCE_ID);
        ta.recycle();
    }

    /**
     * Only the loading, empty, error and custom views are returned, and each is null until its
     * show method has run. STATUS_NO_NETWORK and STATUS_CONTENT give null.
     */
    public View getView(int status) {
        switch (status) {
            case STATUS_LOADING:
                return mLoadingView;
            case STATUS_EMPTY:
                return mEmptyView;
            case STATUS_ERROR:
                return mErrorView;
            case STATUS_CUSTOM:
                return mCustomView;
            default:
                return null;
        }
    }

    public int getViewStatus() {
        return mViewStatus;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The constructor already sets the inflater, so a layout built in code, which never gets
        // this call, can still inflate status views.
        mInflater = LayoutInflater.from(getContext());

        // After XML inflation no status view exists yet, so this only sets the status to content.
        showContent();
    }

    /**
     * The listener is attached to a retry button only when the error or no-network view is first
     * inflated. It must therefore be set before the first showLoadErrorView or showNoNetWorkView;
     * later calls do not reach views already built.
     */
    public void setRetryClickListener(OnClickListener listener) {
        mOnRetryClickListener = listener;
    }

    public final void showContent() {
        mViewStatus = STATUS_CONTENT;
        showViewByStatus(mViewStatus);
    }

    public final void showCustom() {
        mViewStatus = STATUS_CUSTOM;
        // Without a customView attribute nothing is inflated, and this call just hides every
        // status view, leaving the content showing.
        if (mCustomView == null && mCustomViewResId != NULL_RESOURCE_ID) {
            mCustomView = mInflater.inflate(mCustomViewResId, null);
            addView(mCustomView, mLayoutParams);
        }
        showViewByStatus(mViewStatus);
    }

    public final void showCustom(FrameLayout.LayoutParams layoutParams) {
        mViewStatus = STATUS_CUSTOM;
        if (mCustomView == null && mCustomViewResId != NULL_RESOURCE_ID) {
            mCustomView = mInflater.inflate(mCustomViewResId, null);
            // The given params take effect only on the first inflation. Later calls ignore them
            // and reuse the existing view.
            addView(mCustomView, layoutParams);
        }
        showViewByStatus(mViewStatus);
    }

    public final void showLoadEmptyView() {
        mViewStatus = STATUS_EMPTY;

        if (mEmptyView == null) {
            // Inflating with a null parent drops the layout root's own layout_ attributes, so the
            // shared match-parent params set the size instead.
            mEmptyView = mInflater.inflate(mEmptyViewResId, null);
            addView(mEmptyView, mLayoutParams);
        }

        showViewByStatus(mViewStatus);
    }

    public final void showLoadErrorView() {
        mViewStatus = STATUS_ERROR;
        if (mErrorView == null) {
            mErrorView = mInflater.inflate(mErrorViewResId, null);
            ysfBtnMslFailReload = mErrorView.findViewById(R.id.ysf_btn_msl_fail_reload);
            ThemeManager.getInstance().applyButtonTheme(ysfBtnMslFailReload);
            // The null check covers a replacement error layout that has no view with the retry
            // button id.
            if (mOnRetryClickListener != null && ysfBtnMslFailReload != null) {
                ysfBtnMslFailReload.setOnClickListener(mOnRetryClickListener);
            }
            addView(mErrorView, mLayoutParams);
        }

        showViewByStatus(mViewStatus);
    }

    public final void showLoadingView() {
        mViewStatus = STATUS_LOADING;
        if (mLoadingView == null) {
            mLoadingView = mInflater.inflate(mLoadingViewResId, null);
            addView(mLoadingView, mLayoutParams);
        }

        showViewByStatus(mViewStatus);
    }

    public final void showNoNetWorkView() {
        mViewStatus = STATUS_NO_NETWORK;
        if (mNoNetworkView == null) {
            mNoNetworkView = mInflater.inflate(mNoNetworkViewResId, null);
            ysfBtnMslNoNetworkReload = mNoNetworkView.findViewById(R.id.ysf_btn_msl_no_network_reload);
            ThemeManager.getInstance().applyButtonTheme(ysfBtnMslNoNetworkReload);
            if (mOnRetryClickListener != null && ysfBtnMslNoNetworkReload != null) {
                ysfBtnMslNoNetworkReload.setOnClickListener(mOnRetryClickListener);
            }
            addView(mNoNetworkView, mLayoutParams);
        }

        showViewByStatus(mViewStatus);
    }

    /**
     * A caller can pass a status directly here, but this neither inflates a missing view nor
     * updates mViewStatus. A status whose view is not built yet just hides all the others.
     */
    public void showViewByStatus(int status) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        }

        if (mEmptyView != null) {
            mEmptyView.setVisibility(status == STATUS_EMPTY ? View.VISIBLE : View.GONE);
        }

        if (mErrorView != null) {
            mErrorView.setVisibility(status == STATUS_ERROR ? View.VISIBLE : View.GONE);
        }

        if (mNoNetworkView != null) {
            mNoNetworkView.setVisibility(status == STATUS_NO_NETWORK ? View.VISIBLE : View.GONE);
        }

        if (mCustomView != null) {
            mCustomView.setVisibility(status == STATUS_CUSTOM ? View.VISIBLE : View.GONE);
        }
    }

}
