/*
 * Installs a process-wide uncaught-exception handler that logs each crash with the package name
 * and thread name, then passes the same exception on to the default handler that was set before
 * installation.
 */
package app.session;

import app.BaseApplication;

import com.qiyukf.logmodule.Logger;

public class CrashHandler {

    public static void installCrashHandler() {
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Any failure while logging is swallowed, so the previous handler is still
                // reached.
                try {
                    Logger.error("APP", "************* crash *************\n** Thread: "
                            + BaseApplication.getInstance().getPackageName() + "/" + thread.getName()
                            + " **", ex);
                } catch (Throwable ignored) {
                }
                handler.uncaughtException(thread, ex);
            }
        });
    }
}
