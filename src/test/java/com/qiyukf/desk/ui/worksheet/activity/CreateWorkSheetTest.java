package com.qiyukf.desk.ui.worksheet.activity;

import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.qiyukf.desk.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import http.ApiStandIn;
import im.ImStandIn;

/** C15: a worksheet is created from a template: its title typed in the field editor, then submitted. */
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

    @Test
    public void aSheetIsCreatedFromTheTemplate() throws Exception {
        logIn();
        WorkSheetTemplateListActivity templates = Robolectric.buildActivity(WorkSheetTemplateListActivity.class).setup().get();
        ListView list = templates.findViewById(R.id.lv_work_sheet_template_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        templates.findViewById(R.id.cl_item_work_sheet_template_parent).performClick(); // 通用工单
        Intent toCreate = shadowOf(templates).getNextStartedActivity();
        CreateWorkSheetActivity create = Robolectric.buildActivity(CreateWorkSheetActivity.class, toCreate).setup().get();
        RecyclerView fields = create.findViewById(R.id.rv_create_work_sheet_list);
        waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getItemCount() >= 3 && fields.getChildCount() >= 3);

        // the title field opens the text editor; its text comes back into the form
        create.findViewById(R.id.cl_work_sheet_title_parent).performClick();
        Intent toEdit = shadowOf(create).getNextStartedActivity();
        WorkSheetCustomTextEditActivity edit = Robolectric.buildActivity(WorkSheetCustomTextEditActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.edit_text)).setText("新建的测试工单");
        clickText(edit, edit.getString(R.string.complete));
        shadowOf(create).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ShadowLooper.idleMainLooper();

        JsonArray sheets = ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets");
        clickText(create, "提交");
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the screen closes a second after success
            return create.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        JsonElement made = sheets.get(sheets.size() - 1);
        assertEquals("新建的测试工单", made.getAsJsonObject().get("title").getAsString());
        sheets.remove(made);
    }
}
