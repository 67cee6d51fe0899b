package com.qiyukf.desk.nimlib.common.infra;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Handler 工厂：主线程 Handler，以及一个共用的后台线程 Handler
 */
public class Handlers {

    private static final Handlers instance = new Handlers();

    private HandlerThread thread;

    public static Handlers sharedInstance() {
        return instance;
    }

    /**
     * A handler on the context's main looper.
     */
    public static Handler newHandler(Context context) {
        Looper looper = context != null ? context.getMainLooper() : Looper.getMainLooper();
        return new Handler(looper);
    }

    /**
     * A handler on the shared background thread, started on first use.
     */
    public synchronized Handler newHandler() {
        if (thread == null) {
            thread = new HandlerThread("NIM_Handlers");
            thread.start();
        }
        return new Handler(thread.getLooper());
    }
}
