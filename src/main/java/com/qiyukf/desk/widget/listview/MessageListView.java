package com.qiyukf.desk.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The chat message list: an AutoRefreshListView that reports its size changes and the start of
 * each touch, so the chat can keep its last message in view and close its input panels.
 */
public class MessageListView extends AutoRefreshListView {

    public interface OnListViewEventListener {

        void onSizeChanged(int w, int h, int oldw, int oldh);

        void onListViewTouched();
    }

    private OnListViewEventListener listViewEventListener;

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListViewEventListener(OnListViewEventListener listener) {
        this.listViewEventListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listViewEventListener != null) {
            listViewEventListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && listViewEventListener != null) {
            listViewEventListener.onListViewTouched();
        }
        return super.onInterceptTouchEvent(ev);
    }
}
