/*
 * Provides the process-wide RxJava scheduler for the main looper; RxAndroidPlugins can replace it
 * once at init and again on every lookup.
 */
package app.mainthread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.Scheduler;

public final class MainThreadScheduler {

    /**
     * Holder class, so the main-looper Handler is created only when the Callable is actually
     * called.
     */
    private static final class MainSchedulerHolder {
        static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }

    private static final Scheduler mainScheduler = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() throws Exception {
            return MainSchedulerHolder.scheduler;
        }
    });

    public static Scheduler getMainScheduler() {
        // Applies the current main-thread hook on every call, so a hook set later still takes
        // effect.
        return RxAndroidPlugins.onMainThreadScheduler(mainScheduler);
    }

}
