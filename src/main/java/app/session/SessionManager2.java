package app.session;

import android.content.Context;

import com.qiyukf.desk.application.status.StatusManager;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.protocol.notification.StatusNotification;
import com.qiyukf.desk.protocol.notification.TypedMessageNotification;
import com.qiyukf.desk.ui.main.LoginActivity;
import com.qiyukf.rpcinterface.response.qiyukfapi.CorpPermission;
import com.qiyukf.rpcinterface.response.qiyukfapi.IFrameInfoResponse;

import java.util.List;

import account.ConfigOptions;
import app.BaseApplication;
import app.api.LoginCredentials;
import app.http.HttpCallback;
import app.model3.ChatSession;
import app.model3.LoginAttemptInfo;
import app.model3.RateSwitchConfig;
import app.model3.StaffAccount;
import app.model3.StaffGroup;

/**
 * The desk's session hub: the logged-in staff (AccountSession), the login and the staff status
 * (StatusManager: HTTP login, IM login, cmd 12/13), the online sessions (SessionManager), the corp
 * settings (CorpSettingManager) and the evaluation invites. Created on first use; a logout stops
 * all of them and returns to the login screen.
 */
public class SessionManager2 {

    private static SessionManager2 instance;

    private static final ConfigOptions configOptions = new ConfigOptions();

    private StatusManager statusManager;

    private final SessionManager sessionManager = new SessionManager();

    private final EvaluationInviteManager evaluationInviteManager = new EvaluationInviteManager();

    /**
     * The instance is published before StatusManager is made, because restoring a stored login
     * there calls back into getInstance.
     */
    public static synchronized SessionManager2 getInstance() {
        if (instance == null) {
            instance = new SessionManager2();
            instance.statusManager = new StatusManager();
            MessageToast.setLogoutHandler(SessionManager2::logout);
        }
        return instance;
    }

    public static SessionManager2 instance() {
        return getInstance();
    }

    /**
     * At application start with a stored login: restores the login and watches the sessions.
     */
    public static void openSession() {
        getInstance().sessionManager.start();
    }

    /**
     * When the desk opens: loads the corp settings of this account and watches the sessions.
     */
    public static void init() {
        SessionManager2 manager = getInstance();
        getCorpSettingManager().init(getAccount());
        manager.sessionManager.start();
    }

    private static void logout(int reason, String message) {
        SessionManager2 manager = getInstance();
        manager.statusManager.logout();
        manager.sessionManager.stop();
        manager.evaluationInviteManager.clearCallbacks();
        getCorpSettingManager().reset();
        Context context = BaseApplication.getInstance();
        if (reason == 0) {
            LoginActivity.startLogin(context);
        } else {
            LoginActivity.startWithKickReason(context, reason, message);
        }
    }

    // ---- the account ----

    public static long getUserId() {
        return AccountSession.getUserId();
    }

    /**
     * The login user name.
     */
    public static String getAccount() {
        return AccountSession.getAccount();
    }

    public static StaffAccount getStaff() {
        return AccountSession.getStaff();
    }

    public static StaffAccount getCurrentStaff() {
        return getStaff();
    }

    public static StaffAccount getSessionStaff() {
        return getStaff();
    }

    public static StaffAccount getStaffData() {
        return getStaff();
    }

    public static StaffAccount getConfig() {
        return getStaff();
    }

    public static StaffAccount getIpccExt() {
        return getStaff();
    }

    public static StaffAccount getLoginInfo() {
        return getStaff();
    }

    /**
     * The staff's iframe session: appId and token of the side panels, and the iframe settings.
     */
    public static SessionManager2 getSession() {
        return getInstance();
    }

    public String getAppId() {
        return getCorpSettingManager().getAppId();
    }

    public String getToken() {
        return getCorpSettingManager().getToken();
    }

    public IFrameInfoResponse getSetting() {
        return getCorpSettingManager().getIFrameInfo();
    }

    public static CorpSettingManager getCorpSettingManager() {
        return AccountSession.getCorpSettingManager();
    }

    public static CorpPermission getCorpPermission() {
        return AccountSession.getCorpPermission();
    }

    public static CorpPermission getCallConfig() {
        return getCorpPermission();
    }

    public static ConfigOptions getConfigOptions() {
        return configOptions;
    }

    public static ConfigOptions getUiConfig() {
        return configOptions;
    }

    public static EvaluationInviteManager getEvaluationInviteManager() {
        return getInstance().evaluationInviteManager;
    }

    public static SessionManager getManager() {
        return getInstance().sessionManager;
    }

    public static SessionManager getSessionManager() {
        return getManager();
    }

    public long getId() {
        return getUserId();
    }

    public int getRole() {
        StaffAccount staff = getStaff();
        return staff == null ? -1 : staff.getRole();
    }

    public String getIpccMobileNumber() {
        StaffAccount staff = getStaff();
        return staff == null ? null : staff.getIpccMobileNumber();
    }

    public String getIpccVoipAccount() {
        StaffAccount staff = getStaff();
        return staff == null ? null : staff.getIpccVoipAccount();
    }

