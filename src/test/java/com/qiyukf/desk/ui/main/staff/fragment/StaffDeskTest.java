package com.qiyukf.desk.ui.main.staff.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.started;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.qiyukf.desk.R;
import com.qiyukf.desk.callmanager.CloudCallManager;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.LoginActivity;
import com.qiyukf.desk.ui.main.staff.activity.AboutActivity;
import com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import com.google.gson.JsonObject;

import account.AdminPreferences;
import app.session.AccountSession;
import http.ApiStandIn;
import im.ImStandIn;

/**
 * The agent desk's own jobs, reached from a login as the program reaches them: switching the
 * agent's status from the online tab (cmd 12 answered by cmd 13) and logging out from the
 * settings tab (api/kefu/logout, with the confirmation 81006 asks for), where the inbound-call
 * answering mobile is also set with an SMS code, and the call centre the desk starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffDeskTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
    }

    private static DeskActivity loginToDesk() throws Exception {
        DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, logIn()).setup().get();
        ShadowLooper.idleMainLooper();
        return desk;
    }

    @Test
    public void theStatusMenuSwitchesTheAgentOnline() throws Exception {
        DeskActivity desk = loginToDesk();
        TextView status = desk.findViewById(R.id.tv_tab_bottom);
        // a first login (no status stored) starts suspended
        waitFor(() -> desk.getString(R.string.staff_status_suspend).contentEquals(status.getText()));

        status.performClick();
        desk.findViewById(R.id.item_menu_online).performClick();

        waitFor(() -> desk.getString(R.string.staff_status_online).contentEquals(status.getText()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the bar that tells of a lost network has its warning icon
        assertTrue(((android.widget.ImageView) desk.findViewById(R.id.iv_empty)).getDrawable() != null);
        // and the queue count's bar its arrow to the queue
        assertTrue(desk.findViewById(R.id.iv_advance).getBackground() != null);
    }

    @Test
    public void theSettingsTabLogsOut() throws Exception {
        DeskActivity desk = loginToDesk();
        ViewPager pager = desk.findViewById(R.id.staff_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        // a switch's word is part of it: a tap on 快捷回复 turns quick replies the other way
        boolean shortcut = AdminPreferences.isShortcutEnabled();
        layout(desk);
        waitFor(() -> { pager.computeScroll(); return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth(); });
        CallTabTest.tap(withText((View) desk.findViewById(R.id.shortcut_switch).getParent(), desk.getString(R.string.setting_shortcut)));
        waitFor(() -> AdminPreferences.isShortcutEnabled() != shortcut);

        String token = app.session2.PrefsStore.getTokenValue();
        desk.findViewById(R.id.logout_text).performClick();
        waitFor(() -> !AccountSession.isLoggedIn() || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm instanceof AlertDialog) {
            // 81006: sessions are still open; confirming logs out anyway
            ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> !AccountSession.isLoggedIn());

        assertTrue(started(desk, LoginActivity.class));
        assertFalse(ApiStandIn.use().tokens.containsKey(token)); // signed out at the server too
    }

    @Test
    public void theSettingsTabSetsTheAnsweringMobileWithAnSmsCode() throws Exception {
        DeskActivity desk = loginToDesk();
        ViewPager pager = desk.findViewById(R.id.staff_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        ApiStandIn api = ApiStandIn.use();
        String before = api.lastSmsCode("demo", "agent");

        // the quota is checked, a code is sent to the number, and number and code set it
        desk.findViewById(R.id.phoneNumber_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_phonenumber)).setText("13912345678");
        dialog.findViewById(R.id.tv_getcheckcode).performClick();
        waitFor(() -> api.lastSmsCode("demo", "agent") != null && !api.lastSmsCode("demo", "agent").equals(before));
        ((EditText) dialog.findViewById(R.id.et_checkCode)).setText(api.lastSmsCode("demo", "agent"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TextView number = desk.findViewById(R.id.phoneNumber_text);
        waitFor(() -> !dialog.isShowing());
        assertTrue(number.getText().toString(), number.getText().toString().endsWith("13912345678"));
    }

    @Test
    public void theDeskStartsTheCallCentreWithTheCorpsNumbers() throws Exception {
        loginToDesk();
        // the desk starts the cloud-call manager, which loads the numbers the agent calls out from
        java.util.List<String> numbers = new java.util.ArrayList<>();
        ApiStandIn.use().corps.get("demo").getAsJsonArray("didNumbers").forEach(n -> numbers.add(n.getAsString()));
        waitFor(() -> CloudCallManager.Companion.getInstance().getDidNumberList().equals(numbers));
    }

    @Test
    public void anIncomingCallAlertGoesWhenItsScreenShowsAgain() throws Exception {
        loginToDesk();
        // the agent reads the settings' About when a customer's call is put through (cmd 130, direction 1)
        org.robolectric.android.controller.ActivityController<AboutActivity> about =
                Robolectric.buildActivity(AboutActivity.class).setup();
        JsonObject call = new JsonObject();
        call.addProperty("cmd", 130);
        call.addProperty("direction", 1);
        call.addProperty("usernumber", "13900000003");
        ImStandIn.use().notifyStaff("kefu_2001", "system", call);
        android.app.NotificationManager notices = about.get().getSystemService(android.app.NotificationManager.class);
        java.util.function.BooleanSupplier alerted = () -> shadowOf(notices).getAllNotifications().stream()
                .anyMatch(n -> "您收到了一个新的呼入通话".equals(String.valueOf(shadowOf(n).getContentTitle())));
        waitFor(alerted);
        // the screen comes back to the front: the alert is taken down
        about.pause().resume();
        assertFalse(alerted.getAsBoolean());
    }

    @Test
    public void aCredentialNoticeWithoutCredentialsKeepsThePhoneOffline() throws Exception {
        JsonObject agent = ApiStandIn.find(ApiStandIn.use().corps.get("demo").getAsJsonArray("staff"), "username", "agent");
        // offline for calls, with an answer number
        for (String key : new String[]{"callStatus", "ipccOnlineModel", "callingId", "dealStatus"}) {
            agent.remove(key);
        }
        agent.addProperty("ipccMobileNumber", "13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try {
            DeskActivity desk = loginToDesk();
            CloudCallManager calls = CloudCallManager.Companion.getInstance();
            Field appId = CloudCallManager.class.getDeclaredField("appId");
            appId.setAccessible(true);
            java.util.function.Predicate<String> hasAppId = id -> {
                try {
                    return id.equals(appId.get(calls));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            };
            // the desk's own credentials (callLoginData) are in first, else their answer could follow the notice below
            waitFor(() -> !calls.getDidNumberList().isEmpty() && hasAppId.test("standin-call"));
            // the server's cmd 3000 carries no credentials, so going online is refused
            JsonObject notice = new JsonObject();
            notice.addProperty("cmd", 3000);
            notice.addProperty("sdk", 1);
            ImStandIn.use().notifyStaff("kefu_2001", "system", notice);
            waitFor(() -> hasAppId.test(""));
            ((ViewPager) desk.findViewById(R.id.staff_pager)).setCurrentItem(1);
            ShadowLooper.idleMainLooper();
            TextView status = desk.findViewById(R.id.tv_title_bar_call_status);
            status.performClick();
            ShadowLooper.idleMainLooper();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((ViewGroup) popup.getContentView().findViewById(R.id.list_container)).getChildAt(1).performClick();
            waitFor(() -> "获取呼叫信息失败，请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
            // the switch is answered: its wait (正在切换) ends
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("离线", status.getText().toString());

            // the corp's own credentials come again, as the tests after this one have them
            JsonObject credentials = ApiStandIn.use().corps.get("demo").getAsJsonObject("callBaseInfo").deepCopy();
            credentials.addProperty("cmd", 3000);
            ImStandIn.use().notifyStaff("kefu_2001", "system", credentials);
            waitFor(() -> hasAppId.test("standin-call"));
        } finally {
            agent.remove("ipccMobileNumber");
        }
    }
}
