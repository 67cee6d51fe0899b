// Stand-in for the vendor's real-time video SDK (no registry serves it): the engine. No media flows here; it keeps the
// engine's callback and channel and answers join and leave through the callback on the main thread, as the engine does
// once the server has answered. remoteUserJoins plays the other side joining the channel (a test's own call), as the
// media server would report it.
package com.netease.lava.nertc.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.IVideoRender;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;

public class NERtcEx {
    private static NERtcEx instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbsNERtcCallbackEx callback;
    private String channel;

    public static synchronized NERtcEx getInstance() {
        if (instance == null) {
            instance = new NERtcEx();
        }
        return instance;
    }

    public void init(Context context, String appKey, AbsNERtcCallbackEx callback, NERtcOption option) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey is empty");
        }
        this.callback = callback;
    }

    public void release() {
        callback = null;
        channel = null;
    }

    public void setParameters(NERtcParameters parameters) {
    }

    public void setStatsObserver(NERtcStatsObserver observer) {
    }

    public int joinChannel(String token, String channelName, long uid) {
        if (callback == null) {
            return -1;
        }
        channel = channelName;
        final AbsNERtcCallbackEx cb = callback;
        final long channelId = channelName == null ? 0 : channelName.hashCode() & 0xffffffffL;
        handler.post(() -> cb.onJoinChannel(0, channelId, 0, uid));
        return 0;
    }

    public int leaveChannel() {
        if (channel == null || callback == null) {
            return -1;
        }
        channel = null;
        final AbsNERtcCallbackEx cb = callback;
        handler.post(() -> cb.onLeaveChannel(0));
        return 0;
    }

    public void remoteUserJoins(long uid) {
        if (channel != null && callback != null) {
            final AbsNERtcCallbackEx cb = callback;
            handler.post(() -> cb.onUserJoined(uid));
        }
    }

    public int enableLocalAudio(boolean enabled) {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public int setLocalVideoConfig(NERtcVideoConfig config) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setupLocalVideoCanvas(IVideoRender render) {
        return 0;
    }

    public int setupRemoteVideoCanvas(IVideoRender render, long uid) {
        return 0;
    }

    public int setupRemoteSubStreamVideoCanvas(IVideoRender render, long uid) {
        return 0;
    }

    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType type, boolean subscribe) {
        return 0;
    }

    public int subscribeRemoteSubStreamVideo(long uid, boolean subscribe) {
        return 0;
    }
}
