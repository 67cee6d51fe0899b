/*
 * Holds a session id together with user, device and foreign ids and a user info string under
 * ServiceCommand 11, via getters and setters that store and return values as given. Only sessionId
 * is numeric and defaults to 0; the four strings default to null. Each FieldAlias is the
 * lower-case form of the field name, e.g. deviceId is tagged "deviceid".
 */
package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(11)
public class UserSessionMessage extends CommandAttachment {
    @FieldAlias("deviceid")
    private String deviceId;

    @FieldAlias("foreignid")
    private String foreignId;

    @FieldAlias("sessionid")
    private long sessionId;

    @FieldAlias("userid")
    private String userId;

    @FieldAlias("userinfo")
    private String userInfo;

    public String getDeviceId() {
        return deviceId;
    }

    public String getForeignId() {
        return foreignId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }
}
