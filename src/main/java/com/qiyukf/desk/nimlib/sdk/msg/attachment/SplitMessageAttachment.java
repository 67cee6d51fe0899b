/*
 * Read-only command attachment for service command 405, with the offline flag false. All six
 * fields are filled only through their FieldAlias JSON keys. The getters return the message id and
 * type, the split content, the split count, the split id and the split index.
 */
package com.qiyukf.desk.nimlib.sdk.msg.attachment;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(value = 405, offline = false)
public class SplitMessageAttachment extends CommandAttachment {

    @FieldAlias("msg_id")
    private String msgId;
    @FieldAlias("msg_type")
    private int msgType;
    @FieldAlias("split_content")
    private String splitContent;
    @FieldAlias("split_count")
    private int splitCount;
    @FieldAlias("split_id")
    private String splitId;
    @FieldAlias("split_index")
    private int splitIndex;

    public String getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getSplitContent() {
        return splitContent;
    }

    public int getSplitCount() {
        return splitCount;
    }

    public String getSplitId() {
        return splitId;
    }

    public int getSplitIndex() {
        return splitIndex;
    }
}
