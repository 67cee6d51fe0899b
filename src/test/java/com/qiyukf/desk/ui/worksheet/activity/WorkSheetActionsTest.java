package com.qiyukf.desk.ui.worksheet.activity;

import static com.qiyukf.desk.ui.worksheet.activity.WorksheetTestSupport.detailIntent;
import static start.DeskTestSupport.title;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.logOut;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.withText;
import static start.DeskTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import app.worksheet.FlowActionUtils;
import app.worksheet.dialog.WorkSheetActionDialog;
import app.worksheet.WorkSheetService;
import app.worksheet.dialog.WorkSheetOptionDialog;
import http.ApiStandIn;
import im.ImStandIn;

/**
 * The flow actions of the detail screen, from its own buttons, on a sheet of the test's own:
 * evaluating a finished sheet, claiming a waiting sheet, holding it pending, finishing it, reopening it and handing it to a colleague;
 * approving and sending back a flow sheet, which its creator then handles; an auto-flow sheet's approval with its reason and its node actions: sign with a common reply, a custom
 * action with a page and one run at once, reject to an earlier node, reassign; the detail shows the sheet after each reload,
 * and its history names each action, a flow sheet's node and the evaluation.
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

    /** The detail tab shows the sheet's title, laid out (after each reload's new tabs too). */
    private static void sheetShows(Activity detail, String title) throws InterruptedException {
        waitFor(() -> {
            TextView v = detail.findViewById(R.id.work_sheet_info_title);
            return v != null && v.isShown() && v.getHeight() > 0 && title.contentEquals(v.getText());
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

        // "领取" asks, then /worksheet/api/sheet/handle makes the agent its holder
        waitForText(detail, R.id.tv_tertiary_button, R.string.work_sheet_claim);
        detail.findViewById(R.id.tv_tertiary_button).performClick();
        confirm();
        waitForText(detail, R.id.tv_secondary_button, R.string.work_sheet_transmit);
        assertEquals(2001, sheet.get("staffId").getAsLong());
        sheetShows(detail, "待领取工单"); // the reload's tabs show the sheet
        // the claim's history row says what was done
        assertEquals("转交工单", ((TextView) historyRow(detail, "坐席一 转交了工单").findViewById(R.id.tvAction)).getText().toString());

        // the holder may hold it pending: 挂起 opens the pending reply, stored with its type; the sheet reads 已挂起
        // and its bar offers only 挂起（待定）
        waitForText(detail, R.id.tv_pending_button, R.string.work_sheet_reply_to_customer);
        detail.findViewById(R.id.tv_pending_button).performClick();
        Intent toPending = next(detail, WorkSheetReplyActivity.class);
        WorkSheetReplyActivity pending = Robolectric.buildActivity(WorkSheetReplyActivity.class, toPending).setup().get();
        ((TextView) pending.findViewById(R.id.worksheet_base_edit)).setText("等客户回复");
        pending.findViewById(R.id.worksheet_base_submit).performClick();
        waitFor(pending::isFinishing);
        assertEquals(1, sheet.get("pendingType").getAsInt());
        shadowOf(detail).receiveResult(toPending, shadowOf(pending).getResultCode(), null);
        waitForText(detail, R.id.tv_pending_button, R.string.work_sheet_reply_to_decide);
        Activity held = detail;
        waitFor(() -> "已挂起".contentEquals(((TextView) held.findViewById(R.id.work_sheet_info_status)).getText()));
        assertFalse(detail.findViewById(R.id.tv_tertiary_button).isShown());

        // the app sends nothing that ends a hold (取消挂起 has no caller): once the server ends it, the sheet is handled again
        sheet.addProperty("actionStatus", 10);
        detail = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(SHEET)).setup().get();

        // "完结" asks, then /worksheet/api/sheet/finish; the bar offers to reprocess
        waitForText(detail, R.id.tv_tertiary_button, R.string.work_sheet_finish);
        detail.findViewById(R.id.tv_tertiary_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("确定完结该工单吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        waitForText(detail, R.id.tv_primary_button, R.string.work_sheet_reprocess);

        // reprocessing opens the update screen, whose submit reopens the sheet to the agent
        detail.findViewById(R.id.tv_primary_button).performClick();
        Intent toUpdate = shadowOf(detail).getNextStartedActivity();
        WorkSheetUpdateActivity update = Robolectric.buildActivity(WorkSheetUpdateActivity.class, toUpdate).setup().get();
        ((TextView) update.findViewById(R.id.comment_edittext)).setText("客户要求重新处理");
        java.util.ArrayList<android.view.View> confirmButtons = new java.util.ArrayList<>();
        update.getWindow().getDecorView().findViewsWithText(confirmButtons, update.getString(R.string.confirm), android.view.View.FIND_VIEWS_WITH_TEXT);
        confirmButtons.get(0).performClick();
        waitFor(update::isFinishing);
        assertEquals(10, sheet.get("actionStatus").getAsInt());

        // "转交" opens the transfer screen; a colleague picked from the group's staff gets the sheet
        Activity again = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(SHEET)).setup().get();
        waitForText(again, R.id.tv_secondary_button, R.string.work_sheet_transmit);
        again.findViewById(R.id.tv_secondary_button).performClick();
        WorkSheetTransmitActivity transmit = Robolectric.buildActivity(WorkSheetTransmitActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("转交", ((TextView) transmit.findViewById(R.id.action_bar_title)).getText().toString());
        assertFalse(transmit.findViewById(R.id.submit_button).isEnabled()); // nothing changed yet
        // its rows start from the sheet's group and holder
        assertEquals("售前组", ((TextView) transmit.findViewById(R.id.holderRow).findViewById(R.id.target_name_tv)).getText().toString());
        assertEquals("坐席一", ((TextView) transmit.findViewById(R.id.targetRow).findViewById(R.id.target_name_tv)).getText().toString());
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
                + " \"createTime\": 1700000400000, \"originStaff\": 2001, \"history\": [{\"createTime\": 1700000500000,"
                + " \"staff\": \"管理员\", \"action\": 35, \"comment\": \"\", \"attachments\": []}]}").getAsJsonObject();
        ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets").add(sheet);
        logIn();
        Activity detail = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8903)).setup().get();

        // "评价" opens the corp's evaluation; 满意 tapped by mistake, then 不满意 with its tag and a comment
        waitForText(detail, R.id.tv_secondary_button, R.string.work_sheet_evaluate);
        detail.findViewById(R.id.tv_secondary_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WorkSheetOptionDialog);
        android.app.Dialog evaluation = ShadowDialog.getLatestDialog();
        android.view.ViewGroup options = evaluation.findViewById(R.id.option_container);
        assertEquals("关闭", ((TextView) evaluation.findViewById(R.id.close_icon)).getText().toString()); // the close key carries its word
        layout(evaluation.getWindow().getDecorView()); // the rating icons stand in one row, each within the screen
        for (int i = 1, at[] = new int[2]; i < options.getChildCount(); i++) {
            android.view.View icon = options.getChildAt(i);
            icon.getLocationOnScreen(at);
            assertTrue(icon.getTop() == options.getChildAt(0).getTop() && icon.getLeft() >= options.getChildAt(i - 1).getRight()
                    && icon.getWidth() > 0 && at[0] >= 0 && at[0] + icon.getWidth() <= 1080);
        }
        // each grade carries its name under its icon, and a tap on the name picks it
        for (String name : new String[]{"满意", "不满意"}) {
            TextView word = (TextView) withText(options, name);
            assertTrue(word.isShown() && word.getWidth() > 0 && word.getLineCount() == 1 && word.getLayout().getEllipsisCount(0) == 0);
            com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(word);
            TextView picked = evaluation.findViewById(R.id.option_name);
            waitFor(() -> name.contentEquals(picked.getText()));
        }
        // the grade picked looks picked: its icon takes a colour, 满意's goes back to grey
        int[] colours = new int[2];
        for (int i = 0; i < 2; i++) {
            colours[i] = ((android.graphics.drawable.GradientDrawable) ((android.widget.ImageView) ((android.view.ViewGroup) options.getChildAt(i)).getChildAt(0)).getDrawable().getCurrent()).getColor().getDefaultColor();
        }
        assertEquals(0xFFC8C9CB, colours[0]);
        assertTrue(colours[1] != colours[0]);
        // 关闭 asks first: 继续评价 shows the evaluation again with 不满意 kept, 放弃评价 closes it
        closeAnswering(evaluation, "继续评价");
        assertTrue(evaluation.isShowing() && options.isShown() && options.getChildAt(1).isSelected() && !options.getChildAt(0).isSelected());
        closeAnswering(evaluation, "放弃评价");
        assertFalse(evaluation.isShowing());
        detail.findViewById(R.id.tv_secondary_button).performClick();
        android.app.Dialog dropped = evaluation;
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WorkSheetOptionDialog && ShadowDialog.getLatestDialog() != dropped);
        evaluation = ShadowDialog.getLatestDialog();
        options = evaluation.findViewById(R.id.option_container);
        options.getChildAt(1).performClick();
        ((android.view.ViewGroup) evaluation.findViewById(R.id.tag_layout)).getChildAt(0).performClick();
        ((TextView) evaluation.findViewById(R.id.comment)).setText("处理太慢了");
        TextView unresolved = evaluation.findViewById(R.id.unresolved_option); // the corp's rule asks whether it was solved
        assertEquals("未解决", unresolved.getText().toString());
        unresolved.performClick();
        evaluation.findViewById(R.id.submit).performClick();
        waitForText(detail, R.id.tv_secondary_button, R.string.work_sheet_evaluated);
        assertEquals("不满意", sheet.get("evaluationTxt").getAsString());
        assertEquals("处理太慢了", sheet.get("evaluationContent").getAsString());
        assertEquals(2, sheet.get("isSolved").getAsInt());

        // the history's 完结 row shows the score, the tag and the comment
        android.view.View closed = historyRow(detail, "处理太慢了"); // once the reload's history holds it
        assertEquals("完结工单", ((TextView) closed.findViewById(R.id.tvAction)).getText().toString());
        assertTrue(WorkSheetFieldsTest.contrast(((TextView) closed.findViewById(R.id.tvAction)).getCurrentTextColor(),
                ((android.graphics.drawable.ColorDrawable) closed.getBackground()).getColor()) >= 4.5); // the action's colour reads on the row
        assertEquals("不满意(二级评价)", ((TextView) closed.findViewById(R.id.tvScoreValue)).getText().toString());
        assertTrue(withText(closed.findViewById(R.id.layout_evaluation), "处理慢").getWidth() > 0);
        TextView comment = closed.findViewById(R.id.tvEvaluationContent);
        assertTrue(comment.isShown() && comment.getHeight() > 0);
        assertEquals("处理太慢了", comment.getText().toString());
    }

    /** Taps the evaluation's 关闭 and then the key of its question that holds the words. */
    private static void closeAnswering(android.app.Dialog evaluation, String key) {
        evaluation.findViewById(R.id.close_icon).performClick();
        ShadowLooper.idleMainLooper();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), key).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The detail's history row holding the words, laid out at 1080x1920 with the list at its foot. */
    private static android.view.View historyRow(Activity detail, String words) throws InterruptedException {
        android.view.View[] row = new android.view.View[1];
        waitFor(() -> {
            ListView history = detail.findViewById(R.id.work_sheet_info_list);
            if (history != null) {
                history.setSelection(history.getCount() - 1);
                start.DeskTestSupport.layout(detail);
                for (int i = 0; i < history.getChildCount(); i++) { // the rows below the sheet's header
                    boolean holds = history.getChildAt(i).findViewById(R.id.tvAction) != null && start.DeskTestSupport.text(history.getChildAt(i)).contains(words);
                    row[0] = holds ? history.getChildAt(i) : row[0];
                }
            }
            return row[0] != null && row[0].isShown() && row[0].getHeight() > 0;
        });
        return row[0];
    }

    private static JsonObject mySheet(long id, String more) throws Exception {
        JsonObject made = JsonParser.parseString("{\"id\": " + id + ", \"title\": \"流程工单\", \"content\": \"\", \"status\": 10,"
                + " \"actionStatus\": 10, \"priority\": 5, \"userId\": 5001, \"staffId\": 2001, \"groupId\": 301,"
                + " \"createTime\": 1700000600000, \"originStaff\": 2002, " + more + "}").getAsJsonObject();
        ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets").add(made);
        return made;
    }

    @Test
    public void aFlowSheetIsApprovedOrSentBack() throws Exception {
        sheet = mySheet(8905, "\"flowStatus\": 1, \"templateId\": 1");
        JsonObject second = mySheet(8906, "\"flowStatus\": 1, \"templateId\": 1");
        try {
            logIn();
            // a sheet in an approval flow offers 审批, which asks, then /worksheet/api/sheet/approve
            Activity detail = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8905)).setup().get();
            waitForText(detail, R.id.tv_tertiary_button, R.string.work_sheet_approval);
            detail.findViewById(R.id.tv_tertiary_button).performClick();
            confirm();
            waitFor(() -> sheet.get("actionStatus").getAsInt() == 20);

            // 退回 opens the update screen, whose submit sends the sheet back (/worksheet/api/sheet/reject)
            Activity other = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8906)).setup().get();
            waitForText(other, R.id.tv_secondary_button, R.string.work_sheet_replied);
            other.findViewById(R.id.tv_secondary_button).performClick();
            WorkSheetUpdateActivity update = open(other, WorkSheetUpdateActivity.class);
            ((TextView) update.findViewById(R.id.comment_edittext)).setText("材料不全");
            java.util.ArrayList<android.view.View> confirmButtons = new java.util.ArrayList<>();
            update.getWindow().getDecorView().findViewsWithText(confirmButtons, update.getString(R.string.confirm), android.view.View.FIND_VIEWS_WITH_TEXT);
            confirmButtons.get(0).performClick();
            waitFor(update::isFinishing);
            // the creator's detail offers the sheet sent back to them: reply, re-initiate, finish
            logOut();
            logIn(Robolectric.buildActivity(com.qiyukf.desk.ui.main.LoginActivity.class).setup().get(), "admin", "admin123");
            Activity creator = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8906)).setup().get();
            waitForText(creator, R.id.tv_secondary_button, R.string.work_sheet_redistribute);
            assertEquals("立即回复", ((TextView) creator.findViewById(R.id.tv_primary_button)).getText().toString());
            assertEquals("完结", ((TextView) creator.findViewById(R.id.tv_tertiary_button)).getText().toString());
        } finally {
            ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets").remove(second);
        }
    }

    /** The flow bar's action (or its 更多 picker's) of this name. */
    private static void runAction(Activity detail, String name) throws InterruptedException {
        waitFor(() -> withText(detail.findViewById(R.id.ll_flow_actions), name) != null
                || withText(detail.findViewById(R.id.ll_flow_actions), "更多") != null);
        android.view.View inline = withText(detail.findViewById(R.id.ll_flow_actions), name);
        if (inline != null) {
            inline.performClick();
            return;
        }
        withText(detail.findViewById(R.id.ll_flow_actions), "更多").performClick();
        androidx.fragment.app.FragmentManager fm = ((androidx.fragment.app.FragmentActivity) detail).getSupportFragmentManager();
        waitFor(() -> fm.findFragmentByTag("canvas_action_picker") instanceof WorkSheetActionDialog
                && ((WorkSheetActionDialog) fm.findFragmentByTag("canvas_action_picker")).getDialog().isShowing());
        ListView actions = ((WorkSheetActionDialog) fm.findFragmentByTag("canvas_action_picker")).getDialog().findViewById(R.id.ysf_action_list);
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if (name.equals(FlowActionUtils.getButtonName((com.alibaba.fastjson.JSONObject) actions.getAdapter().getItem(i)))) {
                actions.performItemClick(null, i, 0);
            }
        }
    }

    @Test
    public void anAutoFlowSheetRunsItsNodeActions() throws Exception {
        sheet = mySheet(8907, "\"templateId\": 2");
        logIn();
        Activity detail = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8907)).setup().get();

        // 加签 from the action picker: the group's manager is the signer; the reason is a common reply
        runAction(detail, "加签");
        Intent toSign = next(detail, WorkSheetSignActivity.class);
        WorkSheetSignActivity sign = Robolectric.buildActivity(WorkSheetSignActivity.class, toSign).setup().get();
        sign.findViewById(R.id.worksheet_base_attach).performClick();
        Intent toReplies = next(sign, WorkSheetPrereplyActivity.class);
        WorkSheetPrereplyActivity replies = Robolectric.buildActivity(WorkSheetPrereplyActivity.class, toReplies).setup().get();
        assertEquals("插入常用回复", title(replies));
        ListView replyList = replies.findViewById(R.id.plv_search_work_sheet_list_pre);
        waitFor(() -> replyList.getAdapter().getCount() > 0);
        replyList.performItemClick(null, 0, 0);
        waitFor(replies::isFinishing);
        shadowOf(sign).receiveResult(toReplies, shadowOf(replies).getResultCode(), shadowOf(replies).getResultIntent());
        TextView reason = sign.findViewById(R.id.worksheet_base_edit);
        assertEquals("您好，您的工单已受理，我们会尽快处理。", reason.getText().toString());
        waitFor(() -> sign.findViewById(R.id.worksheet_base_submit).isEnabled()); // the manager loaded
        sign.findViewById(R.id.worksheet_base_submit).performClick();
        waitFor(sign::isFinishing);
        assertEquals(JsonParser.parseString("[2002]"), sheet.get("signers"));
        android.view.View more = withText(detail.findViewById(R.id.ll_flow_actions), "更多");
        shadowOf(detail).receiveResult(toSign, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        waitFor(() -> withText(detail.findViewById(R.id.ll_flow_actions), "更多") != more); // drawn again for the reloaded sheet
        sheetShows(detail, "流程工单");
        // the sign's history row names its type and the signer before the reason
        android.view.View signed = historyRow(detail, "前加签：管理员");
        assertEquals("加签", ((TextView) signed.findViewById(R.id.tvAction)).getText().toString());

        // the page action 备件申请 opens the corp's page for the sheet; its 确定 runs the action
        runAction(detail, "备件申请");
        WorkSheetCustomActionActivity page = open(detail, WorkSheetCustomActionActivity.class);
        android.webkit.WebView web = webView(page.getWindow().getDecorView());
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("https://shop.invalid/parts/apply?from=qiyu_worksheet&anyId=8907&"));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        withText(page.getWindow().getDecorView(), "确定").performClick();
        waitFor(page::isFinishing);
        assertEquals("备件申请", ApiStandIn.str(last(sheet), "comment"));

        // the custom action 提交复核 runs at once and moves the sheet to the review node
        runAction(detail, "提交复核");
        waitFor(() -> "review".equals(ApiStandIn.str(sheet, "node")));

        // the review node's four actions stand side by side in the bar at the screen's foot
        waitFor(() -> withText(detail.findViewById(R.id.ll_flow_actions), "完结") != null);
        android.view.ViewGroup bar = detail.findViewById(R.id.ll_flow_actions);
        start.DeskTestSupport.layout(detail);
        int[] at = new int[2];
        int left = -1;
        for (String name : new String[]{"回复", "驳回", "批准", "完结"}) {
            android.view.View action = withText(bar, name);
            action.getLocationOnScreen(at);
            assertTrue(name, action.getWidth() > 0 && at[0] > left && at[0] + action.getWidth() <= 1080 && at[1] > 1700);
            left = at[0];
        }

        // 驳回 sends the sheet back to the node picked from its reject nodes
        runAction(detail, "驳回");
        Intent toReject = next(detail, WorkSheetRejectActivity.class);
        WorkSheetRejectActivity reject = Robolectric.buildActivity(WorkSheetRejectActivity.class, toReject).setup().get();
        waitFor(() -> withText(reject.getWindow().getDecorView(), "请选择") != null);
        ((android.view.View) withText(reject.getWindow().getDecorView(), "驳回至").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        ListView nodes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("受理", nodes.getAdapter().getItem(0).toString());
        nodes.performItemClick(null, 0, 0);
        ((TextView) reject.findViewById(R.id.worksheet_base_edit)).setText("复核资料不全");
        reject.findViewById(R.id.worksheet_base_submit).performClick();
        waitFor(reject::isFinishing);
        assertEquals("accept", ApiStandIn.str(sheet, "node"));
        assertEquals("复核资料不全", ApiStandIn.str(last(sheet), "comment"));
        shadowOf(detail).receiveResult(toReject, shadowOf(reject).getResultCode(), shadowOf(reject).getResultIntent());
        waitFor(() -> withText(detail.findViewById(R.id.ll_flow_actions), "更多") != null);
        sheetShows(detail, "流程工单");
        // the reject's history row names the action and the node where it was done
        android.view.View rejected = historyRow(detail, "复核资料不全");
        assertEquals("坐席一 转交了工单：复核资料不全", ((TextView) rejected.findViewById(R.id.ftvComment)).getText().toString());
        assertEquals("节点：复核", ((TextView) rejected.findViewById(R.id.tvNode)).getText().toString());
        assertEquals("提交工单", ((TextView) historyRow(detail, "提交复核").findViewById(R.id.tvAction)).getText().toString());

        // back at the accept node, 改派 hands the sheet to a colleague
        runAction(detail, "改派");
        WorkSheetReassignActivity reassign = open(detail, WorkSheetReassignActivity.class);
        waitFor(() -> withText(reassign.getWindow().getDecorView(), "请选择") != null); // the candidates loaded
        ((android.view.View) withText(reassign.getWindow().getDecorView(), "改派至").getParent()).performClick();
        Intent toSelect = next(reassign, WorkSheetSelectActivity.class);
        WorkSheetSelectActivity select = Robolectric.buildActivity(WorkSheetSelectActivity.class, toSelect).setup().get();
        ListView staff = select.findViewById(R.id.list_view);
        waitFor(() -> indexOf(staff, "管理员") >= 0);
        staff.performItemClick(null, indexOf(staff, "管理员"), 0);
        shadowOf(reassign).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ((TextView) reassign.findViewById(R.id.worksheet_base_edit)).setText("转设备组处理");
        reassign.findViewById(R.id.worksheet_base_submit).performClick();
        waitFor(reassign::isFinishing);
        assertEquals(2002, sheet.get("staffId").getAsLong());
    }

    @Test
    public void anAutoFlowSheetIsApprovedWithItsReason() throws Exception {
        sheet = mySheet(8908, "\"templateId\": 2, \"node\": \"review\"");
        logIn();
        Activity detail = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8908)).setup().get();
        // 批准 with a reason finishes the sheet; its history row keeps the reason and the node
        runAction(detail, "批准");
        Intent toApprove = next(detail, WorkSheetApproveActivity.class);
        WorkSheetApproveActivity approve = Robolectric.buildActivity(WorkSheetApproveActivity.class, toApprove).setup().get();
        ((TextView) approve.findViewById(R.id.worksheet_base_edit)).setText("报价合理，同意");
        approve.findViewById(R.id.worksheet_base_submit).performClick();
        waitFor(approve::isFinishing);
        assertEquals(20, sheet.get("actionStatus").getAsInt());
        shadowOf(detail).receiveResult(toApprove, shadowOf(approve).getResultCode(), shadowOf(approve).getResultIntent());
        android.view.View approved = historyRow(detail, "（批准）");
        assertEquals("坐席一 补充了信息 （批准）：报价合理，同意", ((TextView) approved.findViewById(R.id.ftvComment)).getText().toString());
        assertEquals("节点：复核", ((TextView) approved.findViewById(R.id.tvNode)).getText().toString());
    }

    private static JsonObject last(JsonObject sheet) {
        com.google.gson.JsonArray history = sheet.getAsJsonArray("history");
        return history.get(history.size() - 1).getAsJsonObject();
    }

    private static android.webkit.WebView webView(android.view.View v) {
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView found = webView(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof android.webkit.WebView ? (android.webkit.WebView) v : null;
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
