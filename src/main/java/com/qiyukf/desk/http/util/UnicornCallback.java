/*
 * Callback contract delivering a status code with a typed result value.
 */
package com.qiyukf.desk.http.util;

public interface UnicornCallback<T> {

    void onResult(int code, T result);

}
