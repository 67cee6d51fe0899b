/*
 * A ListView that shows or hides a separate empty-state view depending on whether its adapter has
 * items. setAdapter moves one shared DataSetObserver from the old adapter to the new one. That
 * observer and setmEmptyView both end in checkIfEmpty, which hides the empty view when the count
 * is above zero and shows it otherwise.
 */
package com.qiyukf.unicorn.fileselect.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class EmptyListView extends ListView {

    private View mEmptyView;

    public EmptyListView(Context context) {
        super(context);
    }

    private void checkIfEmpty() {
        // With no empty view or no adapter yet, visibility is left as it was.
        if (mEmptyView == null || getAdapter() == null) {
            return;
        }
        mEmptyView.setVisibility(getAdapter().getCount() > 0 ? GONE : VISIBLE);
    }

    public void setmEmptyView(View view) {
        mEmptyView = view;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter oldAdapter = getAdapter();
        // Unregistering stops a replaced adapter's data changes from toggling this list's empty
        // view.
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(dataSetObserver);
        }

        // Swapping adapters rechecks emptiness right away. The empty view also updates on each data
        // change or setmEmptyView call.
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        checkIfEmpty();
    }

    DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            checkIfEmpty();
        }
    };

    public EmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
