package com.qiyukf.desk.ui.main.staff.fragment;

import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.worksheet.activity.SearchWorkSheetActivity;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import http.ApiStandIn;
import im.ImStandIn;

/**
 * The worksheet tab of the agent's desk: the list under a chosen filter, searching, and a
 * worksheet notification (cmd 115) that shows a system notice and reloads the list, and the sort.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSheetListTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof WorkSheetItem) {
                out.add(((WorkSheetItem) adapter.getItem(i)).getTitle());
            }
        }
        return out;
    }

    @Test
    public void theTabListsTheChosenFilterAndANotificationReloadsIt() throws Exception {
        // a finished and a sent-back sheet, the newest, so that the list shows each status
        JsonArray sheets = ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets");
        JsonObject finished = JsonParser.parseString("{\"id\": 8921, \"title\": \"已办结\", \"content\": \"\", \"status\": 10, \"actionStatus\": 20,"
                + " \"priority\": 5, \"userId\": 5001, \"staffId\": 2001, \"groupId\": 301, \"createTime\": 1700000900000}").getAsJsonObject();
        JsonObject sentBack = finished.deepCopy();
        sentBack.addProperty("id", 8922);
        sentBack.addProperty("title", "被退回");
        sentBack.addProperty("actionStatus", 25);
        sheets.add(finished);
        sheets.add(sentBack);
        DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, logIn()).setup().get();
        ViewPager pager = desk.findViewById(R.id.staff_pager);
        pager.setCurrentItem(2); // online, call, worksheet, video, settings
        ShadowLooper.idleMainLooper();
        TextView filter = desk.findViewById(R.id.filter_text);
        // the first filter's list has answered (its count bar shows) before another filter is chosen
        waitFor(() -> "待我处理".contentEquals(filter.getText()) && desk.findViewById(R.id.content_layout).isShown());

        // "全部工单" lists every sheet of the corp
        filter.performClick();
        ViewGroup rows = shadowOf(desk.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.check_popup_container);
        rows.getChildAt(4).performClick();
        ListView list = desk.findViewById(R.id.ws_list_view);
        waitFor(() -> titles(list).contains("退货申请") && titles(list).contains("发票补开"));
        assertEquals("全部工单", filter.getText().toString());
        // its rows show the sheets' titles
        waitFor(() -> { start.DeskTestSupport.layout(desk); return start.DeskTestSupport.rowWith(list, "退货申请") >= 0; });
        // each row's status word (未受理, 受理中, 已完结, 已驳回) reads on its tag
        java.util.Set<String> states = new java.util.HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView state = list.getChildAt(i).findViewById(R.id.worksheet_brief_status);
            if (state != null && state.getWidth() > 0) {
                states.add(state.getText().toString());
                assertTrue(state.getText() + "", com.qiyukf.desk.ui.chat.activity.message.ChatLayoutTest.contrast(state, state.getCurrentTextColor()) >= 4.5);
            }
        }
        assertEquals(4, states.size());
        sheets.remove(finished);
        sheets.remove(sentBack);
        // a tap on a row opens that sheet's detail
        int row = start.DeskTestSupport.rowWith(list, "退货申请");
        list.performItemClick(list.getChildAt(row), list.getFirstVisiblePosition() + row, 0);
        Intent toDetail = start.DeskTestSupport.next(desk, com.qiyukf.desk.ui.worksheet.activity.WorkSheetDetailActivity.class);
        assertEquals(8001, ((app.worksheet.model.WorkSheetItemPage) toDetail.getSerializableExtra("EXTRA_LOAD_MORD_DATA")).getItems().get(0).getId());

        // a sheet handed to the agent comes with cmd 115: a system notice, and the list reloads
        JsonObject corp = ApiStandIn.use().corps.get("demo");
        JsonObject sheet = JsonParser.parseString("{\"id\": 8901, \"title\": \"转来的工单\", \"content\": \"\", \"status\": 10,"
                + " \"priority\": 5, \"userId\": 5001, \"staffId\": 2001, \"groupId\": 301, \"createTime\": 1700000200000}").getAsJsonObject();
        corp.getAsJsonArray("worksheets").add(sheet);
        try {
            JsonObject cmd = new JsonObject();
            cmd.addProperty("cmd", 115);
            cmd.addProperty("id", 8901);
            cmd.addProperty("title", "转来的工单");
            cmd.addProperty("msg", "您有新的工单");
            ApiStandIn.use().notifyStaff(ApiStandIn.find(corp.getAsJsonArray("staff"), "username", "agent"), cmd);
            NotificationManager notices = (NotificationManager) desk.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor(() -> titles(list).contains("转来的工单") && !shadowOf(notices).getAllNotifications().isEmpty());
        } finally {
            corp.getAsJsonArray("worksheets").remove(sheet);
        }

        // searching by title finds the agent's sheet
        desk.findViewById(R.id.title_search_button).performClick();
        Intent toSearch = shadowOf(desk).getNextStartedActivity();
        while (!SearchWorkSheetActivity.class.getName().equals(toSearch.getComponent().getClassName())) {
            toSearch = shadowOf(desk).getNextStartedActivity();
        }
        SearchWorkSheetActivity search = Robolectric.buildActivity(SearchWorkSheetActivity.class, toSearch).setup().get();
        EditText field = search.findViewById(R.id.et_search_work_sheet);
        start.DeskTestSupport.layout(search);
        assertTrue(field.getWidth() > 540); // the box takes the row beside 取消
        field.setText("退货");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.plv_search_work_sheet_list);
        waitFor(() -> titles(results).contains("退货申请"));
        assertEquals(1, titles(results).size());
        // a newer match, though stored last, comes first (the app asks for ct)
        sheet.addProperty("title", "退货复查");
        corp.getAsJsonArray("worksheets").add(sheet);
        try {
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> titles(results).equals(java.util.Arrays.asList("退货复查", "退货申请")));
        } finally {
            corp.getAsJsonArray("worksheets").remove(sheet);
        }
        // and by number
        field.setText("8002");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(results).equals(java.util.Arrays.asList("发票补开")));
        // the clear key shows beside typed words, a finger's width, spanning its word 清除; a tap on the word empties the box
        start.DeskTestSupport.layout(search);
        android.view.View clear = search.findViewById(R.id.iv_search_clear);
        assertTrue(clear.isShown() && clear.getWidth() >= 48 * clear.getResources().getDisplayMetrics().density && clear.getHeight() > 0);
        TextView word = (TextView) start.DeskTestSupport.withText((android.view.View) clear.getParent(), "清除");
        assertTrue(word.isShown() && word.getWidth() > 0 && word.getLineCount() == 1 && word.getLayout().getEllipsisCount(0) == 0);
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(word);
        waitFor(() -> field.getText().length() == 0);
        start.DeskTestSupport.layout(search); // and the word goes with its key
        assertTrue(!clear.isShown() && word.getWidth() == 0);
    }

    @Test
    public void aSortPickedRightAfterALoadReordersTheList() throws Exception {
        // two sheets of the agent's; the urgent one is the older
        JsonArray sheets = ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets");
        JsonObject plain = JsonParser.parseString("{\"id\": 8911, \"title\": \"普通工单\", \"content\": \"\", \"status\": 10, \"actionStatus\": 10,"
                + " \"priority\": 3, \"userId\": 5001, \"staffId\": 2001, \"groupId\": 301, \"createTime\": 1700000500000}").getAsJsonObject();
        JsonObject urgent = plain.deepCopy();
        urgent.addProperty("id", 8912);
        urgent.addProperty("title", "加急工单");
        urgent.addProperty("priority", 10);
        urgent.addProperty("createTime", 1600000000000L);
        sheets.add(plain);
        sheets.add(urgent);
        try {
            DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, logIn()).setup().get();
            ((ViewPager) desk.findViewById(R.id.staff_pager)).setCurrentItem(2);
            ListView list = desk.findViewById(R.id.ws_list_view);
            waitFor(() -> titles(list).contains("加急工单") && desk.findViewById(R.id.content_layout).isShown());
            assertTrue(titles(list).indexOf("普通工单") < titles(list).indexOf("加急工单"));

            // "优先级" picked while the refresh still shows its result: the list is asked again, most urgent first
            desk.findViewById(R.id.sort_text).performClick();
            ViewGroup rows = shadowOf(desk.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.container);
            rows.getChildAt(2).performClick();
            waitFor(() -> titles(list).indexOf("加急工单") < titles(list).indexOf("普通工单"));
            assertEquals("优先级", ((TextView) desk.findViewById(R.id.sort_text)).getText().toString());
        } finally {
            sheets.remove(plain);
            sheets.remove(urgent);
        }
    }
}
