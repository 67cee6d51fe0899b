/*
 * Runs the video meeting screen on the NERtc engine for a local user and one tracked remote user.
 * onCreate reads a MeetingInfo from the intent and then takes one of two paths: it starts a new
 * session through MeetingVideoManager and joins the channel, or, when coming back from the
 * floating window, it restores saved state and re-binds the video canvases. Two texture views
 * carry the local and the remote stream, and the viewsSwapped flag decides which view holds which;
 * every visibility, name, mute and network-icon update reads that flag. RTC callbacks act only for
 * the uid stored as the tag of subVideoView. Custom notifications can end the meeting, renew the
 * token and rejoin, or toggle the live-wall indicator.
 */
package com.qiyukf.desk.video;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo;
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo;
import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcTextureView;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.video.service.FloatingVideoWindowService;
import com.qiyukf.desk.widget.imageview.HeadImageView;

import app.chat.network.ChatApi;
import app.http.HttpCallback;
import app.protocol.video.IllegalUidNotice;
import app.protocol.video.ModeChangeNotification;
import app.protocol.video.VideoSessionType;
import app.session2.PrefsStore;
import app.util2.PermissionHelper;
import app.wheel.OnPickerCancelListener;
import app.wheel.OnPickerSelectListener;

import com.qiyukf.common.util.JsonUtils;
import com.qiyukf.unicorn.util.PermissionUtils;

import rtc.RtcEventHelper;
import rtc.RtcEventListener;

import meeting.ErrorCode;
import meeting.VideoRatio;

import pickerview.OptionPicker;

import pickerbuilder.PickerBuilder;

import util2.TimeUtil;
import util2.ToastUtil;

import timer.TimeListener;
import timer.TimerManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Full-screen video meeting screen with local/remote view swapping, floating
 * window entry and resolution switching.
 */
public class MainMeetingActivity extends BaseActivity implements RtcEventListener, View.OnClickListener {

    private TextView durationText, clientNameText, mainNameText, subNameText;
    private ImageView localNetworkIcon, remoteNetworkIcon, localMuteIcon, remoteMuteIcon;
    private ImageView micButton, hangupButton, cameraButton, switchCameraButton, ratioButton, floatButton;
    private View rotateView;
    private ImageView liveWallOnView, liveWallOffView;
    private HeadImageView avatarView;
    /**
     * With viewsSwapped false, mainVideoView holds the local camera and subVideoView holds the
     * remote user. Swapping reverses the two.
     */
    private NERtcTextureView mainVideoView, subVideoView;

    /**
     * The two local flags hold the effective state. applyLocalAudio and applyLocalVideo set them
     * true only when the matching runtime permission is held, so they can end up false even when
     * meetingInfo asked for true.
     */
    private boolean localVideoEnabled = false;
    private boolean localAudioEnabled = false;
    /**
     * Starts true so the remote mute icon stays hidden until an audio-stop callback arrives.
     */
    private boolean remoteAudioEnabled = true;
    /**
     * Main and sub remote streams are tracked separately. The remote view is hidden only when both
     * are false, which is why onUserVideoStop and onUserSubStreamVideoStop each return early while
     * the other stream is still on.
     */
    private boolean remoteVideoEnabled = false;
    private boolean liveWallOn = false;
    /**
     * Comes from the intent and chooses between a fresh session and restoring the state written by
     * saveFloatState.
     */
    private boolean backFromFloat = false;

    private MeetingInfo meetingInfo;
    private OptionPicker optionPicker;
    private TimeListener timeListener;
    /**
     * Default only. readIntentExtras replaces it with the value from meetingInfo before any view
     * reads it.
     */
    private VideoRatio videoRatio = VideoRatio.RATIO_720;

