/*
 * Records a crash marker in shared preferences when an uncaught exception ends a thread, then
 * passes the exception to the handler that was in place before init. init must run first, since it
 * captures the context and the earlier handlers and installs this object as the process default.
 */
package com.netease.mobidroid;

import android.content.Context;

public class DACrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mCurThreadHandler, mCurProcessHandler;
    private Context mContext;

    private static class SingletonHolder {
        public static DACrashHandler INSTANCE = new DACrashHandler();
    }

    public static DACrashHandler getIntance() {
        return SingletonHolder.INSTANCE;
    }

    private DACrashHandler() {
    }

    public void init(Context context) {
        mContext = context;
        mCurThreadHandler = Thread.currentThread().getUncaughtExceptionHandler();
        // A thread without its own handler reports its ThreadGroup, which defers to the default
        // handler, so keeping it would route back here.
        if (mCurThreadHandler instanceof ThreadGroup) {
            mCurThreadHandler = null;
        }
        mCurProcessHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(null);
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        stopSession();

        if (null != mCurThreadHandler) {
            mCurThreadHandler.uncaughtException(thread, ex);
        } else if (null != mCurProcessHandler) {
            mCurProcessHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler to defer to, the process is ended directly.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void stopSession() {
        DASharePref.getInstance(mContext).put("da_session",
                "session_start_type", "crash");
    }
}
