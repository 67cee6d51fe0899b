package com.qiyukf.desk.ui.worksheet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.LoginActivity;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.session.AccountSession;
import app.session2.PrefsStore;
import app.worksheet.model.WorkSheetItemPage;
import http.ApiStandIn;
import im.ImStandIn;

/**
 * Worksheet detail and reply (jobs C3, C5, C17) as the program opens them, against the stand-ins:
 * the detail tab shows the sheet and its flow history, and a reply sent from the reply screen
 * lands in that history. Pending: move to src/test/java when the core component builds.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSheetDetailTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
        ApiStandIn.use();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void logIn() throws Exception {
        PrefsStore.init();
        PrefsStore.commitPrivacyAuth(1, System.currentTimeMillis());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.cet_corpname)).setText("demo");
        ((EditText) login.findViewById(R.id.cet_account)).setText("agent");
        ((EditText) login.findViewById(R.id.cet_password)).setText("agent123");
        ((android.widget.CheckBox) login.findViewById(R.id.agreement_checkBox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(AccountSession::isLoggedIn);
    }

    private static Intent detailIntent(long sheetId) {
        WorkSheetItem item = new WorkSheetItem();
        item.setId(sheetId);
        ArrayList<WorkSheetItem> items = new ArrayList<>();
        items.add(item);
        WorkSheetItemPage page = new WorkSheetItemPage();
        page.setItems(items);
        return new Intent().putExtra("EXTRA_LOAD_MORD_DATA", page);
    }

    @Test
    public void detailShowsTheSheetAndAReplyLandsInItsHistory() throws Exception {
        logIn();
        Activity detail = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8001)).setup().get();
        // C3: the "详情" tab draws the sheet once /worksheet/api/sheet/get answers.
        waitFor(() -> {
            TextView title = detail.findViewById(R.id.work_sheet_info_title);
            return title != null && "退货申请".contentEquals(title.getText());
        });

        // C5: the reply screen posts /worksheet/api/sheet/reply and closes with OK.
        Intent replyIntent = new Intent().putExtra("worksheetId", 8001L);
        WorkSheetReplyActivity reply = Robolectric.buildActivity(WorkSheetReplyActivity.class, replyIntent).setup().get();
        ((EditText) reply.findViewById(R.id.worksheet_base_edit)).setText("已联系客户处理");
        reply.findViewById(R.id.worksheet_base_submit).performClick();
        waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());

        // C17: a new detail shows the reply in the flow history.
        Activity again = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8001)).setup().get();
        waitFor(() -> {
            TextView empty = again.findViewById(R.id.work_sheet_info_history_empty);
            return empty != null && empty.getVisibility() == android.view.View.GONE;
        });
        assertNotNull(again.findViewById(R.id.ftvComment));
    }
}
