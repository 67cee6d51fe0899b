package com.qiyukf.desk.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.DeskApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.session.AccountSession;
import app.session.MessageToast;
import app.session2.PrefsStore;
import http.ApiStandIn;
import im.ImStandIn;

/**
 * The start and account jobs as the program runs them from SplashActivity against the stand-ins:
 * the privacy agreement gate (A1, A2), logging in and its error codes (A3), the stored login
 * (A4) and being logged out by the server (A6).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
    }

    @Before
    public void setUp() throws Exception {
        PrefsStore.init();
        // failed attempts of an earlier test do not lock this one out
        for (com.google.gson.JsonElement staff : ApiStandIn.use().corps.get("demo").getAsJsonArray("staff")) {
            staff.getAsJsonObject().remove("failCount");
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void acceptPrivacy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy agreement is asked", dialog);
        dialog.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static LoginActivity fillLogin(String corp, String user, String password, boolean agreed) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.cet_corpname)).setText(corp);
        ((EditText) login.findViewById(R.id.cet_account)).setText(user);
        ((EditText) login.findViewById(R.id.cet_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.agreement_checkBox)).setChecked(agreed);
        return login;
    }

    @Test
    public void splashAsksForTheAgreementAndThenGoesToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // nothing that collects data runs before the agreement
        assertFalse(DeskApplication.ensureServicesStarted(splash));

        acceptPrivacy();

        assertTrue(PrefsStore.isPrivacyAuthed());
        assertTrue(DeskApplication.isDeskInitialized());
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void refusingTheAgreementStartsNothing() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertFalse(PrefsStore.isPrivacyAuthed());
        assertFalse(DeskApplication.ensureServicesStarted(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loginOpensTheDeskAndTheStoredLoginOpensItAgain() throws Exception {
        PrefsStore.commitPrivacyAuth(1, System.currentTimeMillis());
        LoginActivity login = fillLogin("demo", "agent", "agent123", true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(DeskActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(AccountSession.isLoggedIn());
        assertEquals("demo", AccountSession.getCorpId());
        assertEquals(2001, AccountSession.getUserId());

        // A4: the next launch goes straight to the desk
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(DeskActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void theDeskFeaturesFollowTheStaffsAuthority() throws Exception {
        PrefsStore.commitPrivacyAuth(1, System.currentTimeMillis());
        LoginActivity agent = fillLogin("demo", "agent", "agent123", true);
        agent.findViewById(R.id.btn_login).performClick();
        waitFor(AccountSession::isLoggedIn);
        // A8: an agent gets the online, call, worksheet and video tabs but no admin desk
        assertTrue(AccountSession.isOnlineStaffEnabled());
        assertTrue(AccountSession.isCallStaffEnabled());
        assertTrue(AccountSession.isWorksheetEnabled());
        assertTrue(AccountSession.isVideoCallEnabled());
        assertFalse(AccountSession.isAdmin());
        assertFalse(AccountSession.hasFullAccess());

        MessageToast.onLoggedOut();
        ShadowLooper.idleMainLooper();
        LoginActivity admin = fillLogin("demo", "admin", "admin123", true);
        admin.findViewById(R.id.btn_login).performClick();
        waitFor(() -> AccountSession.getUserId() == 2002);
        assertTrue(AccountSession.isAdmin());
        assertTrue(AccountSession.hasFullAccess());
        assertFalse(AccountSession.isVideoCallEnabled());
    }

    @Test
    public void wrongPasswordShowsItsMessageAndAnUntickedAgreementOnlyWarns() throws Exception {
        PrefsStore.commitPrivacyAuth(1, System.currentTimeMillis());
        LoginActivity unticked = fillLogin("demo", "agent", "agent123", false);
        unticked.findViewById(R.id.btn_login).performClick();
        assertEquals("请先阅读并同意服务条款与隐私政策", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(unticked).peekNextStartedActivity());

        LoginActivity login = fillLogin("demo", "agent", "wrong", true);
        login.findViewById(R.id.btn_login).performClick();
        TextView tip = login.findViewById(R.id.tv_tip);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.login_error_8101), tip.getText().toString());
        assertFalse(AccountSession.isLoggedIn());
    }

    @Test
    public void fiveWrongPasswordsLockTheButtonWithACountdown() throws Exception {
        PrefsStore.commitPrivacyAuth(1, System.currentTimeMillis());
        LoginActivity login = fillLogin("demo", "agent", "wrong", true);
        TextView tip = login.findViewById(R.id.tv_tip);
        View button = login.findViewById(R.id.btn_login);
        for (int attempt = 1; attempt <= 5; attempt++) {
            button.performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
        }
        // the fifth failure locks the account for a minute: the button stays off while the tip counts down
        assertFalse(button.isEnabled());
        assertTrue(tip.getText().toString().startsWith(login.getString(R.string.login_account_locked, 60).substring(0, 6)));
    }

    @Test
    public void theDeskKeepsTheConnectionAndOpensAWorksheetFromANotification() throws Exception {
        PrefsStore.commitPrivacyAuth(1, System.currentTimeMillis());
        LoginActivity login = fillLogin("demo", "agent", "agent123", true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(AccountSession::isLoggedIn);

        // A13: a worksheet notification goes splash -> desk -> worksheet detail
        Intent notification = new Intent().putExtra(SplashActivity.workSheetExtra, 5001L);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, notification).setup().get();
        Intent toDesk = nextStarted(splash);
        while (toDesk != null && !DeskActivity.class.getName().equals(toDesk.getComponent().getClassName())) {
            toDesk = nextStarted(splash);
        }
        assertNotNull(toDesk);
        DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, toDesk).setup().get();
        Intent detail = nextStarted(desk);
        assertEquals("com.qiyukf.desk.ui.worksheet.activity.WorkSheetDetailActivity", detail.getComponent().getClassName());

        // A14: the desk keeps the connection in a foreground service with its notification
        Intent service = shadowOf(desk.getApplication()).getNextStartedService();
        assertEquals("com.qiyukf.desk.application.AppForegroundService", service.getComponent().getClassName());
        com.qiyukf.desk.application.AppForegroundService running =
                Robolectric.buildService(com.qiyukf.desk.application.AppForegroundService.class, service).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(running).getLastForegroundNotification());
    }

    @Test
    public void aKickFromTheServerLogsOutToTheLoginScreen() throws Exception {
        PrefsStore.commitPrivacyAuth(1, System.currentTimeMillis());
        LoginActivity login = fillLogin("demo", "agent", "agent123", true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(AccountSession::isLoggedIn);
        ActivityController<DeskActivity> desk = Robolectric.buildActivity(DeskActivity.class).setup();

        while (shadowOf(desk.get()).getNextStartedActivity() != null) {
            // drops the screens started so far
        }

        MessageToast.showAction(5);
        ShadowLooper.idleMainLooper();

        assertFalse(AccountSession.isLoggedIn());
        Intent next = shadowOf(desk.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("kick_reason", 0));
    }
}
