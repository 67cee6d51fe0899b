package app.dispatch;

import com.qiyukf.desk.nimlib.session.KefuMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each message parsed from the server's history to the listeners that registered for them.
 */
public class MessageDispatcher {

    public interface Listener {
        void onMessage(KefuMessage message);
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void dispatch(KefuMessage message) {
        for (Listener listener : listeners) {
            listener.onMessage(message);
        }
    }
}
