// Stand-in for the vendor's real-time video SDK (no registry serves it): one user's network quality (upStatus level 0 unknown .. 6 down).
package com.netease.lava.nertc.sdk.stats;

public class NERtcNetworkQualityInfo {
    public long userId;
    public int upStatus;
}
