/*
 * Runs a live chat screen for one session. It reads the session, session type and optional
 * customization from the fragment arguments, builds a shared Container, and attaches a message
 * list panel and an input panel to it. It also serves as their ModuleProxy for sending messages,
 * collapsing the input panel and deciding whether long clicks are allowed. Incoming SDK messages
 * go to the list panel and set a flag, so that onPause sends a mark-read custom notification.
 * While the fragment is resumed, a proximity sensor is registered: bringing the phone close during
 * audio playback switches to a locked fullscreen view on the voice-call stream, and moving it away
 * undoes this.
 */
package com.qiyukf.desk.chat.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.activity.BaseFragment;
import com.qiyukf.desk.chat.SessionCustomization;
import com.qiyukf.desk.chat.actions.BaseAction;
import com.qiyukf.desk.chat.actions.ImageAction;
import com.qiyukf.desk.chat.audio.MessageAudioControl;
import com.qiyukf.desk.chat.module.Container;
import com.qiyukf.desk.chat.module.ModuleProxy;
import com.qiyukf.desk.chat.module.input.InputPanel;
import com.qiyukf.desk.chat.module.list.MessageListPanel;
import com.qiyukf.desk.common.media.audioplayer.BaseAudioControl;
import com.qiyukf.desk.common.media.audioplayer.Playable;
import com.qiyukf.desk.config.DeskPreferences;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.protocol.notification.MarkReadAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息收发模块
 */

public class MessageFragment extends BaseFragment implements ModuleProxy {

    // 聊天对象
    protected UnicornSession session;

    // 聊天对象id
    protected String nimId;

    // 聊天类型
    protected SessionTypeEnum sessionType;

    // model
    protected MessageListPanel messageListPanel;  // 消息列表展示模块
    protected InputPanel inputPanel; // 底部输入框面板模块


    // 提示消息(可点击的锚点)
    protected TextView tipsMessageLabel;

    protected static final String TAG = "MessageActivity";

    // 定制化UI
    private SessionCustomization customization;

    /**
     * Set in onResume when the session has unread messages, and set again whenever a message
     * arrives while the screen is open. onPause reads it to decide whether to send the mark-read
     * notification.
     */
    private boolean needMarkRead = false;//需要标记已读

    /**
     * Overlay inflated into the window's decor view the first time fullscreen is entered, then
     * shown or hidden on later proximity changes.
     */
    private View screenLockLayout;

    private SensorManager mySensorManager;

    protected SensorEventListener proximitySensorEventListener;

    private Sensor myProximitySensor;

    private View rootView;

