package com.qiyukf.desk.ui.worksheet.activity;

import static com.qiyukf.desk.ui.worksheet.activity.WorksheetTestSupport.detailIntent;
import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.title;
import static start.DeskTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.transmit.TargetItem;
import app.worksheet.model.WorkSheetModifyParams;
import http.ApiStandIn;
import im.ImStandIn;

/**
 * The detail's field tabs on a sheet of the test's own, from the program's own rows: editing a custom field, the followers
 * and a form field, the title, picking the category, and the attachments with their preview.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSheetFieldsTest {

    private static final long SHEET = 8904;
    private JsonObject corp;
    private final JsonObject[] records = new JsonObject[3];
    private Activity detail;

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
    }

    @Before
    public void openSheet() throws Exception {
        corp = ApiStandIn.use().corps.get("demo");
        records[0] = add("worksheetTemplates", "{'id': 9, 'name': '维修工单', 'status': 0, 'fields': [], 'classification': [{'id': 91,"
                + " 'name': '维修信息', 'fields': [{'id': 911, 'name': '分类', 'typename': 'category', 'isDefault': 1},"
                + " {'id': 912, 'name': '关注人', 'typename': 'follower', 'isDefault': 1}, {'id': 913, 'name': '型号', 'type': 0},"
                + " {'id': 914, 'name': '优先级', 'typename': 'priority', 'isDefault': 1}]}]}");
        // the title field as the demo's 通用工单 template gives it
        records[0].getAsJsonArray("classification").get(0).getAsJsonObject().getAsJsonArray("fields").add(ApiStandIn.byId(
                ApiStandIn.rows(corp, "worksheetTemplates"), 1).getAsJsonArray("classification").get(0).getAsJsonObject().getAsJsonArray("fields").get(0));
        records[1] = add("worksheetForms", "{'id': 61, 'templateId': 9, 'formName': '回访表', 'fields': [{'fieldId': 611,"
                + " 'name': '回访结果', 'fieldType': 0, 'required': 0, 'showStatus': 0}]}");
        records[2] = add("worksheets", "{'id': " + SHEET + ", 'title': '空调维修', 'content': '空调不制冷', 'status': 10,"
                + " 'actionStatus': 10, 'priority': 5, 'userId': 5001, 'staffId': 2001, 'groupId': 301, 'createTime': 1600000000000,"
                + " 'originStaff': 2002, 'templateId': 9, 'followers': [2002], 'custom-913-0': 'KF-35', 'attachs': ["
                + " {'name': '现场.jpg', 'size': 2048, 'url': 'https://nos.storage.example/ws/site.jpg', 'uid': 'a1'},"
                + " {'name': '报告.pdf', 'size': 4096, 'url': 'https://nos.storage.example/ws/report.pdf', 'uid': 'a2'}]}");
        logIn();
        detail = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(SHEET)).setup().get();
        waitFor(() -> row("型号") != null);
    }

    @After
    public void dropRecords() {
        corp.getAsJsonArray("worksheetTemplates").remove(records[0]);
        corp.getAsJsonArray("worksheetForms").remove(records[1]);
        corp.getAsJsonArray("worksheets").remove(records[2]);
    }

    private JsonObject add(String rows, String json) {
        JsonObject record = JsonParser.parseString(json).getAsJsonObject();
        ApiStandIn.rows(corp, rows).add(record);
        return record;
    }

    /** The row (title and value) whose title reads {@code title}, in any tab of the detail. */
    private ViewGroup row(String title) {
        ArrayList<View> found = new ArrayList<>();
        detail.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (ViewGroup) found.get(0).getParent();
    }

    private String value(String title) {
        return ((TextView) row(title).getChildAt(1)).getText().toString();
    }

    private interface Step<T> {
        void run(T screen) throws Exception;
    }

    /** Taps the row, runs the editor it opens and hands the editor's result back to the detail. */
    private <T extends Activity> void edit(String title, Class<T> editor, Step<T> use) throws Exception {
        row(title).performClick();
        Intent toEditor = shadowOf(detail).getNextStartedActivity();
        T screen = Robolectric.buildActivity(editor, toEditor).setup().get();
        use.run(screen);
        waitFor(screen::isFinishing);
        shadowOf(detail).receiveResult(toEditor, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void confirm(Activity editor, int text) {
        ArrayList<View> found = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(found, editor.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void customFieldsFollowersAndFormFieldsAreSaved() throws Exception {
        // a custom text field: the text editor saves it through /worksheet/api/sheet/modify
        edit("型号", WorkSheetCustomTextEditActivity.class, e -> {
            ((EditText) e.findViewById(R.id.edit_text)).setText("KF-50");
            confirm(e, R.string.complete);
        });
        assertEquals("KF-50", value("型号"));
        assertEquals("KF-50", records[2].get("custom-913-0").getAsString());

        // the followers: the colleague already following stays ticked, the agent is added (/worksheet/api/followers/update)
        edit("关注人", WorkSheetCheckSelectActivity.class, s -> {
            ListView staff = s.findViewById(R.id.lv_work_sheet_check_select);
            waitFor(() -> indexOf(staff, "坐席一") >= 0);
            android.widget.ImageView ticked = staff.getAdapter().getView(indexOf(staff, "管理员"), null, staff).findViewById(R.id.iv_select);
            assertEquals(R.drawable.ic_check_mark, shadowOf(ticked.getDrawable()).getCreatedFromResId()); // the colleague following shows ticked
            int agent = indexOf(staff, "坐席一");
            staff.performItemClick(staff.getAdapter().getView(agent, null, staff), agent, 0);
            s.findViewById(R.id.button).performClick();
        });
        assertEquals(JsonParser.parseString("[2001, 2002]"), records[2].get("followers"));

        // a form field (the form's own tab): the editor hands the text back, the form saves it
        ((ViewPager) detail.findViewById(R.id.vp_container)).setCurrentItem(4);
        edit("回访结果", WorkSheetCustomTextEditActivity.class, e -> {
            ((EditText) e.findViewById(R.id.edit_text)).setText("客户满意");
            confirm(e, R.string.complete);
        });
        waitFor(() -> "客户满意".equals(value("回访结果")));
        assertEquals("客户满意", records[2].get("form-61-611").getAsString());

        // the priority picker: the row named 紧急 saves priority 8 (modify type 2)
        row("优先级").performClick();
        ShadowLooper.idleMainLooper();
        ListView priorities = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < priorities.getAdapter().getCount(); i++) {
            if ("紧急".contentEquals((CharSequence) priorities.getAdapter().getItem(i))) {
                priorities.performItemClick(null, i, 0);
            }
        }
        waitFor(() -> "紧急".equals(value("优先级")));
        assertEquals(8, records[2].get("priority").getAsInt());

        // the title is the sheet's own (modify type 1); the detail tab shows the new title
        edit("工单标题", WorkSheetUpdateActivity.class, u -> {
            EditText titleInput = u.findViewById(R.id.comment_edittext);
            titleInput.setText("空调\n维修\n"); // a pasted title loses its line breaks, and the editor stays
            assertEquals("空调维修", titleInput.getText().toString());
            ((EditText) u.findViewById(R.id.comment_edittext)).setText("空调维修（加急）");
            confirm(u, R.string.confirm);
        });
        assertEquals("空调维修（加急）", records[2].get("title").getAsString());
        waitFor(() -> "空调维修（加急）".contentEquals(((TextView) detail.findViewById(R.id.work_sheet_info_title)).getText()));
        // the edits moved its update time: the worksheet tab's list sorted by 更新时间 (ut) puts the oldest-made sheet first
        DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, logIn()).setup().get();
        ((ViewPager) desk.findViewById(R.id.staff_pager)).setCurrentItem(2);
        ListView list = desk.findViewById(R.id.ws_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && desk.findViewById(R.id.content_layout).isShown());
        desk.findViewById(R.id.sort_text).performClick();
        ((ViewGroup) shadowOf(desk.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.container)).getChildAt(1).performClick();
        waitFor(() -> list.getAdapter().getItem(0) instanceof WorkSheetItem && "空调维修（加急）".equals(((WorkSheetItem) list.getAdapter().getItem(0)).getTitle()));
    }

    @Test
    public void aCategoryIsPicked() throws Exception {
        // the category row, empty so far, opens the picker; the chosen node is saved (modify type 3) and shown
        assertEquals("无", value("分类"));
        edit("分类", WorkSheetCategoryActivity.class, c -> {
            assertEquals("分类", title(c));
            ViewGroup levels = c.findViewById(R.id.tab); // 一级 … 五级 side by side
            assertTrue(levels.getChildAt(4).getLeft() > 0 && levels.getChildAt(4).getTop() == levels.getChildAt(0).getTop());
            ListView list = c.findViewById(R.id.list);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // 全部, 物流, 发票
            list.performItemClick(null, 2, 0);
            c.findViewById(R.id.confirm).performClick();
        });
        assertEquals(52, records[2].get("category").getAsLong());
        assertEquals("发票", value("分类"));
    }

    @Test
    public void thePickerLoadsCategoriesForParamsWithNoList() throws Exception {
        // a category field's picker handed no list at all loads the corp's categories, as for an empty one
        WorkSheetModifyParams params = new WorkSheetModifyParams();
        params.setWorkSheetCategoryList(null);
        params.setModifyType(WorkSheetModifyParams.MODIFY_TYPE_CATEGORY_FIELD);
        params.setWorksheetId(SHEET);
        WorkSheetCategoryActivity c = Robolectric.buildActivity(WorkSheetCategoryActivity.class,
                new Intent(detail, WorkSheetCategoryActivity.class).putExtra("data", params)).setup().get();
        ListView list = c.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3); // 全部, 物流, 发票
    }

    @Test
    public void attachmentsOpenInThePreview() throws Exception {
        // the detail tab shows the sheet's attachments; a thumbnail opens the preview at that file
        ViewGroup attaches = detail.findViewById(R.id.work_sheet_info_attach_preview);
        ((ViewGroup) attaches.getChildAt(0)).getChildAt(1).performClick();
        WorkSheetImagePreviewActivity preview = Robolectric.buildActivity(WorkSheetImagePreviewActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("报告.pdf", ((TextView) preview.findViewById(R.id.worksheet_image_title)).getText().toString());
        assertEquals("(2/2)", ((TextView) preview.findViewById(R.id.worksheet_image_index)).getText().toString());
        // outside the editor the bar offers no delete key; its back key carries its word and closes the preview
        assertFalse(preview.findViewById(R.id.worksheet_image_button).isShown());
        TextView backKey = preview.findViewById(R.id.worksheet_image_back_button);
        assertEquals("返回", backKey.getText().toString());
        backKey.performClick();
        assertTrue(preview.isFinishing());

        // the count line reads on its background and opens the list of all attachments; a file there opens the preview too
        TextView count = (TextView) attaches.getChildAt(1);
        assertEquals("附件（2）", count.getText().toString());
        View back = count;
        while (!(back.getBackground() instanceof ColorDrawable)) {
            back = (View) back.getParent();
        }
        assertTrue(contrast(count.getCurrentTextColor(), ((ColorDrawable) back.getBackground()).getColor()) >= 4.5);
        count.performClick();
        WorkSheetAttachListActivity list = Robolectric.buildActivity(WorkSheetAttachListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView files = list.findViewById(R.id.attach_list);
        assertEquals(2, files.getAdapter().getCount());
        files.performItemClick(null, 0, 0);
        WorkSheetImagePreviewActivity first = Robolectric.buildActivity(WorkSheetImagePreviewActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("现场.jpg", ((TextView) first.findViewById(R.id.worksheet_image_title)).getText().toString());
        assertEquals("(1/2)", ((TextView) first.findViewById(R.id.worksheet_image_index)).getText().toString());
    }

    /** The contrast ratio of two colours (WCAG): 1 for equal, 21 for black on white. */
    static double contrast(int a, int b) {
        double la = luminance(a);
        double lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int color) {
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) {
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TargetItem && name.equals(((TargetItem) item).getName())) {
                return i;
            }
        }
        return -1;
    }
}
