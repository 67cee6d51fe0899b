package com.qiyukf.desk.ui.main.staff.fragment;

import static com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.loginToCallTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static start.DeskTestSupport.logOut;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.waitFor;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.application.status.AppStatusHelper;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import com.qiyukf.desk.video.MainMeetingActivity;
import com.qiyukf.desk.video.MeetingInfo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.qiyukf.desk.video.service.FloatingVideoWindowService;

import http.ApiStandIn;
import http.CallRoutes;
import im.ImStandIn;

/**
 * The video desk reached from a login as the program reaches it: waiting calls, picking one up, hanging up in
 * the meeting, the meeting in a floating window, a visitor's video invitation.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoCallTest {

    private static ApiStandIn api;
    /** The IM stand-in's commands taken before this test's login. */
    private static int sent;

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
        api = ApiStandIn.use();
    }

    /** Session 7005 waits for a video call. */
    @Before
    public void queueTheVideoCall() throws Exception {
        logOut(); // an earlier test's login, its loaded sessions among them
        sent = ImStandIn.use().commands.size();
        JsonObject waiting = ApiStandIn.byId(api.corps.get("demo").getAsJsonArray("sessions"), 7005);
        waiting.addProperty("status", 0);
        waiting.addProperty("staffId", 0);
        waiting.addProperty("videoRoomName", "room-7005");
    }

    private static View videoTab(DeskActivity desk) {
        ViewPager pager = desk.findViewById(R.id.staff_pager);
        // the video tab comes just before the settings tab
        pager.setCurrentItem(pager.getAdapter().getCount() - 2);
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment page : desk.getSupportFragmentManager().getFragments()) {
            if (page instanceof WaitingVideoCallFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no video tab");
    }

    @Test
    public void theWaitingVideoCallsAreListed() throws Exception {
        DeskActivity desk = loginToCallTab();
        View tab = videoTab(desk);
        TextView count = tab.findViewById(R.id.count);
        waitFor(() -> "共 1 条视频通话".contentEquals(count.getText()));
        ListView list = tab.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // its row shows the visitor's name and the pick-up key with its word
        start.DeskTestSupport.layout(desk);
        View row = list.getChildAt(start.DeskTestSupport.rowWith(list, "张三"));
        assertTrue(count.getWidth() > 0 && row.findViewById(R.id.visitor_item_name_view).getWidth() > 0);
        assertTrue(start.DeskTestSupport.withText(row, "接听").getWidth() > 0);
    }

    /** The pick-up (cmd 11086) gives the session to the agent, and its room (11097) opens the meeting. */
    private static MainMeetingActivity pickUp(DeskActivity desk) throws Exception {
        View tab = videoTab(desk);
        ListView list = tab.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // the login's session load, answered after the pick-up, would drop the session its room (11097) opens
        OnlineSessionsTest.synced(sent);
        OnlineSessionsTest.sessionsLoaded();
        list.getAdapter().getView(0, null, list).findViewById(R.id.visitor_item_video_call_view).performClick();
        android.content.Intent toMeeting = next(desk, MainMeetingActivity.class);
        MeetingInfo meeting = (MeetingInfo) toMeeting.getSerializableExtra("main_meeting_info");
        assertEquals(7005, meeting.getSessionId());
        assertEquals("room-7005", meeting.getRoomId());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(MainMeetingActivity.class, toMeeting).setup().get();
    }

    /** Hanging up in the meeting ends the call at the server. */
    private void hangUp(MainMeetingActivity room) throws Exception {
        // the meeting's buttons carry their words, the hang-up and the floating window's among them
        start.DeskTestSupport.layout(room);
        assertTrue(start.DeskTestSupport.withText((View) room.findViewById(R.id.hangup_button).getParent(), "挂断").getWidth() > 0);
        assertTrue(start.DeskTestSupport.withText((View) room.findViewById(R.id.float_button).getParent(), "小窗").getWidth() > 0);
        // a tap on the word is the key's
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(start.DeskTestSupport.withText(room.getWindow().getDecorView(), "挂断"));
        JsonObject session = ApiStandIn.byId(api.corps.get("demo").getAsJsonArray("sessions"), 7005);
        waitFor(() -> room.isFinishing() && !session.has("videoRoomName"));
    }

    @Test
    public void pickingUpAVideoCallOpensTheMeeting() throws Exception {
        hangUp(pickUp(loginToCallTab()));
    }

    @Test
    public void theMeetingGoesToAFloatingWindowAndBack() throws Exception {
        MainMeetingActivity room = pickUp(loginToCallTab());
        // once the visitor is in the room, the meeting shrinks to a window over other screens
        NERtcEx.getInstance().remoteUserJoins(5001);
        ShadowLooper.idleMainLooper();
        ShadowSettings.setCanDrawOverlays(true);
        start.DeskTestSupport.layout(room);
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(start.DeskTestSupport.withText(room.getWindow().getDecorView(), "小窗"));
        waitFor(room::isFinishing);
        android.content.Intent toWindow = shadowOf(room).getNextStartedService();
        assertTrue(room.isFinishing());
        FloatingVideoWindowService window = Robolectric.buildService(FloatingVideoWindowService.class, toWindow).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl screen = Shadow.extract(window.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE));
        View floating = screen.getViews().get(screen.getViews().size() - 1);
        assertEquals("张三", ((TextView) floating.findViewById(R.id.contact_name_view)).getText().toString());
        // the window is measured as the screen does it (a given size exactly, wrap_content at most the screen): 120 x 160 dp
        android.view.ViewGroup.LayoutParams at = floating.getLayoutParams();
        floating.measure(View.MeasureSpec.makeMeasureSpec(at.width < 0 ? 1080 : at.width, at.width < 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(at.height < 0 ? 1920 : at.height, at.height < 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        assertEquals(util2.ScreenUtil.dpToPx(120), floating.getMeasuredWidth());
        assertEquals(util2.ScreenUtil.dpToPx(160), floating.getMeasuredHeight());

        // a tap on it brings the meeting back and closes the window
        floating.performClick();
        assertTrue(shadowOf(window).isStoppedBySelf());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        android.content.Intent back = app.getNextStartedActivity();
        assertTrue(back.getBooleanExtra("backFromFloat", false));
        hangUp(Robolectric.buildActivity(MainMeetingActivity.class, back).setup().get());
    }

    @Test
    public void aVideoInvitationShowsTheWaitingCalls() throws Exception {
        AppStatusHelper.refreshStatus(); // the invitation shows on the screen in front, followed from this test's application
        DeskActivity desk = loginToCallTab();
        // the visitor of 7005 asks for a video call (cmd 11127); the agent looks at the waiting calls
        CallRoutes.videoInvite(api, "demo", "agent", 7005);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog invite = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("张三向你发来一个视频通话,请注意接听", ((TextView) invite.findViewById(android.R.id.message)).getText().toString());
        invite.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.qiyukf.desk.video.WaitingSessionDialog);
        android.app.Dialog waiting = ShadowDialog.getLatestDialog();
        ListView list = waiting.findViewById(R.id.waiting_dialog_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(7005, ((app.model3.ChatSession) list.getAdapter().getItem(0)).getId());
        // its close key spans its word: 关闭 closes it
        start.DeskTestSupport.layout(waiting.getWindow().getDecorView());
        // the mark stands beside the word: the key's right end, where 关闭 shows, is its padding, as wide as the word (a glyph an em wide)
        View close = waiting.findViewById(R.id.waiting_dialog_close);
        TextView word = (TextView) start.DeskTestSupport.withText(waiting.getWindow().getDecorView(), "关闭");
        assertEquals(close.getRight(), word.getRight());
        assertTrue(close.getPaddingRight() >= word.getTextSize() * word.length());
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(word);
        waitFor(() -> !waiting.isShowing());
    }
}
