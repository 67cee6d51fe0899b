package com.qiyukf.desk.ui.chat.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.started;
import static start.DeskTestSupport.waitFor;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest;
import com.qiyukf.desk.ui.chat.actions.ChatAction;
import com.qiyukf.desk.ui.chat.actions.VideoCallAction;
import com.qiyukf.desk.video.AnswerAndDialingActivity;
import com.qiyukf.desk.video.MainMeetingActivity;
import com.qiyukf.desk.video.MeetingInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import http.ApiStandIn;
import im.ImStandIn;

/** The agent calls the visitor of an open chat by video; the visitor answers and the meeting opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallFromChatTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ChatScreenTest.startStandIns();
    }

    private static GridView actions(View view) {
        if (view instanceof GridView && ((GridView) view).getAdapter().getItem(0) instanceof ChatAction) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = actions(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theVisitorIsCalledAndTheMeetingOpensWhenAnswered() throws Exception {
        ChatScreenTest chats = new ChatScreenTest();
        VisitorMessageActivity chat = chats.openChat("可以视频吗？");
        long session = chats.visitor.id;
        chat.findViewById(R.id.msg_send_more_switch).performClick();
        layout(chat);
        GridView grid = actions(chat.getWindow().getDecorView());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof VideoCallAction) {
                grid.performItemClick(null, i, i);
            }
        }

        // the server gives the room (11078); the desk says it is ready (11093) and rings the visitor
        Intent toRing = next(chat, AnswerAndDialingActivity.class);
        assertEquals("room-" + session, ((MeetingInfo) toRing.getSerializableExtra("VIDEO_MEETING_INFO")).getRoomId());
        boolean mic = ((MeetingInfo) toRing.getSerializableExtra("VIDEO_MEETING_INFO")).isEnableLocalAudio();
        AnswerAndDialingActivity ringing = Robolectric.buildActivity(AnswerAndDialingActivity.class, toRing).setup().get();
        layout(ringing.getWindow().getDecorView());
        // the word 麦克风 is part of its switch: a tap on it flips the mic that the meeting opens with
        CallTabTest.tap(start.DeskTestSupport.withText(ringing.findViewById(R.id.video_preparing_container), "麦克风"));
        android.widget.TextView waiting = ringing.findViewById(R.id.video_waiting_text);
        assertEquals("正在等待对方接听…", waiting.getText().toString());
        assertTrue(waiting.getWidth() > 0);
        // the accept button is off while the desk calls, and looks it (grey)
        android.graphics.Bitmap accept = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) ringing.findViewById(R.id.video_accept_button)).getDrawable().getCurrent()).getBitmap();
        int look = accept.getPixel(accept.getWidth() / 2, accept.getHeight() / 2);
        assertTrue(android.graphics.Color.red(look) == android.graphics.Color.green(look) && android.graphics.Color.green(look) == android.graphics.Color.blue(look));
        ImStandIn im = ImStandIn.use();
        waitFor(() -> im.commands.stream().anyMatch(c -> c.get("cmd").getAsInt() == 11093 && c.get("sessionid").getAsLong() == session));

        // the visitor answers (11096) once rung (the stand-in records 11093 before it rings): the meeting opens with a token;
        // hanging up there ends the call
        waitFor(() -> { im.visitorAnswersVideo(session); return started(chat, MainMeetingActivity.class); });
        Intent toMeeting = next(chat, MainMeetingActivity.class);
        assertEquals(!mic, ((MeetingInfo) toMeeting.getSerializableExtra("main_meeting_info")).isEnableLocalAudio());
        waitFor(ringing::isFinishing);
        JsonObject record = ApiStandIn.byId(ApiStandIn.use().corps.get("demo").getAsJsonArray("sessions"), session);
        assertEquals("room-" + session, record.get("videoRoomName").getAsString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainMeetingActivity room = Robolectric.buildActivity(MainMeetingActivity.class, toMeeting).setup().get();
        room.findViewById(R.id.hangup_button).performClick();
        waitFor(() -> room.isFinishing() && !record.has("videoRoomName"));

        // the ringing screen's word under its key is the key's: a tap on 拒绝 ends the call as the reject key does
        AnswerAndDialingActivity again = Robolectric.buildActivity(AnswerAndDialingActivity.class, toRing).setup().get();
        layout(again);
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(start.DeskTestSupport.withText(again.getWindow().getDecorView(), "拒绝"));
        waitFor(() -> again.isFinishing() && "已拒绝视频通话".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
