package com.qiyukf.desk.ui.main.staff.activity;

import static com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest.loginToDesk;
import static start.DeskTestSupport.clickable;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.text;
import static start.DeskTestSupport.waitFor;

import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.ImStandIn;

/**
 * A past session read from the records (B30: MessageHistoryActivity, GET /chat/api/message/list) and
 * the customer's info screen it opens (B28: SessionUserInfoActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionInfoTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        OnlineSessionsTest.startStandIns();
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
}
