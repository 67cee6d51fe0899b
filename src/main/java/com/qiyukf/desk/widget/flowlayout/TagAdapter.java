package com.qiyukf.desk.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Builds the tag views of a TagFlowLayout from a list it reads at each rebuild.
 */
public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private final List<T> data;

    private OnDataChangedListener listener;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Rebuilds the tags of the layout that shows this adapter.
     */
    public void notifyDataChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }
}
