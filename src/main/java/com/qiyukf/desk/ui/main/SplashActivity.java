/*
 * Decides where the app goes at launch or on a new intent. After the privacy check returns,
 * routeNext opens the main screen when all three stored login records decode. It opens the login
 * screen when no session exists, and otherwise just finishes. A static flag makes the first route
 * in each process switch to fullscreen and store fixed version values.
 */
package com.qiyukf.desk.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import account.AccountInfoCodec;
import app.json.JsonConverter;
import com.qiyukf.logmodule.Logger;
import app.model3.StaffAccount;
import app.session2.PrefsStore;
import app.util2.PrivacyAgreementHelper;
import com.alibaba.fastjson.JSON;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.desk.push.PushLogger;
import com.qiyukf.desk.push.PushRouteParser;
import com.qiyukf.desk.ui.BaseActivity;
import app.api.LoginCredentials;
import util.SessionChecker;

public class SplashActivity extends BaseActivity {
    /**
     * Static, so it survives across instances within the same process.
     */
    private static boolean initialized;
    public static String workSheetExtra = "extra_work_sheet";

    /**
     * Counts as logged in only when the decodeUnicornAccount result, the parsed staff JSON and the
     * decodeNimAccount result are all non-null.
     */
    private boolean isLoggedIn() {
        LoginCredentials loginInfo = AccountInfoCodec.decodeUnicornAccount(this, PrefsStore.getSecondaryAccount());
        StaffAccount account = (StaffAccount) JsonConverter.fromJson(JSON.parseObject(PrefsStore.getStaff()), StaffAccount.class);
        LoginInfo nimLoginInfo = AccountInfoCodec.decodeNimAccount(this, PrefsStore.getAccount());
        return loginInfo != null && account != null && nimLoginInfo != null;
    }

    private void checkPermissions() {
        PrivacyAgreementHelper privacyHelper = new PrivacyAgreementHelper();
        privacyHelper.checkPrivacyAgreement(this, isAgreed -> onPrivacyResult(isAgreed));
    }

    /**
     * isAgreed is ignored, and routing continues either way.
     */
    private void onPrivacyResult(boolean isAgreed) {
        routeNext();
    }

    /**
     * Any one of the three markers counts: the notify-content extra, workSheetExtra, or a push
     * route recognised by PushRouteParser.
     */
    private boolean isNotificationIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")
                || intent.hasExtra(workSheetExtra)
                || PushRouteParser.isRouteIntent(intent);
    }

    private void goToLogin() {
        LoginActivity.startLogin(this);
        finish();
    }

    /**
     * DeskActivity is started only when no session exists or the intent came from a notification
     * or push route. Otherwise this screen just closes.
     */
    private void goToMain(Intent intent) {
        if (!SessionChecker.hasSession(this) || isNotificationIntent(intent)) {
            DeskActivity.start(this, intent);
        }
        finish();
    }

    private void routeNext() {
        PushLogger.logIntent(this, "SplashActivity", "startQiyu", getIntent());
        if (!initialized) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            initialized = true;
            PrefsStore.setVersionCode(116);
            PrefsStore.setVersionName("7.1.0");
        }
        if (isLoggedIn()) {
            goToMain(getIntent());
            Logger.info("SplashActivity", "startMain");
        } else if (!SessionChecker.hasSession(this)) {
            goToLogin();
            Logger.info("SplashActivity", "startLogin");
        } else {
            finish();
            Logger.info("SplashActivity", "finish");
        }
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    /**
     * Exits the whole process after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkPermissions();
    }

    /**
     * Replacing the stored intent lets routeNext read the extras of the latest launch.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        checkPermissions();
    }
}
