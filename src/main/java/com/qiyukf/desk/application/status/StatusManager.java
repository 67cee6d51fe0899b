/*
 * Keeps the signed-in staff account, its credentials and the staff's work status, and tells
 * registered observers when the status changes. login posts the credentials through ChatApi, and
 * handleSessionResponse stores the reply and checks the staff; a valid staff starts the session
 * (IM observers and the foreground listener) and logs into IM, while any other result calls
 * logout. changeStatus sends a status custom notification, but the new status is applied only when
 * a command-13 reply completes pendingCallback through onLoginResult. The static loginPending flag
 * mutes other-client prompts and error toasts from login until the IM sync finishes, and the
 * constructor resumes a session saved in PrefsStore.
 */
package com.qiyukf.desk.application.status;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.AuthService;
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.desk.nimlib.sdk.auth.OnlineClient;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.service.PushStateReceiver;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.notification.SessionCookieNotification;
import com.qiyukf.desk.protocol.notification.StaffChangeNotification;
import com.qiyukf.desk.protocol.notification.StatusNotification;
import com.qiyukf.desk.protocol.notification.TypedMessageNotification;
import com.qiyukf.desk.push.PushManager;
import com.qiyukf.rpccommon.http.util.ApiHostUtil;

import account.AccountInfoCodec;
import account.AdminPreferences;
import app.chat.network.ChatApi;
import app.BaseApplication;
import audio.AudioToTextStatusManager;
import com.qiyukf.rpcinterface.model.ApiResponse;
import app.api.LoginCredentials;
import app.http.HttpCallback;
import app.http.PersistentCookieStore;
import app.json.JsonConverter;
import com.qiyukf.logmodule.Logger;
import app.protocol.message.StaffStatusMessage;
import app.model3.CorpServices;
import app.model3.LoginAttemptInfo;
import app.model3.StaffAccount;
import app.session2.PrefsStore;
import app.util2.PrivacyAgreementHelper;
import app.session.MessageToast;
import app.session.SessionManager2;
import util2.NetworkUtils;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class StatusManager {

    /**
     * Current main status; it starts at 0 and changes only through setStatus, which notifies
     * listeners.
     */
    private int status;

    /**
     * Index that goes with the main status; it is saved by sendStatus and restored by
     * restoreStatus.
     */
    private int statusExt;

    /**
     * Credentials of the current login; null before login and after logout, and
     * handleSessionResponse reports 1003 when it is null.
     */
    private LoginCredentials session;

    /**
     * Staff account from the last valid login or from PrefsStore; logout does not clear it, and
     * sendStatus does nothing while it is null.
     */
    private StaffAccount staff;

    /**
     * Last command-13 reply, kept even when no request was waiting for it.
     */
    private StatusNotification loginResult = null;

    /**
     * Wrapper from the latest sendStatus, waiting for the server's command-13 reply; a newer send
     * replaces it, so only the latest request can complete.
     */
    private RequestCallback<Void> pendingCallback = null;

    /**
     * Status observers; every access locks the list itself, so observeStatus and the notify loops
     * do not overlap.
     */
    private final List<Observer<Integer>> listeners;

    /**
     * Raised by login and cleared when the IM sync is done. Until then, other-client prompts and
     * error toasts are suppressed.
     */
    private static volatile boolean loginPending;

    /**
     * Sends incoming custom notifications by command id to the matching handler; the attachment is
     * cast to the type each handler expects, and other ids are ignored.
     */
    private Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            CommandAttachment attachment = (CommandAttachment) customNotification.getAttachment();
            if (attachment == null) {
                return;
            }

            switch (attachment.getCmdId()) {
                case 13:
                    onLoginResult((StatusNotification) attachment);
                    break;
                case 10:
                    handleKick((StaffChangeNotification) attachment);
                    break;
                case 85:
                    checkCookie((SessionCookieNotification) attachment);
                    break;
                case 87:
                    MessageToast.showMessage(6, "已被管理员强制下线，如有问题请联系管理员");
                    break;
            }
        }
    };

    /**
     * Refreshes the session list when IM logs in or finishes syncing; any other state either shows
     * action 2, if IM will not log in again by itself, or cancels pending audio-to-text work.
     */
    private Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            if (statusCode == StatusCode.SYNC_DONE) {
                SessionManager2.getInstance().refresh();
                onSyncDone();
            } else if (statusCode == StatusCode.LOGINED) {
                SessionManager2.getInstance().refresh();
            } else {
                if (statusCode.wontAutoLogin()) {
                    MessageToast.showAction(2);
                } else {
                    AudioToTextStatusManager.getInstance().cancelAll();
                }
            }
        }
    };

    /**
     * Shows action 2 when IM reports other signed-in clients, unless AdminPreferences.isCallWeb()
     * is set or a login is still pending.
     */
    private Observer<List<OnlineClient>> otherClientsObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClients) {
            if(AdminPreferences.isCallWeb()) {
                return;
            }
            if(onlineClients != null && onlineClients.size() > 0 && !loginPending) {
                MessageToast.showAction(2);
            }
        }
    };

    /**
     * On each return to the foreground with a network, asks for the push service to start; it is
     * added and removed with the other observers in observeServices.
     */
    private AppStatusHelper.StatusListener loginListener = new AppStatusHelper.StatusListener() {
        @Override
        public void onForeground() {
            if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                return;
            }
            PushStateReceiver.requestPushStart(BaseApplication.getInstance());
        }

        @Override
        public void onBackground() {

        }
    };

    /**
     * listeners must exist before init, since init can reach startSession and setStatus, which
     * loop over the list.
     */
    public StatusManager() {
        AppStatusHelper.refreshStatus();
        listeners = new ArrayList<>();
        init();
    }

    private void onSyncDone() {
        SessionManager2.getInstance().onSyncDone();
        // Clears the flag set by login. Until then, other-client prompts and error toasts are
        // suppressed.
        loginPending = false;
    }

    /**
     * Called both after a fresh login and when a saved session is resumed; it turns on every
     * observer before setting status 2, so those hooks are active once the session counts as
     * started.
     */
    private void startSession() {
        observeServices(true);
        setStatus(2);
        AdminPreferences.init(BaseApplication.getInstance(), session.getAccount(), session.getPassword());
    }

    /**
     * A reply result of 1 completes the waiting request with onSuccess, and any other result calls
     * onFailed(500); the field is cleared first, so one reply completes at most one request.
     */
    private void onLoginResult(StatusNotification result) {
        this.loginResult = result;

        if (result != null && pendingCallback != null) {
            RequestCallback<Void> callback = pendingCallback;
            pendingCallback = null;
            if (result.getResult() == 1) {
                callback.onSuccess(null);
            } else {
                callback.onFailed(500);
            }
        }
    }

    /**
     * One switch for every session hook, so startSession and logout always turn them on or off
     * together.
     */
    private void observeServices(boolean enable) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, enable);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, enable);
        // 多端登录服务
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(otherClientsObserver, enable);
        registerNetworkListener(enable);
    }

    /**
     * Setting the same value again is a no-op, so listeners hear only real changes. Listeners must
     * not add or remove observers inside onEvent, because the list is being iterated.
     */
    private void setStatus(int status) {
        if (this.status == status) {
            return;
        }
        this.status = status;
        synchronized (listeners) {
            for (Observer<Integer> listener : listeners) {
                listener.onEvent(status);
            }
        }
    }

    /**
     * Listeners are passed the main status here too, not the index, so they read the index through
     * getStatusExt.
     */
    public void setStatusExt(int indexId) {
        if (statusExt == indexId) {
            return;
        }
        this.statusExt = indexId;
        synchronized (listeners) {
            for (Observer<Integer> listener : listeners) {
                listener.onEvent(status);
            }
        }
    }

    private void registerNetworkListener(boolean enable) {
        if(enable) {
            AppStatusHelper.addStatusListener(loginListener);
        } else {
            AppStatusHelper.removeStatusListener(loginListener);
        }
    }

    /**
     * A role other than -1 is enough; with role -1 the staff counts only if its corp service has a
     * work-sheet service. Null counts as invalid.
     */
    private boolean isValidStaff(StaffAccount account) {
        if (account == null) {
            return false;
        } else if (account.getRole() != -1) {
            return true;
        }

        CorpServices corpService = account.getCorpService();
        if (corpService != null && corpService.hasWorkSheetService()) {
            return true;
        }

        return false;
    }

    /**
     * Nothing is sent and the callback is never called while staff is null. An index of 0 or less
     * goes out as null. A successful send only logs: status, index and saved prefs change when the
     * command-13 reply runs the wrapper. Send failures skip the wrapper and reach the caller
     * directly, then clear pendingCallback only if no newer request has replaced it.
     */
    private void sendStatus(final int status, final int statusExt, final RequestCallback<Void> callback) {
        if (staff != null) {
            Logger.info("StatusManager", "staffId:" + staff.getId() + "status:" + status);
            StaffStatusMessage m = new StaffStatusMessage();
            m.setStaffId(staff.getId());
            m.setStatus(status);
            m.setVersion(116);
            m.setFromType("android");
            if (statusExt > 0) {
                m.setStatusExt(statusExt);
            } else {
                m.setStatusExt(null);
            }
            m.setTimeStamp(SystemClock.elapsedRealtime());

            CustomNotification notification = MessageBuilder.createCustomNotification(m);
            final RequestCallback<Void> pending = new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    PrefsStore.setLastStatus(status);
                    PrefsStore.setLastStatusIndex(statusExt);
                    setStatus(status);
                    setStatusExt(statusExt);
                    if (callback != null) {
                        callback.onSuccess(param);
                    }
                }

                @Override
                public void onFailed(int code) {
                    if (callback != null) {
                        callback.onFailed(code);
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    if (callback != null) {
                        callback.onException(exception);
                    }
                }
            };
            pendingCallback = pending;
            NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(java.lang.Void param) {
                    Logger.info("StatusManager", "切换状态事件发送成功");
                    return;
                }

                @Override
                public void onFailed(int code) {
                    if (callback != null) {
                        callback.onFailed(code);
                    }
                    if (pendingCallback == pending) {
                        pendingCallback = null;
                    }
                    Logger.info("StatusManager", "切换状态事件发送失败" + code);
                    return;
                }

                @Override
                public void onException(Throwable exception) {
                    if (callback != null) {
                        callback.onException(exception);
                    }
                    if (pendingCallback == pending) {
                        pendingCallback = null;
                    }
                    Logger.info("StatusManager", "切换状态事件发送失败" + exception);
                    return;
                }
            });
        }
    }

    private void onSessionResult(HttpCallback<StaffAccount> staffCallback, HttpCallback<LoginAttemptInfo> loginCallback, int code, ApiResponse resp) {
        handleSessionResponse(code, resp, staffCallback, loginCallback);
    }

    /**
     * Resumes a saved session only when both the stored credentials and the stored staff decode.
     */
    private void init() {
        session = AccountInfoCodec.decodeUnicornAccount(BaseApplication.getInstance(), PrefsStore.getSecondaryAccount());
        staff = JsonConverter.fromJson(JSON.parseObject(PrefsStore.getStaff()), StaffAccount.class);
        if (session != null && staff != null) {
            startSession();
            // If IM has already synced, the observer will not see SYNC_DONE again, so the sync
            // step runs here instead.
            if (NIMClient.getStatus() == StatusCode.SYNC_DONE) {
                onSyncDone();
            }
        }
    }

    /**
     * Saves the encoded IM account before logging in; after a 200 login the local message database
     * is cleared.
     */
    private void loginNim(StaffAccount staffAccount) {
        LoginInfo nimInfo = new LoginInfo(staffAccount.getNimId(), staffAccount.getNimToken(), staffAccount.getAppKey());
        PrefsStore.setAccount(AccountInfoCodec.encodeNimAccount(BaseApplication.getInstance(), nimInfo));
        NIMClient.getService(AuthService.class).login(nimInfo).setCallback(new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                if (code == 200) {
                    NIMClient.getService(MsgService.class).clearMsgDatabase(true);
                }
            }
        });
    }

    /**
     * Compares the session cookie stored for the API host with the one in the notification and
     * shows action 3 if they differ. A missing cookie counts as null, so it differs from any
     * non-null notified cookie, while two nulls match.
     */
    private void checkCookie(SessionCookieNotification notification) {
        URI uri = URI.create(ApiHostUtil.getBaseUrl());
        // 获取 Cookie
        String sessionId = null;
        List<HttpCookie> cookies = PersistentCookieStore.getInstance(BaseApplication.getInstance()).get(uri);
        for (HttpCookie cookie : cookies) {
            if ("QIYUFIXED_SESSIONID".equals(cookie.getName())) {
                sessionId = cookie.getValue();
                break;
            }
        }

        if (!TextUtils.equals(sessionId, notification.getCookie())) {
            int action = 3;
            MessageToast.showAction(action);
        }
    }

    /**
     * Reason 2 shows action 5; any other reason shows action 4.
     */
    private void handleKick(StaffChangeNotification notification) {
        if (notification.getReason() == 2) {
            MessageToast.showAction(5);
        } else {
            MessageToast.showAction(4);
        }
    }

    private void onStaffLoggedIn(StaffAccount staffAccount) {
        loginNim(staffAccount);

        PushManager.getInstance().bindAccount(staffAccount.getNimId());
    }

    /**
     * Returns without calling either callback while the privacy agreement is not accepted. For
     * example, a 200 reply whose staff has role -1 and no work-sheet service is saved, then fails
     * isValidStaff, becomes 8806 and calls logout, and loginCallback gets 8806 with a null
     * LoginAttemptInfo. For 8101 or 8102 the LoginAttemptInfo is parsed and passed on.
     */
    private void handleSessionResponse(int responseCode, ApiResponse resp, HttpCallback<StaffAccount> staffCallback, HttpCallback<LoginAttemptInfo> loginCallback) {
        if (!PrivacyAgreementHelper.isPrivacyAccepted()) {
            return;
        }

        int code = session == null ? 1003 : responseCode;
        StaffAccount staff = null;
        LoginAttemptInfo loginResult = null;

        if (code == 200) {
            // Staff data and credentials are saved before validation. If validation fails, logout
            // clears them again through PrefsStore.reset.
            PrefsStore.setStaff(resp.getData().toString());
            PrefsStore.setSecondaryAccount(AccountInfoCodec.encodeUnicornAccount(BaseApplication.getInstance(), session));
            PrefsStore.setAutoLogin(true);

            staff = JsonConverter.fromJson((JSONObject) resp.getData(), StaffAccount.class);

            if (staff != null) {
                PrefsStore.setToken(staff.getPageToken());
            }
        } else if (code == 8101 || code == 8102) {
            loginResult = JsonConverter.fromJson((JSONObject) resp.getData(), LoginAttemptInfo.class);
        }

        // Only a valid staff replaces the field, so a failed login keeps the earlier staff object
        // in memory.
        if (isValidStaff(staff)) {
            this.staff = staff;
            startSession();

            // 初始化云信
            onStaffLoggedIn(staff);

            if (staffCallback != null) {
                staffCallback.onResult(code, this.staff);
            }
        } else {
            if (code == 200) {
                code = 8806;
            }

            logout();

            if (loginCallback != null) {
                loginCallback.onResult(code, loginResult);
            }
        }
    }

    /**
     * Completes through the command-13 reply, not when the send ends; see sendStatus.
     */
    public void changeStatus(final int status, final int statusExt, final RequestCallback<Void> callback) {
        sendStatus(status, statusExt, callback);
    }

    public LoginCredentials getSession() {
        return session;
    }

    public StaffAccount getStaff() {
        return staff;
    }

    public int getStatus() {
        return status;
    }

    public StatusNotification getLoginResult() {
        return loginResult;
    }

    public int getStatusExt() {
        return statusExt;
    }

    /**
     * Status goes to 0 and loginPending is raised before the request, so prompts stay muted until
     * the IM sync. The first callback gets a valid staff, and the second gets every failure,
     * including 8101, 8102 and 8806.
     */
    public void login(LoginCredentials session, HttpCallback<StaffAccount> loginCallback, HttpCallback<LoginAttemptInfo> securityCallback) {
        setStatus(0);
        this.session = session;
        loginPending = true;
        ChatApi.login(session, (code, resp) -> onSessionResult(loginCallback, securityCallback, code, resp));
    }

    /**
     * The same observer added twice is notified twice, and one removal drops only one copy.
     */
    public void observeStatus(Observer<Integer> observer, boolean enable) {
        synchronized (listeners) {
            if (enable) {
                listeners.add(observer);
            } else {
                listeners.remove(observer);
            }
        }
    }

    /**
     * Push and observers are stopped before the IM logout, so its status events are not handled
     * here. Listeners see status 0, then the session and all saved prefs are cleared.
     */
    public void logout() {
        PushManager.getInstance().disablePushSettings();
        observeServices(false);
        NIMClient.getService(AuthService.class).logout();
        setStatus(0);
        session = null;
        PrefsStore.reset();
    }

    /**
     * A saved 0 sends status 2 with index 0, 1 sends 1 with index 0, and 2 or 3 resend with the
     * saved index. Any other saved value sends nothing.
     */
    public void restoreStatus() {
        int status = PrefsStore.getLastStatus();
        int statusExt = PrefsStore.getLastStatusIndex();
        if (status == 0) {
            changeStatus(2, 0, null);
        } else if (status == 1) {
            changeStatus(1, 0, null);
        } else if (status == 3) {
            changeStatus(3, statusExt, null);
        } else if (status == 2) {
            changeStatus(2, statusExt, null);
        }
    }

    /**
     * Dropped while loginPending is set, so errors from a login still in progress are not shown.
     */
    public void onErrorNotification(TypedMessageNotification notification) {
        if (loginPending) {
            return;
        }

        String message = notification.getMessage();
        MessageToast.showMessage(1, message);
    }
}
