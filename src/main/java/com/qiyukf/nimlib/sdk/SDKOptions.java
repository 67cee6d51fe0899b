/*
 * Plain holder of SDK start-up settings with no setters or validation, so callers configure it by
 * assigning its public, non-final instance fields directly. Most fields carry their defaults as
 * initializers. Object fields such as serverConfig, userInfoProvider, mixPushConfig and
 * statusBarNotificationConfig start as null, and customPushContentType starts as an empty string.
 * The unused-warning suppression covers fields this class never reads itself.
 */
package com.qiyukf.nimlib.sdk;

import com.qiyukf.nimlib.sdk.mixpush.MixPushConfig;
import com.qiyukf.nimlib.sdk.msg.MessageNotifierCustomization;
import com.qiyukf.nimlib.sdk.uinfo.UserInfoProvider;

/**
 * SDK 初始化配置项
 */
@SuppressWarnings("unused")
public class SDKOptions {

    /**
     * Application key, which stays null until the caller assigns it because no initializer or
     * constructor sets it.
     */
    public String appKey;

    /**
     * A single shared instance built from the field initializers. Its fields are public and
     * mutable, so any assignment made through DEFAULT is seen by every reader of DEFAULT. To keep
     * DEFAULT at its initial values, put custom settings in their own new SDKOptions.
     */
    public static final SDKOptions DEFAULT = new SDKOptions();

    /**
     * 是否使用asset中的配置作为server设置，默认为false
     */
    public boolean useAssetServerAddressConfig = false;

    /**
     * 服务器地址配置
     */
    public ServerAddresses serverConfig;

    /**
     * 数据库密钥，默认值为空，则不启用数据库加密
     */
    public String databaseEncryptKey;

    /**
     * SDK存储根目录
     */
    public String sdkStorageRootPath;

    /**
     * 用户信息提供者
     */
    public UserInfoProvider userInfoProvider;

    /**
     * 第三方推送配置
     */
    public MixPushConfig mixPushConfig;

    /**
     * 通知栏配置
     */
    public StatusBarNotificationConfig statusBarNotificationConfig;

    /**
     * 预加载附件开关
     */
    public boolean preloadAttach = true;

    /**
     * 图片缩略图边长，默认350
     */
    public int thumbnailSize = 350;

    /**
     * 消息提醒定制，默认null
     */
    public MessageNotifierCustomization messageNotifierCustomization;

    /**
     * 会话已读回执开关，默认false
     */
    public boolean sessionReadAck = false;

    /**
     * 是否提高SDK进程优先级，默认为true
     */
    public boolean improveSDKProcessPriority = true;

    /**
     * 撤回的消息是否计入未读数
     */
    public boolean shouldConsiderRevokedMessageUnreadCount;

    /**
     * 是否预先拉取服务器地址，默认为true
     */
    public boolean preLoadServers = true;

    /**
     * 群通知类型消息是否标记为未读, 默认为false，表示不标记为未读消息。
     */
    public boolean teamNotificationMessageMarkUnread = false;

    /**
     * 是否使用XLog打印日志，默认为false
     */
    public boolean useXLog = false;

    /**
     * 是否启用动图缩略图，默认为false
     */
    public boolean animatedImageThumbnailEnabled = false;

    /**
     * 是否异步初始化SDK，默认为false
     */
    public boolean asyncInitSDK = false;

    /**
     * 是否启用精简IM，默认为false
     */
    public boolean reducedIM = false;

    /**
     * 是否检测Manifest文件配置
     */
    public boolean checkManifestConfig = false;

    /**
     * 是否启用退避重连策略，默认true。
     */
    public boolean enableBackOffReconnectStrategy = true;

    /**
     * 是否启用LBS服务优化策略，默认true。
     */
    public boolean enableLBSOptimize = true;

    /**
     * 是否启用群消息回执功能
     */
    public boolean enableTeamMsgAck = false;

    /**
     * 是否使用 NT server, 默认 true
     */
    public boolean useNtServer = true;

    /**
     * 是否禁用SDK服务AWAKE，默认 false
     */
    public boolean disableAwake = false;

    /**
     * 获取服务器时间的间隔，默认2000
     */
    public long fetchServerTimeInterval = 2000;

    /**
     * 是否开启重要日志上报，默认false
     */
    public boolean reportImLog = false;

    /**
     * 自定义推送内容的类型，默认为空字符串。
     */
    public String customPushContentType = "";

    /**
     * 置顶会话相关通知开关，默认false
     */
    public boolean notifyStickTopSession = false;

    /**
     * 是否启用前台服务，默认false
     */
    public boolean enableForegroundService = false;

    /**
     * Scene settings of type NosTokenSceneConfig, which start as null because, unlike most options
     * here, this field has no initializer.
     */
    public NosTokenSceneConfig mNosTokenSceneConfig;

    /**
     * CDN数据请求间隔，默认为 3000
     */
    public int cdnRequestDataInterval = 3000;

    /**
     * 是否回滚SQLCipher数据库，默认 false
     */
    public boolean rollbackSQLCipher = false;

    /**
     * 是否在开始时清除时间标记，默认为 false
     */
    public boolean clearTimeTagAtBeginning = false;

    /**
     * 核心进程最大启动等待时间，-1为使用内置默认时间
     */
    public int coreProcessStartTimeout = -1;
}
