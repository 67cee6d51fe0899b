package com.qiyukf.desk.common.adapter;

public interface TAdapterDelegate {

    int getViewTypeCount();

    /**
     * The returned holder class decides how the row at that position is drawn.
     */
    Class<? extends TViewHolder> viewHolderAtPosition(int position);

    boolean enabled(int position);
}
