package com.qiyukf.desk.base.adapter;

/**
 * Tells a BaseListAdapter which holder class draws each row, how many kinds there are, and which
 * rows can be clicked.
 */
public interface ViewHolderProvider {

    Class<? extends BaseViewHolder> getViewHolderClass(int position);

    int getViewTypeCount();

    boolean isEnabled(int position);
}
