// Stand-in for the Honor push SDK's data message (not served by a registry): the fields the app reads.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {

    private int type;
    private long msgId;
    private String data;

    public int getType() {
        return type;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getData() {
        return data;
    }
}
