package chat;

import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

/**
 * The screen that hosts a chat (live session, consult history, merged record): it sends messages
 * and tells the message list what it allows.
 */
public interface ChatView {

    boolean sendMessage(IMMessage message, boolean local);

    /** A message handed to the screen to work on (the live chat puts it in its input as a draft). */
    default void handleMessage(IMMessage message) {
    }

    /** A tap on a message. */
    void onMessageRead(IMMessage message);

    /** A message picked from its menu to quote; the live chat shows it above the input. */
    default void onMessageLongClick(IMMessage message) {
    }

    boolean isSendEnabled();

    /** Whether messages may be long-pressed for their menu (not while recording voice). */
    boolean canLoadMore();

    /** Collapses the input panel. */
    void refreshMessages();
}
