package app.session;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qiyukf.rpcinterface.response.qiyukfapi.CorpPermission;

import account.AccountInfoCodec;
import app.BaseApplication;
import app.api.LoginCredentials;
import app.json.JsonConverter;
import app.model3.CorpServiceConfig;
import app.model3.CorpServices;
import app.model3.PermissionCodes;
import app.model3.StaffAccount;
import app.session2.PrefsStore;

/**
 * The logged-in account as the lower layers read it: the staff JSON and the login credentials that
 * StatusManager stores at login (YSF_STAFF, account1), the corp settings, and the feature flags
 * derived from the staff's authority codes, the corp's services and the corp permissions.
 * Everything is read back from the store, so it follows login and logout without being told.
 */
public class AccountSession {

    private static final CorpSettingManager corpSettingManager = new CorpSettingManager();

    private static String staffJson;
    private static StaffAccount staff;
    private static String credentialsText;
    private static LoginCredentials credentials;

    /**
     * The staff decoded from the stored JSON; null when logged out. A changed JSON is decoded
     * again, so the staff replaced by a new login is never returned.
     */
    public static synchronized StaffAccount getStaff() {
        String json = PrefsStore.getStaff();
        if (TextUtils.isEmpty(json)) {
            staffJson = null;
            staff = null;
        } else if (!json.equals(staffJson)) {
            staff = JsonConverter.fromJson(JSON.parseObject(json), StaffAccount.class);
            staffJson = json;
        }
        return staff;
    }

    public static synchronized LoginCredentials getCredentials() {
        String text = PrefsStore.getSecondaryAccount();
        if (TextUtils.isEmpty(text)) {
            credentialsText = null;
            credentials = null;
        } else if (!text.equals(credentialsText)) {
            credentials = AccountInfoCodec.decodeUnicornAccount(BaseApplication.getInstance(), text);
            credentialsText = text;
        }
        return credentials;
    }

    /**
     * The corp code typed at login, which names the corp's host.
     */
    public static String getCorpId() {
        LoginCredentials info = getCredentials();
        return info == null ? "" : info.getCorpName();
    }

    /**
     * The login user name.
     */
    public static String getAccount() {
        LoginCredentials info = getCredentials();
        return info == null ? "" : info.getUserName();
    }

    public static long getUserId() {
        StaffAccount account = getStaff();
        return account == null ? 0 : account.getId();
    }

    public static CorpSettingManager getCorpSettingManager() {
        return corpSettingManager;
    }

    public static CorpPermission getCorpPermission() {
        return corpSettingManager.getPermission();
    }

    private static PermissionCodes authority() {
        StaffAccount account = getStaff();
        PermissionCodes codes = account == null ? null : account.getAuthority();
        return codes == null ? new PermissionCodes() : codes;
    }

    private static CorpServices corpServices() {
        StaffAccount account = getStaff();
        return account == null ? null : account.getCorpService();
    }

    /**
     * The corp's service switches (ipcc, robot, worksheet: 1 when bought).
     */
    private static CorpServiceConfig corpSer() {
        StaffAccount account = getStaff();
        CorpServiceConfig config = account == null ? null : account.getCorpSer();
        return config == null ? new CorpServiceConfig() : config;
    }

