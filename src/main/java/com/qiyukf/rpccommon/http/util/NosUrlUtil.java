/*
 * Builds and rewrites object-storage URLs. It turns subdomain-style https hosts into path-style
 * ones, forms object URLs from a token's bucket and object name, swaps hosts for the session
 * domain, and appends thumbnail or video-frame query parameters. Thumbnail building checks the
 * sizes against the ThumbMode, maps the mode to a one-letter code, and joins the parameters with
 * "?" or "&" depending on whether the URL already has a query. getThumbUrl chooses the mode from
 * the aspect ratio and the side length from SdkFacade or the screen. All methods are static and
 * keep no state.
 */
package com.qiyukf.rpccommon.http.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.session2.SdkFacade;

import com.qiyukf.desk.nimlib.net.http.upload.model.NosToken;

import java.net.URLDecoder;

public class NosUrlUtil {

    public static final String NOS_HOST = "nos.netease.com";

    public static final String NOSDN_DOMAIN = "nosdn.127.net";

    private static final String NIM_NOS_PREFIX = "https://nim.nosdn.127.net/";

    /**
     * A negative side always fails. Internal accepts one side being zero but not both, while Crop
     * and External need both sides positive.
     */
    private static final boolean checkThumbSize(ThumbMode thumb, int width, int height) {
        boolean validSize = false;
        if (width >= 0 && height >= 0) {
            switch (thumb) {
                case Internal:
                    validSize = width > 0 || height > 0;
                    break;

                case Crop:
                case External:
                    validSize = width > 0 && height > 0;
                    break;

                default:
                    break;
            }
        }
        return validSize;
    }

    private static final String getThumbModeCode(ThumbMode thumb) {
        switch (thumb) {
            case Internal:
                return "x";

            case Crop:
                return "y";

            case External:
                return "z";

            default:
                throw new IllegalArgumentException("thumb: " + thumb);
        }
    }

    /**
     * A "?" anywhere in the URL counts, so a URL that already has a query gets further parameters
     * joined with "&".
     */
    private static final boolean hasQueryString(String url) {
        return url.contains("?");
    }

    /**
     * Regex used by replaceNimDomain: either scheme, then the storage host, then the "/nim/" path.
     */
    private static final String NOS_NIM_URL_PATTERN = "(http://|https://)" + NOS_HOST + "/nim/";

    public static final String normalizeNosUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();

        if (scheme != null && TextUtils.equals(scheme.toLowerCase(), "https")
                && !host.equals(NOS_HOST) && host.endsWith(NOS_HOST)) {
            // sub domain keeps its trailing '.', which becomes the path separator
            String subDomain = host.substring(0, host.length() - NOS_HOST.length());
            String path = subDomain.replace('.', '/');
            int start = url.indexOf('/', 8);

            url = uri.getScheme() + "://" + NOS_HOST + '/' + path + url.substring(start + 1);
        }

        return url;
    }

    /**
     * The ratio uses integer division: 1000x200 gives 5, which is over 4, so the mode is External,
     * while 800x200 gives 4 and stays Internal. A non-positive side keeps Internal. The height and
     * width only choose the mode; the thumbnail itself is always square.
     */
    public static final String getThumbUrl(String url, int height, int width) {
        ThumbMode mode = ThumbMode.Internal;
        if (height > 0 && width > 0) {
            int per = 0;

            if (width > height) {
                per = width / height;
            } else {
                per = height / width;
            }
            if (per > 4) {
                mode = ThumbMode.External;
            }
        }

        // 缩略图边长，未配置时取屏幕短边的一半
        int imageSize = SdkFacade.getLastStatus();
        if (imageSize <= 0) {
            DisplayMetrics displayMetrics =
                    SdkFacade.getAppContext().getResources().getDisplayMetrics();
            // For example, a 1080x1920 screen gives a side of 540.
            imageSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
        }
        return buildThumbUrl(url, mode, imageSize, imageSize);
    }

    public static final String getNosUrl(NosToken nosInfo) {
        String objectName = URLDecoder.decode(nosInfo.getObjectName());
        StringBuilder sb = new StringBuilder();
        String url = sb.append("https://")
                .append(URLDecoder.decode(nosInfo.getBucket()))
                .append('.')
                .append(NOSDN_DOMAIN)
                .append('/')
                .append(objectName)
                .toString();
        return url;
    }

    public static final String getDefaultVframeParam() {
        return getVframeParam(1);
    }

    public static final String getVframeParam(int vframe) {
        StringBuilder sb = new StringBuilder().append("vframe=").append(vframe);
        return sb.toString();
    }

    /**
     * Adds vframe=1: "a.mp4" becomes "a.mp4?vframe=1", and "a.mp4?x=1" becomes
     * "a.mp4?x=1&vframe=1".
     */
    public static final String appendVframeParam(String url) {
        if (hasQueryString(url)) {
            return url + "&" + getDefaultVframeParam();
        } else {
            return url + "?" + getDefaultVframeParam();
        }
    }

    /**
     * The URL is left unchanged when newHost is empty, when there is no session domain, or when
     * the scheme-and-host prefix does not end with that domain.
     */
    public static final String replaceHost(String url, String newHost) {
        if (TextUtils.isEmpty(newHost)) {
            return url;
        }

        if (SdkFacade.getSessionInfo() == null
                || TextUtils.isEmpty(SdkFacade.getSessionInfo().domain)) {
            return url;
        }

        try {
            String beginHost = url.substring(0, url.indexOf("/", url.indexOf("://") + 3));
            if (beginHost.endsWith(SdkFacade.getSessionInfo().domain)) {
                // String.replace swaps every occurrence of the prefix in the URL, not only the
                // first one.
                url = url.replace(beginHost, newHost);
            }
        } catch (Exception e) {
        }

        return url;
    }

    /**
     * Throws IllegalArgumentException when the sizes do not fit the mode. Otherwise the parameter
     * is built first and the URL plus separator is inserted in front; for example, Internal with
     * 540 and 540 on "u.jpg" gives "u.jpg?thumbnail=540x540&imageView&type=jpg".
     */
    public static final String buildThumbUrl(String url, ThumbMode thumb, int height, int width) {
        if (!checkThumbSize(thumb, height, width)) {
            String error = new StringBuilder()
                    .append("width=")
                    .append(height)
                    .append(", ")
                    .append("height=")
                    .append(width)
                    .toString();
            throw new IllegalArgumentException(error);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("thumbnail=")
                .append(height)
                .append(getThumbModeCode(thumb))
                .append(width)
                .append("&imageView&type=jpg");

        if (hasQueryString(url)) {
            return (sb.insert(0, url + "&").toString());
        } else {
            return (sb.insert(0, url + "?").toString());
        }
    }

    public static final String replaceNimDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replaceAll(NOS_NIM_URL_PATTERN, NIM_NOS_PREFIX);
    }

}
