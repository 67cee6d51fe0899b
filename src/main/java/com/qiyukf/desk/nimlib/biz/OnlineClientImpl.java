/*
 * Holds the details of one logged-in client, decoded from a marshalled Property by fromProperty,
 * which reads six tagged values and stores them through the setters. Equality and hash code depend
 * only on deviceId, so two entries with the same device id match even when their os, type, time,
 * ip or cons id differ. The overridden getters expose the fields through the OnlineClient
 * interface.
 */
package com.qiyukf.desk.nimlib.biz;

import android.text.TextUtils;

import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.sdk.auth.OnlineClient;

public class OnlineClientImpl implements OnlineClient {

    private static final long serialVersionUID = 1L;

    private int clientType;
    private String os;
    private int loginTime;
    private String clientIp;
    private String deviceId;
    private String consId;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof OnlineClientImpl)) {
            return false;
        }

        OnlineClientImpl rhs = (OnlineClientImpl) obj;

        // TextUtils.equals treats two null device ids as equal, so entries that both lack a device
        // id match each other.
        return TextUtils.equals(deviceId, rhs.deviceId);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: a null device id hashes to 0 and equal ids give equal hashes.
        return deviceId == null ? 0 : deviceId.hashCode();
    }

    @Override
    public String getOs() {
        return os;
    }

    @Override
    public int getClientType() {
        return clientType;
    }

    @Override
    public int getLoginTime() {
        return loginTime;
    }

    public String getConsId() {
        return consId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
    }

    public void setConsId(String consId) { this.consId = consId; }

    @Override
    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public static OnlineClientImpl fromProperty(Property property) {
        OnlineClientImpl impl = new OnlineClientImpl();

        // property tags: 3 client type, 4 os, 109 login time, 103 client ip, 102 cons id, 13 device id
        impl.setClientType(property.getInteger(3));
        // Integer tags are read with getInteger and text tags with get, so the client type and
        // login time come back as ints and the rest as strings.
        impl.setOs(property.get(4));
        impl.setLoginTime(property.getInteger(109));
        impl.setClientIp(property.get(103));
        impl.setConsId(property.get(102));
        impl.setDeviceId(property.get(13));

        return impl;
    }
}
