// Stand-in for the vendor's real-time video SDK (no registry serves it): the main/sub video stream kind.
package com.netease.lava.nertc.sdk.video;

public enum NERtcVideoStreamType {
    kNERtcVideoStreamTypeMain, kNERtcVideoStreamTypeSub
}
