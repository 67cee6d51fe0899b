/*
 * Holds a session's welcome text under command 40, either as plain text in welcome or as rich text
 * in welcome_rt. When rich text is present, it wins for both copying and display.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;
import android.text.TextUtils;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.CopyTextProvider;

import richtext.RichTextUtils;

@ServiceCommand(40)
public class WelcomeNotification extends CommandAttachment implements CopyTextProvider {
    @FieldAlias("userid")
    private String nimId;
    @FieldAlias("sessionid")
    private long sessionId;
    @FieldAlias("welcome")
    private String welcome;
    @FieldAlias("welcome_rt")
    private String welcome_rt;

    /**
     * The display form is the copy text flattened to one line by turning each newline into a
     * space.
     */
    @Override
    public String getContent(Context context) {
        return getCopyText(context).replace("\n", " ");
    }

    @Override
    public String getCopyText(Context context) {
        // A non-empty welcome_rt is reduced to plain text by RichTextUtils. Otherwise the plain
        // welcome string is returned unchanged.
        if (isRichText()) {
            return RichTextUtils.toPlainText(this.welcome_rt);
        }
        return this.welcome;
    }

    public String getNimId() {
        return this.nimId;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public String getWelcome() {
        return this.welcome;
    }

    public String getWelcome_rt() {
        return this.welcome_rt;
    }

    public boolean isRichText() {
        return !TextUtils.isEmpty(this.welcome_rt);
    }

    public void setNimId(String nimId) {
        this.nimId = nimId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
