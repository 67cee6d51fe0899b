package com.qiyukf.desk.ui.chat.module.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.listview.MessageListView;

import app.thread.HandlerFactory;

import scroll.ListScrollUtils;

public class NewMessageTipHelper {
    private int unreadCount = 0;
    private Handler handler;
    private View parentView;
    private Context context;
    private MessageListView listView;
    private View tipView;
    private TextView countText;
    private Runnable hideTipRunnable = new Runnable() {
        public void run() {
            NewMessageTipHelper.this.tipView.setVisibility(View.VISIBLE);
        }
    };

    public NewMessageTipHelper(Context context, View parentView, MessageListView listView) {
        this.context = context;
        this.parentView = parentView;
        this.listView = listView;
        this.handler = HandlerFactory.getHandler();
    }

    private void hideTip() {
        this.unreadCount = 0;
        this.tipView.setVisibility(View.GONE);
        removeHideCallback();
    }

    private void initView() {
        ViewGroup main = (ViewGroup) this.parentView.findViewById(R.id.main_layout);
        this.tipView = View.inflate(this.context, R.layout.ysf_item_new_msg_tip, null);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-2, -2);
        param.gravity = 81;
        main.addView(this.tipView, param);
        this.countText = (TextView) this.tipView.findViewById(R.id.msg_count);
        this.tipView.setOnClickListener(v -> onTipClick(v));
        this.listView.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount) {
                if (NewMessageTipHelper.this.unreadCount == 0) {
                    return;
                }
                if (NewMessageTipHelper.this.listView.getCount() - NewMessageTipHelper.this.unreadCount <= firstVisibleItem + visibleCount) {
                    NewMessageTipHelper.this.hideTip();
                }
            }
        });
    }

    private void onTipClick(View view) {
        int position = (this.listView.getCount() - this.unreadCount) - 1;
        ListScrollUtils.scrollToPosition(this.listView, position, 0, 0L);
        hideTip();
    }

    private void removeHideCallback() {
        this.handler.removeCallbacks(this.hideTipRunnable);
    }

    private void updateCountText() {
        String str = this.context.getString(R.string.ysf_new_messages_tip, Integer.valueOf(this.unreadCount));
        this.countText.setText(str);
    }

    public void addUnreadCount(int count) {
        if (this.tipView == null) {
            initView();
        }
        this.unreadCount += count;
        updateCountText();
        removeHideCallback();
        this.handler.postDelayed(this.hideTipRunnable, 150);
    }
}
