package app.container;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;

import app.model3.ChatSession;
import chat.ChatView;

/**
 * What the chat modules (message list, send layout, actions) share about the screen that hosts them:
 * the hosting fragment or activity, the session shown and the view that sends and reacts to messages.
 */
public class ChatContainer {

    public final Fragment fragment;
    public final Activity activity;
    public final Context context;
    public final ChatSession session;
    public final SessionTypeEnum sessionType;
    public final ChatView proxy;

    public ChatContainer(Fragment fragment, ChatSession session, SessionTypeEnum sessionType, ChatView proxy) {
        this(fragment, fragment.getActivity(), session, sessionType, proxy);
    }

    public ChatContainer(Activity activity, ChatSession session, SessionTypeEnum sessionType, ChatView proxy) {
        this(null, activity, session, sessionType, proxy);
    }

    private ChatContainer(Fragment fragment, Activity activity, ChatSession session, SessionTypeEnum sessionType, ChatView proxy) {
        this.fragment = fragment;
        this.activity = activity;
        this.context = activity;
        this.session = session;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }

    /** The visitor's IM account. */
    public String getNimId() {
        return session.getVisitor().getNimId();
    }

    /** The key under which the unsent input of this session is kept. */
    public String getDraftKey() {
        return session == null ? "" : String.valueOf(session.getId());
    }
}
