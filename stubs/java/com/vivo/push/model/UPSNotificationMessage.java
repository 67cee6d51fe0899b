// Stand-in for the vivo push SDK's notification message (not served by a registry): the fields the app reads.
package com.vivo.push.model;

import java.util.Map;

public class UPSNotificationMessage {

    private long msgId;
    private Map<String, String> params;

    public long getMsgId() {
        return msgId;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
