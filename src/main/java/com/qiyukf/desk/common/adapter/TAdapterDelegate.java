/*
 * Tells an adapter how many view types exist, which holder class each position uses, and whether a
 * position is enabled.
 */
package com.qiyukf.desk.common.adapter;

import com.qiyukf.desk.base.adapter.BaseViewHolder;

public interface TAdapterDelegate {

    int getViewTypeCount();

    Class<? extends BaseViewHolder> viewHolderAtPosition(int position);

    boolean enabled(int position);
}
