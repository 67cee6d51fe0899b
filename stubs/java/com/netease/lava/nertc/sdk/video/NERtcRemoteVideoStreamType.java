// Stand-in for the vendor's real-time video SDK (no registry serves it): the remote stream quality to subscribe.
package com.netease.lava.nertc.sdk.video;

public enum NERtcRemoteVideoStreamType {
    kNERtcRemoteVideoStreamTypeHigh
}
