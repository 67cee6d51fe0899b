/*
 * Shows the chat for one session. It reads the session, type and options from its arguments, and
 * builds the message list and input panel on the inflated root view. It registers observers for
 * incoming messages and custom notifications; the notifications show or hide a video invite banner
 * and mark recalled messages. While resumed, it sets the session as the chatting account and
 * listens to the audio player for fullscreen changes. Once fullscreen has been entered, the
 * proximity sensor covers the window when the phone is near the face. Read receipts go out on
 * resume when unread messages exist, and on pause when messages arrived since.
 */
package com.qiyukf.desk.ui.chat.activity.message;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.common.AppConfig;
import com.qiyukf.common.utils.helper.ToastUtils;
import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppPermissions;
import com.qiyukf.desk.application.AppSettings;
import com.qiyukf.desk.db.message.LocalMessage;
import com.qiyukf.desk.db.message.MessageDao;
import com.qiyukf.desk.media.video.window.VideoWindow;
import com.qiyukf.desk.media.video.window.VideoWindowManager;
import app.model3.ChatSession;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.protocol.CustomAttachment;
import com.qiyukf.desk.protocol.message.RecallAttachment;
import com.qiyukf.desk.protocol.session.ReadReceiptAttachment;
import com.qiyukf.desk.protocol.session.SessionInfoAttachment;
import com.qiyukf.desk.protocol.video.VideoInviteAttachment;
import com.qiyukf.desk.protocol.video.VideoInviteRequestAttachment;
import com.qiyukf.desk.ui.BaseFragment;
import com.qiyukf.desk.ui.chat.module.input.InputModule;
import com.qiyukf.desk.ui.session.SessionCustomization;
import com.qiyukf.desk.ui.session.action.CopyAction;
import com.qiyukf.desk.ui.session.action.ForwardAction;
import com.qiyukf.desk.ui.session.action.HistoryAction;
import com.qiyukf.desk.ui.session.action.MessageAction;
import com.qiyukf.desk.ui.session.audio.AudioPlayer;
import com.qiyukf.desk.ui.session.module.MessageParams;
import com.qiyukf.desk.ui.session.module.MessageView;
import com.qiyukf.desk.ui.session.module.list.MessageListController;
import com.qiyukf.desk.video.VideoLauncher;
import com.qiyukf.desk.video.constant.VideoEndReason;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements MessageView {

    /**
     * Set on resume when the unread count is positive, and whenever a message batch arrives. Only
     * sendReadNotification clears it, so each pause sends at most one receipt.
     */
    private boolean needReadReport = false;

    protected TextView hintText;

    protected InputModule inputModule;

    protected MessageListController messageList;

    protected SessionTypeEnum sessionType;

    protected ChatSession session;

    protected String visitorNimId;

    private View rootView;

    private SessionCustomization customization;

    private View fullscreenView;

    /**
     * Added to the audio player in onResume and removed in onPause.
     */
    private VideoWindowManager.FullscreenListener fullscreenListener = new VideoWindowManager.FullscreenListener() {

        @Override
        public void onFullscreenExit(VideoWindow videoWindow) {
            // setFlags with value 0 under the keep-screen-on mask clears that flag, undoing the
            // flag set in onFullscreenEnter.
            getActivity().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            exitFromFullscreen();
        }

        @Override
        public void onFullscreenEnter(VideoWindow videoWindow) {
            // Sensors are created on the first enter. initProximitySensor returns early on later
            // calls; after a pause, onResume registers the listener again.
            initSensors();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // When the player reports stream type 0, a tip resource is shown in the message list.
            if (AudioPlayer.getInstance().getStreamType() == 0) {
                messageList.showTip(2131690098);
            }
        }

        @Override
        public void onFullscreenTick(VideoWindow videoWindow, long time) {
        }
    };

    /**
     * Undoes gotoFullscreen. It returns early when there is no activity, or when the cover view
     * was never inflated or is already hidden, so repeated far readings from the sensor do
     * nothing.
     */
    private void exitFromFullscreen() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (fullscreenView == null || fullscreenView.getVisibility() == View.GONE) {
            return;
        }

        // Clears the cheek-press and fullscreen window flags that gotoFullscreen set, then shows
        // the navigation bar again.
        activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setNavigationVisibility(true);
        if (fullscreenView != null) {
            fullscreenView.setVisibility(View.GONE);
        }
        // Leaving the cover stops any voice playback that is still running.
        if (messageList.isVoicePlaying()) {
            messageList.stopVoice(10);
        }

        // Outside call mode with the speaker on, the volume keys go back to the music stream and a
        // tip is shown.
        if (!AppConfig.isCallMode() && AudioPlayer.getInstance().isSpeakerEnabled()) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            messageList.showTip(2131690114);
        }
    }

    /**
     * Called from the proximity listener on a near reading. The cover layout is inflated into the
     * window's decor view only once; after that it is shown and hidden by visibility, which is
     * what exitFromFullscreen checks.
     */
    private void gotoFullscreen() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The keyboard is hidden before the window turns fullscreen and starts ignoring cheek
        // presses.
        inputModule.hideKeyboard();
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES, WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (fullscreenView == null) {
            View.inflate(activity, 2131493051, (ViewGroup)(activity.getWindow().getDecorView()));
            fullscreenView = activity.findViewById(R.id.video_fullscreen_view);
        }
        fullscreenView.setVisibility(View.VISIBLE);
        // Outside call mode, the volume keys switch to the voice-call stream while covered, if the
        // player can use it. exitFromFullscreen may switch them back to music.
        if (!AppConfig.isCallMode() && AudioPlayer.getInstance().canUseStream(AudioManager.STREAM_VOICE_CALL)) {
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
    }

    /**
     * Handles three command ids, casting each to the attachment type it carries. A video invite
     * request shows the banner, a video invite result hides it, and a recall marks a stored
     * message as recalled. Other ids are ignored.
     */
    private final Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        // Session id of the invite currently shown on the banner; 0 means none.
        long currentVideoSessionId = 0;

        @Override
        public void onEvent(CustomNotification customNotification) {
            CustomAttachment attachment = (CustomAttachment) customNotification.getAttachment();
            if (attachment == null) {
                return;
            }
            // Each new request overwrites the stored id, so only the latest invite's result can
            // hide the banner.
            if (attachment.getCmdId() == 11127) {
                VideoInviteRequestAttachment videoInviteRequestAttachment = (VideoInviteRequestAttachment) attachment;
                videoInviteLayout.setVisibility(View.VISIBLE);
                currentVideoSessionId = videoInviteRequestAttachment.getSessionId();
                videoInviteText.setText("收到来自 " + videoInviteRequestAttachment.getUserName() + " 的视频会话邀请");
            } else if (attachment.getCmdId() == 11089) {
                VideoInviteAttachment videoInviteAttachment = (VideoInviteAttachment) attachment;
                // Example: the banner is shown for session 42 and a result for session 41 arrives.
                // The method returns here, and the banner stays up.
                if (videoInviteAttachment.getSessionId() != currentVideoSessionId) {
                    return;
                }
                if (videoInviteLayout.getVisibility() == View.GONE) {
                    return;
                }
                videoInviteLayout.setVisibility(View.GONE);
                currentVideoSessionId = 0;
                // The result type is mapped to an end reason, whose text is shown as a toast. An
                // unknown type gives null and no toast.
                VideoEndReason reason = VideoEndReason.getEnumByCode(videoInviteAttachment.getType());
                if (reason != null) {
                    ToastUtils.show(reason.getChValue());
                }
            } else if (attachment.getCmdId() == 28) {
                RecallAttachment recallAttachment = (RecallAttachment) attachment;
                // Only a result of 200 applies the recall. The message is looked up by its uuid
                // first, then by its client message id. If neither lookup finds a stored message,
                // nothing changes.
                if (recallAttachment.getResult() == 200) {
                    LocalMessage recallMessage = MessageDao.findMessage(recallAttachment.getMsgUuid());
                    if (recallMessage == null) {
                        recallMessage = MessageDao.findMessage(recallAttachment.getMsgidClient());
                    }
                    if (recallMessage == null) {
                        return;
                    }
                    recallMessage.setStatus(MsgStatusEnum.recall);
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(recallMessage, true);
                }
            }
        }
    };

    private LinearLayout videoInviteLayout;

    private TextView videoInviteText;


    /**
     * Created on the first fullscreen entry by initProximitySensor. Being non-null also marks the
     * sensor setup as done.
     */
    private SensorManager sensorManager;

    /**
     * Null when the device has no proximity sensor. Register and unregister then do nothing, and
     * fullscreen is never entered from the sensor.
     */
    private Sensor proximitySensor;

    protected SensorEventListener proximityListener;

    /**
     * Looks up the hint text and the invite banner in the root view. Tapping the banner hides it
     * and launches the video screen; currentVideoSessionId is not reset by the tap.
     */
    private void findViews() {
        hintText = rootView.findViewById(R.id.hint);
        videoInviteLayout = rootView.findViewById(R.id.video_invite_layout);
        videoInviteText = rootView.findViewById(R.id.video_invite_text);
        // Lets links inside the hint text be clicked.
        hintText.setMovementMethod(new LinkMovementMethod());
        videoInviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoInviteLayout.setVisibility(View.GONE);
                VideoLauncher.launch(getActivity());
            }
        });
    }

    private void initProximitySensor() {
        if (sensorManager != null) {
            return;
        }
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Each change of the proximity value either enters or leaves the fullscreen cover.
        proximityListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    float distance = event.values[0];
                    // Near means a reading below 5 and below the sensor's maximum range. Example:
                    // with a maximum range of 5, a reading of 0 is near and may enter fullscreen,
                    // while a reading of 5 is far and leaves it.
                    boolean isNear = distance < 5.0f && distance < event.sensor.getMaximumRange();
                    if (isNear) {
                        // Entering also needs the audio player to allow fullscreen. Leaving has no
                        // such check.
                        if (AudioPlayer.getInstance().canEnterFullscreen()) {
                            gotoFullscreen();
                        }
                    } else {
                        exitFromFullscreen();
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        // Registered at once on creation; onPause and onResume take over afterwards.
        registerProximitySensorListener();
    }

    private void initSensors() {
        initProximitySensor();

        // In call mode the volume keys control the voice-call stream, otherwise the music stream.
        if (AppConfig.isCallMode()) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        } else {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Sends one read receipt notification carrying the session id, then clears the pending flag.
     */
    private void sendReadNotification() {
        ReadReceiptAttachment attachment = new ReadReceiptAttachment();
        attachment.setSessionId(session.getId());
        CustomNotification customNotification = MessageBuilder.createCustomNotification(attachment);
        NIMClient.getService(MsgService.class).sendCustomNotification(customNotification);

        needReadReport = false;
    }

    /**
     * Needs rootView from onCreateView. The session argument must be present, because its visitor
     * id is read at once. When the fragment already has a list and input module, they are rebound
     * to the new params instead of being built again.
     */
    private void parseIntent() {
        session = (ChatSession) getArguments().getSerializable("session");
        visitorNimId = session.getVisitor().getNimId();

        sessionType = (SessionTypeEnum) getArguments().getSerializable("type");

        boolean loadData = getArguments().getBoolean("visitor_latest_session");

        customization = (SessionCustomization) getArguments().getSerializable("customization");

        MessageParams params = new MessageParams(this, session, sessionType, this);
        if (messageList == null) {
            // The list controller gets the session's unread count and the visitor_latest_session
            // flag.
            messageList = new MessageListController(params, rootView, session.getRecentContact().getUnreadCount(), loadData);
        } else {
            messageList.rebind(params, null);
        }

        if (inputModule == null) {
            // The input module gets the message actions built from the customization read just
            // above, so the customization must be read first.
            inputModule = new InputModule(params, rootView, createMessageActions());
            inputModule.setCustomization(customization);
        } else {
            inputModule.update(params, customization);
        }
        // Observers are registered every time this runs and removed only in onDestroy.
        registerObservers(true);

        // Without a customization, the background is reset to no image and colour 0.
        if (customization != null) {
            messageList.setBackground(customization.backgroundUri, customization.backgroundColor);
        } else {
            messageList.setBackground(null, 0);
        }
    }

    /**
     * Ignores null or empty batches, and every batch once the session is closed. Otherwise the
     * messages are added to the list, and onReceiveMessage flags a read receipt.
     */
    private Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> list) {
            if (list == null || list.isEmpty() || session.isClosed()) {
                return;
            }
            messageList.addMessages(list);
            onReceiveMessage(list);
        }
    };

    @Override
    public boolean isLongClickEnabled() {
        // Long clicks are off while the input module is locked.
        return !inputModule.isLocked();
    }

    /**
     * 设置消息发送
     */
    @Override
    public boolean sendMessage(IMMessage persistMessage, boolean remote) {
        // Returns false without sending when canSendMessage refuses, as the visitor subclass does
        // for a closed session.
        if (!canSendMessage()) {
            return false;
        }
        NIMClient.getService(MsgService.class).sendMessage(persistMessage, remote);
        // Only a local send is added to the list here; a remote send is not.
        if (!remote) {
            messageList.addMessage(persistMessage);
        }
        return true;
    }

    @Override
    public void onMessageEdit(IMMessage imMessage) {
        inputModule.showEditor(imMessage);
    }

    /**
     * One flag registers or removes both observers together.
     */
    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, register);
    }

    /**
     * Copy and forward are always included; history is added only with the history permission. Any
     * customization actions are appended after these three.
     */
    protected List<MessageAction> createMessageActions() {
        List<MessageAction> actions = new ArrayList<>();
        actions.add(new CopyAction());
        if (AppPermissions.hasHistoryPermission()) {
            actions.add(new HistoryAction(session));
        }
        actions.add(new ForwardAction(0));
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        return actions;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // parseIntent builds the list and input module, then findViews wires the banner. Both rely
        // on rootView from onCreateView.
        parseIntent();
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to the input module.
        inputModule.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131493090, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the list if one was built, stops the proximity listener and removes both
        // message observers.
        super.onDestroy();
        if (messageList != null) {
            messageList.release();
        }
        unregisterProximitySensorListener();
        registerObservers(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the chatting account to 0 with type None; onResume sets it back to this session.
        NIMClient.getService(MsgService.class).setChattingAccount(0, SessionTypeEnum.None);
        inputModule.pause();
        messageList.pause();
        // Stopping playback and dropping the fullscreen listener and sensor means no fullscreen
        // switch happens while paused.
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().removeListener(fullscreenListener);
        unregisterProximitySensorListener();

        // A receipt is sent only if messages arrived after the last one was sent.
        if (needReadReport) {
            sendReadNotification();
        }
    }

    /**
     * Any received batch marks a read receipt as owed on the next pause.
     */
    public void onReceiveMessage(List<IMMessage> msg) {
        needReadReport = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume from the unread count. With a count of 3, a receipt goes out
        // at once and the flag is cleared.
        needReadReport = session.getRecentContact().getUnreadCount() > 0;
        if (needReadReport) {
            sendReadNotification();
        }
        NIMClient.getService(MsgService.class).setChattingAccount(session.getId(), sessionType);
        // Starts and resumes the list's listeners, matching the list pause in onPause.
        messageList.startListeners();
        messageList.resumeListeners();
        inputModule.resume();
        AudioPlayer.getInstance().addListener(fullscreenListener);
        registerProximitySensorListener();

        // When logged in with notifications enabled, and settings hold a session for this visitor,
        // a session info notification is sent. It carries that stored session's id as a string.
        if (AppConfig.isLoggedIn() && AppConfig.isNotificationEnabled() && AppSettings.getInstance().getSession(visitorNimId) != null) {
            SessionInfoAttachment attachment = new SessionInfoAttachment();
            attachment.setSessionid(String.valueOf(AppSettings.getInstance().getSession(visitorNimId).getId()));
            CustomNotification customNotification = MessageBuilder.createCustomNotification(attachment);
            NIMClient.getService(MsgService.class).sendCustomNotification(customNotification);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setNavigationVisibility(boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = getActivity().getWindow().getDecorView();
            if (visible) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    private void registerProximitySensorListener() {
        // Needs the sensor, the manager and the listener. Before the first fullscreen entry, none
        // of them exist and this does nothing.
        if (proximitySensor != null && sensorManager != null && proximityListener != null) {
            sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unregisterProximitySensorListener() {
        // Uses the same guard as registration, so it is safe to call before any sensor setup.
        if (proximitySensor != null && sensorManager != null && proximityListener != null) {
            sensorManager.unregisterListener(proximityListener);
        }
    }

    @Override
    public void onMessageReceived(IMMessage msg) {
    }

    @Override
    public boolean canSendMessage() {
        // Always allows sending here; the visitor subclass refuses once the session is closed.
        return true;
    }

    @Override
    public void shouldCollapseInputPanel() {
        // Collapses the input panel on request from the list.
        inputModule.collapseInputPanel();
    }
}
