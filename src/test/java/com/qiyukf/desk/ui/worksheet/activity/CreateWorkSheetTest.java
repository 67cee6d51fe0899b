package com.qiyukf.desk.ui.worksheet.activity;

import static start.DeskTestSupport.title;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.withText;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiyukf.desk.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import http.ApiStandIn;
import im.ImStandIn;

/**
 * A worksheet is created from a template: an empty title is refused, a new customer is made and picked, the title
 * typed in the field editor, a drop-down field chosen, a priority picked, a file added to the description and one to the
 * attachment field 凭证, then submitted; the detail's 凭证 row takes one more file.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkSheetTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
    }

    private static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Runs the text editor the screen just opened with this text and hands its result back. */
    private static void edit(Activity from, String text) throws InterruptedException {
        Intent toEdit = next(from, WorkSheetCustomTextEditActivity.class);
        WorkSheetCustomTextEditActivity edit = Robolectric.buildActivity(WorkSheetCustomTextEditActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.edit_text)).setText(text);
        clickText(edit, edit.getString(R.string.complete));
        shadowOf(from).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The intent as another screen gets it: written to a parcel and read back, so its lists are copies. */
    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(CreateWorkSheetTest.class.getClassLoader());
        return copy;
    }

    /** Taps the file grid's "add" cell at {@code at} and picks that drawable; waits for it to join the grid. */
    private static void addFile(Activity editor, int at, String name) throws InterruptedException {
        GridView files = editor.findViewById(R.id.gv_work_sheet_annex_list);
        layout(editor);
        int before = files.getAdapter().getCount();
        files.getChildAt(at).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("src/main/res/drawable-xhdpi/" + name))));
        waitFor(() -> files.getAdapter().getCount() == before + 1);
    }

    @Test
    public void aSheetIsCreatedFromTheTemplate() throws Exception {
        com.qiyukf.desk.ui.main.DeskActivity desk = Robolectric.buildActivity(com.qiyukf.desk.ui.main.DeskActivity.class, logIn()).setup().get();
        JsonArray templateFields = ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheetTemplates").get(0).getAsJsonObject()
                .getAsJsonArray("classification").get(0).getAsJsonObject().getAsJsonArray("fields");
        JsonObject priority = JsonParser.parseString("{\"id\": 7, \"name\": \"优先级\", \"type\": 0, \"typename\": \"priority\", \"staffVisible\": 1}").getAsJsonObject();
        templateFields.add(priority);
        // the worksheet tab's create key opens the templates
        ((androidx.viewpager.widget.ViewPager) desk.findViewById(R.id.staff_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        android.view.View createKey = desk.findViewById(R.id.title_create_button);
        layout(desk);
        assertTrue(createKey.isShown() && createKey.getWidth() > 0);
        createKey.performClick();
        WorkSheetTemplateListActivity templates = Robolectric.buildActivity(WorkSheetTemplateListActivity.class, next(desk, WorkSheetTemplateListActivity.class)).setup().get();
        ListView list = templates.findViewById(R.id.lv_work_sheet_template_list);
        waitFor(() -> rowWith(list, "通用工单") >= 0);
        list.getChildAt(rowWith(list, "通用工单")).findViewById(R.id.cl_item_work_sheet_template_parent).performClick();
        Intent toCreate = shadowOf(templates).getNextStartedActivity();
        CreateWorkSheetActivity create = Robolectric.buildActivity(CreateWorkSheetActivity.class, toCreate).setup().get();
        RecyclerView fields = create.findViewById(R.id.rv_create_work_sheet_list);
        waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getItemCount() >= 3 && fields.getChildCount() >= 3);

        // an empty required title is named as such
        clickText(create, "提交");
        waitFor(() -> create.getString(R.string.worksheet_create_check_msg).equals(ShadowToast.getTextOfLatestToast()));

        // the customer row opens the picker, whose 新建客户 fills the corp's customer fields; the new customer comes back
        ((View) withText(fields, "关联客户").getParent()).performClick();
        Intent toSelect = next(create, WorkSheetSelectActivity.class);
        WorkSheetSelectActivity select = Robolectric.buildActivity(WorkSheetSelectActivity.class, toSelect).setup().get();
        clickText(select, select.getString(R.string.work_sheet_select_associate_customer_create_user));
        Intent toNew = next(select, WorkSheetCreateAssociatedUserActivity.class);
        WorkSheetCreateAssociatedUserActivity newCustomer = Robolectric.buildActivity(WorkSheetCreateAssociatedUserActivity.class, toNew).setup().get();
        assertEquals("新建客户", title(newCustomer));
        RecyclerView customerFields = newCustomer.findViewById(R.id.rl_create_work_sheet_assign_user_parent);
        waitFor(() -> customerFields.getAdapter().getItemCount() == 2 && customerFields.getChildCount() == 2); // 姓名, 手机
        ((View) withText(customerFields, "姓名").getParent()).performClick();
        edit(newCustomer, "钱七");
        clickText(newCustomer, "提交");
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在提交")); // not the fields' load words
        waitFor(newCustomer::isFinishing); // a second after the stand-in made the customer
        shadowOf(select).receiveResult(toNew, shadowOf(newCustomer).getResultCode(), shadowOf(newCustomer).getResultIntent());
        shadowOf(create).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ShadowLooper.idleMainLooper();
        layout(create);
        View label = withText(fields, "关联客户");
        View value = withText(fields, "钱七");
        assertTrue(value.isShown() && value.getLeft() >= label.getRight()); // after its label, not over it

        // the title field opens the text editor; its text comes back into the form
        create.findViewById(R.id.cl_work_sheet_title_parent).performClick();
        edit(create, "新建的测试工单");

        // a drop-down custom field with no value yet opens its menu; the choice comes back into the form
        layout(create);
        ((View) withText(fields, "问题类型").getParent()).performClick();
        Intent toMenu = next(create, WorkSheetCustomFieldMenuActivity.class);
        WorkSheetCustomFieldMenuActivity menu = Robolectric.buildActivity(WorkSheetCustomFieldMenuActivity.class, toMenu).setup().get();
        layout(menu);
        ListView choices = menu.findViewById(R.id.list_view);
        choices.performItemClick(choices.getChildAt(rowWith(choices, "发票")), rowWith(choices, "发票"), 0);
        shadowOf(create).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        ShadowLooper.idleMainLooper();
        layout(create);
        assertTrue(withText(fields, "发票").isShown());

        // the priority menu: the row named 紧急 shows 紧急 and saves priority 8
        ((View) withText(fields, "优先级").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        ListView levels = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < levels.getAdapter().getCount(); i++) {
            if ("紧急".contentEquals((CharSequence) levels.getAdapter().getItem(i))) {
                levels.performItemClick(null, i, 0);
            }
        }
        ShadowLooper.idleMainLooper();
        layout(create);
        assertTrue(withText(fields, "紧急").isShown());

        // the description's editor takes a picked file, which is uploaded with the sheet
        ((View) withText(fields, "描述").getParent()).performClick();
        Intent toContent = next(create, EditWorkSheetContentActivity.class);
        EditWorkSheetContentActivity content = Robolectric.buildActivity(EditWorkSheetContentActivity.class, parceled(toContent)).setup().get();
        ((EditText) content.findViewById(R.id.et_work_sheet_content)).setText("空调不制冷");
        addFile(content, 0, "action_bar_more_icon.png");
        // the file's remove key reads 删除, the add cell 添加附件; a tap on 删除 takes the file off (it is added again)
        GridView annexes = content.findViewById(R.id.gv_work_sheet_annex_list);
        layout(content);
        assertTrue(withText(annexes.getChildAt(1), "添加附件").isShown());
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(withText(annexes.getChildAt(0), "删除"));
        waitFor(() -> annexes.getAdapter().getCount() == 1);
        addFile(content, 0, "action_bar_more_icon.png");
        clickText(content, "完成");
        shadowOf(create).receiveResult(toContent, shadowOf(content).getResultCode(), parceled(shadowOf(content).getResultIntent()));
        ShadowLooper.idleMainLooper();

        // the attachment field 凭证 takes its own files in the same editor; the form counts them
        ((View) withText(fields, "凭证").getParent()).performClick();
        Intent toProof = next(create, EditWorkSheetContentActivity.class);
        EditWorkSheetContentActivity proof = Robolectric.buildActivity(EditWorkSheetContentActivity.class, parceled(toProof)).setup().get();
        addFile(proof, 0, "admin_page_main.png");
        clickText(proof, "完成");
        shadowOf(create).receiveResult(toProof, shadowOf(proof).getResultCode(), parceled(shadowOf(proof).getResultIntent()));
        ShadowLooper.idleMainLooper();
        layout(create);
        assertTrue(withText(fields, "已选1个附件").isShown());

        JsonArray sheets = ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets");
        clickText(create, "提交");
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the screen closes a second after success
            return create.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        JsonElement made = sheets.get(sheets.size() - 1);
        assertEquals("新建的测试工单", made.getAsJsonObject().get("title").getAsString());
        assertEquals("发票", made.getAsJsonObject().get("custom-6-0").getAsString());
        assertEquals(8, made.getAsJsonObject().get("priority").getAsInt());
        assertEquals("action_bar_more_icon.png", made.getAsJsonObject().getAsJsonArray("attachs").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("admin_page_main.png", JsonParser.parseString(made.getAsJsonObject().get("custom-8-0").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
        Activity detail = Robolectric.buildActivity(WorkSheetDetailActivity.class,
                WorksheetTestSupport.detailIntent(made.getAsJsonObject().get("id").getAsLong())).setup().get();
        waitFor(() -> {
            layout(detail);
            View count = withText(detail.findViewById(R.id.work_sheet_info_attach_preview), "附件（1）");
            return count != null && count.isShown() && withText(detail.findViewById(R.id.vp_container), "admin_page_main.png") != null;
        });

        // the detail's 凭证 row lists that file and opens its editor (a tap on the key's word 编辑), whose added file is saved (modify) and listed
        ((androidx.viewpager.widget.ViewPager) detail.findViewById(R.id.vp_container)).setCurrentItem(1, false);
        layout(detail);
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(withText((View) withText(detail.findViewById(R.id.vp_container), "凭证").getParent(), "编辑"));
        Intent toModify = next(detail, ModifyWorkSheetContentActivity.class);
        ModifyWorkSheetContentActivity modify = Robolectric.buildActivity(ModifyWorkSheetContentActivity.class, toModify).setup().get();
        addFile(modify, 1, "admin_page_staff.png");
        clickText(modify, "完成");
        waitFor(modify::isFinishing);
        shadowOf(detail).receiveResult(toModify, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(2, JsonParser.parseString(made.getAsJsonObject().get("custom-8-0").getAsString()).getAsJsonArray().size());
        layout(detail);
        assertTrue(withText(detail.findViewById(R.id.vp_container), "admin_page_staff.png").isShown());
        JsonArray customers = ApiStandIn.use().corps.get("demo").getAsJsonArray("customers");
        JsonElement customer = customers.get(customers.size() - 1);
        assertEquals("钱七", customer.getAsJsonObject().get("name").getAsString());
        assertEquals(customer.getAsJsonObject().get("id").getAsLong(), made.getAsJsonObject().get("userId").getAsLong());
        sheets.remove(made);
        customers.remove(customer);
        templateFields.remove(priority);
    }

    @Test
    public void aPriorityHiddenFromStaffIsSentAsNormal() throws Exception {
        logIn();
        // the template prefills the title and keeps its priority, with no value, from the staff
        JsonArray templateFields = ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheetTemplates").get(1).getAsJsonObject()
                .getAsJsonArray("classification").get(0).getAsJsonObject().getAsJsonArray("fields");
        JsonObject title = templateFields.get(0).getAsJsonObject();
        title.addProperty("prefill", "{\"value\": \"打印机卡纸\"}");
        JsonObject priority = JsonParser.parseString("{\"id\": 9, \"name\": \"优先级\", \"type\": 0, \"typename\": \"priority\", \"staffVisible\": 0}").getAsJsonObject();
        templateFields.add(priority);
        CreateWorkSheetActivity create = Robolectric.buildActivity(CreateWorkSheetActivity.class,
                new Intent().putExtra("WORK_SHEET_TEMPLATE_ID", 2L)).setup().get();
        RecyclerView fields = create.findViewById(R.id.rv_create_work_sheet_list);
        waitFor(() -> {
            layout(create);
            return withText(fields, "打印机卡纸") != null;
        });
        JsonArray sheets = ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets");
        clickText(create, "提交");
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return create.isFinishing();
        });
        JsonElement made = sheets.get(sheets.size() - 1);
        assertEquals("打印机卡纸", made.getAsJsonObject().get("title").getAsString());
        assertEquals(5, made.getAsJsonObject().get("priority").getAsInt());
        sheets.remove(made);
        title.remove("prefill");
        templateFields.remove(priority);
    }
}