    /**
     * ***************************************  生命周期 ***************************************************
     */


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both steps use rootView, which onCreateView assigns before onActivityCreated runs.
        // parseIntent must come first because it builds the panels on that view.
        parseIntent();
        findViews();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The mark-read notification is sent only if there were unread messages at resume or a
        // message arrived while the screen was open.
        if (needMarkRead) {
            markAsRead();
        }
        // Clears the chatting account with 0L and None when leaving, so the SDK no longer sees
        // this session as open. onResume sets it again.
        NIMClient.getService(MsgService.class).setChattingAccount(0L, SessionTypeEnum.None);
        inputPanel.onPause();
        MessageAudioControl.getInstance().stopAudio();
        // The playback listener is removed on pause and re-added by initSensors on resume, so
        // playback callbacks reach only a resumed fragment.
        MessageAudioControl.getInstance().removeAudioControllerListener(playAudioListener);
        unregisterProximitySensorListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Evaluated on every resume, so each visit decides again whether mark-read is needed.
        needMarkRead = session.getRecentContact().getUnreadCount() > 0;
        NIMClient.getService(MsgService.class).setChattingAccount(session.getId(), sessionType);
        inputPanel.onResume();
        initSensors();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageListPanel.onDestroy();
        // Unsubscribes the incoming-message observer that parseIntent subscribed.
        registerObservers(false);
        // Also called in onPause. The null checks inside make this harmless when no sensor was
        // ever created.
        unregisterProximitySensorListener();
    }

    /**
     * ****************************** 初始化 ***************************************
     **/

    /**
     * 解析intent
     */
    private void parseIntent() {
        session = (UnicornSession) getArguments().getSerializable("session");
        nimId = session.getVisitor().getNimId();
        sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        customization = (SessionCustomization) getArguments().getSerializable("customization");
        Container container = new Container(this, session, sessionType, this);
        // Panels already present are reloaded with the new container instead of being rebuilt. The
        // unread count is passed to the list panel only when it is first created.
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanel(container, rootView,session.getRecentContact().getUnreadCount());
        } else {
            messageListPanel.reload(container, null);
        }
        if (inputPanel == null) {
            inputPanel = new InputPanel(container, rootView, getActionList());
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }
        registerObservers(true);

        // The chat background is applied only when a customization was supplied in the arguments.
        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }

    }

    private void findViews() {
        tipsMessageLabel = (TextView)rootView.findViewById(R.id.message_tips_label);
        // Lets links in the tips label receive clicks.
        tipsMessageLabel.setMovementMethod(new LinkMovementMethod());
    }



    /**
     * Runs on each resume. It re-adds the playback listener, registers the proximity listener, and
     * points the hardware volume keys at the voice-call stream in earphone mode, or at the music
     * stream otherwise.
     */
    private void initSensors() {
        MessageAudioControl.getInstance().addAudioControllerListener(playAudioListener);
        initProximitySensor();
        registerProximitySensorListener();
        if (DeskPreferences.isEarPhoneMode()) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        } else {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }


    private void initProximitySensor() {
        // The manager, sensor and listener are created once. Later resumes only register the
        // existing listener again.
        if (mySensorManager != null) {
            return;
        }

        mySensorManager = (SensorManager) getActivity().getSystemService(android.content.Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a proximity sensor. The register and
        // unregister helpers then do nothing.
        myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        proximitySensorEventListener = new SensorEventListener() {

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    float range = event.values[0];
                    // A reading counts as near when it is below both 5 and the sensor's maximum
                    // range. For example, 0 with a maximum of 5 is near, while 5 with a maximum of
                    // 5 is far. Near enters fullscreen only while audio is playing; any far
                    // reading exits.
                    if (range < 5 && range < event.sensor.getMaximumRange()) {
                        if (MessageAudioControl.getInstance().isPlayingAudio()) {
                            gotoFullscreen();
                        }
                    } else {
                        exitFromFullscreen();
                    }
                }
            }
        };
    }


    private void gotoFullscreen() {
        if(getActivity() != null) {
            // Hides the keyboard and ignores cheek presses, so touching the screen with the face
            // does not trigger touches while the phone is held to the ear.
            inputPanel.hideKeyboard();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES, WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Inflated into the decor view once and then found by id. Later calls reuse the stored
            // view.
            if (screenLockLayout == null) {
                View.inflate(getActivity(), R.layout.nim_screen_lock_layout, (ViewGroup) getActivity().getWindow().getDecorView());
                screenLockLayout = getActivity().findViewById(R.id.screen_lock_layout);
            }
            screenLockLayout.setVisibility(View.VISIBLE);

            // Outside earphone mode, playback is moved to the voice-call stream. The volume keys
            // follow only if the audio control reports that the stream actually changed.
            if (!DeskPreferences.isEarPhoneMode()) {
                boolean changed = MessageAudioControl.getInstance().updateAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                if (changed) {
                    getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                }
            }
        }
    }


    private void exitFromFullscreen() {
        if (getActivity() != null) {
            // Read before the window flags change, so the list can be scrolled back to the bottom
            // after the layout is restored.
            boolean scrollToBottom = messageListPanel.isAtBottom();
            // setFlags with value 0 and this mask clears the cheek-press flag.
            getActivity().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setNavigationVisibility(true);
            if (screenLockLayout != null) {
                screenLockLayout.setVisibility(View.GONE);
            }

            if (scrollToBottom) {
                messageListPanel.scrollToBottom(10L);
            }

            // Reverses the stream switch made in gotoFullscreen. When the stream was restored, a
            // tip bar announces the switch back to the speaker.
            if (!DeskPreferences.isEarPhoneMode()) {
                boolean changed = MessageAudioControl.getInstance().restoreAudioStreamType();
                if (changed) {
                    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    messageListPanel.showAudioModeTipsBar(R.string.ysf_audio_switch_to_speaker);
                }
            }
        }
    }


    @TargetApi(14)
    private void setNavigationVisibility(boolean visible) {
        // setSystemUiVisibility exists from API 14 onward; older versions skip the call.
        if (Build.VERSION.SDK_INT >= 14) {
            View decorView = getActivity().getWindow().getDecorView();
            if (visible) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }


    private void registerProximitySensorListener() {
        // The null checks cover devices without a proximity sensor and calls made before
        // initProximitySensor has run.
        if (myProximitySensor != null && (mySensorManager != null) && (proximitySensorEventListener != null)) {
            mySensorManager.registerListener(proximitySensorEventListener, myProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    private void unregisterProximitySensorListener() {
        if (myProximitySensor != null && (mySensorManager != null) && (proximitySensorEventListener != null)) {
            mySensorManager.unregisterListener(proximitySensorEventListener);
        }
    }

    /**
     * Always allows sending here. sendMessage checks this first, so subclasses can override it to
     * block sending.
     */
    @Override
    public boolean isAllowSendMessage(){
        return true;
    }

    /**
     * ************************* 消息收发 **********************************
     */

    // 语音播放监听
    private BaseAudioControl.AudioControlListener playAudioListener = new BaseAudioControl.AudioControlListener() {
        @Override
        public void updatePlayingProgress(Playable item, long curPosition) {
        }

        @Override
        public void onAudioControllerReady(Playable item) {
            // Keeps the screen on while audio plays; onEndPlay clears the flag. The earpiece tip
            // is shown only when the current stream is the voice-call stream.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (MessageAudioControl.getInstance().getCurrentAudioStreamType() == AudioManager.STREAM_VOICE_CALL) {
                messageListPanel.showAudioModeTipsBar(R.string.ysf_audio_is_playing_by_earphone);
            }
        }

        @Override
        public void onEndPlay(Playable item) {
            getActivity().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Leaves fullscreen when playback ends, so the lock overlay does not remain visible
            // once nothing is playing.
            exitFromFullscreen();
        }
    };

    // 接收消息观察者
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Null or empty batches are ignored and do not set the mark-read flag.
            if (messages == null || messages.isEmpty()) {
                return;
            }

            // 更新主界面
            messageListPanel.onIncomingMessage(messages);

                // Sets needMarkRead. It is public, so subclasses can override it.
                onReceiveMessage(messages);

        }
    };

    // 注册/注销观察者
    private void registerObservers(boolean register) {

        // The same observer instance is used to subscribe, with true from parseIntent, and to
        // unsubscribe, with false from onDestroy.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, register); //会话框中接收消息

    }

    public void onReceiveMessage(List<IMMessage> messages) {
        needMarkRead = true;
    }


    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse();
    }

    @Override
    public boolean isLongClickEnabled() {
        return !inputPanel.isRecording();
    }

    @Override
    public boolean sendMessage(IMMessage message, boolean isResend) {
        // When sending is not allowed, the message is neither sent nor added to the list, and
        // false is returned.
        if (!isAllowSendMessage()) {
            return false;
        }

        NIMClient.getService(MsgService.class).sendMessage(message, isResend);


        // Only new messages are appended to the list through onMsgSend; resends are not added
        // again.
        if (!isResend) {
            messageListPanel.onMsgSend(message);

        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        inputPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The image action always comes first, followed by any customization actions in their given
     * order.
     */
    protected List<BaseAction> getActionList() {
        final List<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction());
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        return actions;
    }

    /**
     * 标记为已读
     */
    private void markAsRead() {
        // Builds the read mark as a custom notification carrying the session id, not as a chat
        // message.
        MarkReadAttachment attachment = new MarkReadAttachment();
        attachment.setSessionId(session.getId());
        CustomNotification notification = MessageBuilder.createCustomNotification(attachment);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }
}
