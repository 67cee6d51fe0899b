// Stand-in for the vendor's real-time video SDK (no registry serves it): the engine callback base class, every event a
// no-op until the app overrides it.
package com.netease.lava.nertc.sdk;

import android.graphics.Rect;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

public abstract class AbsNERtcCallbackEx {
    public void onAudioDeviceChanged(int devType) {
    }

    public void onAudioDeviceStateChange(int deviceType, int deviceState) {
    }

    public void onAudioEffectFinished(int effectId) {
    }

    public void onAudioMixingStateChanged(int reason) {
    }

    public void onAudioMixingTimestampUpdate(long timeStampMS) {
    }

    public void onAudioRecording(int code, String filePath) {
    }

    public void onCameraExposureChanged(Rect exposureRect) {
    }

    public void onCameraFocusChanged(Rect focusRect) {
    }

    public void onClientRoleChange(int oldRole, int newRole) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onConnectionTypeChanged(int newConnectionType) {
    }

    public void onDisconnect(int reason) {
    }

    public void onError(int errorCode) {
    }

    public void onFirstAudioDataReceived(long uid) {
    }

    public void onFirstAudioFrameDecoded(long uid) {
    }

    public void onFirstVideoDataReceived(NERtcVideoStreamType streamType, long uid) {
    }

    public void onFirstVideoDataReceived(long uid) {
    }

    public void onFirstVideoFrameDecoded(NERtcVideoStreamType streamType, long uid, int width, int height) {
    }

    public void onFirstVideoFrameDecoded(long uid, int width, int height) {
    }

    public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
    }

    public void onLastmileProbeResult(LastmileProbeResult result) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onLeaveChannel(int result) {
    }

    public void onLiveStreamState(String tag, String url, int liveState) {
    }

    public void onLocalAudioVolumeIndication(int volume) {
    }

    public void onLocalAudioVolumeIndication(int volume, boolean vadFlag) {
    }

    public void onLocalPublishFallbackToAudioOnly(boolean isFallback, NERtcVideoStreamType streamType) {
    }

    public void onLocalVideoWatermarkState(NERtcVideoStreamType streamType, int state) {
    }

    public void onMediaRelayReceiveEvent(int event, int code, String channelName) {
    }

    public void onMediaRelayStatesChange(int state, String channelName) {
    }

    public void onMediaRightChange(boolean isAudioBanned, boolean isVideoBanned) {
    }

    public void onReJoinChannel(int result, long channelId) {
    }

    public void onReconnectingStart() {
    }

    public void onRecvSEIMsg(long uid, String seiMsg) {
    }

    public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume) {
    }

    public void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean isFallback, NERtcVideoStreamType streamType) {
    }

    public void onUserAudioMute(long uid, boolean muted) {
    }

    public void onUserAudioStart(long uid) {
    }

    public void onUserAudioStop(long uid) {
    }

    public void onUserJoined(long uid) {
    }

    public void onUserJoined(long uid, NERtcUserJoinExtraInfo joinExtraInfo) {
    }

    public void onUserLeave(long uid, int reason) {
    }

    public void onUserLeave(long uid, int reason, NERtcUserLeaveExtraInfo leaveExtraInfo) {
    }

    public void onUserSubStreamAudioMute(long l, boolean b) {
    }

    public void onUserSubStreamAudioStart(long l) {
    }

    public void onUserSubStreamAudioStop(long l) {
    }

    public void onUserSubStreamVideoStart(long l, int i) {
    }

    public void onUserSubStreamVideoStop(long l) {
    }

    public void onUserVideoMute(NERtcVideoStreamType streamType, long uid, boolean muted) {
    }

    public void onUserVideoMute(long l, boolean b) {
    }

    public void onUserVideoProfileUpdate(long uid, int maxProfile) {
    }

    public void onUserVideoStart(long l, int i) {
    }

    public void onUserVideoStop(long l) {
    }

    public void onVideoDeviceStageChange(int deviceStage) {
    }

    public void onVirtualBackgroundSourceEnabled(boolean enabled, int reason) {
    }

    public void onWarning(int warning) {
    }
}
