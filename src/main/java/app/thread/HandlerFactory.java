package app.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Handlers for the main thread, for one shared worker thread, and for named background threads
 * (one thread per name, made on first use).
 */
public class HandlerFactory {

    private static final HandlerFactory INSTANCE = new HandlerFactory();

    private static Handler mainHandler;

    private final Map<String, Handler> named = new HashMap<>();

    protected HandlerFactory() {
    }

    public static HandlerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the main handler now; every getter also makes it when first asked.
     */
    public static synchronized void init() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static Handler getMainHandler() {
        init();
        return mainHandler;
    }

    public static Handler mainHandler() {
        return getMainHandler();
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    public static Handler getUiHandler() {
        return getMainHandler();
    }

    public Handler getWorkerHandler() {
        return createHandler("worker");
    }

    public synchronized Handler createHandler(String name) {
        Handler handler = named.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
            named.put(name, handler);
        }
        return handler;
    }

    public Handler newHandler(String name) {
        return createHandler(name);
    }
}
