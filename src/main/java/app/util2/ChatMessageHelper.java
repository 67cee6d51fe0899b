package app.util2;

import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import app.thread.HandlerFactory;
import chat.ChatView;

/**
 * Sends messages through the chat that is open (it registers itself as the sender), and formats
 * unread badges.
 */
public final class ChatMessageHelper {

    private static ChatView sender;

    public static void setMessageSender(ChatView chatView) {
        sender = chatView;
    }

    /**
     * Sends the message from the open chat on the main thread; with no chat open nothing is sent.
     */
    public static void sendMessageOnUiThread(final IMMessage message) {
        HandlerFactory.getMainHandler().post(() -> {
            ChatView chat = sender;
            if (chat != null) {
                chat.sendMessage(message, false);
            }
        });
    }

    /**
     * "99+" above 99, else the count.
     */
    public static String formatBadgeCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }
}
