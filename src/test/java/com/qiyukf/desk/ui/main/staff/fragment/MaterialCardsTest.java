package com.qiyukf.desk.ui.main.staff.fragment;

import static com.qiyukf.desk.ui.chat.activity.info.ChatSessionActionsTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.qiyukf.desk.ui.chat.activity.info.ChatSessionActionsTest.openChat;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.activity.info.ChatSessionActionsTest;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.main.staff.activity.SessionInfoTest;
import com.qiyukf.desk.ui.main.staff.activity.SessionMoreInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import im.ImStandIn;

/**
 * For a visitor writing from xiaohongshu, the session's more-info screen shows the 获客工具 tab
 * (/chat/api/session/tab/xiaohongshu); its service cards (/chat/api/xiaohongshu/matrials/service)
 * go to the visitor as a card message (cmd 124).
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialCardsTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ChatSessionActionsTest.startStandIns();
    }

    @Test
    public void aServiceCardIsSentToTheVisitor() throws Exception {
        ImStandIn.Session[] started = {null};
        VisitorMessageActivity chat = openChat(started, 5004, "有到店活动吗"); // 赵小红 writes from xiaohongshu
        ImStandIn.Session session = started[0];
        menu(chat, 4);
        SessionMoreInfoActivity more = open(chat, SessionMoreInfoActivity.class);

        ViewPager pager = more.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 3); // 客户资料, 更多信息, 获客工具
        pager.setCurrentItem(2);
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            layout(more);
            more.getWindow().getDecorView().findViewsWithText(found, "预约到店", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        SessionInfoTest.tabsReadApart(more.findViewById(R.id.tab_layout)); // 客户资料 更多信息 获客工具
        SessionInfoTest.tabsReadApart(more.findViewById(R.id.tabs)); // 服务卡片 名片 落地页
        View card = (View) found.get(0).getParent();
        while (card.findViewById(R.id.chat_card_action_view) == null) {
            card = (View) card.getParent();
        }
        TextView send = card.findViewById(R.id.chat_card_action_view); // the card's one control says what it does
        assertEquals("发送", send.getText().toString());
        assertTrue(send.isShown() && send.getWidth() > 0 && send.getHeight() > 0);
        send.performClick();
        waitFor(() -> session.messages.stream().anyMatch(m -> String.valueOf(m.get(10)).contains("\"cmd\":124")
                && m.get(10).contains("预约到店")));
    }
}
