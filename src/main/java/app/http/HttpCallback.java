/*
 * Callback that receives an int code together with a typed result.
 */
package app.http;

public interface HttpCallback<T> {
	void onResult(int code, T result);
}
