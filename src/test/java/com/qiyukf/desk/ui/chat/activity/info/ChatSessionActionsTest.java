package com.qiyukf.desk.ui.chat.activity.info;

import static com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest.loginToDesk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.title;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.listWith;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.started;
import static start.DeskTestSupport.text;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest;
import com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.session.SessionManager2;
import http.ApiStandIn;
import im.ImStandIn;

/**
 * The session actions of the chat screen's menu, with the chat opened from the desk's list as a
 * user opens it: transfer to a staff, invite to rate and end the session.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionActionsTest {

    private static ImStandIn im;

    @BeforeClass
    public static void startStandIns() throws Exception {
        OnlineSessionsTest.startStandIns();
        im = OnlineSessionsTest.im;
    }

    /** Logs in, lets a visitor write and opens the chat from the list row. */
    public static VisitorMessageActivity openChat(ImStandIn.Session[] started, long userId, String words) throws Exception {
        return openChat(loginToDesk(), started, userId, words);
    }

    static VisitorMessageActivity openChat(DeskActivity desk, ImStandIn.Session[] started, long userId, String words) throws Exception {
        ImStandIn.Session session = started[0] = ImStandIn.use().startSession("kefu_2001", userId);
        ImStandIn.use().visitorSays(session.id, words);
        // the row may show before the session's IM messages come (they wait for it to be known): wait for its words in it
        waitFor(() -> { layout(desk); return listWith(desk, words) != null; });
        ListView list = listWith(desk, words);
        int row = rowWith(list, words);
        list.performItemClick(list.getChildAt(row), row, row);
        return open(desk, VisitorMessageActivity.class);
    }

    public static void menu(Activity chat, int item) {
        ViewGroup bar = chat.findViewById(chat.getResources().getIdentifier("action_bar_right_clickable_zone", "id", chat.getPackageName()));
        layout(chat);
        OnlineSessionsTest.shows(chat.findViewById(com.qiyukf.desk.R.id.action_bar_back_text), "返回"); // the back key's word
        CallTabTest.tap(withText(bar, "更多")); // the menu key's word, as a finger: a tap on it opens the menu
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CallTabTest.tap(((ViewGroup) popup.getContentView()).getChildAt(item)); // as a finger: a row turned off does nothing
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many rows of the chat's list hold this text. */
    static int rows(Activity chat, String text) {
        ListAdapter adapter = ((ListView) chat.findViewById(com.qiyukf.desk.R.id.ysf_message_list_view)).getAdapter();
        int n = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            n += adapter.getItem(i) instanceof IMMessage && text.equals(((IMMessage) adapter.getItem(i)).getContent()) ? 1 : 0;
        }
        return n;
    }

    /** How many rows shown in the chat's laid-out list show a notice with these words, with room. */
    static int notices(Activity chat, String words) {
        ListView list = chat.findViewById(com.qiyukf.desk.R.id.ysf_message_list_view);
        layout(chat);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            View shown = withText(list.getChildAt(i), words);
            n += item instanceof IMMessage && ((IMMessage) item).getAttachment() instanceof CommandAttachment
                    && shown != null && shown.isShown() && shown.getWidth() > 0 && words.contentEquals(((TextView) shown).getText()) ? 1 : 0;
        }
        return n;
    }

    /** The stand-in's last command; the IM stand-in acks a command before it takes and handles it, so a test waits for it. */
    private static JsonObject lastCommand() {
        return im.commands.get(im.commands.size() - 1);
    }

    @Test
    public void theChatTransfersTheSessionToAnotherStaff() throws Exception {
        ImStandIn.Session[] started = {null};
        VisitorMessageActivity chat = openChat(started, 5001, "能换个客服吗");
        ImStandIn.Session session = started[0];
        menu(chat, 1);
        TransferActivity transfer = open(chat, TransferActivity.class);
        assertEquals("转接会话", title(transfer));
        // the staff list (api/kefu/simpleList); pick the admin, confirm with a remark: cmd 91
        ListView staff = transfer.findViewById(com.qiyukf.desk.R.id.nim_transfer_kefu_list);
        waitFor(() -> { layout(transfer); return rowWith(staff, "管理员") >= 0; });
        int row = rowWith(staff, "管理员");
        staff.performItemClick(staff.getChildAt(row), row, row);
        ViewGroup bar = transfer.findViewById(transfer.getResources().getIdentifier("action_bar_right_clickable_zone", "id", transfer.getPackageName()));
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> transfer.isFinishing() && lastCommand().get("cmd").getAsInt() == 91);
        assertEquals(2002, lastCommand().get("staffid").getAsLong());
        assertEquals(session.id, lastCommand().get("sessionid").getAsLong());

        // while it waits for the target, the chat offers to cancel it: the stand-in drops the transfer
        View cancelBar = chat.findViewById(com.qiyukf.desk.R.id.cancel_transfer_view);
        waitFor(() -> { layout(chat); return cancelBar.isShown() && im.transfers.values().stream().anyMatch(t -> t[0] == session.id && t[2] == 2002); });
        chat.findViewById(com.qiyukf.desk.R.id.cancel_transfer_button).performClick();
        waitFor(() -> !cancelBar.isShown() && im.transfers.values().stream().noneMatch(t -> t[0] == session.id));
        assertEquals(0, lastCommand().get("type").getAsInt());
        menu(chat, 1); // with the transfer cancelled, 转接 works again
        assertTrue(started(chat, TransferActivity.class));
    }

    /** To a group found by its search, with the remark the corp requires; the group's staff accepts it. */
    @Test
    public void theChatTransfersTheSessionToAGroup() throws Exception {
        JsonObject corp = ApiStandIn.use().corps.get("demo");
        corp.addProperty("transferRemarkRequired", 1);
        try {
            ImStandIn.Session[] started = {null};
            DeskActivity desk = loginToDesk();
            VisitorMessageActivity chat = openChat(desk, started, 5001, "我要售后");
            ImStandIn.Session session = started[0];
            menu(chat, 1);
            TransferActivity transfer = open(chat, TransferActivity.class);
            transfer.findViewById(com.qiyukf.desk.R.id.nim_title_tab_end).performClick();
            // the picked tab (客服组) reads in another colour than the other, over a bar the other lacks
            layout(transfer);
            TextView picked = transfer.findViewById(com.qiyukf.desk.R.id.nim_title_tab_end);
            View pickedBar = transfer.findViewById(com.qiyukf.desk.R.id.nim_title_tabend_view_end);
            assertTrue(picked.getCurrentTextColor() != ((TextView) transfer.findViewById(com.qiyukf.desk.R.id.nim_title_tab_start)).getCurrentTextColor());
            assertTrue(pickedBar.getWidth() > 0 && ((ColorDrawable) pickedBar.getBackground().getCurrent()).getColor() != 0);
            assertEquals(0, ((ColorDrawable) transfer.findViewById(com.qiyukf.desk.R.id.nim_title_tabstart_view_start).getBackground().getCurrent()).getColor());
            ListView groups = transfer.findViewById(com.qiyukf.desk.R.id.nim_transfer_group_list);
            waitFor(() -> { layout(transfer); return groups.isShown() && rowWith(groups, "售后组") >= 0; });
            transfer.findViewById(com.qiyukf.desk.R.id.nim_transfer_group_search).performClick();
            Intent pick = next(transfer, SearchActivity.class);
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, pick).setup().get();
            ((EditText) search.findViewById(com.qiyukf.desk.R.id.search_input)).setText("售后");
            ListView found = search.findViewById(com.qiyukf.desk.R.id.result_list);
            waitFor(() -> { layout(search); return rowWith(found, "售后组") == 0; });
            View input = search.findViewById(com.qiyukf.desk.R.id.search_input); // the search box spans the screen above the results
            assertTrue(input.getWidth() > 540 && input.getHeight() > 0 && ((View) input.getParent()).getBottom() <= found.getTop());
            found.performItemClick(found.getChildAt(0), 0, 0);
            shadowOf(transfer).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());

            // the remark is required: an empty one is refused, a written one goes with cmd 91
            ViewGroup bar = transfer.findViewById(transfer.getResources().getIdentifier("action_bar_right_clickable_zone", "id", transfer.getPackageName()));
            bar.getChildAt(bar.getChildCount() - 1).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> "请输入备注".equals(ShadowToast.getTextOfLatestToast()));
            bar.getChildAt(bar.getChildCount() - 1).performClick();
            TextView remark = ShadowDialog.getLatestDialog().findViewById(com.qiyukf.desk.R.id.nim_confirm_reason);
            assertTrue(remark.getHint().toString().startsWith("（必填）") && remark.onCheckIsTextEditor()); // a box to type it in
            remark.setText("客户要求退货");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> transfer.isFinishing() && lastCommand().get("cmd").getAsInt() == 91);
            assertEquals(302, lastCommand().get("groupid").getAsLong());
            assertEquals("客户要求退货", lastCommand().get("remarks").getAsString());

            // the group's staff (the admin) accepts: the session is its, and the chat says so
            waitFor(() -> im.transferAnswered(session.id, true));
            waitFor(() -> notices(chat, "转接成功，已转接给管理员") == 1);
            assertEquals("kefu_2002", session.staff);
            // the notice is this session's: another visitor's chat opened afterwards shows none
            VisitorMessageActivity other = openChat(desk, new ImStandIn.Session[1], 5002, "在吗");
            waitFor(() -> rows(other, "在吗") == 1);
            assertEquals(0, notices(other, "转接成功，已转接给管理员"));
        } finally {
            corp.addProperty("transferRemarkRequired", 0);
        }
    }

    /**
     * The visitor's first text, come while its session was still opening, stands once beside the history. The
     * visitor's long name in the title keeps clear of 返回, the unread badge (another visitor writes) and 更多, cut to "…".
     */
    @Test
    public void theVisitorsFirstTextStandsOnce() throws Exception {
        ImStandIn.Session[] started = {null};
        // legacy graphics draw a character 1px wide: the name is written 51 times (its characters' width at 17sp on a
        // device), and the words beside it are given their width on a device (a Chinese character as wide as its size)
        JsonObject customer = ApiStandIn.byId(ApiStandIn.rows(ApiStandIn.use().corps.get("demo"), "customers"), 5002);
        customer.addProperty("name", "宁波海曙区鼓楼街道王建国".repeat(51));
        VisitorMessageActivity chat = openChat(started, 5002, "我先说一句");
        customer.addProperty("name", "李四");
        im.visitorSays(im.startSession("kefu_2001", 5003).id, "多久能发货");
        waitFor(() -> { layout(chat); return chat.findViewById(com.qiyukf.desk.R.id.unread_count_text).isShown(); });
        View[] beside = {chat.findViewById(com.qiyukf.desk.R.id.action_bar_back_text), chat.findViewById(com.qiyukf.desk.R.id.unread_count_text),
                chat.findViewById(com.qiyukf.desk.R.id.action_bar_right_clickable_zone)};
        for (TextView words : new TextView[]{(TextView) beside[0], (TextView) beside[1], (TextView) withText(beside[2], "更多")}) {
            words.setMinWidth((int) words.getTextSize() * words.length() + words.getPaddingLeft() + words.getPaddingRight());
        }
        layout(chat);
        shadowOf(Looper.getMainLooper()).idle();
        layout(chat);
        TextView name = chat.findViewById(com.qiyukf.desk.R.id.action_bar_title);
        // cut to "…" (legacy graphics measure the words but cut none: getEllipsisCount stays 0)
        assertTrue(name.getEllipsize() == TextUtils.TruncateAt.END && name.getPaint().measureText(name.getText().toString()) > name.getWidth());
        int[] at = new int[2];
        int[] key = new int[2];
        name.getLocationOnScreen(at);
        for (View v : beside) {
            v.getLocationOnScreen(key);
            assertTrue(at[0] >= key[0] + v.getWidth() || at[0] + name.getWidth() <= key[0]);
        }
        im.visitorSays(started[0].id, "再说一句");
        waitFor(() -> rows(chat, "再说一句") == 1 && rows(chat, "我先说一句") > 0);
        assertEquals(1, rows(chat, "我先说一句"));
    }

    /** The agent's reply quoting the visitor (cmd 11068) is drawn with its quote inside its bubble. */
    @Test
    public void aQuotedReplyStandsInItsBubble() throws Exception {
        ImStandIn.Session[] started = {null};
        VisitorMessageActivity chat = openChat(started, 5002, "能便宜点吗");
        ListView list = chat.findViewById(com.qiyukf.desk.R.id.ysf_message_list_view);
        waitFor(() -> { layout(chat); return rowWith(list, "能便宜点吗") >= 0; });
        list.getChildAt(rowWith(list, "能便宜点吗")).findViewById(com.qiyukf.desk.R.id.message_item_content).performLongClick();
        View quote = withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), chat.getString(com.qiyukf.desk.R.string.ysf_msg_menu_quote_msg));
        (quote.hasOnClickListeners() ? quote : (View) quote.getParent()).performClick();
        ((EditText) chat.findViewById(com.qiyukf.desk.R.id.msg_send_input_edit_text)).setText("已是最低价");
        chat.findViewById(com.qiyukf.desk.R.id.msg_send_send_button).performClick();
        waitFor(() -> started[0].messages.stream().anyMatch(m -> m.toString().contains("11068") && m.toString().contains("已是最低价")));

        View[] bubble = {null};
        waitFor(() -> { layout(chat); int row = rowWith(list, "已是最低价");
            return row >= 0 && (bubble[0] = list.getChildAt(row).findViewById(com.qiyukf.desk.R.id.sobot_message_item_bubble)) != null; });
        for (String words : new String[]{"能便宜点吗", "已是最低价"}) {
            View shown = withText(bubble[0], words);
            OnlineSessionsTest.shows(shown, words);
            int[] at = new int[2];
            int[] box = new int[2];
            shown.getLocationInWindow(at);
            bubble[0].getLocationInWindow(box);
            assertTrue(words, at[0] >= box[0] && at[1] >= box[1] && at[0] + shown.getWidth() <= box[0] + bubble[0].getWidth()
                    && at[1] + shown.getHeight() <= box[1] + bubble[0].getHeight());
        }
        // opened again, the reply comes back from the history with its quote (its ext)
        VisitorMessageActivity.start(chat, SessionManager2.getInstance().findSession(started[0].id), true);
        VisitorMessageActivity again = open(chat, VisitorMessageActivity.class);
        ListView reopened = again.findViewById(com.qiyukf.desk.R.id.ysf_message_list_view);
        waitFor(() -> { layout(again); int row = rowWith(reopened, "已是最低价");
            return row >= 0 && text(reopened.getChildAt(row)).contains("能便宜点吗"); });
    }

    /** The rating invite (twice, as the corp allows; a third is refused), then the end of the session. */
    @Test
    public void theChatInvitesARatingAndEndsTheSession() throws Exception {
        ImStandIn.Session[] started = {null};
        DeskActivity desk = loginToDesk();
        VisitorMessageActivity chat = openChat(desk, started, 5003, "好的谢谢");
        ImStandIn.Session session = started[0];
        JsonObject invite = ApiStandIn.use().corps.get("demo").getAsJsonObject("evaluationInvite");
        invite.addProperty("multiTimes", 2);
        try {
            // an invite sent from the staff's other desk comes back with no callback waiting: its notice shows
            im.notifyStaff("kefu_2001", session.visitor, com.google.gson.JsonParser.parseString(
                    "{\"cmd\": 300, \"sessionid\": " + session.id + ", \"send\": true}").getAsJsonObject());
            waitFor(() -> notices(chat, "评价邀请已发送") == 1);
            menu(chat, 3);
            waitFor(() -> notices(chat, "评价邀请已发送") == 2);
            menu(chat, 3);
            waitFor(() -> notices(chat, "评价邀请已发送") == 3);
            JsonObject row = ApiStandIn.byId(ApiStandIn.rows(ApiStandIn.use().corps.get("demo"), "sessions"), session.id);
            assertEquals(2, row.get("invited").getAsInt());
            menu(chat, 3);
            waitFor(() -> "访客可被邀评会话数量已达上限".equals(ShadowToast.getTextOfLatestToast()));
            // the limit turns 邀请评价 off: it reads grey, unlike a row that works, and a finger's tap on it does nothing
            menu(chat, 3);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ViewGroup rows = (ViewGroup) popup.getContentView();
            assertTrue(popup.isShowing() && ((TextView) withText(rows.getChildAt(3), "邀请评价")).getCurrentTextColor()
                    != ((TextView) withText(rows.getChildAt(0), "结束会话")).getCurrentTextColor());
            popup.dismiss();
        } finally {
            invite.addProperty("multiTimes", 0);
        }
        // the notices are the invited session's: another visitor's chat opened afterwards shows none, the invited one opened again shows them
        VisitorMessageActivity other = openChat(desk, new ImStandIn.Session[1], 5001, "在吗");
        waitFor(() -> rows(other, "在吗") == 1);
        assertEquals(0, notices(other, "评价邀请已发送"));
        VisitorMessageActivity.start(other, SessionManager2.getInstance().findSession(session.id), true);
        VisitorMessageActivity invited = open(other, VisitorMessageActivity.class);
        waitFor(() -> notices(invited, "评价邀请已发送") == 3);

        menu(invited, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> SessionManager2.getInstance().getSession(session.id) == null && lastCommand().get("cmd").getAsInt() == 6);
        assertEquals(session.id, lastCommand().get("sessionid").getAsLong());
    }
}
