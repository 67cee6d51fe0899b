package app.http;

/**
 * Delivers a status code together with the result.
 */
public interface Callback2<T> {
	void onResult(int code, T result);
}
