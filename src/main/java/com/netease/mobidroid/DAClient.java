package com.netease.mobidroid;

import android.util.Pair;

import java.util.Map;

/**
 * Sends one request: a POST of data when it is not null, else a GET. Returns the result code and
 * message of the server's answer, or null when no answer came.
 */
public interface DAClient {

    Pair<Integer, String> execute(String url, Map<String, String> headers, byte[] data);
}
