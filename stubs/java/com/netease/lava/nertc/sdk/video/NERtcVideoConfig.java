// Stand-in for the vendor's real-time video SDK (no registry serves it): the local video size.
package com.netease.lava.nertc.sdk.video;

public class NERtcVideoConfig {
    public int width;
    public int height;
}
