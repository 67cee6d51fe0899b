/*
 * Reports a message withdrawal under command 28. It carries a result code, a timestamp,
 * replacement and withdrawal texts, and the withdrawn message's client id. afterParse derives
 * msgUuid from that id. The session id here is kept as a string, not a long.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.protocol.CommandAttachment;

import org.json.JSONObject;

@ServiceCommand(28)
public class WithdrawalNotification extends CommandAttachment {
    @FieldAlias("message")
    private String message;
    /**
     * Not read from JSON directly. It is filled only by afterParse, stays null if msgidClient was
     * missing, and is not recomputed by setMsgidClient.
     */
    private String msgUuid;
    @FieldAlias("msgidClient")
    private String msgidClient;
    @FieldAlias("result")
    private int result;
    @FieldAlias("sessionid")
    private String sessionid;
    @FieldAlias("timestamp")
    private int timestamp;
    @FieldAlias("withdrawalmsg")
    private String withdrawalMsg;

    @Override
    protected void afterParse(JSONObject json) {
        // The part after the first '#' (char 35) becomes the uuid, so "x#42" yields "42". Without
        // a '#', indexOf returns -1 and the whole id is kept. A null id throws, and the exception
        // is swallowed.
        try {
            // the uuid follows the '#' in the client message id
            this.msgUuid = this.msgidClient.substring(this.msgidClient.indexOf(35) + 1);
        } catch (Exception e) {
        }
    }

    public String getMessage() {
        return this.message;
    }

    public String getMsgUuid() {
        return this.msgUuid;
    }

    public String getMsgidClient() {
        return this.msgidClient;
    }

    public int getResult() {
        return this.result;
    }

    public String getSessionid() {
        return this.sessionid;
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public String getWithdrawalMsg() {
        return this.withdrawalMsg;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgidClient(String msgidClient) {
        this.msgidClient = msgidClient;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setWithdrawalMsg(String withdrawalMsg) {
        this.withdrawalMsg = withdrawalMsg;
    }
}
