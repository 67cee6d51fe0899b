/*
 * Shows the incoming video call screen for one MeetingInfo passed in the launching Intent, where
 * the user can set microphone and camera before the call. onCreate reads the info, fills the
 * caller header and tip, wires the buttons, registers a custom-notification observer and schedules
 * a one-minute timeout. onDestroy cancels the timeout and the observer. Notifications for the same
 * session close the screen, except command 11096, which fetches a video token and hands the
 * updated info to MeetingVideoManager to open the meeting. Switch changes write straight into the
 * shared MeetingInfo, so the meeting that opens later gets the chosen audio and video settings.
 */
package com.qiyukf.desk.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.SwitchButton;
import com.qiyukf.desk.widget.imageview.HeadImageView;

import app.chat.network.ChatApi;

import app.http.HttpCallback;

import app.protocol.video.VideoSessionType;

import app.thread.HandlerFactory;
import com.qiyukf.common.util.JsonUtils;

import meeting.ErrorCode;

import util2.ToastUtil;

import org.json.JSONObject;

/**
 * 来电页面
 */
public class AnswerAndDialingActivity extends BaseActivity {

    private HeadImageView iconImage;
    private TextView nameText;
    private TextView tipText;
    private TextView waitingText;
    private SwitchButton micSwitch;
    private SwitchButton cameraSwitch;
    private ImageView acceptButton;
    private ImageView rejectButton;
    private ImageView hangupButton;
    private LinearLayout preparingContainer;
    private LinearLayout dialingContainer;
    private LinearLayout acceptRejectContainer;
    private LinearLayout connectedContainer;
    private LinearLayout latencyContainer;
    private TextView latency;

    /**
     * Read from the Intent in readMeetingInfo. The switches change it, and the token callback
     * stores the token in it before it is passed on.
     */
    private MeetingInfo meetingInfo;
    /**
     * Set only after a successful readMeetingInfo, so it stays null when onCreate returns early.
     */
    private Handler handler;

    /**
     * Starts the screen in a new task, so it can be launched from a context that is not an
     * Activity. The info travels as a Serializable extra under the same key that readMeetingInfo
     * reads back.
     */
    public static void start(Context context, MeetingInfo meetingInfo) {
        Intent intent = new Intent(context, AnswerAndDialingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("VIDEO_MEETING_INFO", meetingInfo);
        context.startActivity(intent);
    }

    /**
     * Back presses are ignored, so the screen closes only through its buttons, a matching
     * notification or the timeout.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected int getBackIconColor() {
        return Color.BLACK;
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_and_dialing);
        // readMeetingInfo already calls finish when the extra is missing. Returning here skips
        // view setup, observer registration and the timer.
        readMeetingInfo();
        if (meetingInfo == null) {
            return;
        }
        initViews();
        bindListeners();
        observeNotifications(true);
        handler = HandlerFactory.getHandler();
        // 60 * 1000 ms is 60 seconds. If nothing closes the screen first, finishRunnable hangs up
        // with TIMEOUT.
        handler.postDelayed(finishRunnable, 60 * 1000);
    }

    @Override
    protected void onDestroy() {
        // handler is null when onCreate returned early, so the timer is removed only if it was
        // scheduled.
        if (handler != null) {
            handler.removeCallbacks(finishRunnable);
        }
        observeNotifications(false);
        super.onDestroy();
    }

    private void readMeetingInfo() {
        meetingInfo = (MeetingInfo) getIntent().getExtras().get("VIDEO_MEETING_INFO");
        if (meetingInfo == null) {
            ToastUtil.showShort("数据错误!");
            finish();
        }
    }

    private void initViews() {
        iconImage = findViewById(R.id.video_caller_icon);
        nameText = findViewById(R.id.video_caller_name);
        waitingText = findViewById(R.id.video_waiting_text);
        tipText = findViewById(R.id.video_tip_text);
        micSwitch = findViewById(R.id.video_mic_switch);
        cameraSwitch = findViewById(R.id.video_camera_switch);
        rejectButton = findViewById(R.id.video_reject_button);
        acceptButton = findViewById(R.id.video_accept_button);
        hangupButton = findViewById(R.id.hangup_button);
        preparingContainer = findViewById(R.id.video_preparing_container);
        dialingContainer = findViewById(R.id.video_dialing_container);
        acceptRejectContainer = findViewById(R.id.video_accept_reject_container);
        connectedContainer = findViewById(R.id.video_connected_container);
        latencyContainer = findViewById(R.id.video_latency_container);
        latency = findViewById(R.id.video_latency_text);

        // The switches start from the info's flags, which default to true in MeetingInfo.
        micSwitch.setCheck(meetingInfo.isEnableLocalAudio());
        cameraSwitch.setCheck(meetingInfo.isEnableLocalVideo());
        acceptButton.setEnabled(false);
        connectedContainer.setVisibility(View.INVISIBLE);
        acceptRejectContainer.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        // The avatar text is the last character of the client name, e.g. a name ending in "Li"
        // shows "i". getClientName substitutes a default for an empty name.
        iconImage.setText(TextUtils.isEmpty(meetingInfo.getStaffInfo().getClientName()) ? "" : meetingInfo.getStaffInfo().getClientName().substring(meetingInfo.getStaffInfo().getClientName().length() - 1));
        iconImage.setBgColor(meetingInfo.getStaffInfo().getHeadColor());
        iconImage.loadImage(meetingInfo.getStaffInfo().getIconUrl(), 0);
        nameText.setText(meetingInfo.getStaffInfo().getClientName());

        updateTipText();
    }

    /**
     * Kept as a field so the same instance is passed to both the register and the unregister call.
     */
    private final Observer<CustomNotification> commandObserver = notification -> AnswerAndDialingActivity.this.onCustomNotification(notification);

    private void onCustomNotification(CustomNotification notification) {
        // Treats each attachment as a CommandAttachment. A notification with no attachment is
        // ignored.
        CommandAttachment command = (CommandAttachment) notification.getAttachment();
        if (command == null) {
            return;
        }
        // When the JSON content carries a sessionid, notifications for other sessions are dropped
        // before the command is read. Content without that key falls through to the switch.
        if (!TextUtils.isEmpty(notification.getContent())) {
            JSONObject json = JsonUtils.parse(notification.getContent());
            if (json != null && json.has("sessionid")) {
                if (meetingInfo.getSessionId() != JsonUtils.getLong(json, "sessionid")) {
                    return;
                }
            }
        }

        switch (command.getCmdId()) {
            // Command 11089 is checked again against its own session id. Its type is mapped to an
            // ErrorCode, whose text is shown if one matches, and then the screen closes.
            case 11089:
                VideoSessionType pl = (VideoSessionType) command;
                if (pl.getSessionId() != meetingInfo.getSessionId()) {
                    return;
                }
                ErrorCode errorCode = ErrorCode.getEnumByCode(pl.getType());
                if (errorCode != null) {
                    ToastUtil.showShort(errorCode.getChValue());
                }
                finish();
                break;

            case 6:
                finish();
                break;

            case 7:
                finish();
                break;
            case 11096:
                // Command 11096 requests a video token. On HTTP 200 with a non-empty token, the
                // token is stored and the meeting opened; otherwise a failure toast is shown. The
                // screen finishes in both cases.
                HttpCallback<String> callback = new HttpCallback<String>() {
                    @Override
                    public void onResult(int code, String token) {
                        if (code == 200 && !TextUtils.isEmpty(token)) {
                            meetingInfo.setToken(token);
                            MeetingVideoManager.getInstance().openMeetingActivity(AnswerAndDialingActivity.this, meetingInfo);
                        } else {
                            ToastUtil.showShort("视频通话失败,稍候重试");
                        }
                        finish();
                    }
                };
                ChatApi.getVideoToken(meetingInfo, callback);
                break;

            default:
                break;

        }
    }

    private void bindListeners() {
        // Each toggle writes the new state into meetingInfo and refreshes the tip, so the text
        // always matches the flags.
        micSwitch.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void onChanged(View view, boolean on) {
                meetingInfo.setEnableLocalAudio(on);
                updateTipText();
            }
        });

