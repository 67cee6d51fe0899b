package com.qiyukf.desk.ui.main.staff.fragment;

import static com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.loginToCallTab;
import static com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.DeskActivity;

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

import http.ApiStandIn;
import im.ImStandIn;

/** The video desk (E12 waiting calls, E13 picking one up, E16 hanging up in the meeting) reached from a login as the program reaches it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoCallTest {

    private static ApiStandIn api;

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
        api = ApiStandIn.use();
    }

    /** Session 7005 waits for a video call. */
    @Before
    public void queueTheVideoCall() {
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
    }

    @Test
    public void pickingUpAVideoCallOpensTheMeeting() throws Exception {
        DeskActivity desk = loginToCallTab();
        View tab = videoTab(desk);
        ListView list = tab.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // E13: the pick-up (cmd 11086) gives the session to the agent, and its room (11097) opens the meeting
        list.getAdapter().getView(0, null, list).findViewById(R.id.visitor_item_video_call_view).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null
                && MainMeetingActivity.class.getName().equals(app.peekNextStartedActivity().getComponent().getClassName()));
        android.content.Intent toMeeting = app.getNextStartedActivity();
        MeetingInfo meeting = (MeetingInfo) toMeeting.getSerializableExtra("main_meeting_info");
        assertEquals(7005, meeting.getSessionId());
        assertEquals("room-7005", meeting.getRoomId());

        // E16: hanging up in the meeting ends the call at the server
        app.grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        MainMeetingActivity room = Robolectric.buildActivity(MainMeetingActivity.class, toMeeting).setup().get();
        room.findViewById(R.id.hangup_button).performClick();
        JsonObject session = ApiStandIn.byId(api.corps.get("demo").getAsJsonArray("sessions"), 7005);
        waitFor(() -> room.isFinishing() && !session.has("videoRoomName"));
    }
}