    public String getIpccVoipPwd() {
        StaffAccount staff = getStaff();
        return staff == null ? null : staff.getIpccVoipPwd();
    }

    public int getIpccOnlineModel() {
        StaffAccount staff = getStaff();
        return staff == null ? 0 : staff.getIpccOnlineModel();
    }

    public void setIpccOnlineModel(int model) {
        StaffAccount staff = getStaff();
        if (staff != null) {
            staff.setIpccOnlineModel(model);
        }
    }

    public List<StaffGroup> getStaffGroupList() {
        StaffAccount staff = getStaff();
        return staff == null ? null : staff.getStaffGroupList();
    }

    public void setStaffGroupList(List<StaffGroup> groups) {
        StaffAccount staff = getStaff();
        if (staff != null) {
            staff.setStaffGroupList(groups);
        }
    }

    // ---- login and staff status ----

    public void login(LoginCredentials credentials, HttpCallback<StaffAccount> loginCallback, HttpCallback<LoginAttemptInfo> securityCallback) {
        statusManager.login(credentials, loginCallback, securityCallback);
    }

    public int getStatus() {
        return statusManager.getStatus();
    }

    public int getStatusIndex() {
        return statusManager.getStatusExt();
    }

    public void switchStatus(int status, int index, RequestCallback<Void> callback) {
        statusManager.changeStatus(status, index, callback);
    }

    public void observeStatus(Observer<Integer> observer, boolean observe) {
        statusManager.observeStatus(observer, observe);
    }

    public StatusNotification getStatusNotification() {
        return statusManager.getLoginResult();
    }

    public void handleTypedMessage(TypedMessageNotification notification) {
        statusManager.onErrorNotification(notification);
    }

    /**
     * The IM sync is done: the staff goes back to the status it had.
     */
    public void onSyncDone() {
        sessionManager.start();
        if (statusManager != null) {
            statusManager.restoreStatus();
        }
    }

    /**
     * Reloads the online sessions and the quick replies.
     */
    public void refresh() {
        sessionManager.init();
    }

    // ---- online sessions ----

    public ChatSession getSession(long sessionId) {
        return sessionManager.getSession(sessionId);
    }

    public ChatSession findSession(long sessionId) {
        return sessionManager.getSession(sessionId);
    }

    public ChatSession getSessionByNimId(String nimId) {
        return sessionManager.getSessionByNimId(nimId);
    }

    public ChatSession findByNimId(String nimId) {
        return sessionManager.getSessionByNimId(nimId);
    }

    public ChatSession findSessionByAccount(String nimId) {
        return sessionManager.getSessionByNimId(nimId);
    }

    public boolean hasSession(long sessionId) {
        return sessionManager.getSession(sessionId) != null;
    }

    public boolean isUserInSession(long userId) {
        return sessionManager.hasOpenSession(userId);
    }

    public boolean isVisitorInSession(long visitorId) {
        return sessionManager.hasOpenSession(visitorId);
    }

    public boolean isLatestSession(long sessionId) {
        return sessionManager.isLatestSession(sessionId);
    }

    public boolean isRouted(long sessionId) {
        return sessionManager.isLatestSession(sessionId);
    }

    public List<ChatSession> getSessionList() {
        return sessionManager.getSessionList();
    }

    public void updateSession(ChatSession session) {
        sessionManager.notifySessionUpdated(session);
    }

    public void updateRecommendCount(long sessionId, int unsentMsgCount, boolean showRecommendMsgNotify) {
        sessionManager.updateSessionUnsentState(sessionId, unsentMsgCount, showRecommendMsgNotify);
    }

    public void closeSession(ChatSession session, RequestCallback<ChatSession> callback) {
        sessionManager.closeSession(session, callback);
    }

    /**
     * Waits for the session that a start request (cmd 53) opens for this id.
     */
    public void requestSession(long sessionId, RequestCallback<ChatSession> callback) {
        sessionManager.putCallback(sessionId, callback);
    }

    public void releaseSession(long sessionId) {
        sessionManager.removeCallback(sessionId);
    }

    public void removeCallback(long sessionId) {
        sessionManager.removeCallback(sessionId);
    }

    public void registerListener(SessionManager.SessionListener listener, boolean register) {
        sessionManager.registerListener(listener, register);
    }

    public void registerUnreadListener(TabSelectListener listener, boolean register) {
        sessionManager.registerUnreadListener(listener, register);
    }

    public void observeUnreadCount(TabSelectListener listener, boolean observe) {
        sessionManager.registerUnreadListener(listener, observe);
    }

    public int getUnreadCount() {
        return sessionManager.getTotalUnreadCount();
    }

    public int getTotalUnreadCount() {
        return sessionManager.getTotalUnreadCount();
    }

    public QueueEnterTracker getQueueEnterTracker() {
        return sessionManager.getSessionGuard();
    }

    public RateSwitchConfig getRateSwitchConfig() {
        return sessionManager.getChatConfig();
    }
}
