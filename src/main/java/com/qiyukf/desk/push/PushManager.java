/*
 * Singleton that coordinates the device's push channel. init picks a channel through
 * ChannelSelector, loads the stored token and creates PushSettingsSync, which reports the channel
 * type and token to the server. A token that arrives before init has produced a channel is held in
 * pendingToken and replayed during init. Binding the account is prepared only once channel, token
 * and account are all set, from whichever of init, bindAccount or onTokenReceived supplies the
 * last of them. openSession turns a notification tap into either the chat screen or a restart
 * through SplashActivity.
 */
package com.qiyukf.desk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import account.AccountManager;
import app.BaseApplication;
import app.util2.PrivacyAgreementHelper;
import com.qiyukf.logmodule.Logger;
import app.model3.ChatSession;
import app.push.ChannelSelector;
import app.push.RepeatingTask;
import app.session.SessionManager;
import app.session.SessionManager2;
import app.thread.HandlerFactory;

import com.qiyukf.desk.application.DeskApplication;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.main.SplashActivity;

/**
 * 推送管理器
 */
public class PushManager {
    private PushChannel channel;
    private PushSettingsSync settingsSync;
    private String account;
    private String token;
    private String pendingToken;
    private Context context;

    private RepeatingTask bindTask;
    private RepeatingTask pendingBindTask;

    private PushManager() {
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation happen once, even across threads.
     */
    private static final class InstanceHolder {
        static PushManager instance = new PushManager();
    }

    public static PushManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * pendingToken is cleared before the replay. onTokenReceived would otherwise cache it again if
     * channel were still null; here init has just set channel and settingsSync, so the replay goes
     * through.
     */
    private void flushPendingToken() {
        if (!TextUtils.isEmpty(pendingToken)) {
            String pending = pendingToken;
            pendingToken = null;
            onTokenReceived(pending);
        }
    }

    private void scheduleBindAccount() {
        // Runs from both bindAccount and onTokenReceived, so whichever value arrives last triggers
        // it. Any earlier bindTask is cancelled first, so at most one exists at a time.
        if (channel != null && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(account)) {
            cancelTask(bindTask);
            bindTask = new RepeatingTask(HandlerFactory.getHandler()) {
                @Override
                protected void doWork() {
                    // 绑定云信账号
                    channel.bindNimAccount(context, account);
                }
            };
        }
    }

    private void cancelTask(RepeatingTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    // 记录账号，通道与 token 都就绪时安排绑定云信账号
    public void bindAccount(String account) {
        Logger.d("PushM", "bind push account");
        this.account = account;
        scheduleBindAccount();
    }

    // 厂商确认账号已绑定（小米 set-alias），停止重复绑定
    public void onAliasSet() {
        cancelTask(bindTask);
    }

    public void cancelNotification(long sessionId) {
        if (channel != null) {
            channel.cancelNotification(context, sessionId);
        }
    }

    public void clearNotification() {
        if (channel != null) {
            channel.clearNotification(context);
        }
    }

    public void init(String account) {
        this.context = BaseApplication.getInstance();
        if (!AccountManager.canInitPush()) {
            return;
        }
        channel = ChannelSelector.detectChannel(context);
        Logger.d("PushM", "use push channel: " + (channel == null ? "def" : channel.getType()));
        if (channel != null) {
            PushPreferences.init(context);
            settingsSync = new PushSettingsSync(context);
            token = PushPreferences.getToken();
            // Order matters. The stored token is loaded first so that a newer pending token
            // replaces it. The flush must come after settingsSync is created, or onTokenReceived
            // would cache the token again instead of saving it.
            flushPendingToken();
            channel.init(context);
            // Binding is skipped when the account equals the one stored under "account" in
            // PushPreferences.
            if (!TextUtils.isEmpty(account) && !account.equals(PushPreferences.getAccount())) {
                bindAccount(account);
            }
        }
    }

    // 当获得pushToken时，通过该方法记录token，并开始绑定云信账号
    public void onTokenReceived(String token) {
        Logger.d("PushM", "push token received");
        // Both channel and settingsSync must exist, because the token is reported through
        // settingsSync. If either is missing, only the newest token is kept and earlier cached
        // ones are overwritten.
        if (channel == null || settingsSync == null) {
            pendingToken = token;
            Logger.d("PushM", "cache push token before push channel ready");
            return;
        }
        cancelTask(pendingBindTask);
        pendingBindTask = null;
        this.token = token;
        scheduleBindAccount();
        // The token is persisted and reported to the server on every call, even when it equals the
        // stored one.
        PushPreferences.saveToken(token);
        settingsSync.updateChannel(channel.getType(), token);
    }

    // 关闭推送
    public void disablePushSettings() {
        PushSettingsSync temp = settingsSync;
        if (temp != null) {
            temp.disablePush();
        }
    }

    public void openSession(long sessionId) {
        // Falls back to the application instance when init has not run yet.
        Context ctx = context != null ? context : BaseApplication.getInstance();
        Intent restart = new Intent(ctx, SplashActivity.class);
        // A non-positive id adds no extras, so the splash screen starts without a session target.
        if (sessionId > 0L) {
            // 同时写入 PushRouteParser 可识别的两个会话 ID 键
            restart.putExtra("com.qiyukf.desk.session_id", sessionId);
            restart.putExtra("sessionId", sessionId);
        }
        SessionManager manager = null;
        // Sessions are looked up only when privacy is accepted and the desk is initialized.
        // Otherwise the app restarts through PrivacyAgreementHelper, carrying the session id
        // extras.
        if (PrivacyAgreementHelper.isPrivacyAccepted() && DeskApplication.isDeskInitialized()) {
            manager = SessionManager2.getManager();
        }
        if (manager == null) {
            PrivacyAgreementHelper.restartApp(ctx, restart);
            return;
        }
        ChatSession chatSession = manager.getSession(sessionId);
        if (chatSession != null) {
            VisitorMessageActivity.start(ctx, chatSession, manager.isLatestSession(chatSession.getId()));
        } else {
            // NEW_TASK is required because ctx may be the application context, which cannot start
            // an activity without it.
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(restart);
        }
    }
}
