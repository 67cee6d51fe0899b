/*
 * Tracks the signed-in agent's account, staff profile and work status, and ties an HTTP login to a
 * session on the bundled messaging SDK. login sends credentials over HTTP and hands the reply to
 * onLoginResult, which saves the staff data, logs into the SDK with the staff's credentials and
 * registers three SDK observers. The constructor restores a saved account and staff the same way,
 * without a new HTTP login. Status moves between init, suspend and work, and registered observers
 * hear only real changes. Clocking in or out sends a custom notification, and certain
 * notifications or SDK states end the session through AppQuit.
 */
package com.qiyukf.desk.application;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.common.serialize.JsonableCreator;
import com.qiyukf.desk.config.DeskPreferences;
import com.qiyukf.desk.config.Servers;
import com.qiyukf.desk.http.UnicornHttpClient;
import com.qiyukf.desk.http.util.PersistentCookieStore;
import com.qiyukf.desk.http.util.UnicornCallback;
import com.qiyukf.desk.model.HttpResultData;
import com.qiyukf.desk.model.UnicornAccount;
import com.qiyukf.desk.model.UnicornStaff;
import com.qiyukf.desk.nimlib.StatusBarNotificationConfig;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.SDKOptions;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.AuthService;
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.desk.nimlib.sdk.auth.OnlineClient;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.protocol.notification.ClockInOutAttachment;
import com.qiyukf.desk.protocol.notification.KickedByOtherAttachment;
import com.qiyukf.desk.protocol.notification.KickedBySystemAttachment;
import com.qiyukf.desk.protocol.notification.YsfAttachmentBase;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class StatusManager {

    /**
     * The status field starts at 0 (STATUS_INIT) as an int default, so a first
     * setStatus(STATUS_INIT) notifies nobody.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_WORK = 1;
    /**
     * 暂停状态
     */
    public static final int STATUS_SUSPEND = 2;

    private UnicornAccount account;
    private UnicornStaff staff;

    /**
     * 状态
     */
    private int status;

    /**
     * 标记是否是手动登录
     */
    private boolean manualLogin = false;

    /**
     * Created lazily by startPolling from the staff id and dropped by stopPolling, so the next
     * start builds a fresh one.
     */
    private Polling polling;

    public StatusManager() {
        load();
    }

    /**
     * 登录
     */
    public void login(UnicornAccount account, final UnicornCallback<UnicornStaff> callback) {
        // manualLogin stays true until onSyncDone clears it, and while it is true
        // multiTerminalObserver ignores other online clients.
        setStatus(STATUS_INIT);
        this.account = account;
        manualLogin = true;
        UnicornCallback<HttpResultData> listener = new UnicornCallback<HttpResultData>() {
            @Override
            public void onResult(int code, HttpResultData result) {
                onLoginResult(code, result, callback);
            }
        };
        // The reply arrives asynchronously in onLoginResult, which also calls the caller's
        // callback.
        UnicornHttpClient.loginUnicorn(account, listener);
    }

    /**
     * Has no effect and never calls the callback when no staff profile is loaded (see clockInOut).
     */
    public void updateStatus(int status, RequestCallback<Void> callback) {
        clockInOut(status, callback);
    }

    /**
     * 退出
     */
    public void logout() {
        // The server is told only when an account is known, but local cleanup always runs.
        if (account != null) {
            UnicornHttpClient.logout(account);
        }
        onLogout();
    }

    /**
     * 退出后处理
     */
    public void onLogout() {
        // Observers are removed before the SDK logout, so status events raised by that logout do
        // not reach nimStatusObserver.
        registerObserver(false);
        stopPolling();
        NIMClient.getService(AuthService.class).logout();
        setStatus(STATUS_INIT);
        account = null;
        DeskPreferences.saveAutoLogin(false);
        DeskPreferences.saveNimLoginInfo(null);
        // load needs both a saved account and saved staff, so clearing staff info alone stops the
        // next StatusManager from restoring this session.
        DeskPreferences.saveStaffInfo(null);
        DeskPreferences.saveLastStatus(STATUS_INIT);
    }

    public UnicornAccount getAccount() {
        return account;
    }

    public UnicornStaff getStaffInfo() {
        return staff;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Shares the lock that setStatus holds while notifying; the list allows duplicates and remove
     * drops one occurrence.
     */
    public void observeStaffStatus(Observer<Integer> observer, boolean register) {
        synchronized (statusObservers) {
            if (register) {
                statusObservers.add(observer);
            } else {
                statusObservers.remove(observer);
            }
        }
    }

    /**
     * A saved INIT or WORK both lead to clocking in as WORK; a saved SUSPEND leaves the agent
     * suspended after the heartbeat starts.
     */
    public void onSessionListPulled() {
        startPolling();
        int lastStatus = DeskPreferences.getLastStatus();
        if (lastStatus == STATUS_INIT || lastStatus == STATUS_WORK) {
            updateStatus(STATUS_WORK, null);
        }
    }


    private void onLoginResult(int code, HttpResultData result, UnicornCallback<UnicornStaff> callback) {
        // Code 200 means logged in but suspended until clock-in; any other code resets to INIT and
        // runs the full local logout.
        setStatus(code == 200 ? STATUS_SUSPEND : STATUS_INIT);
        if (status == STATUS_SUSPEND) {
            DeskPreferences.saveStaffInfo(result.getData().toString());
            DeskPreferences.saveLoginInfo(account);
            DeskPreferences.saveAutoLogin(true);
        } else {
            onLogout();
        }

        // Staff parsing and the SDK login depend only on data being present, not on the code
        // checked above.
        if (result != null && result.getData() != null) {
            staff = JsonableCreator.getSingleObjectFromJson((JSONObject) result.getData(), UnicornStaff.class);
            onLoginOK(staff);
        }
        // If no data came back, the callback receives whatever staff value was already held.
        if (callback != null) {
            callback.onResult(code, staff);
        }
    }

    private void onLoginOK(UnicornStaff result) {
        loginNim(result);
        registerObserver(true);
    }

    private void loginNim(UnicornStaff result) {
        // The SDK credentials come from the staff profile and are saved before the login call.
        LoginInfo info = new LoginInfo(result.getNimId(), result.getNimToken(), result.getAppKey());
        SDKOptions options = new SDKOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        DeskPreferences.saveNimLoginInfo(info);

        RequestCallbackWrapper<LoginInfo> w = new RequestCallbackWrapper<LoginInfo>() {

            @Override
            public void onResult(int code, LoginInfo param, Throwable exception) {
                // Only a successful SDK login (code 200) clears the local message database.
                if (code == 200) {
                    NIMClient.getService(MsgService.class).clearMsgDatabase(true);
                }
            }
        };

        NIMClient.getService(AuthService.class).login(info).setCallback(w);
    }

    /**
     * The three observers are always added or removed together: true from onLoginOK and load,
     * false from onLogout.
     */
    private void registerObserver(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notifyObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(nimStatusObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(multiTerminalObserver, register);
    }

    private Observer<CustomNotification> notifyObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            // Every attachment is cast to YsfAttachmentBase; command id 85 goes to
            // onKickedByOther, 10 to onKickedBySystem, and other ids are ignored.
            YsfAttachmentBase attachment = (YsfAttachmentBase) message.getAttachment();
            if (attachment != null) {
                switch (attachment.getCmdId()) {
                    case 85:
                        onKickedByOther((KickedByOtherAttachment) attachment);
                        break;
                    case 10:
                        onKickedBySystem((KickedBySystemAttachment) attachment);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private Observer<StatusCode> nimStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // SYNC_DONE ends the manual-login window and starts the session manager; any status
            // whose wontAutoLogin is true quits with code 2.
            if (code == StatusCode.SYNC_DONE) {
                onSyncDone();
            } else if (code.wontAutoLogin()) {
                AppQuit.onKicked(2);
            }
        }
    };

    private Observer<List<OnlineClient>> multiTerminalObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClient) {
            // A null or empty client list is ignored, as is any list seen before sync completes.
            if (onlineClient != null && onlineClient.size() > 0 && !manualLogin) {
                AppQuit.onKicked(2);
            }
        }
    };

    private void onSyncDone() {
        manualLogin = false;
        AppProfile.getSessionManager().init();
    }

    private void load() {
        account = DeskPreferences.getUnicornLoginInfo();
        staff = DeskPreferences.getStaffInfo();
        // Restores only when both account and staff were saved; the agent comes back suspended.
        if (account != null && staff != null) {
            registerObserver(true);
            setStatus(STATUS_SUSPEND);
            // If the SDK had already synced before the observer was registered, that event was
            // missed, so onSyncDone runs directly.
            if (NIMClient.getStatus() == StatusCode.SYNC_DONE) {
                onSyncDone();
            }
        }
    }

    /**
     * 员工上下班
     */
    private void clockInOut(final int status, final RequestCallback<Void> callback) {
        if (staff != null) {
            ClockInOutAttachment attachment = new ClockInOutAttachment();
            attachment.setStaffId(staff.getId());
            attachment.setStatus(status);
            // elapsedRealtime counts milliseconds since boot, not wall-clock time.
            attachment.setTimeStamp(SystemClock.elapsedRealtime());
            CustomNotification notification = MessageBuilder.createCustomNotification(attachment);
            NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(new RequestCallback<Void>() {

                @Override
                public void onSuccess(Void param) {
                    // Status is saved and applied only after the notification is accepted;
                    // failures leave it unchanged and are just forwarded.
                    DeskPreferences.saveLastStatus(status);
                    setStatus(status);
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
            });
        }
    }

    /**
     * 被踢下线
     */
    private void onKickedByOther(KickedByOtherAttachment attachment) {
        // Looks up this client's QIYUFIXED_SESSIONID cookie for the cookie URI.
        String currentCookie = null;
        URI uri = URI.create(Servers.cookiesUri());
        List<HttpCookie> cookieList = PersistentCookieStore.getInstance(AppProfile.getContext()).get(uri);
        for (HttpCookie cookie : cookieList) {
            if ("QIYUFIXED_SESSIONID".equals(cookie.getName())) {
                currentCookie = cookie.getValue();
                break;
            }
        }
        // TextUtils.equals treats two nulls as equal, so a matching or both-missing cookie is
        // ignored; any difference quits with code 3.
        if (!TextUtils.equals(currentCookie, attachment.getCookie())) {
            AppQuit.onKicked(3);
        }
    }

    /**
     * 系统通知 被踢下线
     */
    private void onKickedBySystem(KickedBySystemAttachment attachment) {
        // Reason 2 quits with code 5; any other reason quits with code 4.
        if (attachment.getReason() == 2) {
            AppQuit.onKicked(5);
        } else {
            AppQuit.onKicked(4);
        }
    }

    private void startPolling() {
        // Reuses an existing poller; with no poller and no staff nothing starts.
        if (polling == null && staff != null) {
            polling = new Polling(staff.getId());
        }
        if (polling != null) {
            polling.startHeartBeat();
        }
    }

    private void stopPolling() {
        if (polling != null) {
            polling.stopHeartBeat();
            polling = null;
        }
    }

    private final List<Observer<Integer>> statusObservers = new ArrayList<>();

    /**
     * Setting SUSPEND while already SUSPEND fires no event; observers run synchronously on the
     * caller's thread while the list lock is held.
     */
    private void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
            synchronized (statusObservers) {
                for (Observer<Integer> observer : statusObservers) {
                    observer.onEvent(status);
                }
            }
        }
    }
}
