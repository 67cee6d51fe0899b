/*
 * Shows a full-screen list of sessions waiting for their video call to be picked up. The
 * constructor inflates the layout, sets up the list, registers a notification observer and
 * requests the queue. The queue is requested again on commands 11127, 11089 and 99000, and
 * whenever the window regains focus. Every response goes through sessionsCallback, which refills
 * the sessions list and switches between the loading, empty and list views. onStop removes the
 * observer and reports to the optional dismiss listener.
 */
package com.qiyukf.desk.video;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.widget.listview.ScrollListView;

import app.chat.network.ChatApi;

import app.http.HttpCallback;

import app.model3.ChatSession;

import adapter.VisitorItemBinder;

import callback.ResultCallback;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 等待视频会话列表
 */
public class WaitingSessionDialog extends Dialog {
    private TextView titleText;
    private ImageView closeImage;
    private FrameLayout emptyLayout;
    private ScrollListView listView;
    private FrameLayout loadingLayout;

    private Context context;
    private BaseListAdapter<ChatSession> sessionAdapter;
    /**
     * The list handed to the adapter. sessionsCallback refills it in place and then notifies the
     * adapter.
     */
    private List<ChatSession> sessions;

    /**
     * Null when the dialog is opened through show.
     */
    private ResultCallback<Boolean> dismissListener;

    /**
     * Ignores notifications without a CommandAttachment. For the three listed commands it
     * refetches the whole queue rather than editing the list.
     */
    private final Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            CommandAttachment command = (CommandAttachment) notification.getAttachment();
            if (command == null) {
                return;
            }
            if (command.getCmdId() == 11127
                    || command.getCmdId() == 11089
                    || command.getCmdId() == 99000) {
                ChatApi.getVideoQueue(sessionsCallback);
            }
        }
    };

    public WaitingSessionDialog(Context context, ResultCallback<Boolean> listener) {
        super(context, R.style.WaitingSessionDialogStyle);
        this.context = context;
        this.dismissListener = listener;
        initDialog();
    }

    private void bindViews() {
        titleText = findViewById(R.id.waiting_dialog_title);
        closeImage = findViewById(R.id.waiting_dialog_close);
        emptyLayout = findViewById(R.id.waiting_dialog_empty);
        listView = findViewById(R.id.waiting_dialog_list);
        loadingLayout = findViewById(R.id.waiting_dialog_loading);
    }

    /**
     * Runs from the constructor, so the first queue request goes out before the dialog is shown.
     * setupList must come after bindViews because it uses the views found there.
     */
    private void initDialog() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_waiting_video_session, null));
        bindViews();
        setupList();
        observeNotifications(true);
        ChatApi.getVideoQueue(sessionsCallback);
    }

    private void setupList() {
        sessions = new ArrayList<>();
        sessionAdapter = new BaseListAdapter<>(getContext(), sessions, new ViewHolderFactory(VisitorItemBinder.class));
        listView.setAdapter(sessionAdapter);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("等待接起视频会话列表");
        closeImage.setVisibility(View.VISIBLE);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void observeNotifications(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, register);
    }

    /**
     * Opens the dialog without a dismiss listener.
     */
    public static Dialog show(Context context) {
        return showWithListener(context, null);
    }

    public static Dialog showWithListener(Context context, ResultCallback<Boolean> listener) {
        Dialog dialog = new WaitingSessionDialog(context, listener);
        // Not cancelable, so the back key does not close it; the close icon wired in setupList
        // calls dismiss.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to fill the screen and anchors it to the bottom.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the observer added in initDialog, then reports true to the listener if one
        // was given.
        observeNotifications(false);
        if (dismissListener != null) {
            dismissListener.onEvent(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refetches the queue each time the dialog regains focus, e.g. after another window on top
        // of it goes away.
        if (hasFocus) {
            ChatApi.getVideoQueue(sessionsCallback);
        }
    }

    private final HttpCallback<List<ChatSession>> sessionsCallback = new HttpCallback<List<ChatSession>>() {
        @Override
        public void onResult(int code, List<ChatSession> list) {
            // On HTTP 200 with a list, the loading view is hidden. On any other result, the
            // loading view is shown again and the list and empty views are hidden.
            if (code == 200 && list != null) {
                loadingLayout.setVisibility(View.GONE);
                if (list.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Sessions in transfer are skipped, so the title count can be lower than the
                    // server's. For example, 3 returned with 1 in transfer gives a title ending in
                    // "(2)".
                    sessions.clear();
                    for (ChatSession session : list) {
                        if (!session.isVideoCallInTransfer()) { // 被转移的不显示
                            sessions.add(session);
                        }
                    }
                    titleText.setText("等待接起视频会话列表 (" + sessions.size() + ")");
                    sessionAdapter.notifyDataSetChanged();
                } else {
                    titleText.setText("等待接起视频会话列表");
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                titleText.setText("等待接起视频会话列表");
                loadingLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    };
}