        cameraSwitch.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void onChanged(View view, boolean on) {
                meetingInfo.setEnableLocalVideo(on);
                updateTipText();
            }
        });

        // Reject shows the REJECT text and closes. Unlike hangUp, it does not call
        // MeetingVideoManager.hangUpVideo.
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort(ErrorCode.REJECT.getChValue());
                finish();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp(ErrorCode.QUIT);
            }
        });
    }

    /**
     * Passing true adds the observer and false removes it. It is called from onCreate and from
     * onDestroy.
     */
    private void observeNotifications(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, register);
    }

    /**
     * Shows the error text, reports the hang-up with that code through MeetingVideoManager, then
     * closes. Used by the hang-up button with QUIT and by the timeout with TIMEOUT.
     */
    private void hangUp(ErrorCode errorCode) {
        ToastUtil.showShort(errorCode.getChValue());
        MeetingVideoManager.hangUpVideo(meetingInfo, errorCode, AnswerAndDialingActivity.this);
        finish();
    }

    /**
     * Picks the tip from the two flags: both off, only the camera off, or only the microphone off
     * each get their own message. With both on, the tip is made INVISIBLE and keeps its space.
     * Example: audio on and video off shows the camera-off message.
     */
    private void updateTipText() {
        tipText.setVisibility(View.VISIBLE);
        if (!meetingInfo.isEnableLocalAudio() && !meetingInfo.isEnableLocalVideo()) {
            tipText.setText("该视频默认关闭麦克风/摄像头，请放心接听");
        } else if (meetingInfo.isEnableLocalAudio() && !meetingInfo.isEnableLocalVideo()) {
            tipText.setText("该视频默认关闭摄像头，请放心接听");
        } else if (!meetingInfo.isEnableLocalAudio() && meetingInfo.isEnableLocalVideo()) {
            tipText.setText("该视频默认关闭麦克风，请放心接听");
        } else {
            tipText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posted in onCreate with a 60-second delay and removed in onDestroy, so it runs only if the
     * screen is still open.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            hangUp(ErrorCode.TIMEOUT);
        }
    };
}
