package com.qiyukf.rpcinterface.response.recommend;

/**
 * Body of QiyukfApi.sendMsgRecommend: which recommended message group the agent sent ("1") or
 * ignored ("2").
 */
public class MessageRecommendSendRequest {

    private String userId;
    private String uid;
    private String msgId;
    private String status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
