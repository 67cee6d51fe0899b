package com.qiyukf.desk.ui.chat.activity.info;

import static com.qiyukf.desk.ui.chat.activity.info.ChatSessionActionsTest.openChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.SessionManager2;
import im.ImStandIn;

/**
 * The chat's menu transfers the session to a sub-company of the
 * platform corp (checkTopCorp, company/get), with a remark, as cmd 11062; the sub-company takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformCorpTransferTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ChatSessionActionsTest.startStandIns();
    }

    @Test
    public void theChatTransfersTheSessionToASubCompany() throws Exception {
        ImStandIn.Session[] started = {null};
        VisitorMessageActivity chat = openChat(started, 5001, "我要找杭州分公司");
        long id = started[0].id;
        // a platform corp (checkTopCorp) shows the menu's sub-company item for a web visitor
        ViewGroup bar = chat.findViewById(chat.getResources().getIdentifier("action_bar_right_clickable_zone", "id", chat.getPackageName()));
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> items.getChildAt(2).getVisibility() == View.VISIBLE);
        items.getChildAt(2).performClick();
        PlatformCorpTransferActivity transfer = open(chat, PlatformCorpTransferActivity.class);
        ListView corps = transfer.findViewById(R.id.platform_corp_transfer_corp_list);
        waitFor(() -> { layout(transfer); return rowWith(corps, "杭州分公司（hz01）") >= 0; });
        // the search box above the list finds the sub-company by its Chinese name
        EditText search = transfer.findViewById(R.id.platform_corp_transfer_search_input);
        assertTrue(search.isShown() && search.getBottom() <= corps.getTop());
        ViewGroup keys = transfer.findViewById(bar.getId());
        View confirm = keys.getChildAt(keys.getChildCount() - 1);
        int other = rowWith(corps, "宁波分公司");
        corps.performItemClick(corps.getChildAt(other), other, other); // picked, then the search reloads the list: no row stays picked
        search.setText("杭州");
        waitFor(() -> { layout(transfer); return corps.getChildCount() == 1 && rowWith(corps, "杭州分公司") == 0; });
        assertFalse(confirm.isEnabled());
        int row = rowWith(corps, "杭州分公司");
        corps.performItemClick(corps.getChildAt(row), row, row);
        confirm.performClick();

        Intent toRemark = next(transfer, RemarkActivity.class);
        RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, toRemark).setup().get();
        ((EditText) remark.findViewById(R.id.entry_content_1)).setText("客户在杭州下单");
        remark.findViewById(R.id.save_button).performClick();
        shadowOf(transfer).receiveResult(toRemark, Activity.RESULT_OK, shadowOf(remark).getResultIntent());

        // the stand-in acks the command before it takes and handles it
        waitFor(() -> transfer.isFinishing() && OnlineSessionsTest.im.commands.stream().anyMatch(c -> c.get("cmd").getAsInt() == 11062));
        JsonObject sent = OnlineSessionsTest.im.commands.stream().filter(c -> c.get("cmd").getAsInt() == 11062).reduce((a, b) -> b).get();
        assertEquals(id, sent.get("curSessionId").getAsLong());
        assertEquals(1101, sent.get("subCorpId").getAsInt());
        assertEquals("客户在杭州下单", sent.get("remark").getAsString());
        // 11064 (accepted) and 11065 (taken by the sub-company): the session leaves this desk
        waitFor(() -> SessionManager2.getInstance().getSession(id) == null);
    }
}
