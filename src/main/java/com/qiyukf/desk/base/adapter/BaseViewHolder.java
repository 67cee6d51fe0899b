package com.qiyukf.desk.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qiyukf.common.util.inject.ViewInjector;

/**
 * One row of a BaseListAdapter. The adapter creates it through its no-argument constructor,
 * inflates getLayoutId, fills the annotated view fields, calls initViews once, and then bindData
 * for each item shown in the row.
 */
public abstract class BaseViewHolder<T> {

    protected Context context;

    protected View itemView;

    protected BaseListAdapter<T> adapter;

    protected int position;

    protected abstract int getLayoutId();

    protected abstract void bindData(T item);

    protected void initViews() {
    }

    /**
     * Called when the row's view is scrapped or the list is torn down.
     */
    protected void onRecycle() {
    }

    final View create(BaseListAdapter<T> adapter, ViewGroup parent) {
        this.adapter = adapter;
        this.context = parent.getContext();
        itemView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        itemView.setTag(this);
        ViewInjector.inject(this, itemView);
        initViews();
        return itemView;
    }

    final void bindAt(int position, T item) {
        this.position = position;
        bindData(item);
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    protected boolean isLastItem() {
        return position == adapter.getCount() - 1;
    }
}
