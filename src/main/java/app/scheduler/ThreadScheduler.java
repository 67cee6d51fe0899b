package app.scheduler;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Background schedulers of the HTTP stack: requests block, so both run on Rx's IO pool.
 */
public final class ThreadScheduler {

    public static Scheduler getScheduler() {
        return Schedulers.io();
    }

    public static Scheduler getIoScheduler() {
        return Schedulers.io();
    }
}
