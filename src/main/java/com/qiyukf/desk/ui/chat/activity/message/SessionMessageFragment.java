/*
 * Drives an active chat screen. initSession reads the arguments that bindSession writes and builds
 * one ChatContainer, which both the MessageListPanel and the MsgSendLayout input bar share. It
 * also registers observers for incoming messages and custom notifications. Incoming messages set
 * hasUnread, and a session close notification is sent on resume or pause whenever unread messages
 * exist. Custom notifications drive a video invite banner and message recall. Audio playback
 * starts a proximity sensor: holding the phone near the ear during playback shows a full-screen
 * overlay and the voice-call stream, and moving it away restores them.
 */
package com.qiyukf.desk.ui.chat.activity.message;

import playback.CallManager;
import com.qiyukf.desk.common.media.audioplayer.Playable;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.nimlib.session.MessageDao;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.notification.WithdrawalNotification;
import com.qiyukf.desk.ui.BaseFragment;
import com.qiyukf.desk.ui.chat.actions.ChatAction;
import com.qiyukf.desk.ui.chat.actions.ImageMessageAction;
import com.qiyukf.desk.ui.chat.actions.OpenSessionAction;
import com.qiyukf.desk.ui.chat.actions.VideoCallAction;
import com.qiyukf.desk.ui.chat.module.list.MessageListPanel;
import com.qiyukf.desk.video.WaitingSessionDialog;

import com.qiyukf.desk.protocol.notification.SessionCloseNotification;
import app.protocol.message.SessionRefreshNotification;

import app.protocol.video.VideoSessionType;
import app.protocol.video.VideoUserInfo;

import customization.ChatCustomization;

import app.model3.ChatSession;

import app.util2.ChatMessageHelper;

import audio.AudioPlayManager;

import util2.ToastUtil;

import meeting.ErrorCode;

import app.session.AccountSession;
import app.session.SessionManager2;

import app.container.ChatContainer;
import chat.ChatView;
import chat.sendlayout.MsgSendLayout;

