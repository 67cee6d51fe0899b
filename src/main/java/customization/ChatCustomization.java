package customization;

import com.qiyukf.desk.ui.chat.actions.ChatAction;

import java.io.Serializable;
import java.util.List;

/**
 * Optional look and extra input actions of a chat screen, passed to SessionMessageFragment as its
 * "customization" argument.
 */
public class ChatCustomization implements Serializable {

    /** Image shown behind the message list; null for none. */
    public String backgroundUri;

    /** Colour behind the message list. */
    public int backgroundColor;

    /** Actions added after the default ones in the input panel. */
    public List<ChatAction> actions;
}
