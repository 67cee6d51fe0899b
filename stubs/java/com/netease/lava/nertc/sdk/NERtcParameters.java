// Stand-in for the vendor's real-time video SDK (no registry serves it): engine parameters; no engine reads them here.
package com.netease.lava.nertc.sdk;

public class NERtcParameters {
    public static final String KEY_SERVER_RECORD_AUDIO = "server_record_audio";
    public static final String KEY_SERVER_RECORD_VIDEO = "server_record_video";

    public void setBoolean(String key, boolean value) {
    }
}
