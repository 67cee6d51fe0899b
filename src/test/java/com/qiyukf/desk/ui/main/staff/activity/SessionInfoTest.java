package com.qiyukf.desk.ui.main.staff.activity;

import static com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest.loginToDesk;
import static start.DeskTestSupport.clickable;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.text;
import static start.DeskTestSupport.started;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.activity.info.ChatSessionActionsTest;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.main.SelectModifySheetCategoryActivity;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import http.ApiStandIn;
import im.ImStandIn;

/**
 * A past session read from the records (B30: MessageHistoryActivity, GET /chat/api/message/list) and
 * the customer's info screen it opens (B28: SessionUserInfoActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionInfoTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ChatSessionActionsTest.startStandIns();
    }

    @Test
    public void aRecordOpensItsMessagesAndTheCustomersInfo() throws Exception {
        DeskActivity desk = loginToDesk();
        ImStandIn im = OnlineSessionsTest.im;
        im.visitorSays(im.startSession("kefu_2001", 5002).id, "上次的订单查到了吗");
        ((ViewPager) desk.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView records = desk.findViewById(R.id.list_view);
        waitFor(() -> { layout(desk); return rowWith(records, "李四") >= 0; });
        clickable(records.getChildAt(rowWith(records, "李四"))).performClick();

        MessageHistoryActivity history = open(desk, MessageHistoryActivity.class);
        waitFor(() -> { layout(history); return text(history.getWindow().getDecorView()).contains("上次的订单查到了吗"); });

        ViewGroup bar = history.findViewById(history.getResources().getIdentifier("action_bar_right_clickable_zone", "id", history.getPackageName()));
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // 更多
        SessionUserInfoActivity info = open(history, SessionUserInfoActivity.class);
        waitFor(() -> { layout(info); return text(info.getWindow().getDecorView()).contains("13900000002"); });
    }

    @Test
    public void theCustomerTabShowsAndEditsTheServiceNote() throws Exception {
        ImStandIn.Session[] started = {null};
        VisitorMessageActivity chat = ChatSessionActionsTest.openChat(started, 5002, "帮我登记一下"); // 李四: no address
        ChatSessionActionsTest.menu(chat, 4);
        SessionMoreInfoActivity more = open(chat, SessionMoreInfoActivity.class);
        // B28: the customer's data shows though the session has no address; A15: the corp's first template
        waitFor(() -> { layout(more); String shown = text(more.getWindow().getDecorView());
            return shown.contains("13900000002") && shown.contains("咨询记录") && shown.contains("订单号"); });

        more.findViewById(R.id.tv_server_note_template_edit).performClick();
        ServerNoteTemplateEditActivity edit = open(more, ServerNoteTemplateEditActivity.class);
        waitFor(() -> { layout(edit); return text(edit.getWindow().getDecorView()).contains("未解决"); });
        // an unclassified session's category row opens the category picker
        ((View) withText(edit.getWindow().getDecorView(), "咨询分类").getParent()).performClick();
        assertTrue(started(edit, SelectModifySheetCategoryActivity.class));

        edit.findViewById(R.id.btn_save_and_apply).performClick();
        JsonObject stored = ApiStandIn.byId(ApiStandIn.use().corps.get("demo").getAsJsonArray("sessions"), started[0].id);
        waitFor(() -> stored.has("templateId") && stored.get("templateId").getAsInt() == 41);
    }
}
