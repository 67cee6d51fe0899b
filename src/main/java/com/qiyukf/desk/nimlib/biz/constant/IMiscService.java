/*
 * Constants for the misc service: field tags of the NosTokenTag and TransVoiceTag records, and
 * command IDs.
 */
package com.qiyukf.desk.nimlib.biz.constant;

public interface IMiscService {
    interface NosTokenTag {
        int objectName = 1;
        int token = 2;
        int bucket = 3;
        int expirAt = 4;
    }

    interface TransVoiceTag {
        int mime = 0;
        int sample = 1;
        int audioUrl = 2;
        int duration = 3;
    }

    /**
     * These IDs are int rather than byte as in the other services, so storing one in a byte field
     * needs a narrowing cast.
     */
    interface CommandId {
        int CID_GET_NOS_TOKEN = 0x01;
        int CID_UPLOAD_LOG_NOTIFY = 0x03;
        int CID_UPLOAD_LOG = 0x04;
        int CID_TRANS_AUDIO = 0x05;
    }
}
