package com.qiyukf.desk.nimlib.net.http.upload.protocol;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URLs of the object store: the upload-server lookup, the offset query of a resumable upload and
 * the post of one chunk.
 */
public class NosProtocol {

    private static final String VERSION = "1.0";

    public static String buildLBSUrl(String lbs) {
        return lbs + "?version=" + VERSION;
    }

    public static String buildQueryUrl(String server, String bucket, String object, String context) {
        return server + "/" + encode(bucket) + "/" + encode(object) + "?uploadContext=" + encode(context)
                + "&version=" + VERSION;
    }

    /**
     * complete marks the last chunk; a first chunk goes without a context.
     */
    public static String buildPostDataUrl(String server, String bucket, String object, String context, long offset,
                                          boolean complete) {
        StringBuilder sb = new StringBuilder(server).append('/').append(encode(bucket)).append('/').append(encode(object))
                .append("?offset=").append(offset).append("&complete=").append(complete);
        if (context != null && context.length() > 0) {
            sb.append("&context=").append(encode(context));
        }
        return sb.append("&version=").append(VERSION).toString();
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
