/*
 * Holds the state of one video call: local and remote user ids, room and session ids, the app key,
 * an access token, the caller's StaffInfo, local audio and video flags, and the video resolution.
 * It is Serializable so it can travel as an Intent extra, and the screens that receive it change
 * it in place. Local audio and video default to on, and the resolution defaults to 720.
 */
package com.qiyukf.desk.video;

import com.qiyukf.common.config.EnvConfig;

import java.io.Serializable;

import meeting.VideoRatio;

/**
 * 视频会议信息
 */
public class MeetingInfo implements Serializable {
    private long userId;
    private long remoteUserId;
    private String roomId;
    private long sessionId;
    private String appkey;
    private String token;
    /**
     * Final and created with the object, so getStaffInfo never returns null and callers fill it
     * through its setters. It is serialized together with this object, which is why StaffInfo is
     * Serializable as well.
     */
    private final StaffInfo staffInfo = new StaffInfo();

    private boolean remoteVideoEnable;
    private boolean remoteSubVideoEnable;

    /**
     * 是否允许视频
     */
    private boolean enableLocalVideo = true;

    /**
     * 是否允许音频
     */
    private boolean enableLocalAudio = true;

    /**
     * Used until one of the setVideoRatio overloads is called.
     */
    private VideoRatio videoRatio = VideoRatio.RATIO_720;

    private boolean isLiveWallOn = false;

    public String getAppkey() {
        return appkey;
    }

    public long getRemoteUserId() {
        return remoteUserId;
    }

    public String getRoomId() {
        return roomId;
    }


    public long getSessionId() {
        return sessionId;
    }

    public StaffInfo getStaffInfo() {
        return staffInfo;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public VideoRatio getVideoRatio() {
        return videoRatio;
    }

    public boolean isEnableLocalAudio() {
        return enableLocalAudio;
    }

    public boolean isEnableLocalVideo() {
        return enableLocalVideo;
    }

    public boolean isLiveWallOn() {
        return isLiveWallOn;
    }

    public boolean isRemoteSubVideoEnable() {
        return remoteSubVideoEnable;
    }

    public boolean isRemoteVideoEnable() {
        return remoteVideoEnable;
    }

    /**
     * Takes no argument; the key is chosen from EnvConfig's environment flag. Flags 1 and 3 map to
     * the same key, and any flag other than 1, 2 or 3 gets the last one.
     */
    public void setAppkey() {
        final int envFlag = EnvConfig.getEnvFlagValue();
        if (envFlag == 1) {
            appkey = "APP_KEY_PLACEHOLDER_1";
        } else if (envFlag == 2) {
            appkey = "APP_KEY_PLACEHOLDER_2";
        } else if (envFlag == 3) {
            appkey = "APP_KEY_PLACEHOLDER_1";
        } else {
            appkey = "APP_KEY_PLACEHOLDER_3";
        }
    }

    public void setEnableLocalAudio(boolean enableLocalAudio) {
        this.enableLocalAudio = enableLocalAudio;
    }

    public void setEnableLocalVideo(boolean enableLocalVideo) {
        this.enableLocalVideo = enableLocalVideo;
    }

    public void setLiveWallOn(boolean liveWallOn) {
        isLiveWallOn = liveWallOn;
    }

    public void setRemoteSubVideoEnable(boolean remoteSubVideoEnable) {
        this.remoteSubVideoEnable = remoteSubVideoEnable;
    }

    public void setRemoteUserId(long remoteUserId) {
        this.remoteUserId = remoteUserId;
    }

    public void setRemoteVideoEnable(boolean remoteVideoEnable) {
        this.remoteVideoEnable = remoteVideoEnable;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVideoRatio(VideoRatio videoRatio) {
        this.videoRatio = videoRatio;
    }

    /**
     * Maps a frame width to a ratio: 1280 gives RATIO_720, 640 gives RATIO_480 and 1920 gives
     * RATIO_1080. Any other width, e.g. 800, falls back to RATIO_720.
     */
    public void setVideoRatio(int width) {
        if (width == 1280) {
            this.videoRatio = VideoRatio.RATIO_720;
        } else if (width == 640) {
            this.videoRatio = VideoRatio.RATIO_480;
        } else if (width == 1920) {
            this.videoRatio = VideoRatio.RATIO_1080;
        } else {
            this.videoRatio = VideoRatio.RATIO_720;
        }
    }
}
