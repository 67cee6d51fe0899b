package event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide event listeners: each hears an event's code and its data (SettingFragment raises
 * its tab badge on code 9).
 */
public class EventDispatcher {

    public interface EventListener {
        void onEvent(int code, Object data);
    }

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }
}
