package com.qiyukf.desk.ui.chat.module.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import app.model3.ChatSession;

import app.chat.MessageTextUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.qiyukf.desk.nimlib.sdk.msg.attachment.NullAttachment;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;
public class MessageListAdapter extends BaseListAdapter<IMMessage> {

    public interface MessageActionCallback {
        ChatSession getMenuHelper();

        void onMessageClick(IMMessage message);

        void onMessageLongClick(IMMessage message);

        boolean onViewLongClick(View view, View childView, IMMessage message);

        void onResend(IMMessage message);

        /** A tap on the "recalled" hint of an own text message, to edit it again. */
        void onRecallHintClick(IMMessage message);
    }

    private boolean showAvatar;
    private boolean multiSelect;
    private IMMessage lastTimeMessage;
    private Set<String> timeVisibleUuids = new HashSet<>();
    private Map<String, Float> progressMap = new HashMap<>();
    private Set<String> selectedUuids = new HashSet<>();
    private MessageActionCallback listener;

    public MessageListAdapter(Context context, List<IMMessage> messages, ViewHolderProvider factory) {
        super(context, messages, factory);
    }

    public float getProgress(IMMessage message) {
        Float progress = this.progressMap.get(message.getUuid());
        return progress == null ? 0.0f : progress;
    }

    public boolean isTimeVisible(IMMessage message) {
        return this.timeVisibleUuids.contains(message.getUuid());
    }

    private boolean isTipMessage(IMMessage message) {
        boolean is = false;
        switch (message.getMsgType()) {
            case notification:
                is = true;
                break;
            default:
                if (message.getAttachment() instanceof NullAttachment) {
                    is = true;
                    break;
                }
                break;
        }
        return is;
    }

    private void updateTimeTip(IMMessage remove, int position) {

        if (isTimeVisible(remove)) {
            setTimeVisible(remove, false);
            if (getCount() > 0) {
                IMMessage messageTemp;
                if (position == getCount()) {
                    messageTemp = getItem(position - 1);
                } else {
                    messageTemp = getItem(position);
                }
                if (isTipMessage(messageTemp)) {
                    setTimeVisible(messageTemp, false);

                    if (this.lastTimeMessage != null && this.lastTimeMessage != null && this.lastTimeMessage.isTheSame(remove)) {
                        this.lastTimeMessage = null;
                        int i = getCount() - 1;
                        while (true) {
                            if (i >= 0) {
                                IMMessage message = getItem(i);
                                if (isTimeVisible(message)) {
                                    this.lastTimeMessage = message;
                                    break;
                                }
                                i--;
                            } else {
                                break;
                            }
                        }
                    }
                } else {
                    setTimeVisible(messageTemp, true);
                    if (this.lastTimeMessage == null || this.lastTimeMessage != null && this.lastTimeMessage.isTheSame(remove)) {
                        this.lastTimeMessage = messageTemp;
                    }
                }
            } else {
                this.lastTimeMessage = null;
            }
        }
    }

    private void setTimeVisible(IMMessage message, boolean visible) {
        if (visible) {
            this.timeVisibleUuids.add(message.getUuid());
        } else {
            this.timeVisibleUuids.remove(message.getUuid());
        }
    }

    public boolean isSelectable(IMMessage message) {
        boolean selected = message != null && this.selectedUuids.contains(message.getUuid());
        if (this.showAvatar) {
            return this.multiSelect || selected;
        }
        return this.multiSelect || selected || !TextUtils.isEmpty(MessageTextUtil.getTranslatedText(message));
    }

    public void setProgress(IMMessage message, float value) {
        this.progressMap.put(message.getUuid(), value);
    }

    public void setListener(MessageActionCallback listener) {
        this.listener = listener;
    }

    public MessageActionCallback getListener() {
        return this.listener;
    }

    public void setMultiSelect(boolean selectable) {
        this.multiSelect = selectable;
        if (!selectable) {
            this.selectedUuids.clear();
        }
        notifyDataSetChanged();
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    /** Shows the translation of the message, or hides it when it is shown. */
    public void toggleTranslation(IMMessage message) {
        if (!this.selectedUuids.remove(message.getUuid())) {
            this.selectedUuids.add(message.getUuid());
        }
    }

    public void selectMessage(IMMessage message) {
        if (message != null) {
            this.selectedUuids.add(message.getUuid());
            notifyDataSetChanged();
        }
    }

    private boolean needShowTime(IMMessage message, IMMessage lastMessage) {
        boolean isShow = true;
        if (isTipMessage(message)) {
            isShow = false;
            setTimeVisible(message, false);
        } else if (lastMessage == null) {
            setTimeVisible(message, true);
        } else {
            long lastTime = lastMessage.getTime();
            if (message.getTime() - lastTime < 300000) {
                isShow = false;
                setTimeVisible(message, false);
            } else {
                setTimeVisible(message, true);
            }
        }
        return isShow;
    }

    public void refreshTimeTips(List<IMMessage> messages, boolean newData, boolean reCal) {
        IMMessage lastMessage = null;
        if (!newData) {
            lastMessage = this.lastTimeMessage;
        }
        Iterator it = messages.iterator();
        while (it.hasNext()) {
            IMMessage message = (IMMessage) it.next();
            if (needShowTime(message, lastMessage)) {
                lastMessage = message;
            }
        }
        if (reCal) {
            this.lastTimeMessage = lastMessage;
        }
    }

    public void clearTimeTips() {
        this.timeVisibleUuids.clear();
        this.lastTimeMessage = null;
    }

    public void removeMessage(IMMessage message) {
        if (message != null) {
            int index = 0;
            Iterator it = getItems().iterator();
            while (it.hasNext()) {
                if (((IMMessage) it.next()).isTheSame(message)) {
                    break;
                }
                index++;
            }
            if (index < getCount()) {
                getItems().remove(index);
                updateTimeTip(message, index);
                notifyDataSetChanged();
            }
        }
    }
}
