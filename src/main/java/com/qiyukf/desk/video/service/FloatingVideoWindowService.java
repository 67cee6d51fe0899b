/*
 * Shows the remote participant of a running video meeting in a small draggable overlay window.
 * onCreate adds the overlay only when MeetingVideoManager reports a live meeting. onStartCommand
 * then binds the video canvas, registers message and logout observers, and installs an
 * RtcEventListener that keeps the canvas and the name placeholder in step with the remote streams.
 * Server notifications can end the call, or start a token refresh that leaves the channel and
 * rejoins from onLeaveChannel through the rejoinPending flag. Tapping the window returns to the
 * meeting, and onDestroy unregisters the observers and removes the overlay.
 */
package com.qiyukf.desk.video.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.video.MeetingVideoManager;

import app.chat.network.ChatApi;

import app.http.HttpCallback;

import app.protocol.video.VideoSessionType;

import com.qiyukf.common.util.JsonUtils;

import util2.ScreenUtil;
import util2.ToastUtil;

import rtc.RtcEventListener;

import meeting.ErrorCode;

import org.json.JSONObject;

public class FloatingVideoWindowService extends Service {
    private String TAG = "FloatingVideoWindowService";

    /**
     * Builds the overlay window parameters and also stores them in the layoutParams field, which
     * addFloatingView and the drag handler later change in place.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        layoutParams = params;
        // The window type depends on the API level: O and above use TYPE_APPLICATION_OVERLAY, the
        // one level above N uses TYPE_PHONE, and N and below fall back to TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT > Build
                .VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // NOT_FOCUSABLE plus NOT_TOUCH_MODAL let keys and touches outside the small window reach
        // the app underneath, so only touches on the overlay itself are taken.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // The window is the layout's 120 x 160 dp, which inflating without a parent drops.
        layoutParams.width = ScreenUtil.dpToPx(120);
        layoutParams.height = ScreenUtil.dpToPx(160);
        return layoutParams;
    }

    /**
     * A call counts as active only when meeting info exists and the manager is busy; both
     * lifecycle entry points stop the service when this is false.
     */
    private boolean isCallActive() {
        MeetingVideoManager manager = MeetingVideoManager.getInstance();
        return manager.getMeetingInfo() != null && manager.isBusy();
    }

