// Stand-in for the OPPO push SDK's data message (not served by a registry): the fields the app reads.
package com.heytap.msp.push.mode;

public class DataMessage {

    private String messageID;
    private int notifyID;
    private String title;
    private String description;
    private String dataExtra;
    private String content;

    public String getMessageID() {
        return messageID;
    }

    public int getNotifyID() {
        return notifyID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDataExtra() {
        return dataExtra;
    }

    public String getContent() {
        return content;
    }
}
