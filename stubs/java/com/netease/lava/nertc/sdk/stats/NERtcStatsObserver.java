// Stand-in for the vendor's real-time video SDK (no registry serves it): the statistics observer.
package com.netease.lava.nertc.sdk.stats;

public interface NERtcStatsObserver {
    void onRtcStats(NERtcStats stats);

    void onLocalAudioStats(NERtcAudioSendStats stats);

    void onRemoteAudioStats(NERtcAudioRecvStats[] stats);

    void onLocalVideoStats(NERtcVideoSendStats stats);

    void onRemoteVideoStats(NERtcVideoRecvStats[] stats);

    void onNetworkQuality(NERtcNetworkQualityInfo[] stats);
}
