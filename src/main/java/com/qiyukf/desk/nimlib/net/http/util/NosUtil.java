/*
 * Builds download and thumbnail URLs for stored objects. makeUrl turns a token's bucket and object
 * name into an address on the configured download host. replaceHost swaps a URL's scheme-and-host
 * prefix when it matches the configured download address. The thumbnail builders append query
 * parameters, using '&' if the URL already contains '?' and '?' otherwise. checkImageThumb
 * validates image sizes per mode, and toImageThumbMethod encodes the mode.
 */
package com.qiyukf.desk.nimlib.net.http.util;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.config.Servers;
import com.qiyukf.desk.nimlib.net.http.upload.model.NosToken;

import java.net.URLDecoder;

public class NosUtil {

    /**
     * NOS外部访问域名, 如果使用该域名, 会把bucket名作为子域名进行拼装处理
     */
    public static final String EXTERNAL_NOS_DOMAIN = "nos.netease.com";

    /**
     * 生成NOS访问的网络地址
     */
    public static final String makeUrl(NosToken token) {
        String host = Servers.getNosDown();
        String objectName = URLDecoder.decode(token.getObjectName());
        String bucket = URLDecoder.decode(token.getBucket());
        if (host.equals(EXTERNAL_NOS_DOMAIN)) {
            return "http://" + bucket + "." + host + "/" + objectName;
        } else {
            return "http://" + host + "/" + bucket + "/" + objectName;
        }
    }

    public static final String replaceHost(String urlStr, String host) {
        if (!TextUtils.isEmpty(host)) {
            if (SDKCache.getAddresses() != null && !TextUtils.isEmpty(SDKCache.getAddresses().nosDownload)) {
                try {
                    int hostEnd = urlStr.indexOf("/", urlStr.indexOf("://") + 3);
                    String urlHost = urlStr.substring(0, hostEnd);
                    if (urlHost.endsWith(SDKCache.getAddresses().nosDownload)) {
                        urlStr = urlStr.replace(urlHost, host);
                    }
                } catch (Exception e) {}
            }
        }
        return urlStr;
    }

    /**
     * 将URL变换成缩略图的URL
     */
    public static final String makeImageThumbUrl(String urlStr, int width, int height) {
        Thumb thumb = Thumb.Internal;

        // adjust thumb mode
        if (height > 0 && width > 0) {
            int ratio = (width > height) ? width / height : height / width;
            if (ratio > 4) {
                thumb = Thumb.External; // pad if aspect ratio is too large
            } else {
                thumb = Thumb.Internal;
            }
        }

        // The passed sizes only choose the mode. The output size is the configured thumbnail size
        // if it is positive, or else half the shorter screen side; for example, a 1080x1920 screen
        // gives 540 and thumbnail=540x540&imageView in Internal mode.
        int optionThumbnailSize = SDKCache.getOptions().thumbnailSize;

        if (optionThumbnailSize > 0) {
            width = height = optionThumbnailSize;
        } else {
            DisplayMetrics metrics = SDKCache.getContext().getResources().getDisplayMetrics();
            int minScreenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            height = width = minScreenSize / 2;
        }

        return containsParameters(urlStr) ? urlStr + "&" + NosUtil.toImageThumbParams(thumb, width, height) :
                                                                                             urlStr + "?" + NosUtil.toImageThumbParams(thumb, width, height);
    }

    /**
     * 将URL变换成视频缩略图的URL
     */
    public static final String makeVideoThumbUrl(String urlStr) {
        return containsParameters(urlStr) ? urlStr + "&" + NosUtil.toVideoThumbParams() : urlStr + "?" + NosUtil.toVideoThumbParams();
    }

    /**
     * 将参数变换成缩略图的字符串参数
     */

    public static final String toImageThumbParams(Thumb thumb, int width, int height) {
        // Internal accepts one zero side, giving for example thumbnail=200x0&imageView, while Crop
        // and External need both sides positive. Negative sides are always rejected with
        // IllegalArgumentException.
        if (checkImageThumb(thumb, width, height)) {
            return "thumbnail=" + width + toImageThumbMethod(thumb) + height + "&imageView";
        } else {
            throw new IllegalArgumentException("width=" + width + ", height=" + height);
        }
    }

    /**
     * 将参数变换成视频缩略图的字符串参数(缺省第一帧)
     */
    public static final String toVideoThumbParams() {
        return toVideoThumbParams(1);
    }

    /**
     * 将参数变换成视频缩略图的字符串参数
     *
     * @param frameIndex 缩略图帧位置
     */
    public static final String toVideoThumbParams(int frameIndex) {
        return "vframe=" + frameIndex;
    }

    private static final boolean checkImageThumb(Thumb thumb, int width, int height) {
        if (width < 0 || height < 0) {
            return false;
        }
        final boolean correct;
        switch (thumb) {
            case Internal: {
                correct = (width > 0 || height > 0);
            }
            break;
            case Crop:
            case External: {
                correct = (width > 0 && height > 0);
            }
            break;
            default: {
                correct = false;
            }
            break;
        }
        return correct;
    }

    private static final String toImageThumbMethod(Thumb thumb) {
        final String result;
        switch (thumb) {
            case Internal:
                result = "x";
                break;
            case Crop:
                result = "y";
                break;
            case External:
                result = "z";
                break;
            default:
                throw new IllegalArgumentException("thumb: " + thumb);
        }
        return result;
    }

    /**
     * 判断当前URL中是否包含参数
     */
    private static final boolean containsParameters(String urlStr) {
        return urlStr.contains("?");
    }

}
