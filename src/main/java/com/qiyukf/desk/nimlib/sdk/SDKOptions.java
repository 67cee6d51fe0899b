package com.qiyukf.desk.nimlib.sdk;

import com.qiyukf.desk.nimlib.StatusBarNotificationConfig;

/**
 * SDK 初始化配置项
 */
public class SDKOptions {

    public static final SDKOptions DEFAULT = new SDKOptions();

    /**
     * 通知栏配置
     */
    public StatusBarNotificationConfig statusBarNotificationConfig;

    /**
     * SDK存储根目录
     */
    public String sdkStorageRootPath;

    /**
     * 预加载附件(缩略图)，默认开启
     */
    public boolean preloadAttach = true;

    /**
     * 图片缩略图边长，默认350
     */
    public int thumbnailSize = 350;
}
