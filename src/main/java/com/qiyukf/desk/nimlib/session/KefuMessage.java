package com.qiyukf.desk.nimlib.session;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomMessageConfig;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import app.model3.ChatSession;

import com.qiyukf.common.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class KefuMessage implements IMMessage {
    private long messageId = -1L;
    private String uuid;
    private String nimId;
    private long serverId;
    private long sessionId;
    private long visitorId;
    private long sessionTime;
    private long time;
    private String fromAccount;
    private String externalUserName;
    private MsgStatusEnum status;
    private AttachStatusEnum attachStatus;
    private String content;
    private String attachStr;
    private MsgAttachment attachment;
    private int msgType;
    private SessionTypeEnum sessionType;
    private MsgDirectionEnum direct;
    private int escrow;
    private String ext;
    private transient JSONObject extensionJson;
    private CustomMessageConfig config;
    private String foreignId;
    private boolean friendFlag;
    private String visitorName;
    private int visitorVipLevel;
    private String visitorMemberNickName;
    private static final long serialVersionUID = -1949246189525361810L;

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public long getTime() {
        return this.time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public long getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(long time) {
        this.sessionTime = time;
    }

    @Override
    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public long getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(long visitorId) {
        this.visitorId = visitorId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return this.sessionType;
    }

    public void setSessionType(SessionTypeEnum type) {
        this.sessionType = type;
    }

    @Override
    public String getFromAccount() {
        return this.fromAccount;
    }

    @Override
    public void setFromAccount(String account) {
        this.fromAccount = account;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return this.direct;
    }

    @Override
    public void setDirect(MsgDirectionEnum direct) {
        this.direct = direct;
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return this.status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public String getNimId() {
        return this.nimId;
    }

    public void setNimId(String nimId) {
        this.nimId = nimId;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return MessageConverter.getMsgTypeByValue(this.msgType);
    }

    public int getMsgTypeInner() {
        return this.msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        AttachStatusEnum result = this.attachStatus;
        return result == null ? AttachStatusEnum.def : result;
    }

    @Override
    public void setAttachStatus(AttachStatusEnum statusEnum) {
        this.attachStatus = statusEnum;
    }

    @Override
    public MsgAttachment getAttachment() {
        return this.attachment;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    public String getAttachStr(boolean encrypted) {
        return this.attachment != null ? this.attachment.toJson(encrypted) : this.attachStr;
    }

    public void setAttachStr(String attachStr) {
        this.attachStr = attachStr;
        if (!TextUtils.isEmpty(attachStr)) {
            this.attachment = MsgAttachmentCreator.getInstance().create(this.msgType, attachStr);
        }

    }

    public CustomMessageConfig getConfig() {
        return this.config;
    }

    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    @Override
    public String getExt() {
        return this.ext;
    }

    @Override
    public void setExt(String ext) {
        extensionJson = null;
        if (ext != null && !ext.trim().isEmpty()) {
            try {
                JsonParser parser = new JsonParser();
                JsonElement newElement = parser.parse(ext);
                Gson gson = new Gson();
                if (this.ext != null && !this.ext.trim().isEmpty()) {
                    JsonElement existingElement = parser.parse(this.ext);
                    if (existingElement.isJsonObject() && newElement.isJsonObject()) {
                        JsonObject existingObj = existingElement.getAsJsonObject();
                        JsonObject newObj = newElement.getAsJsonObject();

                        for (String key : newObj.keySet()) {
                            existingObj.add(key, newObj.get(key));
                        }

                        this.ext = gson.toJson(existingObj);
                    } else {
                        this.ext = gson.toJson(newElement);
                    }
                } else {
                    this.ext = gson.toJson(newElement);
                }
            } catch (JsonSyntaxException e) {
                Log.e("YourClass", "Invalid JSON", e);
            }
        } else {
            this.ext = ext;
        }
    }

    public long getServerId() {
        return this.serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public boolean getFriendFlag() {
        try {
            JSONObject extObject = getExtension();
            if (extObject.has("groupUser")) {
                JSONObject groupUser = extObject.optJSONObject("groupUser");
                return groupUser.optBoolean("friendFlag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.friendFlag;
    }

    public void setFriendFlag(boolean friendFlag) {
        this.friendFlag = friendFlag;
    }

    @Override
    public String getForeignId() {
        return this.foreignId;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    @Override
    public int getEscrow() {
        try {
            JSONObject extObject = getExtension();
            if (extObject.has("groupUser")) {
                JSONObject groupUser = extObject.optJSONObject("groupUser");
                return groupUser.optInt("escrow");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.escrow;
    }

    public void setEscrow(int escrow) {
        this.escrow = escrow;
    }

    public long getSortTime() {
        return MessageConverter.packTimeSessionId(sessionTime, time);
    }


    @Override
    public String getVisitorName() {
        try {
            JSONObject extObject = getExtension();
            if (extObject.has("groupUser")) {
                JSONObject groupUser = extObject.optJSONObject("groupUser");
                if (groupUser != null) {
                    return groupUser.optString("crmName");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    @Override
    public int visitorVipLevel() {
        return this.visitorVipLevel;
    }

    public void setVisitorVipLevel(int visitorVipLevel) {
        this.visitorVipLevel = visitorVipLevel;
    }

    @Override
    public String getVisitorNickName() {
        return this.visitorMemberNickName;
    }

    public void setVisitorNickName(String nickName) {
        this.visitorMemberNickName = nickName;
    }

    public String getKefuRealName() {
        if (getExtension() == null) {
            return null;
        }

        if (getExtension().has("kefuRealName")) {
            return getExtension().optString("kefuRealName");
        } else {
            return null;
        }
    }

    public void setKefuRealName(String kefuRealName) {
        try {
            JSONObject extObject = new JSONObject();
            extObject.put("kefuRealName", kefuRealName);
            if (TextUtils.isEmpty(this.ext)) {
                this.setExt(extObject.toString());
            } else {
                Object jsonObject = (new JSONTokener(this.ext)).nextValue();
                if (jsonObject instanceof JSONObject) {
                    JSONObject old = (JSONObject) jsonObject;
                    old.put("kefuRealName", kefuRealName);
                    this.setExt(old.toString());
                } else {
                    JSONArray old = (JSONArray) jsonObject;
                    old.put(extObject);
                    this.setExt(old.toString());
                }
            }
        } catch (Exception e) {
        }
    }

    public String getKefuPortrait() {
        if (getExtension() == null) {
            return null;
        }

        if (getExtension().has("kefuPortrait")) {
            return getExtension().optString("kefuPortrait");
        } else {
            return null;
        }
    }

    public void setKefuPortrait(String kefuPortrait) {

        try {
            JSONObject extObject = new JSONObject();
            extObject.put("kefuPortrait", kefuPortrait);
            if (TextUtils.isEmpty(this.ext)) {
                this.setExt(extObject.toString());
            } else {
                Object jsonObject = (new JSONTokener(this.ext)).nextValue();
                if (jsonObject instanceof JSONObject) {
                    JSONObject old = (JSONObject) jsonObject;
                    old.put("kefuPortrait", kefuPortrait);
                    this.setExt(old.toString());
                } else {
                    JSONArray old = (JSONArray) jsonObject;
                    old.put(extObject);
                    this.setExt(old.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getKefuRobot() {
        if (getExtension() == null) {
            return false;
        }

        if (getExtension().has("kefuRobot")) {
            return getExtension().optBoolean("kefuRobot");
        } else {
            return false;
        }
    }

    public void setKefuRobot(boolean kefuRobot) {
        try {
            JSONObject extObject = new JSONObject();
            extObject.put("kefuRobot", kefuRobot);
            if (TextUtils.isEmpty(this.ext)) {
                this.setExt(extObject.toString());
            } else {
                Object old = (new JSONTokener(this.ext)).nextValue();
                if (old instanceof JSONObject) {
                    JSONObject object = (JSONObject) old;
                    object.put("kefuRobot", kefuRobot);
                    this.setExt(object.toString());
                } else {
                    JSONArray object = (JSONArray) old;
                    object.put(extObject);
                    this.setExt(object.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasAssistStaff() {
        return getExtension().optJSONObject("assistStaff") != null;
    }

    public String getAssistStaffName() {
        JSONObject assistStaffItem = getExtension().optJSONObject("assistStaff");
        if (assistStaffItem == null) {
            return null;
        }
        return assistStaffItem.optString("staffName");
    }

    public String getAssistStaffPortrait() {
        JSONObject assistStaffItem = getExtension().optJSONObject("assistStaff");
        if (assistStaffItem == null) {
            return null;
        }
        return assistStaffItem.optString("iconurl");
    }

    public boolean applyAssistStaffInfo() {
        JSONObject assistStaffItem = getExtension().optJSONObject("assistStaff");
        if (assistStaffItem == null) {
            return false;
        }
        String staffName = assistStaffItem.optString("staffName");
        String iconurl = assistStaffItem.optString("iconurl");
        setKefuRealName(staffName);
        setKefuPortrait(iconurl);
        return true;
    }

    @Override
    public JSONObject getExtension() {
        if (!TextUtils.isEmpty(this.ext) && this.extensionJson == null) {
            this.extensionJson = JsonUtils.parse(this.ext);
        }

        if (this.extensionJson == null) {
            this.extensionJson = new JSONObject();
        }
        return this.extensionJson;
    }

    @Override
    public String getExternalUserName() {
        try {
            JSONObject extObject = getExtension();
            if (extObject.has("groupUser")) {
                JSONObject groupUser = extObject.optJSONObject("groupUser");
                return groupUser.optString("externalUserName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return externalUserName;
    }

    public void setExternalUserName(String externalUserName) {
        this.externalUserName = externalUserName;
    }

    @Override
    public boolean isTheSame(IMMessage message) {
        if (message != null) {
            return TextUtils.equals(uuid, message.getUuid());
        }
        return false;
    }


    @Override
    public void attachUnicornSession(ChatSession unicornSession) {
        if (unicornSession != null) {
            setSessionTime(unicornSession.getStartTime());
            setSessionId(unicornSession.getId());
            setForeignId(unicornSession.getForeignId());
            setVisitorId(unicornSession.getVisitor().getId());
        }
    }
}
