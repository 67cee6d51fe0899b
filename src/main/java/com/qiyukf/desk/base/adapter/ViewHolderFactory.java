package com.qiyukf.desk.base.adapter;

/**
 * One holder class for every row; every row can be clicked.
 */
public class ViewHolderFactory implements ViewHolderProvider {

    private final Class<? extends BaseViewHolder> holderClass;

    public ViewHolderFactory(Class<? extends BaseViewHolder> holderClass) {
        this.holderClass = holderClass;
    }

    @Override
    public Class<? extends BaseViewHolder> getViewHolderClass(int position) {
        return holderClass;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
