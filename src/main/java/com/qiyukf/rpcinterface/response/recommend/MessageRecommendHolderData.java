/*
 * Flat data for one row of a recommend-message list. It combines message-level fields named like
 * those of RecommendMessage (msgId, msgTime, uid, status and the two times) with content-level
 * fields named like those of RecommendContent (title, desc, picUrl, url, appid, page,
 * thumbMediaId). It also adds topContent and removeItemCount, which neither response class has. It
 * carries no JSON annotations.
 */
package com.qiyukf.rpcinterface.response.recommend;

import java.io.Serializable;

public class MessageRecommendHolderData implements Serializable {

    // 0:顶部，1:图片，2:图文，3:小程序，4:列表底部
    public final static int MESSAGE_RECOMMEND_HOLDER_TOP = 0;
    public final static int MESSAGE_RECOMMEND_HOLDER_IMAGE = 1;
    public final static int MESSAGE_RECOMMEND_HOLDER_IMAGE_TEXT = 2;
    public final static int MESSAGE_RECOMMEND_HOLDER_MINI_PROGRAM = 3;
    public final static int MESSAGE_RECOMMEND_HOLDER_BOTTOM = 4;


    private String appid;
    private String desc;
    /**
     * kefuOpTime and msgCreateTime are longs, as in RecommendMessage, so they copy across without
     * conversion, unlike msgTime below.
     */
    private long kefuOpTime;
    private long msgCreateTime;
    private String msgId;
    /**
     * This is a String here, while RecommendMessage.msgTime is a long, so copying between the
     * two needs an explicit conversion.
     */
    private String msgTime;
    private String page;
    private String picUrl;
    /**
     * A plain counter with no bounds check; a negative value is stored unchanged.
     */
    private int removeItemCount;
    private int status;
    private String thumbMediaId;
    private String title;
    private String topContent;
    /**
     * A plain int with no check against the holder constants above, so a value outside 0 to 4 is
     * stored as is.
     */
    private int type;
    private String uid;
    private String url;

    /**
     * Leaves every field at null or 0 until the setters fill it.
     */
    public MessageRecommendHolderData() {

    }


    public String getAppid() {
        return appid;
    }

    public String getDesc() {
        return desc;
    }

    public long getKefuOpTime() {
        return kefuOpTime;
    }

    public long getMsgCreateTime() {
        return msgCreateTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public String getPage() {
        return page;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getRemoveItemCount() {
        return removeItemCount;
    }

    public int getStatus() {
        return status;
    }

    public String getThumbMediaId() {
        return thumbMediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getTopContent() {
        return topContent;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }


    public void setAppid(String appid) {
        this.appid = appid;
    }


    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setKefuOpTime(long kefuOpTime) {
        this.kefuOpTime = kefuOpTime;
    }

    public void setMsgCreateTime(long msgCreateTime) {
        this.msgCreateTime = msgCreateTime;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setRemoveItemCount(int removeItemCount) {
        this.removeItemCount = removeItemCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbMediaId(String thumbMediaId) {
        this.thumbMediaId = thumbMediaId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopContent(String topContent) {
        this.topContent = topContent;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
