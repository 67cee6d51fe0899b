package com.qiyukf.desk.ui.chat.activity.info;

import static com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest.loginToDesk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.listWith;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.session.SessionManager2;
import im.ImStandIn;

/**
 * The session actions of the chat screen's menu, with the chat opened from the desk's list as a
 * user opens it: transfer to a staff (B24), invite to rate (B27) and end the session (B26).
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
        DeskActivity desk = loginToDesk();
        ImStandIn.Session session = started[0] = im.startSession("kefu_2001", userId);
        im.visitorSays(session.id, words);
        waitFor(() -> { layout(desk); return listWith(desk, words) != null; });
        ListView list = listWith(desk, words);
        int row = rowWith(list, words);
        list.performItemClick(list.getChildAt(row), row, row);
        return open(desk, VisitorMessageActivity.class);
    }

    public static void menu(Activity chat, int item) {
        ViewGroup bar = chat.findViewById(chat.getResources().getIdentifier("action_bar_right_clickable_zone", "id", chat.getPackageName()));
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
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
        // the staff list (api/kefu/simpleList); pick the admin, confirm with a remark: cmd 91
        ListView staff = transfer.findViewById(com.qiyukf.desk.R.id.nim_transfer_kefu_list);
        waitFor(() -> { layout(transfer); return rowWith(staff, "管理员") >= 0; });
        int row = rowWith(staff, "管理员");
        staff.performItemClick(staff.getChildAt(row), row, row);
        ViewGroup bar = transfer.findViewById(transfer.getResources().getIdentifier("action_bar_right_clickable_zone", "id", transfer.getPackageName()));
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(transfer::isFinishing);
        assertEquals(91, lastCommand().get("cmd").getAsInt());
        assertEquals(2002, lastCommand().get("staffid").getAsLong());
        assertEquals(session.id, lastCommand().get("sessionid").getAsLong());
    }

    /** The visitor's first text, come while its session was still opening, stands once beside the history. */
    @Test
    public void theVisitorsFirstTextStandsOnce() throws Exception {
        ImStandIn.Session[] started = {null};
        VisitorMessageActivity chat = openChat(started, 5002, "我先说一句");
        im.visitorSays(started[0].id, "再说一句");
        waitFor(() -> rows(chat, "再说一句") == 1 && rows(chat, "我先说一句") > 0);
        assertEquals(1, rows(chat, "我先说一句"));
    }

    @Test
    public void theChatInvitesARatingAndEndsTheSession() throws Exception {
        ImStandIn.Session[] started = {null};
        VisitorMessageActivity chat = openChat(started, 5003, "好的谢谢");
        ImStandIn.Session session = started[0];
        menu(chat, 3);
        waitFor(() -> im.commands.stream().anyMatch(c -> c.get("cmd").getAsInt() == 300
                && c.get("sessionid").getAsLong() == session.id));

        menu(chat, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> SessionManager2.getInstance().getSession(session.id) == null);
        assertEquals(6, lastCommand().get("cmd").getAsInt());
        assertEquals(session.id, lastCommand().get("sessionid").getAsLong());
    }
}
