package timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The video call's clock: it starts with the first listener, tells every listener the time since
 * then once a second on the main thread, and stops and resets when the last listener leaves.
 */
public final class TimerManager {

    private static final long TICK = 1000L;

    private static final TimerManager INSTANCE = new TimerManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TimeListener> listeners = new ArrayList<>();
    private long startedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            notifyListeners();
            handler.postDelayed(this, TICK);
        }
    };

    private TimerManager() {
    }

    public static TimerManager getInstance() {
        return INSTANCE;
    }

    public void addListener(TimeListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            startedAt = SystemClock.elapsedRealtime();
            handler.postDelayed(tick, TICK);
        }
    }

    public void removeListener(TimeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            handler.removeCallbacks(tick);
        }
    }

    /**
     * Tells the listeners the current time after delay milliseconds, besides the regular ticks.
     */
    public void refresh(long delay) {
        handler.postDelayed(this::notifyListeners, delay);
    }

    private void notifyListeners() {
        long time = SystemClock.elapsedRealtime() - startedAt;
        for (TimeListener listener : new ArrayList<>(listeners)) {
            listener.onTick(time);
        }
    }
}
