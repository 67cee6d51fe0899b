/*
 * Runs one-click voice calls for a customer session on the NERtc SDK through a single shared
 * manager. requestAndJoinRoom asks the server to open a call, builds a MeetingInfo from the reply
 * and the local session, fetches a token, and then starts MainMeetingActivity. startMeeting stores
 * that MeetingInfo and sets up the engine once, and the engine's callbacks go to whichever
 * RtcEventListener is current. release tears the engine down and resets the initialized, busy,
 * floating and listener state so a later startMeeting sets it up again. hangUpVideo posts a local
 * hang-up notification and reports the hang-up to the server, and it uses none of the manager's
 * state.
 */
package com.qiyukf.desk.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.lava.nertc.sdk.AbsNERtcCallbackEx;
import com.netease.lava.nertc.sdk.LastmileProbeResult;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo;
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import app.chat.network.ChatApi;

import app.BaseApplication;

import meeting.ErrorCode;

import com.qiyukf.desk.nimlib.invocation.NotificationCenter;

import app.http.HttpCallback;

import rtc.RtcEventListener;

import app.model3.ChatSession;

import org.json.JSONObject;

import app.protocol.video.VideoSessionType;

import com.qiyukf.rpcinterface.model.ApiResponse;

import app.session.SessionManager2;

import app.session2.PrefsStore;

import com.qiyukf.common.util.JsonUtils;

public class MeetingVideoManager {

    /**
     * Lazily created singleton. The field is volatile so the double-checked locking in getInstance
     * never publishes a half-built object to another thread.
     */
    private static volatile MeetingVideoManager instance;

    /**
     * Set only by startMeeting. It stays null until then, so getMeetingInfo and backToMeeting pass
     * null before a meeting starts.
     */
    private MeetingInfo meetingInfo;
    /**
     * Guards initEngine so the engine is set up at most once between release calls. It stays false
     * when both init attempts fail, which lets a later call try again.
     */
    private boolean isEngineInitialized = false;
    private boolean floating = false;
    /**
     * Read by the SDK callback on each event rather than captured once, so setListener can
     * redirect events mid-call. It may be null after release.
     */
    private RtcEventListener listener = null;
    /**
     * Set from outside through setBusy. When true, openMeetingActivity only shows a toast and
     * starts no activity.
     */
    private boolean isBusy = false;

