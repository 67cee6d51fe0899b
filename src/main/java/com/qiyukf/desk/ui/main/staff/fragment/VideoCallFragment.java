/*
 * Shows the queue of video calls waiting to be answered and keeps that tab's badge up to date. The
 * queue is fetched through QueueService when the activity is created, each time the tab becomes
 * current, and whenever a custom notification carrying one of three command ids arrives. Every
 * fetch reports to the same callListCallback, which always updates the badge but only touches the
 * list, empty, error and count views while the tab is current. The items list is created in
 * loadData and shared by reference with the adapter, so the callback refills it in place. The
 * notification observer is registered in onActivityCreated and removed in onDestroy.
 */
package com.qiyukf.desk.ui.main.staff.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qiyukf.common.util.ThreadUtils;
import com.qiyukf.common.util.inject.ViewInject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.attachment.CustomAttachment;
import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
import com.qiyukf.desk.data.model.ChatSession;
import com.qiyukf.desk.http.util.ListCallback;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.service.QueueService;
import com.qiyukf.desk.ui.main.MainTabFragment;
import com.qiyukf.desk.ui.main.session.holder.ChatSessionHolder;
import com.qiyukf.desk.widget.listview.ScrollListView;

import java.util.ArrayList;
import java.util.List;

public class VideoCallFragment extends MainTabFragment {

    @ViewInject(R.id.listview)
    private ScrollListView listView;

    @ViewInject(R.id.error_view)
    private FrameLayout errorView;

    @ViewInject(R.id.empty_view)
    private FrameLayout emptyView;

    @ViewInject(R.id.count_text)
    private TextView countText;

    /**
     * Wraps the items list, so items must be mutated in place rather than reassigned or the
     * adapter would keep showing the old list.
     */
    private BaseListAdapter<ChatSession> adapter;

    private List<ChatSession> items;

    /**
     * Notifications without an attachment are ignored; a matching command id triggers a full
     * refetch of the queue rather than applying the notification's own contents.
     */
    private final Observer<CustomNotification> callNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            CustomAttachment attachment = (CustomAttachment) message.getAttachment();
            if (attachment == null) {
                return;
            }
            if (attachment.getCmdId() == 11127
                    || attachment.getCmdId() == 11089
                    || attachment.getCmdId() == 99000) {
                QueueService.fetchVideoCallQueue(callListCallback);
            }
        }
    };

    /**
     * Passing true adds the observer and false removes it, so each registration needs a matching
     * removal.
     */
    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(callNotificationObserver, register);
    }

    private final ListCallback<List<ChatSession>> callListCallback = new ListCallback<List<ChatSession>>() {
        @Override
        public void onResult(int code, List<ChatSession> result) {
            // The badge counts the raw result, including calls in transfer that the list later
            // filters out; for example 3 results with 1 in transfer give a badge of 3 but a count
            // text of 2.
            int count = result == null ? 0 : result.size();
            setTabBadgeCount(count);
            // Returning here after setting the badge keeps a background tab's badge fresh without
            // redrawing views that are not on screen.
            if (!isCurrent()) {
                return;
            }
            // Success needs both code 200 and a non-null result; anything else falls to the error
            // branch.
            if (code == 200 && result != null) {
                errorView.setVisibility(View.GONE);
                if (result.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.VISIBLE);
                    // Clearing first makes each fetch replace the list instead of appending
                    // duplicates.
                    items.clear();
                    for (ChatSession item : result) {
                        // 转接中的视频通话不显示在列表中
                        if (!item.isVideoCallInTransfer()) {
                            items.add(item);
                        }
                    }
                    countText.setText("共 " + items.size() + " 条视频通话");
                    adapter.notifyDataSetChanged();
                } else {
                    countText.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                countText.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.staff_fragment_video_call;
    }

    @Override
    protected void loadData() {
        handler = ThreadUtils.getMainHandler();
        items = new ArrayList<>();
        // Rows are drawn by ChatSessionHolder instances created through the factory.
        adapter = new BaseListAdapter<>(getContext(), items, new ViewHolderFactory(ChatSessionHolder.class));
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerObservers(true);
        // This first fetch sets the badge even before the tab is shown; the list views are filled
        // only once the tab is current.
        QueueService.fetchVideoCallQueue(callListCallback);
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        setTitle("等待接起列表");
        // Refetching each time the tab is shown makes the list reflect the queue at that moment,
        // not just the last notification.
        QueueService.fetchVideoCallQueue(callListCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer here stops notifications from starting fetches after the fragment
        // is destroyed.
        registerObservers(false);
    }
}