    /**
     * Must run after addFloatingView, because it looks up the child views inside floatView and
     * reads the current meeting info, which isCallActive has just checked is present.
     */
    private void bindVideoView() {
        videoView = floatView.findViewById(R.id.video_view);
        nameView = floatView.findViewById(R.id.contact_name_view);
        String nickname = "访客";
        // The label falls back to the fixed visitor text when there is no staff info or its client
        // name is empty.
        if (MeetingVideoManager.getInstance().getMeetingInfo().getStaffInfo() != null && !TextUtils.isEmpty(MeetingVideoManager.getInstance().getMeetingInfo().getStaffInfo().getClientName())) {
            nickname = MeetingVideoManager.getInstance().getMeetingInfo().getStaffInfo().getClientName();
        }
        nameView.setText(nickname);
        videoView.setScalingType(1);
        // NERtcVideoView 作为显示远端用户图像的画布（view）
        if (MeetingVideoManager.getInstance().getMeetingInfo().isRemoteSubVideoEnable()) {
            // If the remote sub stream is already on, the canvas is attached to it; otherwise it
            // is attached to the remote main video.
            NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(videoView, MeetingVideoManager.getInstance().getMeetingInfo().getRemoteUserId());
        } else {
            NERtcEx.getInstance().setupRemoteVideoCanvas(videoView, MeetingVideoManager.getInstance().getMeetingInfo().getRemoteUserId());
        }
        updateNameVisibility();
        // A tap hands control back to the full meeting screen and ends this service, which removes
        // the overlay in onDestroy.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingVideoManager.getInstance().backToMeeting(FloatingVideoWindowService.this);
                stopSelf();
            }
        });
    }

    /**
     * Inflates the window layout without a parent and adds it as a system overlay anchored to the
     * top right, 10 dp from the right and 70 dp from the top.
     */
    private void addFloatingView() {
        windowManager = ((WindowManager) getApplicationContext()
                .getSystemService("window"));
        createLayoutParams();
        // With RIGHT gravity, layoutParams.x is measured from the right edge, which is why the
        // drag handler subtracts the touch position from a width.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.x = ScreenUtil.dpToPx(10);
        layoutParams.y = ScreenUtil.dpToPx(70);
        layoutInflater = LayoutInflater.from(getApplicationContext());
        floatView = layoutInflater.inflate(R.layout.layout_video_window, null);
        windowManager.addView(floatView, layoutParams);
    }

    /**
     * Handles server custom notifications for this meeting and reacts by command id: some end the
     * call and one refreshes the token and rejoins.
     */
    private void handleNotification(CustomNotification notification) {
        CommandAttachment attachment = ((CommandAttachment) notification.getAttachment());
        if (attachment == null) {
            return;
        }
        // A notification whose JSON content carries a sessionid different from the current
        // meeting's is ignored; content without JSON or without that key is processed.
        if (!TextUtils.isEmpty(notification.getContent())) {
            JSONObject json = JsonUtils.parse(notification.getContent());
            if (json != null && json.has("sessionid") && MeetingVideoManager.getInstance().getMeetingInfo().getSessionId() != JsonUtils.getLong(json, "sessionid")) {
                return;
            }
        }

        int cmd = attachment.getCmdId();
        switch (cmd) {
            case 11089:
                // For command 11089 the attachment is read as a VideoSessionType, its type is
                // mapped to an ErrorCode whose text is shown when one exists, and the call ends
                // either way.
                VideoSessionType t = (VideoSessionType) attachment;
                ErrorCode e = ErrorCode.getEnumByCode(t.getType());
                if (e != null) {
                    ToastUtil.showShort(e.getChValue());
                }
                leaveAndStop();
                break;
            case 6:
            case 7:
                leaveAndStop();
                break;
            case 11096:
                // For command 11096 a new video token is requested; on HTTP 200 with a non-empty
                // body the meeting rejoins with it, otherwise an error toast is shown and the call
                // ends.
                HttpCallback<String> callback = new HttpCallback<String>() {
                    @Override
                    public void onResult(int returnCode, String ret) {
                        if (returnCode == 200 && !TextUtils.isEmpty(ret)) {
                            MeetingVideoManager.getInstance().getMeetingInfo().setToken(ret);
                            prepareRejoin(ret, MeetingVideoManager.getInstance().getMeetingInfo().getUserId(), MeetingVideoManager.getInstance().getMeetingInfo().getRoomId());
                        } else {
                            ToastUtil.showShort("请求错误,请稍候重试");
                            leaveAndStop();
                        }
                    }
                };
                ChatApi.getVideoToken(MeetingVideoManager.getInstance().getMeetingInfo(), callback);
                break;
            default:
                break;
        }
    }

    /**
     * Registers or unregisters both observers together, so the same boolean must be passed for
     * setup and teardown; the observing flag keeps these calls paired.
     */
    private void observeNotifications(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, register);
        NIMClient.getService(AuthServiceObserver.class).
                observeLogout(logoutObserver, register);
    }


    /**
     * Leaves the channel and stores the new token, user and room; rejoinPending makes the
     * listener's onLeaveChannel join again with these stored values.
     */
    private void prepareRejoin(String token, long uuid, String room) {
        NERtcEx.getInstance().leaveChannel();
        rejoinPending = true;
        MeetingVideoManager.getInstance().getMeetingInfo().setToken(token);
        MeetingVideoManager.getInstance().getMeetingInfo().setUserId(uuid);
        MeetingVideoManager.getInstance().getMeetingInfo().setRoomId(room);
    }

    /**
     * Ends the call completely: it leaves the RTC channel, releases the meeting manager's state
     * and stops the service.
     */
    private void leaveAndStop() {
        NERtcEx.getInstance().leaveChannel();
        MeetingVideoManager.getInstance().release();
        stopSelf();
    }

    /**
     * The contact name is the placeholder for missing video: it hides when the remote main or sub
     * stream is on and shows when both are off.
     */
    private void updateNameVisibility() {
        if (MeetingVideoManager.getInstance().getMeetingInfo().isRemoteVideoEnable() || MeetingVideoManager.getInstance().getMeetingInfo().isRemoteSubVideoEnable()) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without an active meeting the service stops before any window is added, so floatView and
        // windowManager stay null and onStartCommand stops again.
        if (!isCallActive()) {
            stopSelf();
            return;
        }
        addFloatingView();
        // Drags the window once the finger has moved horizontally past the touch slop from the
        // press point. Vertical-only moves never start a drag: a 5 px sideways and 50 px downward
        // move with an 8 px slop stays a tap.
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float curCoordinateX = event.getRawX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new press clears the drag state and falls through to record downX
                        // below.
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(curCoordinateX - downX) > ViewConfiguration.get(getBaseContext()).getScaledTouchSlop()) {
                            dragging = true;
                            // Centres the window on the finger: if getDialogWidth returns 1080, a
                            // touch at raw x 900 on a 300 px view gives x = 1080 - 900 - 150 = 30
                            // from the right edge.
                            layoutParams.x = (int) (ScreenUtil.getDialogWidth() - event.getRawX()
                                    - v.getWidth() / 2);
                            layoutParams.y = (int) (event.getRawY() - v.getHeight() / 2);
                            windowManager.updateViewLayout(v, layoutParams);
                        }
                        // MOVE returns before downX is updated, so the slop is always measured
                        // from the press point and not from the last move.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Consuming the release after a drag keeps the view's own handling from
                        // turning it into a click; otherwise false lets the click listener fire.
                        if (dragging) {
                            return true;
                        }
                        break;
                }
                downX = curCoordinateX;
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // observing guards the unregister, so a service stopped in onCreate, which never
        // registered, does not unregister.
        if (observing) {
            observeNotifications(false);
            observing = false;
        }
        if (floatView != null) {
            // The view is removed only if it is still attached, and floatView is cleared so later
            // callbacks see no window.
            if (windowManager != null && floatView.getParent() != null) {
                windowManager.removeView(floatView);
            }
            floatView = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stops when there is no live call or when onCreate did not create the window.
        if (!isCallActive() || floatView == null || windowManager == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        bindVideoView();
        // onStartCommand can run several times for one service, so the flag keeps the observers
        // from being registered twice.
        if (!observing) {
            observeNotifications(true);
            observing = true;
        }
        // Replaces the manager's RTC listener with one that drives this window; each start
        // installs a fresh instance.
        MeetingVideoManager.getInstance().setListener(new RtcEventListener() {
            @Override
            public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
            }

            @Override
            public void onLeaveChannel(int result) {
                // This leave was started by prepareRejoin, so the channel is joined again with the
                // token, room and user it stored, and the flag is cleared so later leaves do
                // nothing.
                if (rejoinPending) {
                    NERtcEx.getInstance().joinChannel(MeetingVideoManager.getInstance().getMeetingInfo().getToken(), MeetingVideoManager.getInstance().getMeetingInfo().getRoomId(), MeetingVideoManager.getInstance().getMeetingInfo().getUserId());
                    rejoinPending = false;
                }
            }

            @Override
            public void onDisconnect(int reason) {

            }

            @Override
            public void onClientRoleChange(int oldRole, int newRole) {

            }

            @Override
            public void onUserJoined(long uid) {
                Log.i(TAG, "onUserJoined uid: " + uid);
                // Remembers the remote user so bindVideoView can attach the canvas to them on a
                // later start.
                MeetingVideoManager.getInstance().getMeetingInfo().setRemoteUserId(uid);
            }

            @Override
            public void onUserVideoStart(long uid, int maxProfile) {
                // Subscribes to the high quality main stream, marks it on, points the canvas at
                // this user, and then hides the name placeholder.
                NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);
                MeetingVideoManager.getInstance().getMeetingInfo().setRemoteVideoEnable(true);
                NERtcEx.getInstance().setupRemoteVideoCanvas(videoView, uid);
                updateNameVisibility();
            }

            @Override
            public void onUserVideoStop(long uid) {
                MeetingVideoManager.getInstance().getMeetingInfo().setRemoteVideoEnable(false);
                updateNameVisibility();
            }

            @Override
            public void onUserSubStreamVideoStart(long uid, int maxProfile) {
                // 设置是否接收指定uid用户的辅流视频，true: 接收；false: 不接收
                NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, true);
                // Sub stream start re-targets the same canvas to the sub stream, so it replaces
                // the main video in this single view.
                MeetingVideoManager.getInstance().getMeetingInfo().setRemoteSubVideoEnable(true);
                NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(videoView, uid);
                updateNameVisibility();
            }

            @Override
            public void onUserSubStreamVideoStop(long uid) {
                // 设置是否接收指定uid用户的辅流视频，true: 接收；false: 不接收
                NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, false);
                MeetingVideoManager.getInstance().getMeetingInfo().setRemoteSubVideoEnable(false);
                // Passing a null view detaches the canvas from the stopped sub stream.
                NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(null, uid);
                updateNameVisibility();
            }

            @Override
            public void onUserAudioStart(long uid) {

            }

            @Override
            public void onUserAudioStop(long uid) {

            }

            @Override
            public void onUserLeave(long uid, int reason) {
                // Clears both stream flags and the remote user, and unsubscribes both streams, so
                // the name placeholder shows again.
                MeetingVideoManager.getInstance().getMeetingInfo().setRemoteVideoEnable(false);
                MeetingVideoManager.getInstance().getMeetingInfo().setRemoteSubVideoEnable(false);
                MeetingVideoManager.getInstance().getMeetingInfo().setRemoteUserId(0L);
                NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, false);
                NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, false);
                updateNameVisibility();
            }
        });
        return START_NOT_STICKY;
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater layoutInflater;
    /**
     * The overlay root view; it is null before addFloatingView and after onDestroy, and
     * onStartCommand checks this.
     */
    private View floatView;
    /**
     * Raw x of the last press or release, which is the reference point for the drag slop.
     */
    private float downX;
    /**
     * True once the current gesture has passed the slop, so its release is not treated as a click.
     */
    private Boolean dragging = false;
    private NERtcVideoView videoView;
    /**
     * Set between prepareRejoin leaving the channel and the listener's rejoin in onLeaveChannel.
     */
    private boolean rejoinPending;
    private TextView nameView;

    private final Observer<CustomNotification> notificationObserver = notification -> handleNotification(notification);

    /**
     * Any logout event ends the call and the service.
     */
    private final Observer<Integer> logoutObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer integer) {
            leaveAndStop();
        }
    };

    /**
     * True while the notification and logout observers are registered.
     */
    private boolean observing;
}
