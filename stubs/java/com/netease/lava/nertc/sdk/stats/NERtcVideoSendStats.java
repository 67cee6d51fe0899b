// Stand-in for the vendor's real-time video SDK (no registry serves it): a statistics payload the app leaves unread.
package com.netease.lava.nertc.sdk.stats;

public class NERtcVideoSendStats {
}
