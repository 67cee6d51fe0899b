package com.qiyukf.desk.nimlib.net.http.upload.util;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client of the uploads: one, with 30 s timeouts; it follows the JVM's proxy settings.
 */
public class Http {

    private static HttpClient client;

    public static synchronized HttpClient getHttpClient(Context context) {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            DefaultHttpClient c = new DefaultHttpClient(new org.apache.http.impl.conn.PoolingClientConnectionManager(), params);
            c.setRoutePlanner(new org.apache.http.impl.conn.ProxySelectorRoutePlanner(
                    c.getConnectionManager().getSchemeRegistry(), java.net.ProxySelector.getDefault()));
            client = c;
        }
        return client;
    }
}