    public static MeetingVideoManager getInstance() {
        // The first check avoids locking on every call. The second check, inside the lock, stops
        // two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (MeetingVideoManager.class) {
                if (instance == null) {
                    instance = new MeetingVideoManager();
                }
            }
        }
        return instance;
    }

    /**
     * 一键直接进入语音通话流程
     * 内部进行以下流程：
     * 1.通知服务端开启通话，根据返回结果构建meetingInfo
     * 2.请求token后打开通话界面
     */
    public static void requestAndJoinRoom() {
        /*通知服务器开启视频通话*/
        ChatApi.enterVideoCall(new HttpCallback<ApiResponse>() {
            @Override
            public void onResult(int code, ApiResponse response) {
                // A reply that is not 200, or that carries no data, ends the flow silently, and no
                // token is requested.
                if (code == 200 && response != null && response.getData() != null) {
                    final JSONObject result = JsonUtils.toJsonObject(response.getData().toString());
                    String videoRoomName = JsonUtils.getString(result, "videoRoomName");
                    String videoChannelId = JsonUtils.getString(result, "videoChannelId");
                    long sessionId = JsonUtils.getLong(result, "sessionId");
                    // The call is tied to a session known locally. If the server's sessionId has
                    // no matching ChatSession, the flow stops here.
                    ChatSession session =SessionManager2.getInstance().getSession(sessionId);
                    if (session == null) {
                        return;
                    }
                    final MeetingInfo meetingInfo = new MeetingInfo();
                    meetingInfo.setSessionId(sessionId);
                    // The room name wins when it is non-empty. Otherwise the channel id is used,
                    // for example videoRoomName "" and videoChannelId "abc" give roomId "abc".
                    meetingInfo.setRoomId(TextUtils.isEmpty(videoRoomName) ? videoChannelId : videoRoomName);
                    // The user id is the decimal text of sessionId with "8" in front, parsed back
                    // to a long. For example, sessionId 123 gives userId 8123. parseLong throws
                    // NumberFormatException if the joined text is not a valid long.
                    meetingInfo.setUserId(Long.parseLong("8" + sessionId));
                    meetingInfo.getStaffInfo().setName(session.getStaff().getRealname());
                    meetingInfo.getStaffInfo().setId(session.getVisitor().getId());
                    meetingInfo.getStaffInfo().setClientName(session.getVisitor().getRealName());
                    meetingInfo.getStaffInfo().setIconUrl(session.getVisitor().getAvatar());
                    meetingInfo.setAppkey();
                    // The call starts as audio only: local video is off and local audio is on.
                    meetingInfo.setEnableLocalVideo(false);
                    meetingInfo.setEnableLocalAudio(true);
                    meetingInfo.setVideoRatio(1280);//这里定成720p
                    /*请求服务端获取token*/
                    ChatApi.getVideoToken(meetingInfo, new HttpCallback<String>() {
                        @Override
                        public void onResult(int code, String response) {
                            if (code == 200 && !TextUtils.isEmpty(response)) {
                                meetingInfo.setToken(response);
                                // The application context is passed here, which is why
                                // openMeetingActivity has to add FLAG_ACTIVITY_NEW_TASK. The busy
                                // check there can still turn the call away after the server has
                                // opened it.
                                MeetingVideoManager.getInstance().openMeetingActivity(BaseApplication.getInstance(), meetingInfo);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 挂断视频通话
     */
    public static void hangUpVideo(MeetingInfo meetingInfo, ErrorCode errorCode, Activity activity) {
        // The attachment carries only the session id, so listeners for the notification can tell
        // which session ended.
        VideoSessionType attachment = new VideoSessionType();
        attachment.setSessionId(meetingInfo.getSessionId());
        // 本地投递一条挂断通知
        NotificationCenter.notifyCustomNotification(MessageBuilder.createCustomReceivedNotification("-1", "-1", attachment, System.currentTimeMillis()));

        // Tied to the given activity through ActivityCallback. The response is received but no
        // field of it is read.
        ActivityCallback<QiyukfApiBase<Object>> callback = new ActivityCallback<QiyukfApiBase<Object>>(activity) {
            @Override
            public void onResponse(QiyukfApiBase<Object> result) {

            }
        };
        // The request sends the meeting's appkey, the session id and the error code as strings,
        // along with the stored login token from PrefsStore.
        RPCApiFactory.create(QiyukfApi.class)
                .hungUpVideo(meetingInfo.getAppkey(), String.valueOf(meetingInfo.getSessionId()),
                        String.valueOf(errorCode.getCode()), PrefsStore.getToken())
                .enqueue(callback);
    }

    public MeetingInfo getMeetingInfo() {
        return meetingInfo;
    }

    /**
     * Stores meetingInfo before the engine is set up, so it is already readable from callbacks
     * fired during init. If the engine was already initialized, eventListener is ignored and only
     * meetingInfo changes.
     */
    public void startMeeting(Context context,
                             MeetingInfo meetingInfo,
                             RtcEventListener eventListener) {
        this.meetingInfo = meetingInfo;
        initEngine(context, meetingInfo.getAppkey(), eventListener);
    }

    public boolean isFloating() {
        return floating;
    }

    public boolean isBusy() {
        return isBusy;
    }

    /**
     * 释放SDK并重置状态
     */
    public void release() {
        // The SDK instance is released first. The flags are then reset so the next initEngine runs
        // a full init, and so a new call is not refused as busy or shown as floating.
        NERtcEx.getInstance().release();
        isEngineInitialized = false;
        isBusy = false;
        listener = null;
        floating = false;
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    public void setListener(RtcEventListener listener) {
        this.listener = listener;
    }

    /**
     * Returns early once initialized, without replacing the listener. Use setListener to change
     * the receiver of events after that.
     */
    public void initEngine(Context context, String appKey, RtcEventListener eventListener) {
        if (isEngineInitialized) return;
        this.listener = eventListener;
        NERtcParameters parameters = new NERtcParameters();
        // Server-side recording of audio and video is enabled through SDK parameters set before
        // init.
        parameters.setBoolean(NERtcParameters.KEY_SERVER_RECORD_AUDIO, true);
        parameters.setBoolean(NERtcParameters.KEY_SERVER_RECORD_VIDEO, true);
        NERtcEx.getInstance().setParameters(parameters);

        NERtcOption options = new NERtcOption();
        options.logLevel = 2;

        // 将SDK回调转发给当前监听者
        AbsNERtcCallbackEx absNERtcCallbackEx = (new AbsNERtcCallbackEx() {
            public void onFirstAudioFrameDecoded(long uid) {
            }

            public void onFirstAudioDataReceived(long uid) {
            }

            public void onLocalAudioVolumeIndication(int volume) {
            }

            public void onLocalAudioVolumeIndication(int volume, boolean vadFlag) {
            }

            // Forwards the join result, channel, elapsed time and uid unchanged.
            public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
                if (listener != null) {
                    listener.onJoinChannel(result, channelId, elapsed, uid);
                }
            }

            public void onLeaveChannel(int result) {
                if (listener != null) {
                    listener.onLeaveChannel(result);
                }
            }

            public void onError(int errorCode) {
            }

            public void onUserJoined(long uid) {
                if (listener != null) {
                    listener.onUserJoined(uid);
                }
            }

            public void onUserLeave(long uid, int reason) {
                if (listener != null) {
                    listener.onUserLeave(uid, reason);
                }
            }

            public void onUserAudioStart(long uid) {
                if (listener != null) {
                    listener.onUserAudioStart(uid);
                }
            }

            public void onUserAudioStop(long uid) {
                if (listener != null) {
                    listener.onUserAudioStop(uid);
                }
            }

            public void onReconnectingStart() {
            }

            public void onFirstVideoFrameDecoded(long uid, int width, int height) {
            }

            public void onUserVideoProfileUpdate(long uid, int maxProfile) {
            }

            public void onVirtualBackgroundSourceEnabled(boolean enabled, int reason) {
            }

            public void onLiveStreamState(String tag, String url, int liveState) {
            }

            public void onClientRoleChange(int oldRole, int newRole) {
                if (listener != null) {
                    listener.onClientRoleChange(oldRole, newRole);
                }
            }
            public void onConnectionStateChanged(int state, int reason) {
            }
            public void onWarning(int warning) {
            }
            // A disconnect is forwarded even though connection state changes and reconnect starts
            // are not.
            public void onDisconnect(int reason) {
                if (listener != null) {
                    listener.onDisconnect(reason);
                }
            }

            public void onMediaRightChange(boolean isAudioBanned, boolean isVideoBanned) {
            }

            public void onReJoinChannel(int result, long channelId) {
            }

            public void onAudioMixingStateChanged(int reason) {
            }

            public void onAudioEffectFinished(int effectId) {
            }

            public void onAudioDeviceChanged(int devType) {
            }

            public void onAudioDeviceStateChange(int deviceType, int deviceState) {
            }

            public void onConnectionTypeChanged(int newConnectionType) {
            }

            public void onVideoDeviceStageChange(int deviceStage) {
            }

            public void onCameraFocusChanged(Rect focusRect) {
            }

            public void onCameraExposureChanged(Rect exposureRect) {
            }

            public void onAudioMixingTimestampUpdate(long timeStampMS) {
            }

            // The parameters arrive with short names but are passed through in the same order: the
            // user id and then the int value.
            @Override
            public void onUserVideoStart(long l, int i) {
                if (listener != null) {
                    listener.onUserVideoStart(l, i);
                }
            }

            @Override
            public void onUserVideoStop(long l) {
                if (listener != null) {
                    listener.onUserVideoStop(l);
                }
            }

            @Override
            public void onUserVideoMute(long l, boolean b) {

            }

            @Override
            public void onUserSubStreamVideoStart(long l, int i) {
                if (listener != null) {
                    listener.onUserSubStreamVideoStart(l, i);
                }
            }

            @Override
            public void onUserSubStreamVideoStop(long l) {
                if (listener != null) {
                    listener.onUserSubStreamVideoStop(l);
                }
            }

            @Override
            public void onUserSubStreamAudioStart(long l) {

            }

            @Override
            public void onUserSubStreamAudioStop(long l) {

            }

            @Override
            public void onUserSubStreamAudioMute(long l, boolean b) {

            }

            @Override
            public void onAudioRecording(int code, String filePath) {
            }

            @Override
            public void onFirstVideoDataReceived(long uid) {
            }

            @Override
            public void onLastmileProbeResult(LastmileProbeResult result) {
            }

            @Override
            public void onLastmileQuality(int quality) {
            }

            @Override
            public void onLocalPublishFallbackToAudioOnly(boolean isFallback, NERtcVideoStreamType streamType) {
            }

            @Override
            public void onLocalVideoWatermarkState(NERtcVideoStreamType streamType, int state) {
            }

            @Override
            public void onMediaRelayReceiveEvent(int event, int code, String channelName) {
            }

            @Override
            public void onMediaRelayStatesChange(int state, String channelName) {
            }

            @Override
            public void onRecvSEIMsg(long uid, String seiMsg) {
            }

            @Override
            public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume) {
            }

            @Override
            public void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean isFallback, NERtcVideoStreamType streamType) {
            }

            @Override
            public void onUserAudioMute(long uid, boolean muted) {
            }

            @Override
            public void onFirstVideoDataReceived(NERtcVideoStreamType streamType, long uid) {
            }

            @Override
            public void onFirstVideoFrameDecoded(NERtcVideoStreamType streamType, long uid, int width, int height) {
            }

            @Override
            public void onUserVideoMute(NERtcVideoStreamType streamType, long uid, boolean muted) {
            }

            // Both the short and the extra-info forms of user join and leave are forwarded, so a
            // listener may receive both for the same event.
            @Override
            public void onUserJoined(long uid, NERtcUserJoinExtraInfo joinExtraInfo) {
                if (listener != null) {
                    listener.onUserJoined(uid, joinExtraInfo);
                }
            }

            @Override
            public void onUserLeave(long uid, int reason, NERtcUserLeaveExtraInfo leaveExtraInfo) {
                if (listener != null) {
                    listener.onUserLeave(uid, reason, leaveExtraInfo);
                }
            }
        });

        // The callback and options are built once and reused for both attempts.
        try {
            NERtcEx.getInstance().init(
                    context.getApplicationContext(),
                    appKey,
                    absNERtcCallbackEx,
                    options);
            isEngineInitialized = true;
        } catch (Exception e) {
            // 初始化失败，释放Engine单例后重试
            NERtcEx.getInstance().release();
            isEngineInitialized = false;
            try {
                NERtcEx.getInstance().init(
                        context.getApplicationContext(),
                        appKey,
                        absNERtcCallbackEx,
                        options);
                isEngineInitialized = true;
            } catch (Exception ex) {
                // After the second failure a toast is shown and the flag stays false. No exception
                // reaches the caller, so startMeeting returns normally even though the engine did
                // not start.
                Toast.makeText(context, "SDK初始化失败", Toast.LENGTH_LONG).show();
                isEngineInitialized = false;
            }
        }
    }

    public void setBusy(boolean isBusy) {
        this.isBusy = isBusy;
    }

    /**
     * Does nothing but show the busy message while isBusy is true, and the meetingInfo is dropped.
     */
    public void openMeetingActivity(Context context, MeetingInfo meetingInfo) {

        if (isBusy) {
            Toast.makeText(context, context.getResources().getString(R.string.video_call_busy), Toast.LENGTH_SHORT).show();
        } else {
            Intent start = new Intent(context, MainMeetingActivity.class);
            // The extra key "main_meeting_info" is shared with backToMeeting, so both routes hand
            // the activity a MeetingInfo in the same way.
            start.putExtra("main_meeting_info", meetingInfo);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context can be the application context,
            // which cannot start an activity without a task.
            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);

        }
    }

    /**
     * Reopens the meeting screen with the stored MeetingInfo, which is null unless startMeeting
     * ran earlier. It also sets the backFromFloat flag to true. Unlike openMeetingActivity, it
     * does not check isBusy.
     */
    public void backToMeeting(Context context) {
        Intent backIntent = new Intent(context, MainMeetingActivity.class);
        backIntent.putExtra("main_meeting_info", MeetingVideoManager.getInstance().getMeetingInfo());
        backIntent.putExtra("backFromFloat", true);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(backIntent);
    }
}