    public static boolean isLoggedIn() {
        return getStaff() != null;
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static boolean isAdmin() {
        StaffAccount account = getStaff();
        return account != null && account.getRole() > 0;
    }

    // 在线客服
    public static boolean isOnlineStaffEnabled() {
        StaffAccount account = getStaff();
        return account != null && account.getRole() != -1 && authority().KEFU_CHAT > 0;
    }

    public static boolean isQueueEnabled() {
        return isOnlineStaffEnabled();
    }

    public static boolean isHeaderVisible() {
        return isOnlineStaffEnabled();
    }

    public static boolean isSessionActive() {
        return isOnlineStaffEnabled();
    }

    public static boolean hasSessionPermission() {
        return authority().KEFU_CHAT > 0;
    }

    public static boolean hasPermission() {
        return authority().KEFU_LEAVE > 0;
    }

    // 呼叫中心
    public static boolean isIpccEnabled() {
        return corpSer().getIpccService() > 0;
    }

    public static boolean hasIpccAccess() {
        return isIpccEnabled() && authority().ADMIN_CALL > 0;
    }

    public static boolean isCallVisible() {
        return hasIpccAccess();
    }

    public static boolean isCallStaffEnabled() {
        return isIpccEnabled() && authority().KEFU_CALL > 0;
    }

    public static boolean isCallEnabled() {
        StaffAccount account = getStaff();
        return account != null && account.isCallEnable();
    }

    public static boolean isDialEnabled() {
        return authority().KEFU_CALL_OUT > 0;
    }

    public static boolean isCrmEnabled() {
        return authority().ADMIN_CUSTOMER > 0;
    }

    public static boolean isSmsEnabled() {
        CorpServices services = corpServices();
        return services != null && services.hasShortMessageService() && authority().SMS_SEND > 0;
    }

    // 号码是否完整显示
    public static boolean isShowFullPhone() {
        return authority().CUSTOMER_FULLNUMBER_SHOW > 0;
    }

    public static boolean isPhoneVisible() {
        return isShowFullPhone();
    }

    public static boolean isPhoneUnmasked() {
        return isShowFullPhone();
    }

    public static boolean isPhoneNumberVisible() {
        return isShowFullPhone();
    }

    public static boolean isMobileVisible() {
        return isShowFullPhone();
    }

    public static boolean isMaskingDisabled() {
        return isShowFullPhone();
    }

    public static boolean canViewPhone() {
        return isShowFullPhone();
    }

    public static boolean canViewFullPhone() {
        return isShowFullPhone();
    }

    // 机器人
    public static boolean isRobotEnabled() {
        return corpSer().getRobotService() > 0 && authority().ADMIN_REPORT_ROBOT > 0;
    }

    public static boolean hasRobotAccess() {
        return isRobotEnabled();
    }

    public static boolean isRobotVisible() {
        return isRobotEnabled();
    }

    // 管理端数据
    public static boolean isSessionTodayEnabled() {
        return authority().ADMIN_INDEX > 0;
    }

    public static boolean isSessionYtdEnabled() {
        return authority().ADMIN_INDEX > 0;
    }

    public static boolean hasSessionAccess() {
        return authority().ADMIN_OSM > 0;
    }

    public static boolean canViewSessions() {
        return authority().ADMIN_OSM > 0;
    }

    public static boolean canViewStaff() {
        return authority().KEFU_MONITOR > 0 || authority().ADMIN_OSM > 0;
    }

    public static boolean isSessionVisible() {
        return authority().ADMIN_REPORT > 0;
    }

    public static boolean hasFullAccess() {
        return authority().ADMIN_INDEX_DATA_ALL > 0;
    }

    public static boolean hasDataPermission() {
        return authority().ADMIN_DASHBOARD > 0;
    }

    public static boolean hasWaterDataPermission() {
        return authority().ADMIN_REPORT_CUSTOMREPORT > 0;
    }

    public static boolean hasServiceDataPermission() {
        return authority().ADMIN_REPORT > 0;
    }

    public static boolean hasSellDataPermission() {
        return authority().ADMIN_REPORT_DATA_GROUP > 0;
    }

    // 工单
    public static boolean isWorksheetEnabled() {
        return corpSer().getWorkSheetService() > 0 && authority().WORKSHEET > 0;
    }

    public static boolean isWorksheetVisible() {
        return authority().ADMIN_REPORT_WORKSHEET > 0;
    }

    public static boolean isSaleWorksheetEnabled() {
        return authority().WORKSHEET_THIRD_SYSTEM > 0;
    }

    public static boolean isEcoHomeEnabled() {
        return isSaleWorksheetEnabled();
    }

    // 视频客服
    public static boolean isVideoCallEnabled() {
        return authority().CHAT_KEFU_VIDEO > 0;
    }

    public static boolean isVideoEnabled() {
        return isVideoCallEnabled();
    }

    // 企业权限
    public static boolean isEcoEnabled() {
        return getCorpPermission().USERCENTER_SRAFF_SIDE > 0;
    }

    public static boolean isEcoIframeEnabled() {
        return isEcoEnabled();
    }

    public static boolean isTranslateEnabled() {
        return getCorpPermission().CHAT_TRANSLATE > 0;
    }

    public static boolean isStartSessionEnabled() {
        return getCorpPermission().START_OFFLINE_SESSION > 0;
    }

    public static boolean isShowSessionEnd() {
        return isStartSessionEnabled();
    }

    public static boolean isCloseTimeEnabled() {
        return isStartSessionEnabled();
    }

    /**
     * A staff language other than Chinese.
     */
    public static boolean isForeignMode() {
        String lang = corpSettingManager.getStaffLanguage();
        return !TextUtils.isEmpty(lang) && !lang.startsWith("zh");
    }
}
