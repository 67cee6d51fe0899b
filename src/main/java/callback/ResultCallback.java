package callback;

/**
 * Receives one result: a picked item, a dialog's outcome, a permission answer.
 */
public interface ResultCallback<T> {

    void onEvent(T result);
}
