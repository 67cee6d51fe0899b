/*
 * Broadcast receiver that drives the push client from intents addressed to itself, each carrying
 * an int action extra. Foreground and background requests both lead to ensurePushRunning, but only
 * if DeskApplication.ensureServicesStarted succeeds; otherwise the push service is stopped.
 * Privacy shutdown goes out as an ordered broadcast with a 3000 ms fallback. Whichever of the
 * result receiver or the timeout runs first kills this app's ":push" process and then runs the
 * caller's callback. An AtomicBoolean makes sure that happens once. Shared state is the SDKCache
 * auth info and the privacy-accepted flag.
 */
package com.qiyukf.desk.nimlib.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.qiyukf.desk.application.DeskApplication;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;

import com.qiyukf.logmodule.Logger;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.qiyukf.desk.nimlib.SDKCache;

import app.util2.PrivacyAgreementHelper;

import com.qiyukf.desk.nimlib.push.PushClient;

import app.session2.PrefsStore;

/**
 * 分别处理NIM消息通道的启动和停止
 */

public class PushStateReceiver extends BroadcastReceiver {
    private static final String TAG = "PSR";
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_AUTHORIZATION_TIME = "authorization_time";
    /**
     * A missing action extra reads as 0, which matches none of these codes, so such intents do
     * nothing once services are ensured.
     */
    private static final int ACTION_FOREGROUND = 0x02;
    private static final int ACTION_BACKGROUND = 0x03;
    private static final int ACTION_PRIVACY_SHUTDOWN = 0x04;
    private static final long PRIVACY_SHUTDOWN_TIMEOUT_MS = 3000;
    public static void requestPushStart(Context context) {
        context.sendBroadcast(createActionIntent(context, ACTION_FOREGROUND));
    }

    /**
     * In onReceive the background action also goes to ensurePushRunning, the same as the
     * foreground action.
     */
    public static void requestPushStop(Context context) {
        context.sendBroadcast(createActionIntent(context, ACTION_BACKGROUND));
    }

