/*
 * A reply that quotes an earlier message, under command 11069. content is the new text, msgType is
 * its integer kind, sessionId is the session, and quoteMessage is a nested object describing the
 * quoted message. The copy text it supplies is only the reply content, without the quoted part.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.CopyTextProvider;
import com.qiyukf.desk.protocol.JsonModel;

@ServiceCommand(11069)
public class QuoteNotification extends CommandAttachment implements CopyTextProvider {

    /**
     * Snapshot of the quoted message: its text, server id, client id and a string type, parsed as
     * a nested JSON model under the quoteMessage key.
     */
    public static class QuoteMessage implements JsonModel {
        @FieldAlias("content")
        private String content;
        @FieldAlias("msgId")
        private long msgId;
        @FieldAlias("msgIdClient")
        private String msgIdClient;
        @FieldAlias("type")
        private String type;

        public String getContent() {
            return this.content;
        }

        public long getMsgId() {
            return this.msgId;
        }

        public String getMsgIdClient() {
            return this.msgIdClient;
        }

        public String getType() {
            return this.type;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setMsgId(long msgId) {
            this.msgId = msgId;
        }

        public void setMsgIdClient(String msgIdClient) {
            this.msgIdClient = msgIdClient;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    @FieldAlias("content")
    private String content;
    @FieldAlias("msgType")
    private int msgType;
    @FieldAlias("quoteMessage")
    private QuoteMessage quoteMessage;
    @FieldAlias("sessionId")
    private long sessionId;

    /**
     * Returns the same raw reply text as getCopyText, without needing a Context.
     */
    public String getContentStr() {
        return this.content;
    }

    /**
     * The copy text leaves out the quoted message, and a null content yields null.
     */
    @Override
    public String getCopyText(Context context) {
        return this.content;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public QuoteMessage getQuoteMessage() {
        return this.quoteMessage;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setQuoteMessage(QuoteMessage quoteMessage) {
        this.quoteMessage = quoteMessage;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
