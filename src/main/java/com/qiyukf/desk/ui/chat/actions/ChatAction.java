package com.qiyukf.desk.ui.chat.actions;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

import app.container.ChatContainer;

/**
 * One entry of the chat input's action panel (picture, video call, open session …). MsgSendLayout
 * gives each action its index and the chat container; results of activities an action starts come
 * back through onActivityResult when the request code was made by makeRequestCode.
 */
public abstract class ChatAction implements Serializable {

    private final int iconResId;
    private final int titleId;
    private transient ChatContainer container;
    private int index;

    protected ChatAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setContainer(ChatContainer container) {
        this.container = container;
    }

    public ChatContainer getContainer() {
        return container;
    }

    public Activity getActivity() {
        return container.activity;
    }

    public Fragment getFragment() {
        return container.fragment;
    }

    public long getSessionId() {
        return container.session.getId();
    }

    /** The visitor of the session. */
    public long getUserId() {
        return container.session.getVisitor().getId();
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    protected void sendMessage(IMMessage message) {
        container.proxy.sendMessage(message, false);
    }

    /**
     * Packs this action's one-based index into the second byte of the request code, as
     * MsgSendLayout.onActivityResult unpacks it; the low byte is the action's own code.
     */
    protected int makeRequestCode(int requestCode) {
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract void onClick();
}
