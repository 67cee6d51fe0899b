/*
 * A tab page listing video call sessions waiting to be answered. The queue is fetched with
 * ChatApi.getVideoQueue when the activity is created, each time the tab becomes current, and
 * whenever a custom notification with command id 11127, 11089 or 99000 arrives. The shared
 * queryCallback updates the tab badge and, only while the tab is current, switches among the
 * error, empty and list states. The notification observer is registered in onActivityCreated and
 * removed in onDestroy.
 */
package com.qiyukf.desk.ui.main.staff.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.ui.main.TabPage;
import com.qiyukf.desk.widget.listview.ScrollListView;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;

import app.chat.network.ChatApi;

import app.annotation.FieldTag;

import app.http.HttpCallback;

import app.thread.HandlerFactory;

import app.model3.ChatSession;

import adapter.VisitorItemBinder;

import java.util.ArrayList;
import java.util.List;

public class WaitingVideoCallFragment extends TabPage {

    @FieldTag(R.id.list)
    private ScrollListView listView;
    @FieldTag(R.id.empty)
    private FrameLayout emptyView;
    @FieldTag(R.id.error_root)
    private FrameLayout errorView;
    @FieldTag(R.id.count)
    private TextView countText;

    private BaseListAdapter<ChatSession> adapter;
    /**
     * The adapter holds this same list. queryCallback clears and refills it in place, then calls
     * notifyDataSetChanged.
     */
    private List<ChatSession> items;

    private void observeNotification(boolean on) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, on);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_waiting_video_call;
    }

    @Override
    protected void initContent() {
        handler = HandlerFactory.getHandler();
        items = new ArrayList<>();
        adapter = new BaseListAdapter<>(getContext(), items, new ViewHolderFactory(VisitorItemBinder.class));
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        observeNotification(true);
        // The initial load; onCurrent fetches again whenever the tab is selected.
        ChatApi.getVideoQueue(queryCallback);
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        setTitle("等待接起列表");
        ChatApi.getVideoQueue(queryCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer registered in onActivityCreated.
        observeNotification(false);
    }

    private final Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            CommandAttachment attachment = (CommandAttachment)customNotification.getAttachment();
            // Notifications without an attachment are ignored. Any other command id leaves the
            // list unchanged.
            if (attachment == null) {
                return;
            } if (attachment.getCmdId() == 11127
                    || attachment.getCmdId() == 11089
                    || attachment.getCmdId() == 99000) {
                ChatApi.getVideoQueue(queryCallback);
            }
        }
    };

    private final HttpCallback<List<ChatSession>> queryCallback = new HttpCallback<List<ChatSession>>() {
        @Override
        public void onResult(int code, List<ChatSession> res) {
            // The badge counts the raw result, before the transfer filter, and is updated even
            // when the tab is not current; a failed or null result sets it to 0. For example, 5
            // sessions with 2 in transfer give a badge of 5 but "共 3 条视频通话".
            setTabBadgeCount(res == null ? 0 : res.size());
            if (!isCurrent()) {
                return;
            }
            // Any code other than 200, or a null list, shows only the error view.
            if (code != 200 || res == null) {
                countText.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                return;
            }
            errorView.setVisibility(View.GONE);
            // Emptiness is judged on the unfiltered result. If every session is in transfer, the
            // list stays visible with a count of 0.
            if (res.size() > 0) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                countText.setVisibility(View.VISIBLE);
                // The list is refilled in place, skipping sessions where isVideoCallInTransfer is
                // true.
                items.clear();
                for (ChatSession session : res) {
                    if (!session.isVideoCallInTransfer()) {
                        items.add(session);
                    }
                }
                countText.setText("共 " + items.size() + " 条视频通话");
                adapter.notifyDataSetChanged();
            } else {
                // On an empty result, items keeps its previous contents, but the list view is
                // hidden.
                countText.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    };
}
