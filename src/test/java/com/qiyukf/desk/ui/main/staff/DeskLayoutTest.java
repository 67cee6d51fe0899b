package com.qiyukf.desk.ui.main.staff;

import static com.qiyukf.desk.ui.chat.activity.message.ChatLayoutTest.screenshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static start.DeskTestSupport.fragment;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.waitFor;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.callmanager.DialActivity;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.activity.CallingActivity;
import com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest;
import com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest;
import com.qiyukf.desk.ui.main.staff.fragment.online.QueueSessionDialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import http.ApiStandIn;
import im.ImStandIn;

/** The desk's screens as the user sees them: the trial banner, the queue's rows, the dial and call screens. */
@RunWith(RobolectricTestRunner.class)
public class DeskLayoutTest {

    private static ApiStandIn api;

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
        api = ApiStandIn.use();
    }

    private static void shown(View view) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
    }

    /** The days left read white on a dark banner; a waiting visitor's row offers 接入. */
    @Test
    public void theTrialBannerReadsAndAQueuedRowOffersTake() throws Exception {
        JsonObject corp = api.corps.get("demo");
        JsonObject queued = new JsonObject();
        queued.addProperty("id", ApiStandIn.nextId(corp));
        queued.addProperty("userId", 5002);
        queued.addProperty("staffId", 0);
        queued.addProperty("status", 0);
        queued.addProperty("startTime", System.currentTimeMillis());
        queued.addProperty("fromType", "web");
        ApiStandIn.rows(corp, "sessions").add(queued);
        try {
            DeskActivity desk = OnlineSessionsTest.loginToDesk();
            TextView banner = desk.findViewById(R.id.deadline_view);
            waitFor(() -> banner.getText().toString().contains("30"));
            layout(desk);
            shown(banner);
            int background = ((ColorDrawable) banner.getBackground()).getColor();
            assertTrue(Color.red(background) + Color.green(background) + Color.blue(background) < 200);
            screenshot(desk, "layouts-desk.png");

            TextView queueText = desk.findViewById(R.id.tv_empty);
            waitFor(() -> queueText.getText().toString().startsWith("当前排队人数"));
            desk.findViewById(R.id.rl_empty).performClick();
            DialogFragment[] dialog = {null};
            waitFor(() -> (dialog[0] = fragment(desk, QueueSessionDialogFragment.class)) != null
                    && dialog[0].getView() != null && rowWith(dialog[0].getView().findViewById(R.id.session_list), "李四") >= 0);
            View window = dialog[0].getDialog().getWindow().getDecorView();
            ListView list = dialog[0].getView().findViewById(R.id.session_list);
            // the first row is offered a take once the queue's settings are in
            waitFor(() -> { layout(window); return list.getChildAt(0).findViewById(R.id.view_take).isShown(); });
            TextView take = list.getChildAt(0).findViewById(R.id.view_take);
            shown(take);
            assertEquals("接入", take.getText().toString());
            screenshot(window, "layouts-queue.png");
        } finally {
            ApiStandIn.rows(corp, "sessions").remove(queued);
        }
    }

    /** The dial pad's twelve keys in a grid with their labels; the call screen's buttons show, and its keypad opens. */
    @Test
    public void theDialPadAndTheCallScreenShowTheirKeysAndButtons() throws Exception {
        JsonObject agent = ApiStandIn.find(api.corps.get("demo").getAsJsonArray("staff"), "username", "agent");
        agent.addProperty("callStatus", 1);
        agent.addProperty("ipccOnlineModel", 1);
        agent.addProperty("ipccMobileNumber", "13800000001");
        DeskActivity desk = CallTabTest.loginToCallTab();
        TextView status = desk.findViewById(R.id.tv_title_bar_call_status);
        waitFor(() -> "在线".contentEquals(status.getText()));
        desk.findViewById(R.id.header_title_view).performClick();
        DialActivity dial = open(desk, DialActivity.class);
        int[] keys = {R.id.iv_dial_number_one, R.id.iv_dial_number_two, R.id.iv_dial_number_three, R.id.iv_dial_number_four,
                R.id.iv_dial_number_fives, R.id.iv_dial_number_six, R.id.iv_dial_number_seven, R.id.iv_dial_number_eight,
                R.id.iv_dial_number_nine, R.id.iv_dial_number_star, R.id.iv_dial_number_zero, R.id.iv_dial_number_jing};
        String labels = "123456789*0#";
        assertKeypad(dial, keys, labels);
        for (int id : new int[]{R.id.iv_dial_go_call, R.id.iv_dial_clear, R.id.iv_dial_activity_close}) {
            shown(dial.findViewById(id));
            assertNotNull(((ImageView) dial.findViewById(id)).getDrawable());
        }
        for (String word : new String[]{"关闭", "删除"}) { // the close and clear keys carry their words
            assertTrue(start.DeskTestSupport.withText(dial.getWindow().getDecorView(), word).getWidth() > 0);
        }
        screenshot(dial, "layouts-dial.png");

        for (char digit : "139000000012".toCharArray()) {
            dial.findViewById(keys[digit == '0' ? 10 : digit - '1']).performClick();
        }
        // a tap on a key's word is the key's: 删除 takes the last digit off, 呼叫 calls
        CallTabTest.tap(start.DeskTestSupport.withText(dial.getWindow().getDecorView(), "删除"));
        waitFor(() -> "13900000001".contentEquals(((TextView) dial.findViewById(R.id.ev_dial_number)).getText()));
        CallTabTest.tap(start.DeskTestSupport.withText(dial.getWindow().getDecorView(), "呼叫"));
        ShadowChoreographer.setPaused(true); // the call screen's waves draw only when the clock moves
        CallingActivity calling = open(dial, CallingActivity.class);
        layout(calling);
        for (int id : new int[]{R.id.iv_calling_byeBtn, R.id.iv_calling_hands_free_btn, R.id.iv_calling_keyboard}) {
            shown(calling.findViewById(id));
            assertNotNull(((ImageView) calling.findViewById(id)).getDrawable());
        }
        screenshot(calling, "layouts-calling.png");
        // the call's keys span their words too (免提, 挂断, 拨号盘, and 详情, shown once the call rings): a word's middle is within its key
        View root = calling.getWindow().getDecorView();
        waitFor(() -> { layout(calling); return calling.findViewById(R.id.iv_calling_detail).isShown(); });
        int[][] words = {{R.id.iv_calling_hands_free_btn, R.string.layouts_call_hands_free}, {R.id.iv_calling_byeBtn, R.string.video_hang_up},
                {R.id.iv_calling_keyboard, R.string.layouts_call_keypad}, {R.id.iv_calling_detail, R.string.layouts_call_detail}};
        for (int[] word : words) {
            Rect key = new Rect(), label = new Rect();
            View keyView = calling.findViewById(word[0]), labelView = start.DeskTestSupport.withText(root, calling.getString(word[1]));
            keyView.getDrawingRect(key);
            ((android.view.ViewGroup) root).offsetDescendantRectToMyCoords(keyView, key);
            labelView.getDrawingRect(label);
            ((android.view.ViewGroup) root).offsetDescendantRectToMyCoords(labelView, label);
            assertTrue(labelView.isShown() && key.contains(label.centerX(), label.centerY()));
        }
        calling.findViewById(R.id.iv_calling_keyboard).performClick();
        assertKeypad(calling, keys, labels);
        shown(calling.findViewById(R.id.iv_calling_keyboard_hide));
        screenshot(calling, "layouts-calling-keypad.png");
        calling.findViewById(R.id.iv_calling_byeBtn).performClick();
        CallTabTest.tap(start.DeskTestSupport.withText(dial.getWindow().getDecorView(), "关闭")); // 关闭 closes the pad
        waitFor(dial::isFinishing);
    }

    /** Each key shows its label with height; rows of three, the columns lined up. */
    private static void assertKeypad(Activity screen, int[] keys, String labels) {
        layout(screen);
        for (int i = 0; i < keys.length; i++) {
            TextView key = screen.findViewById(keys[i]);
            shown(key);
            assertEquals(String.valueOf(labels.charAt(i)), key.getText().toString());
            View row = (View) key.getParent();
            if (i % 3 > 0) { // in its row's line, right of the key before it
                View before = screen.findViewById(keys[i - 1]);
                assertEquals(row, before.getParent());
                assertTrue(before.getRight() <= key.getLeft());
            }
            if (i >= 3) { // in its column, below the key above it
                View above = screen.findViewById(keys[i - 3]);
                assertEquals(above.getLeft(), key.getLeft());
                assertTrue(((View) above.getParent()).getBottom() <= row.getTop());
            }
        }
    }
}