    public static void requestPrivacyShutdown(Context context, long authorizationTime,
                                              Runnable afterShutdown) {
        Context appContext = context.getApplicationContext();
        // A main-looper handler runs both the timeout and the ordered broadcast's result receiver
        // on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicBoolean queryCompleted = new AtomicBoolean();
        Runnable forceStopRunnable = () -> finishPrivacyRevocation(queryCompleted, appContext, afterShutdown);
        // The timeout is posted before sending, so afterShutdown still runs after 3000 ms if the
        // result receiver is never called.
        handler.postDelayed(forceStopRunnable, PRIVACY_SHUTDOWN_TIMEOUT_MS);
        try {
            Intent intent = createActionIntent(appContext, ACTION_PRIVACY_SHUTDOWN);
            intent.putExtra(EXTRA_AUTHORIZATION_TIME, authorizationTime);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The initial result is RESULT_CANCELED. It becomes RESULT_OK only if onReceive
            // finishes stopPushService, but the final receiver cancels the timeout and finishes
            // either way.
            appContext.sendOrderedBroadcast(intent, null,
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context ctx, Intent i) {
                            Logger.info(TAG, "privacy shutdown acknowledged: " + (getResultCode() == Activity.RESULT_OK));
                            handler.removeCallbacks(forceStopRunnable);
                            forceStopRunnable.run();
                        }
                    }, handler, Activity.RESULT_CANCELED, null, null);
        } catch (Exception e) {
            Logger.error(TAG, "request push privacy shutdown failed", e);
            handler.removeCallbacks(forceStopRunnable);
            forceStopRunnable.run();
        }
    }
    public static void startPushClient(Context context) {
        // Startup needs both accepted privacy and cached auth info. Without them the call returns
        // silently.
        if (!PrivacyAgreementHelper.isPrivacyAccepted() || SDKCache.getAuthInfo() == null) return;
        PushClient client = PushClient.sharedInstance();
        client.startup(context);
        // The client is started even when login info is not valid. That case is only logged, and
        // no login is attempted here.
        if (!isLoginValid()) {
            Logger.info(TAG, "push client initialized without login info");
        }

    }

    static void stopPushService(Context context) {
        try {
            // Shutdown runs and auth is cleared only when auth info exists. The finally block
            // stops the receiver and both services even if shutdown throws.
            if (SDKCache.getAuthInfo() != null) {
                PushClient.sharedInstance().shutdown();
                SDKCache.setAuthInfo(null);
            }
        } finally {
            NimReceiver.stop(context);
            context.stopService(NimService.serviceIntent(context));
            context.stopService(NimService.auxServiceIntent(context));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        Context appContext = context;

        int action = intent.getIntExtra(EXTRA_ACTION, 0);
        // A privacy shutdown is skipped when privacy is accepted again and the stored
        // authorization time differs from the request's. For example, if the request carried T but
        // the stored time is now T2, it returns without stopping, the result stays
        // RESULT_CANCELED, and a missing extra reads as -1.
        if (action == ACTION_PRIVACY_SHUTDOWN) {
            if (PrivacyAgreementHelper.isPrivacyAccepted()
                    && PrefsStore.getPrivacyAuthedAt() != intent.getLongExtra(EXTRA_AUTHORIZATION_TIME, -1L)) {
                return;
            }
            PrivacyAgreementHelper.setRestarting();
            try {
                stopPushService(appContext);
                // Reached only if stopPushService did not throw.
                setResultCode(Activity.RESULT_OK);
            } catch (Exception e) {
                Logger.error(TAG, "stop push after privacy revocation failed", e);
            }
            return;
        }
        // For any non-privacy action, a failed service check stops push instead of starting it.
        if (!DeskApplication.ensureServicesStarted(appContext)) {
            stopPushService(appContext);
            return;
        }
        if (action == ACTION_FOREGROUND) {
            onAppForeground(appContext.getApplicationContext());
        } else if (action == ACTION_BACKGROUND) {
            onAppResumed(appContext.getApplicationContext());
        }
    }

    static boolean isLoginValid() {
        LoginInfo loginInfo = SDKCache.getAuthInfo();
        return PrivacyAgreementHelper.isPrivacyAccepted() && loginInfo != null && loginInfo.valid();
    }

    private static void finishPrivacyRevocation(AtomicBoolean queryCompleted, Context context,
                                                Runnable afterShutdown) {
        // Only the first of the timeout and the result receiver gets past this check. The second
        // call returns at once.
        if (!queryCompleted.compareAndSet(false, true)) return;
        try {
            killPushProcess(context);
        } catch (Exception e) {
            Logger.error(TAG, "finish push process after privacy revocation failed", e);
        } finally {
            // The callback runs even if killing the process throws.
            afterShutdown.run();
        }
    }

    private static void onAppForeground(Context context) {
        ensurePushRunning(context);
    }

    private static void onAppResumed(Context context) {
        ensurePushRunning(context);
    }

    private static Intent createActionIntent(Context context, int action) {
        Intent intent = new Intent(context, PushStateReceiver.class);
        intent.putExtra(EXTRA_ACTION, action);
        return intent;
    }

    private static void ensurePushRunning(Context context) {
        Logger.debug(TAG, "foreground, ensure push client is running");
        startPushClient(context);
        if (isLoginValid()) {
            // Logs in with the cached auth info only after startup, and only when privacy, auth
            // presence and auth validity all hold.
            PushClient.sharedInstance().login(SDKCache.getAuthInfo());
        }
    }

    /**
     * Looks for package name plus ":push", for example "com.example.app:push". It kills only
     * processes with the same uid and a different pid, so the calling process is never killed. A
     * null manager or null process list kills nothing.
     */
    private static void killPushProcess(Context context) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        String pushProcessName = context.getPackageName() + ":push";
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.uid == Process.myUid()
                    && process.pid != Process.myPid()
                    && pushProcessName.equals(process.processName)) {
                Process.killProcess(process.pid);
            }
        }
    }
}
