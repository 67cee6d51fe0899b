package com.qiyukf.desk.ui.main;

import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.title;
import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.filter.CategoryFilterParam;
import http.ApiStandIn;
import im.ImStandIn;

/** A session's consultation category is changed from the category picker the session screens open. */
@RunWith(RobolectricTestRunner.class)
public class SelectModifySheetCategoryTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
    }

    @Test
    public void aLeafCategoryIsSavedForTheSession() throws Exception {
        logIn();
        JsonObject session = ApiStandIn.find(ApiStandIn.use().corps.get("demo").getAsJsonArray("sessions"), "id", "7002");
        try {
            // as SelectModifySheetCategoryActivity.start builds it, with the session's category (12) marked
            Intent intent = new Intent().putExtra("data", new CategoryFilterParam(0, 12)).putExtra("sessionId", 7002L);
            SelectModifySheetCategoryActivity picker = Robolectric.buildActivity(SelectModifySheetCategoryActivity.class, intent).setup().get();
            assertEquals("咨询分类", title(picker));
            ListView list = picker.findViewById(R.id.lv_category);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            // the picker's layout fills the screen under the title bar, 确定 at its bottom
            layout(picker);
            View ok = picker.findViewById(R.id.btn_ok), root = (View) ok.getParent();
            assertEquals(((View) root.getParent()).getHeight(), root.getHeight());
            int[] okAt = new int[2];
            ok.getLocationOnScreen(okAt);
            assertEquals(1920, okAt[1] + ok.getHeight());
            list.performItemClick(null, 0, 0); // 售前咨询, a root without children
            picker.findViewById(R.id.btn_ok).performClick();
            waitFor(picker::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            assertEquals(11, session.get("category").getAsLong());
        } finally {
            session.addProperty("category", 12);
        }
    }
}
