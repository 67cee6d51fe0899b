/*
 * Callback contract delivering a status code with a raw response stream.
 */
package com.qiyukf.desk.http.util;

import java.io.InputStream;

public interface StreamCallback {

    void onResult(int code, InputStream stream);

}
