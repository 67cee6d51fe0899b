package com.qiyukf.desk.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list the caller owns and changes: each row is drawn by the
 * BaseViewHolder class that the factory names for its position. The adapter can carry a host
 * object for its holders and one selected position.
 */
public class BaseListAdapter<T> extends BaseAdapter implements AbsListView.RecyclerListener {

    protected final Context context;

    protected final List<T> items;

    private final ViewHolderProvider factory;

    private final List<Class<? extends BaseViewHolder>> viewTypes = new ArrayList<>();

    private Object host;

    private int selectedIndex = -1;

    public BaseListAdapter(Context context, List<T> items, ViewHolderProvider factory) {
        this.context = context;
        this.items = items;
        this.factory = factory;
    }

    public List<T> getItems() {
        return items;
    }

    public Object getHost() {
        return host;
    }

    public void setHost(Object host) {
        this.host = host;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, factory.getViewTypeCount());
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends BaseViewHolder> cls = factory.getViewHolderClass(position);
        int type = viewTypes.indexOf(cls);
        if (type < 0) {
            viewTypes.add(cls);
            type = viewTypes.size() - 1;
        }
        return type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return factory.isEnabled(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<T> holder = convertView == null ? null : (BaseViewHolder<T>) convertView.getTag();
        if (holder == null) {
            holder = newHolder(factory.getViewHolderClass(position));
            convertView = holder.create(this, parent);
        }
        holder.bindAt(position, getItem(position));
        return convertView;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        Object tag = view.getTag();
        if (tag instanceof BaseViewHolder) {
            ((BaseViewHolder<?>) tag).onRecycle();
        }
    }

    @SuppressWarnings("unchecked")
    private BaseViewHolder<T> newHolder(Class<? extends BaseViewHolder> cls) {
        try {
            java.lang.reflect.Constructor<? extends BaseViewHolder> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create view holder " + cls.getName(), e);
        }
    }
}
