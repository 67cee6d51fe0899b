/*
 * Models one page of recommended messages from a JSON response: the outer object carries "age",
 * "pageSize" and a "list" of RecommendMessage. Each RecommendMessage carries a "msgContent" list
 * of RecommendContent items. Gson fills every level from the keys in the @SerializedName
 * annotations. List fields stay null when their key is absent, so callers must check before
 * iterating.
 */
package com.qiyukf.rpcinterface.response.recommend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageRecommendResponse implements Serializable {


    @SerializedName("age")
    private int age;
    /**
     * getList returns this same list object, so changes made through it show in this response.
     */
    @SerializedName("list")
    private List<RecommendMessage> list;
    /**
     * Stored as sent; nothing here ties it to the size of list.
     */
    @SerializedName("pageSize")
    private int pageSize;


    public int getAge() {
        return age;
    }

    public List<RecommendMessage> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }


    public void setAge(int age) {
        this.age = age;
    }

    public void setList(List<RecommendMessage> list) {
        this.list = list;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }


    /**
     * One recommended message. Its message-level values sit here, while each piece of its content
     * is a RecommendContent in msgContent, so one message can carry several content items.
     */
    public static class RecommendMessage implements Serializable {

        @SerializedName("kefuOpTime")
        private long kefuOpTime;
        @SerializedName("msgContent")
        private List<RecommendContent> msgContent;
        @SerializedName("msgCreateTime")
        private long msgCreateTime;
        /**
         * msgExpireStatus and msgExpireTime are both Strings kept as sent; nothing here parses
         * them or compares them with msgTime.
         */
        @SerializedName("msgExpireStatus")
        private String msgExpireStatus;
        @SerializedName("msgExpireTime")
        private String msgExpireTime;
        @SerializedName("msgId")
        private String msgId;
        /**
         * msgTime, msgCreateTime and kefuOpTime are longs left at 0 when absent; no unit
         * conversion is applied to any of them.
         */
        @SerializedName("msgTime")
        private long msgTime;
        @SerializedName("status")
        private int status;
        @SerializedName("uid")
        private String uid;


        public long getKefuOpTime() {
            return kefuOpTime;
        }

        public List<RecommendContent> getMsgContent() {
            return msgContent;
        }

        public long getMsgCreateTime() {
            return msgCreateTime;
        }

        public String getMsgExpireStatus() {
            return msgExpireStatus;
        }

        public String getMsgExpireTime() {
            return msgExpireTime;
        }

        public String getMsgId() {
            return msgId;
        }

        public long getMsgTime() {
            return msgTime;
        }

        public int getStatus() {
            return status;
        }

        public String getUid() {
            return uid;
        }


        public void setKefuOpTime(long kefuOpTime) {
            this.kefuOpTime = kefuOpTime;
        }

        public void setMsgContent(List<RecommendContent> msgContent) {
            this.msgContent = msgContent;
        }

        /**
         * Writes msgCreateTime; this setter's name spells the property with a lowercase t
         * (setMsgCreatetime), while the getter is getMsgCreateTime.
         */
        public void setMsgCreatetime(long msgCreateTime) {
            this.msgCreateTime = msgCreateTime;
        }

        public void setMsgExpireStatus(String msgExpireStatus) {
            this.msgExpireStatus = msgExpireStatus;
        }

        public void setMsgExpireTime(String msgExpireTime) {
            this.msgExpireTime = msgExpireTime;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setMsgTime(long msgTime) {
            this.msgTime = msgTime;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }


        /**
         * One content item of a message. Each String field is null, and msgType is 0, when its key
         * is absent; nothing here checks which fields a given msgType carries.
         */
        public static class RecommendContent implements Serializable {

            @SerializedName("appid")
            private String appid;
            @SerializedName("content")
            private String content;
            @SerializedName("desc")
            private String desc;
            @SerializedName("msgType")
            private int msgType;
            @SerializedName("page")
            private String page;
            @SerializedName("picUrl")
            private String picUrl;
            @SerializedName("thumbMediaId")
            private String thumbMediaId;
            @SerializedName("title")
            private String title;
            @SerializedName("url")
            private String url;


            public String getAppid() {
                return appid;
            }

            public String getContent() {
                return content;
            }

            public String getDesc() {
                return desc;
            }

            public int getMsgType() {
                return msgType;
            }

            public String getPage() {
                return page;
            }

            public String getPicUrl() {
                return picUrl;
            }

            public String getThumbMediaId() {
                return thumbMediaId;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }


            public void setAppid(String appid) {
                this.appid = appid;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setMsgType(int msgType) {
                this.msgType = msgType;
            }

            public void setPage(String page) {
                this.page = page;
            }

            public void setPicUrl(String picUrl) {
                this.picUrl = picUrl;
            }

            public void setThumbMediaId(String thumbMediaId) {
                this.thumbMediaId = thumbMediaId;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
