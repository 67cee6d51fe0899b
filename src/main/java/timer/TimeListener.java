package timer;

/**
 * Told the running time of the call, in milliseconds, once a second.
 */
public interface TimeListener {
    void onTick(long time);
}
