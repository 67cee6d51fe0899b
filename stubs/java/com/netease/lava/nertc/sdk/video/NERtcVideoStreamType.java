// Stand-in for the vendor's real-time video SDK (no registry serves it): the main/sub video stream kind that callbacks name;
// nothing here sends one.
package com.netease.lava.nertc.sdk.video;

public enum NERtcVideoStreamType {
}
