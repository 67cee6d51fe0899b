package com.qiyukf.desk.ui.worksheet.activity;

import static com.qiyukf.desk.ui.worksheet.activity.WorksheetTestSupport.detailIntent;
import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiyukf.desk.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.session.SessionManager2;
import app.worksheet.WorkSheetService;
import app.worksheet.dialog.WorkSheetOptionDialog;
import http.ApiStandIn;
import im.ImStandIn;

/**
 * The flow actions of the detail screen, from its own buttons, on a sheet of the test's own:
 * evaluating a finished sheet (C9), claiming a waiting sheet (C4), holding it pending (C5), finishing it (C8), reopening it (C7) and handing it to a colleague (C6).
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSheetActionsTest {

    private static final long SHEET = 8902;
    private JsonObject sheet;

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
    }

    @After
    public void dropSheet() throws Exception {
        ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets").remove(sheet);
    }

    private static void confirm() {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void waitForText(Activity a, int id, int text) throws InterruptedException {
        waitFor(() -> {
            TextView v = a.findViewById(id);
            return v != null && v.isShown() && a.getString(text).contentEquals(v.getText());
        });
    }

    @Test
    public void aWaitingSheetIsClaimedFinishedAndReopened() throws Exception {
        sheet = JsonParser.parseString("{\"id\": " + SHEET + ", \"title\": \"待领取工单\", \"content\": \"\", \"status\": 0,"
                + " \"priority\": 5, \"userId\": 5001, \"staffId\": 0, \"groupId\": 301, \"createTime\": 1700000300000,"
                + " \"originStaff\": 2002}").getAsJsonObject();
        ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets").add(sheet);
        logIn();
        // the worksheet tab's refresh keeps the agent's groups, which the detail's bar reads
        java.util.concurrent.atomic.AtomicBoolean groups = new java.util.concurrent.atomic.AtomicBoolean();
        WorkSheetService.getMyGroups((code, list) -> {
            SessionManager2.getInstance().setStaffGroupList(list);
            groups.set(true);
        });
        waitFor(groups::get);
        Activity detail = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(SHEET)).setup().get();

        // C4: "领取" asks, then /worksheet/api/sheet/handle makes the agent its holder
        waitForText(detail, R.id.tv_tertiary_button, R.string.work_sheet_claim);
        detail.findViewById(R.id.tv_tertiary_button).performClick();
        confirm();
        waitForText(detail, R.id.tv_secondary_button, R.string.work_sheet_transmit);
        assertEquals(2001, sheet.get("staffId").getAsLong());

        // C5: the holder may hold it pending: 挂起 opens the pending reply, stored with its type
        waitForText(detail, R.id.tv_pending_button, R.string.work_sheet_reply_to_customer);
        detail.findViewById(R.id.tv_pending_button).performClick();
        WorkSheetReplyActivity pending = open(detail, WorkSheetReplyActivity.class);
        ((TextView) pending.findViewById(R.id.worksheet_base_edit)).setText("等客户回复");
        pending.findViewById(R.id.worksheet_base_submit).performClick();
        waitFor(pending::isFinishing);
        assertEquals(1, sheet.get("pendingType").getAsInt());

        // C8: "完结" asks, then /worksheet/api/sheet/finish; the bar offers to reprocess
        detail.findViewById(R.id.tv_tertiary_button).performClick();
        confirm();
        waitForText(detail, R.id.tv_primary_button, R.string.work_sheet_reprocess);

        // C7: reprocessing opens the update screen, whose submit reopens the sheet to the agent
        detail.findViewById(R.id.tv_primary_button).performClick();
        Intent toUpdate = shadowOf(detail).getNextStartedActivity();
        WorkSheetUpdateActivity update = Robolectric.buildActivity(WorkSheetUpdateActivity.class, toUpdate).setup().get();
        ((TextView) update.findViewById(R.id.comment_edittext)).setText("客户要求重新处理");
        java.util.ArrayList<android.view.View> confirmButtons = new java.util.ArrayList<>();
        update.getWindow().getDecorView().findViewsWithText(confirmButtons, update.getString(R.string.confirm), android.view.View.FIND_VIEWS_WITH_TEXT);
        confirmButtons.get(0).performClick();
        waitFor(update::isFinishing);
        assertEquals(10, sheet.get("actionStatus").getAsInt());

        // C6: "转交" opens the transfer screen; a colleague picked from the group's staff gets the sheet
        Activity again = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(SHEET)).setup().get();
        waitForText(again, R.id.tv_secondary_button, R.string.work_sheet_transmit);
        again.findViewById(R.id.tv_secondary_button).performClick();
        WorkSheetTransmitActivity transmit = Robolectric.buildActivity(WorkSheetTransmitActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("转交", ((TextView) transmit.findViewById(R.id.action_bar_title)).getText().toString());
        assertFalse(transmit.findViewById(R.id.submit_button).isEnabled()); // nothing changed yet
        transmit.findViewById(R.id.targetRow).performClick();
        Intent toSelect = shadowOf(transmit).getNextStartedActivity();
        WorkSheetSelectActivity select = Robolectric.buildActivity(WorkSheetSelectActivity.class, toSelect).setup().get();
        ListView staff = select.findViewById(R.id.list_view);
        waitFor(() -> indexOf(staff, "管理员") >= 0);
        staff.performItemClick(null, indexOf(staff, "管理员"), 0);
        shadowOf(transmit).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        transmit.findViewById(R.id.submit_button).performClick();
        waitFor(transmit::isFinishing);
        assertEquals(2002, sheet.get("staffId").getAsLong());
    }

    @Test
    public void theCreatorEvaluatesAFinishedSheet() throws Exception {
        sheet = JsonParser.parseString("{\"id\": 8903, \"title\": \"已完结工单\", \"content\": \"\", \"status\": 10,"
                + " \"actionStatus\": 20, \"priority\": 5, \"userId\": 5001, \"staffId\": 2002, \"groupId\": 301,"
                + " \"createTime\": 1700000400000, \"originStaff\": 2001}").getAsJsonObject();
        ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets").add(sheet);
        logIn();
        Activity detail = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8903)).setup().get();

        // C9: "评价" opens the corp's evaluation; the chosen option is stored for the sheet
        waitForText(detail, R.id.tv_secondary_button, R.string.work_sheet_evaluate);
        detail.findViewById(R.id.tv_secondary_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WorkSheetOptionDialog);
        android.app.Dialog evaluation = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) evaluation.findViewById(R.id.option_container)).getChildAt(0).performClick();
        evaluation.findViewById(R.id.submit).performClick();
        waitForText(detail, R.id.tv_secondary_button, R.string.work_sheet_evaluated);
        assertEquals("满意", sheet.get("evaluationTxt").getAsString());
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof app.transmit.TargetItem && name.equals(((app.transmit.TargetItem) item).getName())) {
                return i;
            }
        }
        return -1;
    }
}
