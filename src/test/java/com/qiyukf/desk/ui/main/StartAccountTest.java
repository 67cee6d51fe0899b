package com.qiyukf.desk.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.agreedEarlier;
import static start.DeskTestSupport.fill;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.started;
import static start.DeskTestSupport.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.DeskApplication;
import com.qiyukf.desk.ui.main.admin.fragment.AdminFragment;
import com.qiyukf.desk.ui.main.staff.fragment.StaffPagerFragment;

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

import app.session.AccountSession;
import app.session.SessionManager2;
import app.session2.PrefsStore;
import http.ApiStandIn;
import im.ImStandIn;
import start.DeskTestSupport;

/**
 * The start and account jobs as the program runs them from SplashActivity against the stand-ins:
 * the privacy agreement gate, logging in and its error codes, the stored login,
 * help and the register link, being logged out by the server (cmd 87), the admin's
 * switch between the desks, the tabs the authority gives, a notification opening a
 * worksheet and the foreground service.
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

    private static void acceptPrivacy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy agreement is asked", dialog);
        dialog.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static LoginActivity fillLogin(String corp, String user, String password, boolean agreed) {
        return fill(Robolectric.buildActivity(LoginActivity.class).setup().get(), corp, user, password, agreed);
    }

    @Test
    public void splashAsksForTheAgreementAndThenGoesToLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // nothing that collects data runs before the agreement
        assertFalse(DeskApplication.ensureServicesStarted(splash));

        acceptPrivacy();

        assertTrue(PrefsStore.isPrivacyAuthed());
        assertTrue(DeskApplication.isDeskInitialized());
        next(splash, LoginActivity.class);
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
        agreedEarlier();
        LoginActivity login = fillLogin("demo", "agent", "agent123", true);
        // the show-password key's word 显示 reads whole beside its mark, and a tap on it shows the password
        DeskTestSupport.layout(login);
        TextView show = (TextView) DeskTestSupport.withText(login.findViewById(R.id.v_password), "显示");
        assertTrue(show.isShown() && show.getWidth() > 0 && show.getLineCount() == 1 && show.getLayout().getEllipsisCount(0) == 0);
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(show);
        ShadowLooper.idleMainLooper();
        assertFalse(((TextView) login.findViewById(R.id.cet_password)).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> started(login, DeskActivity.class));
        assertTrue(AccountSession.isLoggedIn());
        assertEquals("demo", AccountSession.getCorpId());
        assertEquals(2001, AccountSession.getUserId());

        // the next launch goes straight to the desk
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, DeskActivity.class);
    }

    @Test
    public void theDeskFeaturesFollowTheStaffsAuthority() throws Exception {
        agreedEarlier();
        LoginActivity agent = fillLogin("demo", "agent", "agent123", true);
        agent.findViewById(R.id.btn_login).performClick();
        waitFor(AccountSession::isLoggedIn);
        // an agent gets the online, call, worksheet and video tabs but no admin desk
        assertTrue(AccountSession.isOnlineStaffEnabled());
        assertTrue(AccountSession.isCallStaffEnabled());
        assertTrue(AccountSession.isWorksheetEnabled());
        assertTrue(AccountSession.isVideoCallEnabled());
        assertFalse(AccountSession.isAdmin());
        assertFalse(AccountSession.hasFullAccess());
        // and the desk shows them as its bottom tabs, each with its word
        DeskActivity desk = open(agent, DeskActivity.class);
        DeskTestSupport.layout(desk);
        for (String tab : new String[]{"在线客服", "呼叫客服", "工单", "视频客服", "帐户设置"}) {
            assertTrue(tab, DeskTestSupport.withText(desk.findViewById(R.id.main_bottom_tabs), tab).getWidth() > 0);
        }

        DeskTestSupport.logOut();
        LoginActivity admin = fillLogin("demo", "admin", "admin123", true);
        admin.findViewById(R.id.btn_login).performClick();
        waitFor(() -> AccountSession.getUserId() == 2002);
        assertTrue(AccountSession.isAdmin());
        assertTrue(AccountSession.hasFullAccess());
        assertFalse(AccountSession.isVideoCallEnabled());
    }

    /** The desk page that shows. */
    private static Class<?> shownDesk(DeskActivity desk) {
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment page : desk.getSupportFragmentManager().getFragments()) {
            if (page.getId() == R.id.desk_fragment_container && !page.isHidden()) {
                return page.getClass();
            }
        }
        return null;
    }

    @Test
    public void theAdminSwitchesBetweenTheAdminAndTheAgentDesk() throws Exception {
        agreedEarlier();
        LoginActivity login = fillLogin("demo", "admin", "admin123", true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> started(login, DeskActivity.class));
        DeskActivity desk = open(login, DeskActivity.class);
        // an admin's first desk is the admin desk; the switch goes to the agent desk and back
        assertEquals(AdminFragment.class, shownDesk(desk));
        desk.findViewById(R.id.admin_switch).performClick();
        assertEquals(StaffPagerFragment.class, shownDesk(desk));
        desk.findViewById(R.id.admin_switch).performClick();
        assertEquals(AdminFragment.class, shownDesk(desk));
    }

    @Test
    public void anAgentHasNoSwitchToTheAdminDesk() throws Exception {
        DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, DeskTestSupport.logIn()).setup().get();
        DeskTestSupport.layout(desk);
        assertEquals(StaffPagerFragment.class, shownDesk(desk));
        assertEquals(0, desk.findViewById(R.id.admin_switch).getWidth());
    }

    @Test
    public void theStatusMenuOffersTheCorpsReasonsAndLabelsTheChosenOne() throws Exception {
        DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, DeskTestSupport.logIn()).setup().get();
        TextView status = desk.findViewById(R.id.tv_tab_bottom);
        // the status restored after the sync is answered by cmd 13 with the corp's reasons
        waitFor(() -> SessionManager2.getInstance().getStatusNotification() != null
                && SessionManager2.getInstance().getStatusNotification().getStatusItem() != null);
        status.performClick();
        desk.findViewById(R.id.item_menu_suspend).performClick();
        DeskTestSupport.layout(desk);
        // the shade over the lists, which closes the menu, shows
        assertTrue(desk.findViewById(R.id.menu_bg).getHeight() > 0);
        View reason = DeskTestSupport.withText(desk.getWindow().getDecorView(), "培训");
        assertTrue(reason.getHeight() > 0);
        ((View) reason.getParent()).performClick();

        waitFor(() -> "挂起-培训".contentEquals(status.getText()));
        assertEquals(1, ImStandIn.use().accounts.get("kefu_2001").statusExt);
    }

    @Test
    public void aStoredLoginTheServerRejectsStartsAtTheLoginScreenWithItsReason() throws Exception {
        DeskTestSupport.logIn();
        ApiStandIn.use().tokens.clear();
        // at launch the IM login reloads the session list (StatusManager: LOGINED -> refresh), then the splash opens the desk
        SessionManager2.getInstance().refresh();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the launch's first requests get 8001: the logout starts the login screen with its reason
        java.util.List<Intent> shown = new java.util.ArrayList<>();
        waitFor(() -> {
            for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
                shown.add(i);
            }
            return shown.stream().anyMatch(i -> i.getIntExtra("kick_reason", 0) != 0);
        });
        // the desk the splash started is made after the logout, and leaves the login screen on top
        for (Intent i : shown) {
            if (DeskActivity.class.getName().equals(i.getComponent().getClassName())) {
                assertTrue(Robolectric.buildActivity(DeskActivity.class, i).setup().get().isFinishing());
            }
        }
    }

    @Test
    public void helpAndTheRegisterLinkOpenTheirPages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // help asks the user to contact the service
        login.findViewById(R.id.tv_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.customer_service_ask_hint),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());

        TextView register = login.findViewById(R.id.tv_register);
        android.text.Spanned text = (android.text.Spanned) register.getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(register);
        BrowserActivity page = open(login, BrowserActivity.class);
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(R.id.web_container)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("https://m.desk.example/register/signup"));
    }

    @Test
    public void wrongPasswordShowsItsMessageAndAnUntickedAgreementOnlyWarns() throws Exception {
        agreedEarlier();
        LoginActivity unticked = fillLogin("demo", "agent", "agent123", false);
        unticked.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请先阅读并同意服务条款与隐私政策", ShadowToast.getTextOfLatestToast());
        assertFalse(started(unticked, DeskActivity.class));

        LoginActivity login = fillLogin("demo", "agent", "wrong", true);
        login.findViewById(R.id.btn_login).performClick();
        TextView tip = login.findViewById(R.id.tv_tip);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.login_error_8101), tip.getText().toString());
        assertFalse(AccountSession.isLoggedIn());
    }

    @Test
    public void fiveWrongPasswordsLockTheButtonWithACountdown() throws Exception {
        agreedEarlier();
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
        // the tip reads on the screen, and the locked button's word on its placeholder
        int screen = ((android.graphics.drawable.ColorDrawable) login.findViewById(R.id.scrollView).getBackground()).getColor();
        assertTrue(ColorUtils.calculateContrast(tip.getCurrentTextColor(), screen) >= 4.5);
        int locked = ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
        assertTrue(ColorUtils.calculateContrast(((TextView) button).getCurrentTextColor(), locked) >= 3);
    }

    @Test
    public void theDeskKeepsTheConnectionAndOpensAWorksheetFromANotification() throws Exception {
        agreedEarlier();
        LoginActivity login = fillLogin("demo", "agent", "agent123", true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(AccountSession::isLoggedIn);

        // a worksheet notification goes splash -> desk -> worksheet detail
        Intent notification = new Intent().putExtra(SplashActivity.workSheetExtra, 5001L);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, notification).setup().get();
        DeskActivity desk = open(splash, DeskActivity.class);
        next(desk, com.qiyukf.desk.ui.worksheet.activity.WorkSheetDetailActivity.class);
        // behind it the desk shows its worksheet tab
        waitFor(() -> "工单".equals(DeskTestSupport.title(desk)));

        // the desk keeps the connection in a foreground service with its notification
        Intent service = shadowOf(desk.getApplication()).getNextStartedService();
        while (service != null && service.getComponent().getClassName().endsWith("NimService")) {
            service = shadowOf(desk.getApplication()).getNextStartedService();
        }
        assertEquals("com.qiyukf.desk.application.AppForegroundService", service.getComponent().getClassName());
        com.qiyukf.desk.application.AppForegroundService running =
                Robolectric.buildService(com.qiyukf.desk.application.AppForegroundService.class, service).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(running).getLastForegroundNotification());
    }

    @Test
    public void aKickFromTheServerLogsOutToTheLoginScreen() throws Exception {
        agreedEarlier();
        LoginActivity login = fillLogin("demo", "agent", "agent123", true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(AccountSession::isLoggedIn);
        ActivityController<DeskActivity> desk = Robolectric.buildActivity(DeskActivity.class).setup();

        while (shadowOf(desk.get()).getNextStartedActivity() != null) {
            // drops the screens started so far
        }

        // cmd 87: an administrator forces the agent off line
        com.google.gson.JsonObject kick = new com.google.gson.JsonObject();
        kick.addProperty("cmd", 87);
        ImStandIn.use().notifyStaff("kefu_2001", "system", kick);
        waitFor(() -> !AccountSession.isLoggedIn());

        Intent next = next(desk.get(), LoginActivity.class);
        assertEquals(6, next.getIntExtra("kick_reason", 0));
        assertEquals("已被管理员强制下线，如有问题请联系管理员", next.getStringExtra("kick_message"));
        // the login screen tells why
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        View told = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DeskTestSupport.layout(told);
        assertTrue(DeskTestSupport.withText(told, "已被管理员强制下线").getWidth() > 0);
    }
}