    /**
     * Zero means no remote user is known. The float button refuses to act at zero, and onUserLeave
     * resets the value to zero.
     */
    private long remoteUserId = 0L;
    /**
     * Seeded from the manager's isFloating value in readIntentExtras and written back by
     * saveFloatState, so the layout survives a round trip through the floating window.
     */
    private boolean viewsSwapped = false;
    /**
     * Set by resetChannel and consumed by onLeaveChannel. The rejoin therefore waits until the
     * engine reports that the leave has finished.
     */
    private boolean rejoinPending = false;
    /**
     * Angle in degrees that applyRotation gives to whichever view currently holds the remote
     * stream.
     */
    private int rotation = 0;
    private boolean remoteSubStreamEnabled = false;

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readIntentExtras()) {
            Toast.makeText(this, R.string.invalid_param, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_main_meeting);

        initViews();

        if (!backFromFloat) {
            // Fresh entry: start the meeting session.
            startMeetingSession();
        } else {
            // Returning from float: just re-bind the manager's listener to this activity.
            MeetingVideoManager.getInstance().setListener(this);
        }

        // Pushes the flags read from the intent into the engine and the buttons. Because
        // applyLocalAudio and applyLocalVideo recheck permissions, a saved true without permission
        // becomes false here.
        initRtcState();

        if (!backFromFloat) {
            // The join below does not wait for the permission dialogs. Audio and video are
            // switched on later, from the permission callbacks.
            requestAudioPermission();  // the camera permission is requested after the audio one
            joinRtcChannel(meetingInfo.getToken(), meetingInfo.getUserId(), meetingInfo.getRoomId());
        } else {
            restoreFromFloat();
        }

        setupTimeListener();

        // Marks the manager busy. isSessionMatching requires this flag, so both the
        // floating-window entry and a later return from it depend on this call.
        MeetingVideoManager.getInstance().setBusy(true);
        observeNotifications(true);
    }

    private void initRtcState() {
        // Registers a stats observer of which only the network-quality callback does anything. The
        // live-wall state then comes from PrefsStore and overrides what initViews set from
        // meetingInfo.
        applyLocalVideo(localVideoEnabled);
        applyLocalAudio(localAudioEnabled);
        applyVideoRatio(videoRatio);
        NERtcEx.getInstance().setStatsObserver(new NERtcStatsObserver() {
            @Override
            public void onLocalAudioStats(NERtcAudioSendStats sendStats) {
            }

            @Override
            public void onLocalVideoStats(NERtcVideoSendStats sendStats) {
            }

            @Override
            public void onNetworkQuality(NERtcNetworkQualityInfo[] stats) {
                // Only entries for the tracked remote uid or the local uid are used, and upStatus
                // is taken for both. For example, an entry with userId equal to remoteUserId
                // updates the icon at the remote user's position.
                if (stats != null && stats.length > 0) {
                    for (NERtcNetworkQualityInfo stat : stats) {
                        if (stat.userId == remoteUserId
                                || stat.userId == meetingInfo.getUserId()) {
                            updateNetworkQuality(stat.upStatus, stat.userId == remoteUserId);
                        }
                    }
                }
            }

            @Override
            public void onRemoteAudioStats(NERtcAudioRecvStats[] recvStats) {
            }

            @Override
            public void onRemoteVideoStats(NERtcVideoRecvStats[] recvStats) {
            }

            @Override
            public void onRtcStats(NERtcStats rtcStats) {
            }
        });
        setLiveWallState(PrefsStore.isLiveWallpaperEnabled());
    }

    private void startMeetingSession() {
        MeetingVideoManager.getInstance().startMeeting(this, meetingInfo, this);
    }

    /**
     * The local canvas goes to whichever view currently holds the local stream. This method runs
     * both on first entry and from onLeaveChannel after a token reset.
     */
    private void joinRtcChannel(String token, long uid, String roomId) {
        Log.i("MainMeetingActivity", "joinChannel userId: " + uid);
        NERtcEx.getInstance().joinChannel(token, roomId, uid);
        if (viewsSwapped) {
            NERtcEx.getInstance().setupLocalVideoCanvas(subVideoView);
        } else {
            NERtcEx.getInstance().setupLocalVideoCanvas(mainVideoView);
        }
    }

    private boolean readIntentExtras() {
        // meetingInfo is assigned from the intent before isSessionMatching runs, because that
        // check compares this copy with the manager's registered instance. It returns false when
        // the extra is missing, or when a resume from the floating window no longer matches the
        // live session.
        meetingInfo = (MeetingInfo) getIntent().getSerializableExtra("main_meeting_info");
        backFromFloat = getIntent().getBooleanExtra("backFromFloat", false);
        if (meetingInfo == null || (backFromFloat && !isSessionMatching())) {
            return false;
        }
        if (backFromFloat) {
            // When resuming, the manager's instance replaces the intent's copy, because
            // saveFloatState wrote the current flags into that instance.
            meetingInfo = MeetingVideoManager.getInstance().getMeetingInfo();
        }
        localVideoEnabled = meetingInfo.isEnableLocalVideo();
        localAudioEnabled = meetingInfo.isEnableLocalAudio();
        videoRatio = meetingInfo.getVideoRatio();
        viewsSwapped = MeetingVideoManager.getInstance().isFloating();
        remoteVideoEnabled = meetingInfo.isRemoteVideoEnable();
        remoteSubStreamEnabled = meetingInfo.isRemoteSubVideoEnable();
        liveWallOn = meetingInfo.isLiveWallOn();
        return true;
    }

    private void restoreFromFloat() {
        // Restores the remote uid and tag, the local name label and both canvases. It does nothing
        // on a fresh entry.
        if (backFromFloat) {
            applyRemoteUser();
            refreshLocalName();
            setupVideoCanvases();
        }
    }

    @Override
    public void onClientRoleChange(int oldRole, int newRole) {
        Log.i("MainMeetingActivity", "onUserAudioStart old: " + oldRole + ", newRole : " + newRole);
    }

    @Override
    public void onJoinChannel(int resultCode, long channelId, long elapsed, long uid) {
        Log.i("MainMeetingActivity", "onJoinChannel result: " + resultCode + " channelId: " + channelId + " elapsed: " + elapsed);

        // Only a result code of 0 changes the UI. The local view and its name label follow
        // localVideoEnabled, and the network icon shown is the one for the local user's position.
        if (resultCode == 0) {
            if (viewsSwapped) {
                subVideoView.setVisibility(localVideoEnabled ? View.VISIBLE : View.INVISIBLE);
            } else {
                mainVideoView.setVisibility(localVideoEnabled ? View.VISIBLE : View.INVISIBLE);
            }
            updateNameVisibility(!localVideoEnabled, true);
            if (viewsSwapped) {
                remoteNetworkIcon.setVisibility(View.VISIBLE);
            } else {
                localNetworkIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDisconnect(int reason) {
        Log.i("MainMeetingActivity", "onDisconnect reason: " + reason);
        // A reason of 0 is ignored. Any other reason reports a hang-up with NET_ERROR and leaves
        // the meeting.
        if (reason != 0) {
            MeetingVideoManager.hangUpVideo(meetingInfo, ErrorCode.NET_ERROR, this);
            exitMeeting();
        }
    }

    @Override
    public void onUserVideoStart(long uid, int profile) {
        Log.i("MainMeetingActivity", "onUserVideoStart uid: " + uid + " profile: " + profile);
        // Ignores uids that are not the tagged remote user. It then subscribes to the high stream
        // and binds it to the view that holds the remote stream under the current swap state.
        if (!isCurrentUser(uid)) return;
        NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);
        if (viewsSwapped) {
            NERtcEx.getInstance().setupRemoteVideoCanvas(mainVideoView, uid);
            mainVideoView.setVisibility(View.VISIBLE);
        } else {
            NERtcEx.getInstance().setupRemoteVideoCanvas(subVideoView, uid);
            subVideoView.setVisibility(View.VISIBLE);
        }
        remoteVideoEnabled = true;
        updateRemoteVideoState(true);
    }

    @Override
    public void onUserVideoStop(long uid) {
        Log.i("MainMeetingActivity", "onUserVideoStop, uid=" + uid);
        if (!isCurrentUser(uid)) return;
        remoteVideoEnabled = false;
        // The flag is cleared first, but the view stays visible while a sub stream is still being
        // shown.
        if (remoteSubStreamEnabled) return;
        if (viewsSwapped) {
            mainVideoView.setVisibility(View.INVISIBLE);
        } else {
            subVideoView.setVisibility(View.INVISIBLE);
        }
        updateRemoteVideoState(false);
    }

    @Override
    public void onUserJoined(long uid, NERtcUserJoinExtraInfo userJoinExtraInfo) {
        // The extra-info variants are passed to RtcEventHelper together with this listener. The
        // state changes for joins and leaves are in the two-argument onUserJoined and onUserLeave
        // of this class.
        RtcEventHelper.onUserJoined(this, uid, userJoinExtraInfo);
    }

    @Override
    public void onUserLeave(long uid, int reason, NERtcUserLeaveExtraInfo userLeaveExtraInfo) {
        RtcEventHelper.onUserLeave(this, uid, reason, userLeaveExtraInfo);
    }

    @Override
    public void onLeaveChannel(int result) {
        Log.i("MainMeetingActivity", "onLeaveChannel result: " + result);
        // Rejoins only after a resetChannel. Clearing the flag afterwards stops a later leave,
        // such as the one in exitMeeting, from joining again.
        if (rejoinPending) {
            joinRtcChannel(meetingInfo.getToken(), meetingInfo.getUserId(), meetingInfo.getRoomId());
            rejoinPending = false;
        }
    }

    @Override
    public void onUserAudioStart(long uid) {
        Log.i("MainMeetingActivity", "onUserAudioStart uid: " + uid);
        // Records the remote audio state and refreshes both mute icons. The matching stop callback
        // clears the flag the same way.
        remoteAudioEnabled = true;
        updateMuteIcons();
    }

    @Override
    public void onUserAudioStop(long uid) {
        Log.i("MainMeetingActivity", "onUserAudioStop, uid=" + uid);
        remoteAudioEnabled = false;
        updateMuteIcons();
    }

    @Override
    public void onUserSubStreamVideoStart(long uid, int maxProfile) {
        Log.i("MainMeetingActivity", "onUserSubStreamVideoStart uid: " + uid);
        // Sets the flag and subscribes before binding, then binds the remote view to the sub
        // stream under the current swap state.
        if (!isCurrentUser(uid)) return;
        remoteSubStreamEnabled = true;
        NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, true);
        updateRemoteVideoState(true);
        if (viewsSwapped) {
            NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(mainVideoView, uid);
            mainVideoView.setVisibility(View.VISIBLE);
        } else {
            NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(subVideoView, uid);
            subVideoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserSubStreamVideoStop(long uid) {
        if (!isCurrentUser(uid)) return;
        // Unsubscribes and unbinds the sub stream. If the main remote video is still on, it
        // returns early so the view stays visible; otherwise it hides the view and shows the
        // remote name label.
        remoteSubStreamEnabled = false;
        NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, false);
        NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(null, uid);
        if (remoteVideoEnabled) return;
        if (viewsSwapped) {
            mainVideoView.setVisibility(View.INVISIBLE);
        } else {
            subVideoView.setVisibility(View.INVISIBLE);
        }
        updateNameVisibility(true, false);
    }

    @Override
    public void onBackPressed() {
        // back is ignored during a meeting
    }

    @Override
    protected int getBackIconColor() {
        return Color.BLACK;
    }

    private void initViews() {
        durationText = findViewById(R.id.time_tv);
        mainVideoView = findViewById(R.id.remote_surface_view);
        subVideoView = findViewById(R.id.local_surface_view);
        mainNameText = findViewById(R.id.main_name_tv);
        subNameText = findViewById(R.id.sub_name_tv);
        micButton = findViewById(R.id.mic_button);
        hangupButton = findViewById(R.id.hangup_button);
        cameraButton = findViewById(R.id.camera_switch_button);
        switchCameraButton = findViewById(R.id.switch_camera_button);
        rotateView = findViewById(R.id.rotate_view);
        remoteMuteIcon = findViewById(R.id.remote_mute_view);
        localMuteIcon = findViewById(R.id.local_mute_view);
        clientNameText = findViewById(R.id.client_name_tv);
        localNetworkIcon = findViewById(R.id.local_network_view);
        remoteNetworkIcon = findViewById(R.id.remote_network_view);
        ratioButton = findViewById(R.id.ratio_button);
        floatButton = findViewById(R.id.float_button);
        liveWallOnView = findViewById(R.id.live_wall_on_view);
        liveWallOffView = findViewById(R.id.live_wall_off_view);
        avatarView = findViewById(R.id.no_camera_iv);

        // Falls back to a fixed label when staff info or its client name is missing.
        if (meetingInfo.getStaffInfo() != null && !TextUtils.isEmpty(meetingInfo.getStaffInfo().getClientName())) {
            clientNameText.setText(meetingInfo.getStaffInfo().getClientName());
        } else {
            clientNameText.setText("访客");
        }

        micButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        ratioButton.setOnClickListener(this);
        floatButton.setOnClickListener(this);
        rotateView.setOnClickListener(this);

        if (meetingInfo.getStaffInfo() != null) {
            // The avatar text is the last character of the client name, or empty when the name is
            // empty.
            avatarView.setText(TextUtils.isEmpty(meetingInfo.getStaffInfo().getClientName()) ? "" : meetingInfo.getStaffInfo().getClientName().substring(meetingInfo.getStaffInfo().getClientName().length() - 1));
            avatarView.setBgColor(meetingInfo.getStaffInfo().getHeadColor());
            avatarView.loadImage(meetingInfo.getStaffInfo().getIconUrl(), 0);
        }
        avatarView.loadImage(meetingInfo.getStaffInfo() != null ? meetingInfo.getStaffInfo().getIconUrl() : null, 0);

        mainVideoView.setScalingType(1);
        subVideoView.setScalingType(1);

        updateNameLabels();

        // Only switches the indicator on. initRtcState later sets the final state from PrefsStore.
        if (meetingInfo.isLiveWallOn()) {
            setLiveWallVisible(true);
        }

        // Builds the picker once. Its preselected row comes from videoRatio, so this must run
        // after readIntentExtras.
        showRatioPicker();
    }

    private void requestAudioPermission() {
        // Forms a chain: audio first, then camera. Both granted and denied go on to the camera
        // request, but choosing settings switches audio off without going on to it.
        if (!meetingInfo.isEnableLocalAudio()) {
            requestCameraPermission();
            return;
        }
        PermissionHelper.requestPermissionsWithResId(this, null, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.permission_record_audio, new PermissionHelper.PermissionListener() {
            @Override
            public void onAllGranted() {
                applyLocalAudio(true);
                requestCameraPermission();
            }

            @Override
            public void onDenied() {
                applyLocalAudio(false);
                ToastUtil.showShortRes(R.string.permission_record_deny);
                requestCameraPermission();
            }

            @Override
            public void onOpenSettings() {
                applyLocalAudio(false);
            }
        });
    }

    private void requestCameraPermission() {
        // Skipped when meetingInfo did not ask for local video, in which case the camera stays as
        // initRtcState left it.
        if (!meetingInfo.isEnableLocalVideo()) {
            return;
        }
        PermissionHelper.requestPermissionsWithResId(this, null, new String[]{Manifest.permission.CAMERA}, R.string.permission_camera, new PermissionHelper.PermissionListener() {
            @Override
            public void onAllGranted() {
                applyLocalVideo(true);
            }

            @Override
            public void onDenied() {
                applyLocalVideo(false);
                ToastUtil.showShortRes(R.string.permission_camera_deny);
            }

            @Override
            public void onOpenSettings() {
                applyLocalVideo(false);
            }
        });
    }

    private void applyLocalAudio(boolean on) {
        // The effective value needs both the request and the permission. For example,
        // applyLocalAudio(true) without RECORD_AUDIO leaves the mic off and shows the closed-mic
        // icon.
        localAudioEnabled = on && PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO);
        NERtcEx.getInstance().enableLocalAudio(localAudioEnabled);
        micButton.setImageResource(localAudioEnabled ? R.drawable.ic_mic_open : R.drawable.ic_mic_close);
        updateMuteIcons();
    }

    private void applyLocalVideo(boolean on) {
        // Like applyLocalAudio, but it also shows or hides the view holding the local stream. The
        // local name label is shown exactly when the camera is off.
        localVideoEnabled = on && PermissionUtils.hasPermission(this, Manifest.permission.CAMERA);
        NERtcEx.getInstance().enableLocalVideo(localVideoEnabled);
        cameraButton.setImageResource(localVideoEnabled ? R.drawable.ic_camera_open : R.drawable.ic_camera_close);
        if (viewsSwapped) {
            subVideoView.setVisibility(localVideoEnabled ? View.VISIBLE : View.INVISIBLE);
        } else {
            mainVideoView.setVisibility(localVideoEnabled ? View.VISIBLE : View.INVISIBLE);
        }
        updateNameVisibility(!localVideoEnabled, true);
    }

    private void applyVideoRatio(VideoRatio ratio) {
        // Derives the size from resolutionFor; for example, RATIO_480 gives 480 by 848. A ratio
        // outside the three known values still gets 720 by 1080 but leaves the button icon
        // unchanged.
        NERtcVideoConfig config = new NERtcVideoConfig();
        int[] wh = resolutionFor(ratio);
        config.width = wh[0];
        config.height = wh[1];
        NERtcEx.getInstance().setLocalVideoConfig(config);
        if (ratio == VideoRatio.RATIO_480) {
            ratioButton.setImageResource(R.drawable.ic_ratio_480);
        } else if (ratio == VideoRatio.RATIO_720) {
            ratioButton.setImageResource(R.drawable.ic_ratio_720);
        } else if (ratio == VideoRatio.RATIO_1080) {
            ratioButton.setImageResource(R.drawable.ic_ratio_1080);
        }
        videoRatio = ratio;
    }

    private void applyRemoteUser() {
        remoteUserId = meetingInfo.getRemoteUserId();
        // The tag is set only for a nonzero uid. Until it is set, isCurrentUser rejects every
        // callback.
        if (remoteUserId != 0) {
            subVideoView.setTag(remoteUserId);
        }
        updateRemoteVideoState(remoteVideoEnabled || remoteSubStreamEnabled);
    }

    private void refreshLocalName() {
        updateNameVisibility(!localVideoEnabled, true);
    }

    private void setupVideoCanvases() {
        if (viewsSwapped) {
            if (remoteSubStreamEnabled) {
                NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(mainVideoView, remoteUserId);
            } else {
                NERtcEx.getInstance().setupRemoteVideoCanvas(mainVideoView, remoteUserId);
            }
            NERtcEx.getInstance().setupLocalVideoCanvas(subVideoView);
        } else {
            NERtcEx.getInstance().setupLocalVideoCanvas(mainVideoView);
            if (remoteSubStreamEnabled) {
                NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(subVideoView, remoteUserId);
            } else {
                NERtcEx.getInstance().setupRemoteVideoCanvas(subVideoView, remoteUserId);
            }
        }
    }

    private boolean isCurrentUser(long uid) {
        // The tag holds a boxed Long and equals boxes uid the same way, so the match is numeric.
        // For example, tag 42L with uid 42 gives true, and a null tag gives false.
        Object tag = subVideoView.getTag();
        Log.i("MainMeetingActivity", "isCurrentUser tag=" + tag);
        return tag != null && tag.equals(uid);
    }

    private void updateRemoteVideoState(boolean hasRemote) {
        // The remote name label shows while neither remote stream is on.
        updateNameVisibility(!hasRemote, false);
    }

    private void updateNameVisibility(boolean visible, boolean isLocal) {
        // Picks the label by screen position. Local with no swap, or remote with a swap, means the
        // main view's label; every other case uses the sub view's label.
        if ((viewsSwapped && !isLocal) || (!viewsSwapped && isLocal)) {
            mainNameText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        } else {
            subNameText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateNameLabels() {
        // Fixed fallback names are used when staff info or a name is missing. Swapping moves the
        // local name to the main view.
        String remoteName;
        if (meetingInfo.getStaffInfo() != null && !TextUtils.isEmpty(meetingInfo.getStaffInfo().getName())) {
            remoteName = meetingInfo.getStaffInfo().getName();
        } else {
            remoteName = "客服";
        }
        String localName;
        if (meetingInfo.getStaffInfo() != null && !TextUtils.isEmpty(meetingInfo.getStaffInfo().getClientName())) {
            localName = meetingInfo.getStaffInfo().getClientName();
        } else {
            localName = "访客";
        }
        if (viewsSwapped) {
            mainNameText.setText(localName);
            subNameText.setText(remoteName);
        } else {
            mainNameText.setText(remoteName);
            subNameText.setText(localName);
        }
    }

    private void setLiveWallState(boolean enabled) {
        liveWallOn = enabled;
        setLiveWallVisible(liveWallOn);
    }

    private void setLiveWallVisible(boolean visible) {
        // The on and off indicators are mutually exclusive and use GONE, so only one takes up
        // space.
        liveWallOnView.setVisibility(visible ? View.VISIBLE : View.GONE);
        liveWallOffView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void updateMuteIcons() {
        // Swapped: remoteMuteIcon follows remote audio and localMuteIcon follows local audio. Not
        // swapped: remoteMuteIcon follows local audio and localMuteIcon follows remote audio.
        if (viewsSwapped) {
            remoteMuteIcon.setVisibility(remoteAudioEnabled ? View.GONE : View.VISIBLE);
            localMuteIcon.setVisibility(localAudioEnabled ? View.GONE : View.VISIBLE);
        } else {
            remoteMuteIcon.setVisibility(localAudioEnabled ? View.GONE : View.VISIBLE);
            localMuteIcon.setVisibility(remoteAudioEnabled ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isSessionMatching() {
        MeetingVideoManager mgr = MeetingVideoManager.getInstance();
        MeetingInfo registered = mgr.getMeetingInfo();
        // All six conditions must hold. TextUtils.equals treats two null room ids or appkeys as
        // equal.
        return mgr.isBusy()
                && registered != null
                && meetingInfo != null
                && registered.getSessionId() == meetingInfo.getSessionId()
                && registered.getUserId() == meetingInfo.getUserId()
                && TextUtils.equals(registered.getRoomId(), meetingInfo.getRoomId())
                && TextUtils.equals(registered.getAppkey(), meetingInfo.getAppkey());
    }

    private void showRatioPicker() {
        optionPicker = new PickerBuilder(this, new OnPickerSelectListener() {
            @Override
            public void onSelected(int options1, int options2, int options3, View v) {
                // Maps the row index to a ratio. For example, row 2 gives RATIO_1080 and a 1080
                // toast, and applyVideoRatio then sets 1920 for the height. Any other index keeps
                // the 720 defaults.
                int pixel = 720;
                VideoRatio picked = VideoRatio.RATIO_720;
                if (options1 == 0) {
                    picked = VideoRatio.RATIO_480;
                    pixel = 480;
                } else if (options1 == 1) {
                    picked = VideoRatio.RATIO_720;
                    pixel = 720;
                } else if (options1 == 2) {
                    picked = VideoRatio.RATIO_1080;
                    pixel = 1080;
                }
                Toast.makeText(MainMeetingActivity.this, getString(R.string.switch_ratio_toast, pixel), Toast.LENGTH_SHORT).show();
                applyVideoRatio(picked);
            }
        }).setCancelListener(new OnPickerCancelListener() {
            @Override
            public void onCancel(int position1, int position2, int position3) {
            }
        }).setVisibleItemCount(5).build();

        ArrayList<String> options = new ArrayList<>(Arrays.asList("480P", "720P", "1080P"));
        optionPicker.setOptions(options, null, null);
        // Rows mirror the current ratio, and anything other than 480 or 1080 selects the 720 row.
        int selected;
        if (videoRatio == VideoRatio.RATIO_480) {
            selected = 0;
        } else if (videoRatio == VideoRatio.RATIO_1080) {
            selected = 2;
        } else {
            selected = 1;
        }
        optionPicker.setSelection(selected);
    }

    private void setNetworkIcon(int resId, boolean isRemote) {
        // The network icons are tied to screen position: remoteNetworkIcon belongs to subVideoView
        // and localNetworkIcon to mainVideoView. The remote user with no swap, or the local user
        // with a swap, therefore updates remoteNetworkIcon.
        if ((isRemote && !viewsSwapped) || (!isRemote && viewsSwapped)) {
            remoteNetworkIcon.setImageResource(resId);
        } else {
            localNetworkIcon.setImageResource(resId);
        }
    }

    private void updateNetworkQuality(int qualityLevel, boolean isRemote) {
        // Levels 0 and 6 share one icon, 4 and 5 share another, and 1 to 3 each have their own.
        // Any other value leaves the icon unchanged.
        switch (qualityLevel) {
            case 0:
            case 6:
                setNetworkIcon(R.drawable.ic_network_quality_unknown, isRemote);
                break;
            case 1:
                setNetworkIcon(R.drawable.ic_network_quality_great, isRemote);
                break;
            case 2:
                setNetworkIcon(R.drawable.ic_network_quality_normal, isRemote);
                break;
            case 3:
                setNetworkIcon(R.drawable.ic_network_quality_poor, isRemote);
                break;
            case 4:
            case 5:
                setNetworkIcon(R.drawable.ic_network_quality_bad, isRemote);
                break;
            default:
                break;
        }
    }

    private void swapVideoViews() {
        // The flag is flipped first because every helper below reads it. Both canvases are then
        // re-bound, and the remote binding uses the sub stream if one is active.
        viewsSwapped = !viewsSwapped;
        if (viewsSwapped) {
            NERtcEx.getInstance().setupLocalVideoCanvas(subVideoView);
            if (remoteSubStreamEnabled) {
                NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(mainVideoView, remoteUserId);
            } else {
                NERtcEx.getInstance().setupRemoteVideoCanvas(mainVideoView, remoteUserId);
            }
            subVideoView.setVisibility(localVideoEnabled ? View.VISIBLE : View.INVISIBLE);
            mainVideoView.setVisibility((remoteVideoEnabled || remoteSubStreamEnabled) ? View.VISIBLE : View.INVISIBLE);
            // The rotation goes to the view now holding the remote stream, and the view now
            // holding the local stream is reset to 0.
            applyRotation(rotation);
            setViewRotation(subVideoView, 0);
        } else {
            NERtcEx.getInstance().setupLocalVideoCanvas(mainVideoView);
            if (remoteSubStreamEnabled) {
                NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(subVideoView, remoteUserId);
            } else {
                NERtcEx.getInstance().setupRemoteVideoCanvas(subVideoView, remoteUserId);
            }
            subVideoView.setVisibility((remoteVideoEnabled || remoteSubStreamEnabled) ? View.VISIBLE : View.INVISIBLE);
            mainVideoView.setVisibility(localVideoEnabled ? View.VISIBLE : View.INVISIBLE);
            applyRotation(rotation);
            setViewRotation(mainVideoView, 0);
        }
        // Labels, mute icons and both name labels are refreshed for the new positions.
        updateNameLabels();
        updateMuteIcons();
        updateNameVisibility(!localVideoEnabled, true);
        updateNameVisibility(!(remoteVideoEnabled || remoteSubStreamEnabled), false);
    }

    private void applyRotation(int degrees) {
        if (viewsSwapped) {
            setViewRotation(mainVideoView, degrees);
        } else {
            setViewRotation(subVideoView, degrees);
        }
    }

    private void setViewRotation(View view, int degrees) {
        // Skips the call for a null view or when the view already has that angle.
        if (view != null && view.getRotation() != degrees) {
            view.setRotation(degrees);
        }
    }

    private void startFloatingWindow() {
        // Proceeds only while active and while the session still matches the manager's. The state
        // is saved before the service starts so that the service and a later return can read it.
        if (!isActive() || !isSessionMatching()) {
            return;
        }
        saveFloatState();
        Intent intent = new Intent(this, FloatingVideoWindowService.class);
        startService(intent);
        // The observer is removed because this activity is finishing. The channel is not left, so
        // the call goes on without this screen.
        observeNotifications(false);
        finish();
    }

    private void saveFloatState() {
        // Writes into the manager's MeetingInfo instance, which readIntentExtras reads back when
        // the activity is opened with backFromFloat.
        MeetingVideoManager.getInstance().getMeetingInfo().setEnableLocalVideo(localVideoEnabled);
        MeetingVideoManager.getInstance().getMeetingInfo().setEnableLocalAudio(localAudioEnabled);
        MeetingVideoManager.getInstance().getMeetingInfo().setVideoRatio(videoRatio);
        MeetingVideoManager.getInstance().getMeetingInfo().setRemoteUserId(remoteUserId);
        MeetingVideoManager.getInstance().setFloating(viewsSwapped);
        MeetingVideoManager.getInstance().getMeetingInfo().setRemoteVideoEnable(remoteVideoEnabled);
        MeetingVideoManager.getInstance().getMeetingInfo().setRemoteSubVideoEnable(remoteSubStreamEnabled);
        MeetingVideoManager.getInstance().getMeetingInfo().setLiveWallOn(liveWallOn);
    }

    public int[] resolutionFor(VideoRatio ratio) {
        // Returns width then height. An unknown ratio falls back to 720 by 1080.
        if (ratio == VideoRatio.RATIO_480) {
            return new int[]{480, 848};
        } else if (ratio == VideoRatio.RATIO_720) {
            return new int[]{720, 1080};
        } else if (ratio == VideoRatio.RATIO_1080) {
            return new int[]{1080, 1920};
        }
        return new int[]{720, 1080};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only on Android M and later, to the overlay-permission screen opened by
        // requestFloatWindow. A failure shows a toast. On success, the float starts after 1000 ms
        // and only for request code 0.
        if (!isActive()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (requestCode == 0) {
                            startFloatingWindow();
                        }
                    }
                }, 1000);
            }
        }
    }

    private void setupTimeListener() {
        // Tick times are divided by 1000 before formatting, so 3725000 becomes 3725 seconds.
        timeListener = new TimeListener() {
            @Override
            public void onTick(long time) {
                durationText.setText(formatDuration(time / 1000));
            }
        };
        TimerManager.getInstance().addListener(timeListener);

        // Only a resume from the floating window calls refresh(0) on the shared timer.
        if (backFromFloat) {
            TimerManager.getInstance().refresh(0);
        }
    }

    private String formatDuration(long seconds) {
        return TimeUtil.formatHms(seconds);
    }

    @Override
    protected void onLogout() {
        // Does nothing once inactive or without meetingInfo. Otherwise it hangs up with
        // STAFF_HANGUP and exits.
        if (!isActive() || meetingInfo == null) return;
        super.onLogout();
        MeetingVideoManager.hangUpVideo(meetingInfo, ErrorCode.STAFF_HANGUP, this);
        exitMeeting();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mic_button) {
            // Turning the mic off needs no permission. Turning it on asks again every time, and
            // applyLocalAudio still rechecks the grant.
            if (localAudioEnabled) {
                applyLocalAudio(false);
            } else {
                PermissionHelper.requestPermissionsWithResId(this, null, new String[]{Manifest.permission.RECORD_AUDIO},
                        R.string.permission_record_audio, new PermissionHelper.PermissionListener() {
                            @Override
                            public void onAllGranted() {
                                applyLocalAudio(true);
                            }

                            @Override
                            public void onDenied() {
                                applyLocalAudio(false);
                                ToastUtil.showShortRes(R.string.permission_record_deny);
                            }

                            @Override
                            public void onOpenSettings() {
                                applyLocalAudio(false);
                            }
                        });
            }
        } else if (id == R.id.hangup_button) {
            MeetingVideoManager.hangUpVideo(meetingInfo, ErrorCode.STAFF_HANGUP, this);
            exitMeeting();
        } else if (id == R.id.camera_switch_button) {
            if (localVideoEnabled) {
                applyLocalVideo(false);
            } else {
                PermissionHelper.requestPermissionsWithResId(this, null, new String[]{Manifest.permission.CAMERA},
                        R.string.permission_camera, new PermissionHelper.PermissionListener() {
                            @Override
                            public void onAllGranted() {
                                applyLocalVideo(true);
                            }

                            @Override
                            public void onDenied() {
                                applyLocalVideo(false);
                                ToastUtil.showShortRes(R.string.permission_camera_deny);
                            }

                            @Override
                            public void onOpenSettings() {
                                applyLocalVideo(false);
                            }
                        });
            }
        } else if (id == R.id.switch_camera_button) {
            NERtcEx.getInstance().switchCamera();
        } else if (id == R.id.ratio_button) {
            optionPicker.show();
        } else if (id == R.id.float_button) {
            // Floating needs a known remote user, because the floating state saves remoteUserId.
            if (remoteUserId == 0L) {
                Toast.makeText(this, R.string.waiting_for_remote_user, Toast.LENGTH_LONG).show();
                return;
            }
            requestFloatWindow();
        } else if (id == R.id.rotate_view) {
            // Swaps which view shows which stream. The camera toggle above works like the mic
            // toggle.
            swapVideoViews();
        }
    }

    private void requestFloatWindow() {
        // On M and later without overlay permission, a dialog opens the system overlay settings
        // with request code 0; onActivityResult then finishes the float. Otherwise the float
        // starts right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                new AlertDialog.Builder(this)
                        .setTitle("权限申请")
                        .setMessage(R.string.dialog_permission_desc)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(
                                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                Uri.parse("package:" + getPackageName())),
                                        0);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                startFloatingWindow();
            }
        } else {
            startFloatingWindow();
        }
    }

    @Override
    public void onUserJoined(long uid) {
        Log.i("MainMeetingActivity", "onUserJoined uid: " + uid);
        // The first uid to join takes the remote slot. Later joiners are ignored while the tag is
        // set, and onUserLeave clears it.
        if (subVideoView.getTag() != null) return;
        subVideoView.setTag(uid);
        remoteUserId = uid;
        if (viewsSwapped) {
            localNetworkIcon.setVisibility(View.VISIBLE);
        } else {
            remoteNetworkIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserLeave(long uid, int reason) {
        Log.i("MainMeetingActivity", "onUserLeave uid: " + uid + " reason: " + reason);
        // Only the tagged user counts. Clearing the tag and resetting remoteUserId to 0 frees the
        // slot, and both streams are unsubscribed and both flags cleared.
        if (!isCurrentUser(uid)) return;
        subVideoView.setTag(null);
        remoteUserId = 0L;
        NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, false);
        NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, false);
        remoteVideoEnabled = false;
        remoteSubStreamEnabled = false;
        updateRemoteVideoState(false);
        if (viewsSwapped) {
            mainVideoView.setVisibility(View.INVISIBLE);
            localNetworkIcon.setVisibility(View.INVISIBLE);
        } else {
            subVideoView.setVisibility(View.INVISIBLE);
            localMuteIcon.setVisibility(View.GONE);
            remoteNetworkIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void observeNotifications(boolean register) {
        // register true adds the observer and false removes it. Every exit path calls it with
        // false.
        NIMClient.getService(MsgServiceObserve.class)
                .observeCustomNotification(notificationObserver, register);
    }

    private final Observer<CustomNotification> notificationObserver = notification -> {
        CommandAttachment attachment = (CommandAttachment) notification.getAttachment();
        if (attachment == null) return;

        // A notification whose content has a sessionid different from this meeting's is dropped.
        // Missing content, or content without that key, is still handled.
        if (!TextUtils.isEmpty(notification.getContent())) {
            JSONObject json = JsonUtils.parse(notification.getContent());
            if (json != null && json.has("sessionid")) {
                if (meetingInfo.getSessionId() != JsonUtils.getLong(json, "sessionid")) return;
            }
        }

        // Commands 11089, 6 and 7 end the meeting; 11089 first shows a toast from the mapped error
        // code when there is one. 11096 fetches a new token and resets the channel, and it exits
        // if the request fails. 11099 reports the uid, hangs up with SAFE_ILLEGAL and exits. 11098
        // stores and shows the live-wall state, with type 1 meaning on.
        switch (attachment.getCmdId()) {
            case 11089:
                VideoSessionType sessionType = (VideoSessionType) attachment;
                ErrorCode errCode = ErrorCode.getEnumByCode(sessionType.getType());
                if (errCode != null) {
                    ToastUtil.showShort(errCode.getChValue());
                }
                exitMeeting();
                break;
            case 6:
            case 7:
                exitMeeting();
                break;

            case 11096:
                HttpCallback<String> tokenCallback = new HttpCallback<String>() {
                    @Override
                    public void onResult(int code, String token) {
                        if (code == 200 && !TextUtils.isEmpty(token)) {
                            meetingInfo.setToken(token);
                            resetChannel(token, meetingInfo.getUserId(), meetingInfo.getRoomId());
                        } else {
                            ToastUtil.showShort("请求失败,请稍候重试!");
                            exitMeeting();
                        }
                    }
                };
                ChatApi.getVideoToken(meetingInfo, tokenCallback);
                break;

            case 11099:
                IllegalUidNotice illegalNotice = (IllegalUidNotice) attachment;
                if (illegalNotice.getIllegalUid() == meetingInfo.getUserId()) {
                    Toast.makeText(this, R.string.illegal_uid, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.illegal_other, Toast.LENGTH_LONG).show();
                }
                MeetingVideoManager.hangUpVideo(meetingInfo, ErrorCode.SAFE_ILLEGAL, this);
                exitMeeting();
                break;

            case 11098:
                ModeChangeNotification modeChange = (ModeChangeNotification) attachment;
                PrefsStore.setLiveWallpaperEnabled(modeChange.getType() == 1);
                setLiveWallState(modeChange.getType() == 1);
                break;

            default:
                break;
        }
    };

    private void resetChannel(String token, long uid, String roomId) {
        // Only starts the leave and stores the new values. The join itself happens in
        // onLeaveChannel, which reads them back from meetingInfo.
        NERtcEx.getInstance().leaveChannel();
        rejoinPending = true;
        meetingInfo.setToken(token);
        meetingInfo.setUserId(uid);
        meetingInfo.setRoomId(roomId);
    }

    private void exitMeeting() {
        // Leaves the channel, removes the observer and finishes.
        leaveRtcChannel();
        observeNotifications(false);
        finish();
    }

    private boolean leaveRtcChannel() {
        // Also releases the manager and removes the timer listener. The return value reports
        // whether leaveChannel returned 0, and exitMeeting ignores it.
        int code = NERtcEx.getInstance().leaveChannel();
        MeetingVideoManager.getInstance().release();
        TimerManager.getInstance().removeListener(timeListener);
        observeNotifications(false);
        return code == 0;
    }
}
