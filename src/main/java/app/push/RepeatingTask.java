/*
 * Runs subclass work on a Handler again and again, starting at once, with a delay that grows after
 * each run until cancel() is called.
 */
package app.push;

import android.os.Handler;

public abstract class RepeatingTask implements Runnable {

    private int attempts;
    private Handler handler;
    private boolean cancelled;

    public RepeatingTask(Handler handler) {
        this.handler = handler;
        handler.post(this);
    }

    public void cancel() {
        handler.removeCallbacks(this);
        cancelled = true;
    }

    @Override
    public final void run() {
        if (cancelled) {
            return;
        }

        doWork();

        if (!cancelled) {
            // The delay in milliseconds grows linearly: 15, then 30, then 45. Checking cancelled
            // again here keeps a cancel made inside doWork from being rescheduled.
            handler.postDelayed(this, ++attempts * 15);
        }
    }

    protected abstract void doWork();
}