import app.session2.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class SessionMessageFragment extends BaseFragment implements ChatView {

    /**
     * Inflated in onCreateView, and initSession and findViews both look up views in it, so both
     * depend on onCreateView having run first.
     */
    private View rootView;

    /**
     * Created once by the first initSession; later runs only give it the new container and
     * customization.
     */
    protected MsgSendLayout messageController;

    /**
     * initSession, onResume and the observers dereference it, so the arguments must hold a
     * non-null session.
     */
    protected ChatSession session;

    protected MessageListPanel messageListPanel;

    protected TextView tipText;

    /**
     * Shown by an invite notification, and hidden by a click or by a matching close notification.
     */
    private LinearLayout inviteLayout;

    private TextView inviteText;

    /**
     * 会话类型
     */
    protected SessionTypeEnum sessionType;

    /**
     * Null until the first showVideoOverlay call inflates it into the window's decor view; after
     * that it is only shown and hidden.
     */
    private View fullScreenView;

    /**
     * 和对端的会话是否有消息未读,离开会话的时候会使用到
     */
    private boolean hasUnread = false;


    /**
     * A non-null value also tells initProximitySensor that setup has already been done.
     */
    private SensorManager sensorManager;
    /**
     * Stays null on devices without a proximity sensor, which is why register and unregister both
     * check it.
     */
    private Sensor proximitySensor;
    protected SensorEventListener proximityListener;

    //定制消息
    private ChatCustomization customization;

    /**
     * Copied from the session's visitor in initSession and used by onResume to find the visitor's
     * session in SessionManager2.
     */
    protected String visitorNimId;

    /**
     * Does nothing until initProximitySensor has created the manager and listener. Called from
     * onResume and at the end of initProximitySensor.
     */
    private void registerProximityListener() {
        if (proximitySensor != null && sensorManager != null && proximityListener != null) {
            sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * A value of true sets SYSTEM_UI_FLAG_VISIBLE, while false hides the navigation bar.
     * hideVideoOverlay is the only caller shown and passes true.
     */
    @TargetApi(14)
    private void setFullScreen(boolean fullScreen) {
        View decorView = getActivity().getWindow().getDecorView();
        if (fullScreen) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void unregisterProximityListener() {
        // proximitySensor可能为空（设备不支持）
        if (proximitySensor != null && sensorManager != null && proximityListener != null) {
            sensorManager.unregisterListener(proximityListener);
        }
    }

    private void findViews() {
        tipText = (TextView) rootView.findViewById(R.id.broadcast_art);
        //邀请用户
        inviteLayout = (LinearLayout) rootView.findViewById(R.id.invite_user_user_layout);
        inviteText = (TextView) rootView.findViewById(R.id.invite_user_text);
        //支持广播内容的链接操作
        tipText.setMovementMethod(new LinkMovementMethod());
        // Clicking the banner hides it and opens the waiting-session dialog for the invite.
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteLayout.setVisibility(View.GONE);
                WaitingSessionDialog.show(getActivity());
            }
        });
    }

    /**
     * Returns early when detached or when the overlay was never shown or is already gone, so
     * repeated far readings do nothing.
     */
    private void hideVideoOverlay() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (fullScreenView == null || fullScreenView.getVisibility() == View.GONE) {
            return;
        }

        // Passing 0 with this mask clears FLAG_IGNORE_CHEEK_PRESSES, which showVideoOverlay had
        // set.
        activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setFullScreen(true);

        if (fullScreenView != null) {
            fullScreenView.setVisibility(View.GONE);
        }

        // Leaving fullscreen changes the layout, so a list that was at its end is scrolled back to
        // the bottom after 10 ms.
        if (messageListPanel.isScrolledToEnd()) {
            messageListPanel.scrollToBottom(10L);
        }
        // The volume keys return to the music stream only if speaker mode is actually restored,
        // and a hint then tells the user that audio plays on the speaker.
        if (!PrefsStore.isEarPhoneMode() && AudioPlayManager.getInstance().restoreSpeakerMode()) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            messageListPanel.showHint(R.string.switch_play_audio_on_speaker);
        }
    }

    /**
     * Called only from the proximity listener, and only while audio is playing and the phone is
     * near.
     */
    private void showVideoOverlay() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        messageController.hideKeyboard();

        // Ignoring cheek presses and going fullscreen keep the face from triggering touches while
        // the phone is held to the ear.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES,
                WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Inflated into the decor view so the mask covers the whole window, then found by its id
        // through the activity.
        if (fullScreenView == null) {
            View.inflate(activity, R.layout.nim_avchat_full_screen_overlay,
                    (ViewGroup) activity.getWindow().getDecorView());
            fullScreenView = activity.findViewById(R.id.videoPlayerMask);
        }

        fullScreenView.setVisibility(View.VISIBLE);
        // set audio stream
        if (!PrefsStore.isEarPhoneMode() && AudioPlayManager.getInstance().switchAudioStream(AudioManager.STREAM_VOICE_CALL)) {
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
    }

    @Override
    public boolean isSendEnabled() {
        return true;
    }

    @Override
    public boolean canLoadMore() {
        // Loading older messages is blocked while the input bar is recording.
        return !messageController.isRecording();
    }

    @Override
    public void refreshMessages() {
        messageController.hideInputPanel();
    }

    /** Sets the arguments initSession reads: the session, the IM session type and the latest-session flag. */
    public void bindSession(ChatSession session, boolean visitorLatestSession) {
        // A fresh Bundle replaces any earlier arguments, including any "customization" entry that
        // initSession would read.
        Bundle arguments = new Bundle();
        arguments.putSerializable("session", session);
        arguments.putSerializable("type", SessionTypeEnum.Ysf);
        arguments.putBoolean("visitor_latest_session", visitorLatestSession);
        setArguments(arguments);
    }

    /**
     * ************************************** 生命周期 ***************************************
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so rootView is available to initSession and to findViews.
        initSession();
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the input bar so its actions receive them.
        messageController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_message_activity, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageController != null) {
            messageController.onDetach();
        }
        if (messageListPanel != null) {
            messageListPanel.resetSession();
        }
        unregisterProximityListener();

        // Unregisters both SDK observers and clears the fragment as the ChatMessageHelper sender.
        observeMessages(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 标志位清理
        NIMClient.getService(MsgService.class).setChattingAccount(0L, SessionTypeEnum.None);
        // Each step here undoes its counterpart in onResume, including removing the call listener
        // and unregistering the sensor.
        messageController.onPause();
        messageListPanel.pauseNotify();
        AudioPlayManager.getInstance().release();
        AudioPlayManager.getInstance().removeCallStateListener(callListener);
        unregisterProximityListener();
        // hasUnread is set by any message received while the screen was open, so leaving after new
        // messages sends one close notification.
        if (hasUnread) {
            sendSessionCloseNotification();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the recent contact still counts unread messages, a close notification goes out right
        // away, and it also resets hasUnread.
        hasUnread = session.getRecentContact().getUnreadCount() > 0;
        if (hasUnread) {
            sendSessionCloseNotification();
        }
        // Marks this session as the one being chatted with; onPause resets it to 0 and None.
        NIMClient.getService(MsgService.class).setChattingAccount(session.getId(), sessionType);
        messageListPanel.resumeNotify();
        messageListPanel.notifyDataChanged();
        messageController.onResume();
        AudioPlayManager.getInstance().addCallStateListener(callListener);
        registerProximityListener();
        // A SessionRefreshNotification carrying the visitor's session id is sent only when read
        // permission and the read switch are both on and the visitor's session is known.
        if (PrefsStore.isReadPermission() && PrefsStore.isReadSwitchOpen()
                && SessionManager2.getInstance().findByNimId(visitorNimId) != null) {
            SessionRefreshNotification notification = new SessionRefreshNotification();
            notification.setSessionid(String.valueOf(SessionManager2.getInstance().findByNimId(visitorNimId).getId()));
            CustomNotification mcn = MessageBuilder.createCustomNotification(notification);
            NIMClient.getService(MsgService.class).sendCustomNotification(mcn);
        }

    }

    /**
     * getArguments() must be non-null with a "session" entry. bindSession never writes
     * "customization", so with its arguments customization is null and the list gets a transparent
     * header.
     */
    private void initSession() {
        // 聊天对象
        session = (ChatSession) getArguments().getSerializable("session");
        visitorNimId = session.getVisitor().getNimId();
        //聊天类型
        sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        //是否仅查看访客最新留言的会话
        boolean visitorLast = getArguments().getBoolean("visitor_latest_session");
        //定制化
        customization = (ChatCustomization) getArguments().getSerializable("customization");

        ChatContainer container = new ChatContainer(this, session, sessionType, this);


        // 会话窗口
        if (messageListPanel == null) {
            // The first run passes the unread count and the visitor-latest flag. Later runs keep
            // the existing panel and rebind it to the new container.
            messageListPanel = new MessageListPanel(container, rootView,
                    session.getRecentContact().getUnreadCount(), visitorLast);
        } else {
            messageListPanel.rebindHost(container, null);
        }

        // 会话编辑和编辑
        if (messageController == null) {
            // Actions are built only here, so createActions sees the customization read on the
            // first run.
            messageController = new MsgSendLayout(container, rootView, createActions());
            messageController.onConfigChanged(customization);
        } else {
            messageController.setContainer(container, customization);
        }

        // Registration happens after both panels exist, because the observers write to them.
        observeMessages(true);

        // 设置自定义消息背景
        if (customization != null) {
            messageListPanel.showHeaderImage(customization.backgroundUri, customization.backgroundColor);
        } else {
            messageListPanel.showHeaderImage(null, Color.TRANSPARENT);
        }
    }

    /**
     * Registering and unregistering use the same flag, and the fragment is the ChatMessageHelper
     * sender only while it is registered.
     */
    private void observeMessages(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, register);

        ChatMessageHelper.setMessageSender(register ? this : null);
    }

    @Override
    public void handleMessage(IMMessage message) {
        // Puts the message back into the input bar for editing.
        messageController.reEditMessage(message);
    }

    @Override
    public void onMessageLongClick(IMMessage message) {
        // Long-clicking a message shows it as a quote in the input bar.
        messageController.showQuote(message);
    }

    /**
     * Dispatches on the attachment's command id. currentVideoSessionId remembers the session of
     * the last shown invite, and 0 means none.
     */
    private final Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        long currentVideoSessionId = 0;
        @Override
        public void onEvent(CustomNotification customNotification) {
            CommandAttachment attachment = (CommandAttachment) customNotification.getAttachment();
            if (attachment == null) {
                return;
            }
            // For example, an invite for session 42 shows the banner and stores 42. A later close
            // for 42 hides the banner, resets the id to 0 and may show a toast, while a close for
            // 43 is ignored.
            if (attachment.getCmdId() == 11127) {
                //邀请用户
                VideoUserInfo videoUserInfo = (VideoUserInfo) attachment;
                inviteLayout.setVisibility(View.VISIBLE);
                currentVideoSessionId = videoUserInfo.getSessionId();
                inviteText.setText("收到来自 " + videoUserInfo.getUserName() + " 的视频会话邀请");
            } else if (attachment.getCmdId() == 11089) {
                //关闭会话通知
                VideoSessionType videoSessionType = (VideoSessionType) attachment;
                if (videoSessionType.getSessionId() == currentVideoSessionId) {
                    if (inviteLayout.getVisibility() != View.GONE) {
                        inviteLayout.setVisibility(View.GONE);
                        currentVideoSessionId = 0;
                        // The toast appears only when the close type maps to a known ErrorCode.
                        ErrorCode errorCode = ErrorCode.getEnumByCode(videoSessionType.getType());
                        if (errorCode != null) {
                            ToastUtil.showShort(errorCode.getChValue());
                        }
                    }

                }
            }else if(attachment.getCmdId()==28){
                WithdrawalNotification  notification = (WithdrawalNotification)attachment;
                // A withdrawal is applied only when its result is 200. The message is looked up by
                // uuid, with the client message id as a fallback, then marked recalled and its
                // status updated.
                if(notification.getResult()==200){
                    KefuMessage message = MessageDao.queryMessageByUuid(notification.getMsgUuid());
                    if(null==message){
                        message = MessageDao.queryMessageByUuid(notification.getMsgidClient());
                    }
                    if(null!=message){
                        message.setStatus(MsgStatusEnum.recall);
                        NIMClient.getService(MsgService.class).updateIMMessageStatus(message, true);
                    }
                }
            }
        }
    };

    /**
     * Empty batches and messages for a closed session are dropped. Everything else is appended to
     * the list and marks the session unread.
     */
    private Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            if (session.isClosed()) {
                return;
            }
            messageListPanel.addMessages(messages);
            markUnread(messages);
        }
    };

    /**
     * Only sets hasUnread, so that the next onPause sends a close notification.
     */
    public void markUnread(List<IMMessage> messages) {
        hasUnread = true;
    }

    /**
     * Added in onResume and removed in onPause, so playback callbacks reach the fragment only
     * while it is in the foreground.
     */
    private CallManager.CallStateListener callListener = new CallManager.CallStateListener() {

        @Override
        public void onProgress(Playable callSession, long callTime) {

        }

        // The first playback initializes the proximity sensor through updateAudioStream. The
        // screen stays on during playback, and an earpiece hint appears when the voice-call stream
        // is active.
        @Override
        public void onStarted(Playable callSession) {
            // set audio stream
            updateAudioStream();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (AudioPlayManager.getInstance().getAudioStreamType() == AudioManager.STREAM_VOICE_CALL) {
                messageListPanel.showHint(R.string.switch_play_audio_on_earpiece);
            }
        }

        @Override
        public void onEnded(Playable callSession) {
            // Clears keep-screen-on and hides any overlay left from the phone being near the ear.
            getActivity().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            hideVideoOverlay();
        }
    };

    /**
     * Runs only once, because sensorManager becomes non-null. It registers immediately so the
     * sensor works from the first playback, and later resumes register again.
     */
    private void initProximitySensor() {
        if (sensorManager != null) {
            return;
        }
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);


        proximityListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
                    return;
                }

                // 距离小于5且小于传感器最大量程时视为贴近，否则视为远离
                float value = event.values[0];
                // For example, on a sensor with a range of 8, a reading of 3.0 counts as near and
                // 8.0 as far. With a range of 1, a reading of 1.0 counts as far because it is not
                // below the range.
                if (value < 5.0F && value < event.sensor.getMaximumRange()) {
                    // 贴近手机，锁屏
                    if (AudioPlayManager.getInstance().isPlaying()) {
                        showVideoOverlay();
                    }
                } else {
                    // 远离手机
                    hideVideoOverlay();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        registerProximityListener();
    }

    private void updateAudioStream() {
        // Sets the volume keys to control the earpiece or the music stream, depending on the
        // stored earphone preference.
        initProximitySensor();
        if (PrefsStore.isEarPhoneMode()) {
            // 听筒
            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        } else {
            // 扬声器
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * 发送会话关闭通知
     */
    private void sendSessionCloseNotification() {
        // Clears hasUnread so no further close notification is sent until new messages arrive or
        // onResume sees an unread count.
        SessionCloseNotification notification = new SessionCloseNotification();
        notification.setSessionid((int) session.getId());
        CustomNotification cn = MessageBuilder.createCustomNotification(notification);
        NIMClient.getService(MsgService.class).sendCustomNotification(cn);
        hasUnread = false;
    }

    /**
     * ****************************** Action区 *******************************
     */

    protected List<ChatAction> createActions() {
        // The order is image, then video call when enabled for the account, then open session,
        // then any customization actions appended at the end.
        List<ChatAction> actions = new ArrayList<>();
        actions.add(new ImageMessageAction());
        if (AccountSession.isVideoEnabled()) {
            actions.add(new VideoCallAction(session));
        }
        actions.add(new OpenSessionAction(0));
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        return actions;
    }

    @Override
    public boolean sendMessage(IMMessage message, boolean local) {
        if (!isSendEnabled()) {
            return false;
        }

        NIMClient.getService(MsgService.class).sendMessage(message, local);
        // Non-local sends are appended to the list at once, while local ones are only handed to
        // the service.
        if (!local) {
            messageListPanel.appendLocalMessage(message);
        }
        return true;
    }

    @Override
    public void onMessageRead(IMMessage message) {

    }
}
