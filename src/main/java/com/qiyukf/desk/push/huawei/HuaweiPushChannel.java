/*
 * Registers with HMS push once the privacy agreement is accepted and hands each distinct token to
 * PushManager. Token requests run on a dedicated background handler, while token delivery and the
 * cached token stay on the UI handler. A shared generation counter ties each request and each
 * posted token to the scheduling call that produced it. scheduleTokenRequest and
 * invalidateTokenRequests both bump the counter, so results from older requests are dropped.
 * Tokens pushed by the HMS service enter through dispatchToken and take the current generation.
 */
package com.qiyukf.desk.push.huawei;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.qiyukf.desk.push.PushChannel;
import com.qiyukf.desk.push.PushManager;

import app.thread.HandlerFactory;

import app.util2.PrivacyAgreementHelper;

import com.qiyukf.logmodule.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class HuaweiPushChannel implements PushChannel {

    /**
     * Incremented by each schedule or invalidate call; any task whose captured value no longer
     * matches does nothing.
     */
    private static final AtomicInteger requestGeneration = new AtomicInteger();
    /**
     * Created on the first schedule and reused after that; accessed only inside the synchronized
     * static methods.
     */
    private static Handler tokenHandler;
    /**
     * Last token handed to PushManager. It is read and written only in tasks posted to the UI
     * handler, and clearToken resets it.
     */
    private static String cachedToken;

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void init(Context context) {
        if (!PrivacyAgreementHelper.isPrivacyAccepted()) {
            return;
        }
        Context appContext = context.getApplicationContext();

        try {
            // Automatic initialization is turned off before the token is fetched explicitly. A
            // failure here is only logged, and the request is still scheduled.
            HmsMessaging.getInstance(appContext).setAutoInitEnabled(false);
        } catch (Exception e) {
            Logger.error("HuaweiPushChannel", "disable automatic push initialization failed", e);
        }
        scheduleTokenRequest(appContext);
    }

    @Override
    public void cancelNotification(Context context, long sessionId) {
    }

    @Override
    public void clearNotification(Context context) {
        HuaweiNotificationHelper.clearNotification(context);
    }

    @Override
    public void bindNimAccount(Context context, String account) {
        // Do nothing
    }

    private static void requestToken(int generation, Context context) {
        // Rechecks the generation and the privacy state because the task may run after an
        // invalidate or a newer schedule call.
        if (generation != requestGeneration.get() || !PrivacyAgreementHelper.isPrivacyAccepted()) {
            return;
        }
        try {
            String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
            // Runs on the background handler, since this is a synchronous SDK call; the app id is
            // read from the AGConnect config.
            String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
            postToken(token, generation);
        } catch (Exception e) {
            Logger.error("HuaweiPushChannel", "request push token failed", e);
        }
    }

    private static void postToken(String token, int generation) {
        // Null or empty tokens are dropped before anything is posted.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        HandlerFactory.getUiHandler().post(() -> applyToken(generation, token));
    }

    static void dispatchToken(String token) {
        // A service-delivered token takes the generation current when it arrives, so applyToken
        // accepts it unless a schedule or invalidate call happens before the UI task runs.
        postToken(token, requestGeneration.get());
    }

    private static synchronized void scheduleTokenRequest(Context context) {
        int generation = requestGeneration.incrementAndGet();
        if (tokenHandler == null) {
            tokenHandler = HandlerFactory.getInstance().newHandler("HuaweiPushChannel");
        }
        // Drops any pending request so that only the newest one runs.
        tokenHandler.removeCallbacksAndMessages(null);
        tokenHandler.post(() -> requestToken(generation, context));
    }

    public static synchronized void invalidateTokenRequests() {
        // Bumping the generation turns already-posted requests and token deliveries into no-ops.
        requestGeneration.incrementAndGet();
        if (tokenHandler != null) {
            tokenHandler.removeCallbacksAndMessages(null);
        }
        // Clearing on the UI handler keeps all cachedToken access on one thread, and it lets the
        // next token be reported even if it equals the old one.
        HandlerFactory.getUiHandler().post(HuaweiPushChannel::clearToken);
    }

    private static void applyToken(int generation, String token) {
        // For example, a token posted under generation 3 is ignored if an invalidate has moved the
        // counter to 4. The same token arriving twice under generation 3 reaches PushManager only
        // once.
        if (generation == requestGeneration.get() && PrivacyAgreementHelper.isPrivacyAccepted() && !TextUtils.equals(cachedToken, token)) {
            PushManager.getInstance().onTokenReceived(token);
            cachedToken = token;
        }
    }

    private static void clearToken() {
        cachedToken = null;
    }
}
