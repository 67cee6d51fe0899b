package com.qiyukf.desk.ui.chat.activity.info;

import static com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest.loginToDesk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.title;
import static start.DeskTestSupport.clickable;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.text;
import static start.DeskTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.activity.SessionUserInfoActivity;
import com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import http.ApiStandIn;

/**
 * A past session's remark is edited from its info (service history, its messages, 更多),
 * saved through POST /chat/api/session/update.
 */
@RunWith(RobolectricTestRunner.class)
public class RemarkTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        OnlineSessionsTest.startStandIns();
    }

    @Test
    public void aPastSessionsRemarkIsSaved() throws Exception {
        JsonObject record = ApiStandIn.byId(ApiStandIn.rows(OnlineSessionsTest.api.corps.get("demo"), "sessions"), 7002);
        try {
            DeskActivity desk = loginToDesk();
            SessionUserInfoActivity.launch(desk, 7003, "", "更多"); // 李四, whose service history holds 7002
            SessionUserInfoActivity info = open(desk, SessionUserInfoActivity.class);
            ViewGroup history = info.findViewById(R.id.second_session_container);
            View[] row = {null};
            waitFor(() -> {
                for (int i = 0; i < history.getChildCount(); i++) {
                    if (text(history.getChildAt(i)).endsWith("|已解决")) {
                        row[0] = history.getChildAt(i);
                    }
                }
                return row[0] != null;
            });
            assertTrue(text(row[0]).contains("|未解决|")); // its 解决状态: the treated status its service note gives (none yet)
            clickable(row[0]).performClick();
            MessageHistoryActivity messages = open(info, MessageHistoryActivity.class);
            ViewGroup bar = messages.findViewById(messages.getResources().getIdentifier("action_bar_right_clickable_zone", "id", messages.getPackageName()));
            bar.getChildAt(bar.getChildCount() - 1).performClick(); // 更多
            Intent toInfo = next(messages, SessionOtherInfoActivity.class);
            SessionOtherInfoActivity other = Robolectric.buildActivity(SessionOtherInfoActivity.class, toInfo).setup().get();
            other.findViewById(R.id.user_setting).performClick();

            Intent toRemark = next(other, RemarkActivity.class);
            RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, toRemark).setup().get();
            assertEquals("修改会话备注", title(remark));
            EditText input = remark.findViewById(R.id.entry_content_1);
            assertEquals("已解决", input.getText().toString());
            // emptied, the box spans the screen with room to type and says what goes in it; 保存 below it
            input.setText("");
            layout(remark);
            View save = remark.findViewById(R.id.save_button);
            int[] inputAt = new int[2];
            int[] saveAt = new int[2];
            input.getLocationOnScreen(inputAt);
            save.getLocationOnScreen(saveAt);
            assertTrue(input.getWidth() > 900 && input.getHeight() > 3 * input.getLineHeight() && input.getHint().length() > 0);
            assertTrue(save.isShown() && saveAt[1] >= inputAt[1] + input.getHeight() && "保存".contentEquals(((Button) save).getText()));
            input.setText("客户确认已退款");
            remark.findViewById(R.id.save_button).performClick();
            waitFor(remark::isFinishing);
            assertEquals("客户确认已退款", record.get("description").getAsString());
            shadowOf(other).receiveResult(toRemark, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
            assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        } finally {
            record.addProperty("description", "已解决");
        }
    }
}
