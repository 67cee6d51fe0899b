// Stand-in for the vendor's real-time video SDK (no registry serves it): engine options.
package com.netease.lava.nertc.sdk;

public class NERtcOption {
    public int logLevel;
}
