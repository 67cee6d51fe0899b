// Stand-in for the vendor's real-time video SDK (no registry serves it): a callback payload the app passes on unread.
package com.netease.lava.nertc.sdk;

public class NERtcUserJoinExtraInfo {
}
