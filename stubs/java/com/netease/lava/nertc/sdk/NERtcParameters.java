// Stand-in for the vendor's real-time video SDK (no registry serves it): engine parameters, a plain key/value map.
package com.netease.lava.nertc.sdk;

import java.util.HashMap;
import java.util.Map;

public class NERtcParameters {
    public static final String KEY_SERVER_RECORD_AUDIO = "server_record_audio";
    public static final String KEY_SERVER_RECORD_VIDEO = "server_record_video";

    final Map<String, Object> values = new HashMap<>();

    public void setBoolean(String key, boolean value) {
        values.put(key, value);
    }
}
