/*
 * Base for worksheet tab pages that holds the shared WorkSheetItem and renders it through
 * showDetail once the view can take it. setDetail renders at once when the fragment is added and
 * has a view; otherwise onActivityCreated renders it later. A null detail is stored but never
 * rendered.
 */
package com.qiyukf.desk.ui.worksheet.fragment;

import android.os.Bundle;

import com.qiyukf.desk.ui.pager.TabFragment;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

/**
 * <p>工单详情或工单回复列表</p>
 */
public abstract class WorkSheetTabFragment extends TabFragment {
    protected WorkSheetItem detail;
    private OnDetailListener listener;

    public WorkSheetTabFragment() {
        setCurrent(false);
    }

    protected abstract void showDetail();

    protected void notifyDetail(WorkSheetItem detail) {
        // With no listener set, the change is dropped.
        if (listener != null) {
            listener.onDetailChanged(detail);
        }
    }

    public void setDetailListener(OnDetailListener listener) {
        this.listener = listener;
    }

    protected void setDetail(WorkSheetItem detail) {
        this.detail = detail;
        if (isAdded() && getView() != null) {
            if (detail != null) {
                showDetail();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (detail != null) {
            showDetail();
        }
    }

    public interface OnDetailListener {
        void onDetailChanged(WorkSheetItem detail);
    }
}
