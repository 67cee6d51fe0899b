/*
 * Shows one worksheet at a time in a tabbed pager with a bottom action bar, and lets the user step
 * through a preloaded list of sheets, fetching further pages from the server when the list runs
 * out. On start it takes the first item of the page passed in the arguments and loads its full
 * detail. It then loads the optional chat session and the custom form classifications, and only
 * after that builds the tabs and redraws the bar. After a successful server action it stores
 * result code 10 with the sheet as the activity result and reloads the sheet. Stale callbacks are
 * dropped through three counters: requestId for detail loads and flow actions, sheetSeq for the
 * evaluation flow, and tabSeq for tab rebuilds.
 */
package app.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.FragmentHttpCallback;
import com.qiyukf.desk.ui.chat.activity.message.ConsultMessageFragment;
import com.qiyukf.desk.ui.main.EmptyDataFragment;
import com.qiyukf.desk.ui.pager.BaseTabFragment;
import com.qiyukf.desk.ui.pager.FadePageTransformer;
import com.qiyukf.desk.ui.pager.TabData;
import com.qiyukf.desk.ui.pager.TabFragment;
import com.qiyukf.desk.ui.pager.TabPagerAdapter;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomActionActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetFlowActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetReassignActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetReplyActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetSignActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetTransmitActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetUpdateActivity;
import com.qiyukf.desk.widget.DragControlView;
import com.qiyukf.desk.worksheet.model.WorksheetEvaluation;
import com.qiyukf.desk.worksheet.model.EvaluationStatus;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.worksheet.FormClassificationItem;
import com.qiyukf.rpcinterface.response.worksheet.FormClassificationResponse;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import app.chat.network.ChatApi;

import app.worksheet.model.WorkSheetItemPage;

import app.annotation.FieldTag;

import app.worksheet.FlowActionUtils;
import app.worksheet.WorkSheetApi;
import app.worksheet.WorkSheetService;
import app.worksheet.WorkSheetManager;

import app.worksheet.dialog.WorkSheetActionDialog;
import app.worksheet.dialog.WorkSheetOptionDialog;

import worksheet.WorkSheetClassificationFragment;

import app.model3.StaffGroup;
import app.model3.ChatSession;

import app.session.SessionManager2;
import app.session2.PrefsStore;

import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;

import com.qiyukf.rpcinterface.model.ApiResponse;
import app.error.ErrorHandler;

import com.qiyukf.logmodule.Logger;

import permission.PermissionChecker;

import util2.KeyboardUtils;
import util2.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

public class WorkSheetDetailFragment extends BaseTabFragment implements View.OnClickListener, BaseWorkSheetFragment.WorkSheetTabListener, WorkSheetActionDialog.OnActionSelectedListener {

    private static final String TAG = WorkSheetDetailFragment.class.getSimpleName();
    /**
     * Page size for the sheet list request; a page shorter than this marks the list as exhausted.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Sheets the user can step through with the next control; starts as the items of the page in
     * the arguments and grows as loadSheetList appends pages.
     */
    private ArrayList<WorkSheetItem> worksheetItems;
    /**
     * Sheet on display; it is replaced by loaded detail objects, so it is not necessarily the same
     * instance as worksheetItems.get(currentIndex).
     */
    private WorkSheetItem worksheet;
    /**
     * Index in worksheetItems of the sheet on display; it only moves forward, in showNextSheet.
     */
    private int currentIndex = 0;
    /**
     * Bumped by loadDetail and refreshSheet; callbacks and flow actions capture it and are ignored
     * once it has moved on, for example after a reload or a switch to another sheet.
     */
    private int requestId;
    /**
     * Generation counter for the evaluation flow; bumped when switching sheets, when starting or
     * submitting an evaluation and on destroy, and compared by isCurrentSheetSeq.
     */
    private long sheetSeq;
    /**
     * Generation counter for asynchronous tab data swaps; only the callback holding the latest
     * value is applied.
     */
    private long tabSeq;
    /**
     * Set while a finish request is in flight (completeSheet and the type 3 flow action), so a
     * second submission is refused.
     */
    private boolean actionBusy;
    /**
     * Set while a custom action (button types 100 or 101) is being prechecked and run.
     */
    private boolean operationBusy;
    /**
     * True while a silent reload or, for auto-flow sheets, the form list request is outstanding;
     * handleButtonAction ignores taps meanwhile.
     */
    private boolean loadingDetail;
    /**
     * Turns true once the first detail load has answered, whether it succeeded or not; isShowing
     * relies on it.
     */
    private boolean detailLoaded = false;
    /**
     * Set when the adapter reported it could not apply new tab data; onResume then rebuilds the
     * tabs.
     */
    private boolean tabsNeedRefresh;
    /**
     * List paging state from the arguments: items, offset, filter id, sort order, page type and
     * whether the next control is shown.
     */
    private WorkSheetItemPage pageData;
    /**
     * Set when a list page comes back shorter than PAGE_SIZE or fails; after that the next control
     * only shows a toast.
     */
    private boolean noMoreData = false;
    /**
     * Custom form classifications for the current sheet; each one becomes an extra tab in
     * buildTabs. Null when the last request failed.
     */
    private java.util.List<com.qiyukf.rpcinterface.response.worksheet.FormClassificationItem> classifications;
    /**
     * Chat session linked to the sheet, used for the consult record tab; cleared when moving to
     * the next sheet.
     */
    private ChatSession session;
    private TabData[] tabDatas;
    /**
     * One loading dialog shared by every request, created on first use.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void findViews() {
        // Binds the base class's pager and tab strip, plus the draggable control that moves to the
        // next sheet.
        pager = getView().findViewById(R.id.vp_container);
        tabs = getView().findViewById(R.id.pager_tab_view);
        dragControl = getView().findViewById(R.id.dcv_next_worksheet);
    }

    /**
     * Bottom bar holding the fixed handle buttons and the scrolling flow action row;
     * refreshDetailViews shows exactly one of the two.
     */
    @FieldTag(R.id.fl_handle_container)
    private FrameLayout actionBar;
    /**
     * The primary, secondary, tertiary and pending buttons change role with the sheet state;
     * onClick tells the role apart by the text refreshDetailViews gave each button.
     */
    @FieldTag(R.id.tv_primary_button)
    private TextView primaryButton;
    @FieldTag(R.id.tv_secondary_button)
    private TextView secondaryButton;
    @FieldTag(R.id.tv_tertiary_button)
    private TextView tertiaryButton;
    @FieldTag(R.id.tv_pending_button)
    private TextView pendingButton;
    /**
     * leftDivider shows when primary and secondary are both visible; rightDivider covers the other
     * two-button pairs and, with leftDivider, the three-button case.
     */
    @FieldTag(R.id.v_left_divider)
    private View leftDivider;
    @FieldTag(R.id.v_right_divider)
    private View rightDivider;
    /**
     * Shown and hidden together with pendingButton.
     */
    @FieldTag(R.id.v_bottom_divider)
    private View pendingContainer;
    @FieldTag(R.id.ll_error)
    private View errorView;
    @FieldTag(R.id.pb_retry)
    private View retryView;
    private DragControlView dragControl;
    /**
     * Evaluation dialog on screen, if any; kept so a sheet switch, destroy or reload can close it,
     * and so late callbacks can tell whether their dialog is still current.
     */
    private WorkSheetOptionDialog evaluationDialog;

    @Override
    protected void setupPager() {
        // 标签页在工单详情加载完成后再构建
    }

    @Override
    protected TabData[] getTabs() {
        // No tabs at creation; the real list comes from buildTabs once the detail has loaded.
        return new TabData[0];
    }

    /**
     * True when the fragment is attached, the sheet with this id is still shown and no detail load
     * has started since rid was captured.
     */
    private boolean isCurrentSheet(long id, int rid) {
        return isAdded() && worksheet != null && worksheet.getId() == id && requestId == rid;
    }

    /**
     * Check used by the custom action path: attached, same sheet id, and requestId unchanged since
     * rid was taken.
     */
    private boolean isCurrentRequest(long id, int rid) {
        return isAdded() && worksheet != null && worksheet.getId() == id && requestId == rid;
    }

    /**
     * Evaluation-flow check against sheetSeq; unlike the two checks above it does not test
     * isAdded.
     */
    private boolean isCurrentSheetSeq(long id, long seq) {
        return worksheet != null && worksheet.getId() == id && sheetSeq == seq;
    }

    private boolean isCreator() {
        return worksheet.isCreator();
    }

    /**
     * Dialog callback: it proceeds only on button code 0, the code confirmAndRun also treats as
     * confirmation.
     */
    private void approveSheet(int which) {
        if (which != 0) return;
        showLoading(getString(R.string.work_sheet_flow_submitting));
        WorkSheetService.approveSheet(worksheet.getId(), (code, response) -> onApproveResult(code, response));
    }

    /**
     * On success the sheet is marked not held and the tabs and bar are redrawn at once from the
     * local copy; refreshAfterAction then reloads it from the server with the flow view requested.
     */
    private void onApproveResult(int code, ApiResponse response) {
        dismissLoading();
        if (code == 200) {
            ToastUtil.showShortRes(R.string.work_sheet_approved);
            setResultCode(10);
            worksheet.setHolding(false);
            refreshTabChildren();
            refreshAfterAction();
        } else {
            ErrorHandler.handle(code);
        }
    }

    /**
     * Builds the tabs in a fixed order: details, each classification that has fields, customer
     * data, consult record, then one tab per custom form.
     */
    protected TabData[] buildTabs() {
        List<WorkSheetItem.ClassIficationItem> classIficationItems = worksheet.getClassIficationItemList();

        //只保留有字段的分类，用户信息分类除外
        for (Iterator<WorkSheetItem.ClassIficationItem> it = classIficationItems.iterator(); it.hasNext(); ) {
            WorkSheetItem.ClassIficationItem classIficationItem = it.next();
            if ((classIficationItem.getFields() == null || classIficationItem.getFields().size() == 0)) {
                if (!"用户信息".equals(classIficationItem.getName())) {
                    // Removal goes through the iterator so the loop can delete entries from the
                    // sheet's list while walking it.
                    it.remove();
                }
            }
        }

        //自定义表单
        int customFormSize = classifications != null ? classifications.size() : 0;
        // Three fixed tabs, plus one per kept classification, plus one per form; e.g. two kept
        // classifications and one form give 6 slots, filled as details, two classifications,
        // customer data, consult record, form.
        TabData[] tabDatas = new TabData[3 + classIficationItems.size() + customFormSize];
        //详情
        int index = 0;
        tabDatas[index++] = new TabData(WorkSheetInfoFragment.class, "详情", 0, 0);
        for (int i = 0; i < classIficationItems.size(); i++) {
            // Classification tabs carry the classification id as their extra argument.
            tabDatas[index++] = new TabData(WorkSheetClassificationFragment.class, classIficationItems.get(i).getName(), 0, 0, classIficationItems.get(i).getId());
        }
        //客户资料
        tabDatas[index++] = new TabData(WorkSheetUserInfoFragment.class, "客户资料", 0, 0);
        //咨询记录
        TabData consultTabData;
        // With a session the consult tab shows its messages; otherwise a placeholder fragment is
        // tagged with the fixed empty-state text.
        if (session != null) {
            consultTabData = new TabData(ConsultMessageFragment.class, "咨询记录", 0, 0);
            consultTabData.setTag(session);
        } else {
            consultTabData = new TabData(EmptyDataFragment.class, "咨询记录", 0, 0);
            consultTabData.setTag("暂无咨询记录");
        }
        tabDatas[index++] = consultTabData;
        //自定义表单
        if (classifications != null) {
            for (FormClassificationItem formClassificationItem : classifications) {
                TabData tabData = new TabData(FormFragment.class, formClassificationItem.getFormName(), 0, 0);
                tabData.setTag(formClassificationItem);
                tabDatas[index++] = tabData;
            }
        }

        return tabDatas;
    }

    /**
     * The first call creates the adapter, with the offscreen limit equal to the tab count so every
     * tab stays alive. Later calls return to the first page and swap data asynchronously. The new
     * tabSeq makes an older refreshTabDatas callback a no-op.
     */
    public void refreshTabsView() {
        tabDatas = buildTabs();
        if (adapter == null) {
            adapter = new TabPagerAdapter(getFragmentManager(), getActivity(), pager, tabDatas);
            adapter.setLazyLoad(true);
            pager.setOffscreenPageLimit(adapter.getTabCount());
            pager.setPageTransformer(true, new FadePageTransformer());
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(this);
            pager.setScrollable(scrollable());
            refreshTabs();
        } else {
            // Jumps back to the first page before the swap; tabsNeedRefresh is cleared so only
            // this attempt's outcome decides whether onResume retries.
            pager.setCurrentItem(0);
            tabsNeedRefresh = false;
            final long rid = ++tabSeq;
            adapter.refreshTabDatas(tabDatas, enabled -> onTabsPrepared(rid, enabled));
        }
    }

    private void onTabsPrepared(long rid, boolean enabled) {
        // Drops the result of a superseded swap, or one that finishes after onDestroy bumped
        // tabSeq.
        if (rid != tabSeq) return;
        // A rejected swap is remembered, so onResume can rebuild the tabs later.
        tabsNeedRefresh = !enabled;
        if (enabled) {
            refreshTabs();
        }
    }

    @Override
    protected boolean scrollable() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The page and the optional session both come from the fragment arguments; a missing page
        // yields an empty one, which leads to the early return below.
        pageData = (WorkSheetItemPage) getArguments().getSerializable("EXTRA_LOAD_MORD_DATA");
        if (pageData == null) {
            pageData = new WorkSheetItemPage();
        }

        worksheetItems = pageData.getItems();
        // With no items nothing is wired up: the buttons get no listeners and no detail is loaded.
        if (worksheetItems == null || worksheetItems.size() == 0) {
            return;
        }

        // The next-sheet control is visible only when the page asks for it.
        if (pageData.isNeedNextBtn()) {
            dragControl.setVisibility(View.VISIBLE);
        } else {
            dragControl.setVisibility(View.GONE);
        }
        worksheet = worksheetItems.get(0);
        if (getArguments().getSerializable("session") != null) {
            session = (ChatSession) getArguments().getSerializable("session");
        }

        if (worksheet == null) {
            return;
        }

        // Listeners are attached only once a sheet exists, since every handler reads worksheet.
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        tertiaryButton.setOnClickListener(this);
        pendingButton.setOnClickListener(this);
        dragControl.setOnClickListener(this);

        // loadDetail starts the server load; the bar is drawn right away from the list item, so it
        // already shows buttons while the detail loads.
        loadDetail();
        refreshDetailViews();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 700 comes from the flow screens started in handleButtonAction (flow, sign,
        // reassign, custom action). Even a cancelled flow screen triggers a reload, without the
        // flow view.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 700) {
                reloadSheet(false);
            }
            return;
        }
        if (requestCode == 700) {
            // A flow result counts only when it names the sheet still on display. Types 4 and 5
            // are the buttons that open WorkSheetSignActivity; they select the alternative
            // no-permission toast in refreshSheet.
            if (data != null && data.getLongExtra("flowWorksheetId", 0) == worksheet.getId()) {
                setResultCode(10);
                int actionType = data.getIntExtra("flowActionType", 0);
                refreshSheet(false, actionType == 4 || actionType == 5);
            }
            return;
        }

        switch (requestCode) {
            case 1:
                // For an auto-flow sheet (type 2) the result is published and the sheet reloaded
                // with the flow view; otherwise only the tabs and bar are redrawn from the local
                // copy.
                if (worksheet.getAutoFlowType() == 2) {
                    setResultCode(10);
                    refreshAfterAction();
                } else {
                    refreshTabChildren();
                }
                break;
            case 2:
            case 5:
                setResultCode(10);
                // Reloads without the flow view for auto-flow sheets and with it for all others.
                reloadSheet(worksheet.getAutoFlowType() != 2);
                break;
            case 4:
            case 6:
                setResultCode(10);
                refreshAfterAction();
                break;
            case 3:
                // A returned reopen text starts the transmit screen with it, through the activity
                // rather than this fragment; without text the result is published and the sheet
                // reloaded.
                String reopenText = data != null ? data.getStringExtra("extra_reopen_text") : null;
                if (!TextUtils.isEmpty(reopenText)) {
                    WorkSheetTransmitActivity.startForActivity(getActivity(), 2, worksheet, reopenText);
                } else {
                    setResultCode(10);
                    refreshAfterAction();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by their current text, because refreshDetailViews reuses the same
        // four views for different roles; a new role or a changed label must be handled in both
        // places.
        switch (v.getId()) {
            case R.id.tv_primary_button:
                if (primaryButton.getText().toString().equals(getString(R.string.work_sheet_evaluate))) {
                    evaluateSheet();
                } else if (primaryButton.getText().toString().equals(getString(R.string.work_sheet_immediate_reply))) {
                    WorkSheetReplyActivity.start(this, 1, worksheet.getId());
                } else if (primaryButton.getText().toString().equals(getString(R.string.work_sheet_reprocess))) {
                    WorkSheetUpdateActivity.start(this, worksheet, 1, 3);
                }
                break;
            case R.id.tv_secondary_button:
                if (secondaryButton.getText().toString().equals(getString(R.string.work_sheet_evaluate))) {
                    evaluateSheet();
                } else if (secondaryButton.getText().toString().equals(getString(R.string.work_sheet_finish))) {
                    onCompleteClick();
                } else if (secondaryButton.getText().toString().equals(getString(R.string.work_sheet_transmit))) {
                    WorkSheetTransmitActivity.startForFragment(this, 2, worksheet, null);
                } else if (secondaryButton.getText().toString().equals(getString(R.string.work_sheet_replied))) {
                    WorkSheetUpdateActivity.start(this, worksheet, 3, 4);
                } else if (secondaryButton.getText().toString().equals(getString(R.string.work_sheet_redistribute))) {
                    WorkSheetUpdateActivity.start(this, worksheet, 4, 5);
                }
                break;
            case R.id.tv_tertiary_button:
                if (tertiaryButton.getText().toString().equals(getString(R.string.work_sheet_finish))) {
                    onCompleteClick();
                } else if (tertiaryButton.getText().toString().equals(getString(R.string.work_sheet_approval))) {
                    confirmApprove();
                } else if (tertiaryButton.getText().toString().equals(getString(R.string.work_sheet_claim))) {
                    confirmClaim();
                }
                break;
            case R.id.tv_pending_button:
                if (pendingButton.getText().toString().equals(getString(R.string.work_sheet_finish))) {
                    onCompleteClick();
                } else if (pendingButton.getText().toString().equals(getString(R.string.work_sheet_reply_to_customer))) {
                    WorkSheetReplyActivity.startPendingReply(this, 6, 1, worksheet.getId());
                } else if (pendingButton.getText().toString().equals(getString(R.string.work_sheet_reply_to_decide))) {
                    WorkSheetReplyActivity.startPendingReply(this, 6, 2, worksheet.getId());
                }
                break;
            case R.id.dcv_next_worksheet://切换下一工单
                // Shows the next loaded sheet if there is one, else fetches the next page, which
                // advances by itself when it brings new sheets; once the list is exhausted only a
                // toast appears.
                if (currentIndex < worksheetItems.size() - 1) {
                    showNextSheet();
                } else if (!noMoreData) {
                    loadMoreSheets();
                } else {
                    ToastUtil.showLong("没有更多工单了");
                }
                break;
            default:
                break;
        }
    }

    private void showNextSheet() {
        // Bumping sheetSeq first makes any evaluation callback still in flight for the old sheet a
        // no-op; its dialog is closed and the old session dropped, so the consult tab is rebuilt
        // for the new sheet.
        sheetSeq += 1;
        if (evaluationDialog != null && evaluationDialog.isShowing()) {
            evaluationDialog.dismiss();
        }
        evaluationDialog = null;
        currentIndex++;
        worksheet = worksheetItems.get(currentIndex);
        session = null;
        // The badge is reset for pages of type 1 or 3 and for any unread sheet; the callback
        // captures the id, so the manager records the sheet that was actually reset.
        if (pageData.getType() == 1 ||
                pageData.getType() == 3 ||
                !worksheet.isRead()
        ) {
            final long sheetId = worksheet.getId();
            WorkSheetService.resetBadge(sheetId, "pending",
                    (code, response) -> onBadgeReset(sheetId, code, response));
        }
        loadDetail();
    }

    /**
     * On success the id is recorded as pending in WorkSheetManager, worksheet is marked read, and
     * this tab's badge drops by one, e.g. from 4 to 3.
     */
    private void onBadgeReset(long sheetId, int code, ApiResponse response) {
        if (code == 200) {
            WorkSheetManager.getInstance().addPendingId(sheetId);
            worksheet.setIsRead(true);
            adapter.notifyDataSetChanged();
            setTabBadgeCount(getTabData().getBadgeCount() - 1);
        }
    }

    /**
     * Shows or hides the pending button and its container together; when the sheet cannot be
     * pended both stay hidden, whatever visible says.
     */
    private void setPendingButtonVisible(boolean visible) {
        if (worksheet.isCanPending()) {
            pendingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            pendingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            pendingContainer.setVisibility(View.GONE);
            pendingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the generic flow confirmation question and runs action only on button code 0.
     */
    private void confirmAndRun(Runnable action) {
        DialogUtils.createDefaultTwoButtonDialog(getContext(), null, getString(R.string.work_sheet_confirm_flow_title), true, code -> {
            if (code == 0) {
                action.run();
            }
        });
    }

    private void confirmClaim() {
        DialogUtils.createDefaultTwoButtonDialog(getContext(), null, "确认接单吗？", true, code -> claimSheet(code));
    }

    private void confirmApprove() {
        DialogUtils.createDefaultTwoButtonDialog(getContext(), null, getString(R.string.work_sheet_confirm_approve), true, code -> approveSheet(code));
    }

    /**
     * Finish for the fixed buttons. Focus is cleared and the keyboard hidden before the checks. A
     * missing required field sets the done-click flag on the sheet and pushes the sheet to the
     * tabs; otherwise a confirmation runs completeSheet for the id captured now.
     */
    private void onCompleteClick() {
        if (actionBusy || worksheet == null) return;
        View intimate = getView();
        View focused = intimate == null ? null : intimate.findFocus();
        KeyboardUtils.hideKeyboard(focused != null ? focused : intimate);
        if (focused != null) focused.clearFocus();
        if (!isRequiredFieldsFilled()) {
            ToastUtil.showShort("必填项不能为空");
            worksheet.setClickDoneBtn(true);
            refreshTabChildren();
        } else {
            long sheetId = worksheet.getId();
            confirmAndRun(() -> completeSheet(sheetId));
        }
    }

    private void completeSheet(long id) {
        if (actionBusy) return;
        // Checked again after the dialog: if the user moved to another sheet meanwhile, nothing is
        // sent for the captured id.
        if (!isAdded() || worksheet == null || worksheet.getId() != id) {
            if (isAdded()) ToastUtil.showShort("工单已刷新，请重新操作");
            return;
        }
        // Refuses while WorkSheetService still reports a field save pending for this sheet.
        if (WorkSheetService.isPending(id)) {
            ToastUtil.showShort("字段正在保存，请保存完成后重试");
            return;
        }
        // actionBusy is set before the request and cleared in onFinishResult, even when the sheet
        // has changed by then.
        actionBusy = true;
        showLoading(getString(R.string.work_sheet_flow_submitting));
        WorkSheetService.finishSheet(id, (code, response) -> onFinishResult(id, code, response));
    }

    private void onFinishResult(long id, int code, ApiResponse response) {
        actionBusy = false;
        dismissLoading();
        // A result for a sheet no longer shown is dropped once the busy flag and dialog are reset.
        // On success action status 20 is set locally so the bar is redrawn before the reload
        // returns.
        if (!isAdded() || worksheet == null || worksheet.getId() != id) return;
        if (code == 200) {
            ToastUtil.showShortRes(R.string.work_sheet_finished);
            worksheet.setActionStatus(20);
            refreshTabChildren();
            setResultCode(10);
            refreshAfterAction();
        } else {
            ErrorHandler.handle(code);
        }
    }

    /**
     * Finish path for flow button type 3. The sheet JSON and rid were captured when the confirm
     * dialog opened; a changed requestId, from a reload or a switch, aborts with a toast.
     */
    private void prepareHandleSheet(long id, int rid, JSONObject sheet) {
        if (actionBusy) return;
        if (!isCurrentSheet(id, rid)) {
            if (isAdded()) ToastUtil.showShort("工单已刷新，请重新操作");
            return;
        }
        if (WorkSheetService.isPending(id)) {
            ToastUtil.showShort("字段正在保存，请保存完成后重试");
            return;
        }
        actionBusy = true;
        showLoading(getString(R.string.work_sheet_flow_submitting));
        // Fetches a fresh detail before acting, so the node and permission check runs on server
        // state rather than on the local copy.
        WorkSheetApi.getSheetDetail(sheet, (c, r) -> onHandleSheetPrecheck(id, rid, sheet, c, r));
    }

    private void onHandleSheetPrecheck(long id, int rid, JSONObject sheet, int code, ApiResponse response) {
        if (!isCurrentSheet(id, rid)) {
            resetActionBusy();
            return;
        }
        // Anything other than a 200 carrying a JSON object ends the attempt with the mapped error
        // text.
        if (code != 200 || response == null || !(response.getData() instanceof JSONObject)) {
            showActionError(FlowActionUtils.getErrorMessage(code));
            return;
        }
        JSONObject fresh = (JSONObject) response.getData();
        // canPerformButton compares the captured sheet with the fresh one for button type 3 and
        // the user's role; a mismatch stops the action.
        if (!FlowActionUtils.canPerformButton(sheet, fresh, 3, SessionManager2.getInstance().getRole())) {
            showActionError("节点或权限已变化，请刷新工单后重试");
            return;
        }
        // A non-null result is shown as the field still to fill and stops the action.
        String requiredField = FlowActionUtils.validateRequiredField(fresh);
        if (requiredField != null) {
            showActionError("请先填写：" + requiredField);
            return;
        }
        // The action is sent against the fresh JSON, with type 3, an empty string and an empty
        // array.
        WorkSheetApi.handleSheetAction(fresh, 3, "", new JSONArray(), null, (c, r) -> onHandleSheetResult(id, rid, c, r));
    }

    /**
     * Ends a finish attempt: clears actionBusy, closes the loading dialog and shows the message.
     */
    private void showActionError(String message) {
        actionBusy = false;
        dismissLoading();
        ToastUtil.showShort(message);
    }

    private void onHandleSheetResult(long id, int rid, int code, ApiResponse response) {
        // If the sheet changed while the request ran, the busy state is released but the result is
        // not shown.
        if (!isCurrentSheet(id, rid)) {
            resetActionBusy();
            return;
        }
        actionBusy = false;
        dismissLoading();
        if (code != 200) {
            ToastUtil.showShort(FlowActionUtils.getErrorMessage(code));
            return;
        }
        ToastUtil.showShortRes(R.string.work_sheet_finished);
        setResultCode(10);
        // Reloads without the flow view; refreshSheet rebuilds the tabs once the form list has
        // returned.
        reloadSheet(false);
    }

    /**
     * Same confirmation rule as approveSheet: only button code 0 proceeds.
     */
    private void claimSheet(int which) {
        if (which != 0) return;
        showLoading(getString(R.string.work_sheet_flow_submitting));
        WorkSheetService.handleSheet(worksheet.getId(), (code, response) -> onClaimResult(code, response));
    }

    private void onClaimResult(int code, ApiResponse response) {
        dismissLoading();
        if (code == 200) {
            ToastUtil.showShort("接单成功");
            setResultCode(10);
            worksheet.setHolding(true);
            refreshTabChildren();
            refreshAfterAction();
        } else if (code == 8803) {
            // Code 8803 gets a fixed toast and a reload instead of going to ErrorHandler.
            ToastUtil.showShort("此工单已被其他人受理");
            refreshAfterAction();
        } else {
            ErrorHandler.handle(code);
        }
    }

    /**
     * Evaluation runs in server steps guarded by one sheetSeq value: status check, satisfaction
     * rule, then the dialog. If the local status is not 1, only the hint text is shown and no
     * request is made.
     */
    private void evaluateSheet() {
        if (worksheet == null) return;
        if (worksheet.getEvaluationStatus() != 1) {
            // 不可评价：仅提示评价文案，不发起请求
            if (!TextUtils.isEmpty(worksheet.getEvaluationTxt())) {
                ToastUtil.showShort(worksheet.getEvaluationTxt());
            }
            return;
        }
        final long id = worksheet.getId();
        // A new sequence value makes any earlier evaluation callback stale; the same value is
        // handed on through loadSatisfactionRule and showEvaluationDialog.
        final long rid = ++sheetSeq;
        showLoading(getString(R.string.work_sheet_loading_detail));
        WorkSheetService.getEvaluationStatus(id, new FragmentHttpCallback<EvaluationStatus>(this) {
            @Override
            protected void onResultWhileAdded(int code, EvaluationStatus status) {
                if (!isCurrentSheetSeq(id, rid)) return;
                if (code == 200 && status != null) {
                    // The server status overwrites the local one and the bar is redrawn before
                    // deciding; if the sheet is no longer evaluable, the server text or the
                    // fallback string is shown and the whole sheet is reloaded.
                    worksheet.setEvaluationStatus(status.getEvaluationStatus());
                    worksheet.setEvaluationTxt(status.getEvaluationTxt());
                    refreshDetailViews();
                    if (status.getEvaluationStatus() != 1) {
                        dismissLoading();
                        ToastUtil.showShort(TextUtils.isEmpty(status.getEvaluationTxt()) ? getString(R.string.work_sheet_evaluation_unavailable) : status.getEvaluationTxt());
                        reloadSheetDetail(id, rid);
                        return;
                    }
                    // The loading dialog stays up until the rule arrives.
                    loadSatisfactionRule(id, rid);
                } else {
                    dismissLoading();
                    ToastUtil.showShortRes(R.string.work_sheet_evaluation_load_failed);
                }
            }
        });
    }

    private void loadSatisfactionRule(long id, long rid) {
        WorkSheetService.getSatisfactionRule(id, new FragmentHttpCallback<WorksheetEvaluation>(this) {
            @Override
            protected void onResultWhileAdded(int code, WorksheetEvaluation evaluation) {
                if (!isCurrentSheetSeq(id, rid)) return;
                dismissLoading();
                // The dialog opens only for a rule that reports itself valid; every other outcome
                // just toasts.
                if (code == 200 && evaluation != null && evaluation.isValid()) {
                    showEvaluationDialog(id, rid, evaluation);
                } else {
                    ToastUtil.showShortRes(R.string.work_sheet_evaluation_load_failed);
                }
            }
        });
    }

    private void showEvaluationDialog(long id, long rid, WorksheetEvaluation evaluation) {
        // A stale sequence or a missing context means no dialog is shown.
        if (!isCurrentSheetSeq(id, rid) || getContext() == null) return;
        WorkSheetOptionDialog dialog = new WorkSheetOptionDialog(getContext(), evaluation);
        evaluationDialog = dialog;
        // The listener clears the field only while it still points at this dialog, so an older
        // dialog closing late cannot clear a newer one.
        dialog.setOnDismissListener(d -> {
            if (evaluationDialog == dialog) evaluationDialog = null;
        });
        dialog.setOnSubmitListener(submission -> submitEvaluation(id, dialog, evaluation, submission));
        dialog.show();
    }

    private void submitEvaluation(long id, WorkSheetOptionDialog dialog, WorksheetEvaluation evaluation, WorkSheetOptionDialog.Submission submission) {
        // Ignores submits from a dialog that is no longer current or for a sheet the user has
        // left.
        if (worksheet == null || worksheet.getId() != id || evaluationDialog != dialog) return;
        final long rid = ++sheetSeq; // 递增序号，使之前发出的请求回调失效
        // The dialog stays in submitting state until the answer; failure takes it out again,
        // success closes the dialog.
        dialog.setSubmitting(true);
        WorkSheetService.clickEvaluation(id, submission.getValue(), evaluation.getModel(), evaluation.getEvaluationWay(),
                submission.getTags(), submission.getComment(), submission.getStatus(), new FragmentHttpCallback<ApiResponse>(this) {
                    @Override
                    protected void onResultWhileAdded(int code, ApiResponse response) {
                        if (!isCurrentSheetSeq(id, rid) || evaluationDialog != dialog) return;
                        // Success needs code 200 and a payload equal to Boolean TRUE; a 200 with
                        // false or with another type counts as failure.
                        boolean success = code == 200 && response != null && Boolean.TRUE.equals(response.getData());
                        if (success) {
                            // Status 2 is the value updateEvaluationButton labels as already
                            // evaluated.
                            worksheet.setEvaluationStatus(2);
                            refreshDetailViews();
                            setResultCode(10);
                            dialog.dismiss();
                            ToastUtil.showShort(TextUtils.isEmpty(evaluation.getMessageThanks()) ? getString(R.string.work_sheet_evaluation_submitted) : evaluation.getMessageThanks());
                            // 提交成功后以服务端为准刷新工单
                            reloadSheetDetail(id, rid);
                        } else {
                            dialog.setSubmitting(false);
                            // The server message is used only for a non-200 code with a non-empty
                            // message; otherwise the fallback string.
                            String message = code != 200 && response != null && !TextUtils.isEmpty(response.getMessage())
                                    ? response.getMessage() : getString(R.string.work_sheet_evaluation_unavailable);
                            // 提交失败：重新查询评价状态，已不可评价时关闭弹窗
                            loadEvaluationStatus(id, rid, dialog, message);
                        }
                    }
                });
    }

    private void loadEvaluationStatus(long id, long rid, WorkSheetOptionDialog dialog, String message) {
        WorkSheetService.getEvaluationStatus(id, new FragmentHttpCallback<EvaluationStatus>(this) {
            @Override
            protected void onResultWhileAdded(int code, EvaluationStatus status) {
                if (!isCurrentSheetSeq(id, rid) || evaluationDialog != dialog) return;
                // Keeps the submit error unless the server now reports the sheet not evaluable
                // with its own text; e.g. status 2 with text shows that text and closes the
                // dialog.
                String displayMessage = message;
                if (code == 200 && status != null) {
                    worksheet.setEvaluationStatus(status.getEvaluationStatus());
                    worksheet.setEvaluationTxt(status.getEvaluationTxt());
                    refreshDetailViews();
                    if (status.getEvaluationStatus() != 1) {
                        displayMessage = TextUtils.isEmpty(status.getEvaluationTxt()) ? message : status.getEvaluationTxt();
                        dialog.dismiss();
                    }
                }
                ToastUtil.showShort(displayMessage);
                // 以服务端为准刷新工单
                reloadSheetDetail(id, rid);
            }
        });
    }

    /**
     * 重新拉取工单详情并刷新底栏与各标签页（不显示 loading）。
     */
    private void reloadSheetDetail(long id, long rid) {
        WorkSheetService.getSheetDetailById(id, new FragmentHttpCallback<WorkSheetItem>(this) {
            @Override
            protected void onResultWhileAdded(int code, WorkSheetItem sheet) {
                // The sheet is replaced only by a result with a matching id; tabs and bar are
                // redrawn even on failure, from whatever sheet is held.
                if (!isCurrentSheetSeq(id, rid)) return;
                if (code == 200 && sheet != null && sheet.getId() == id) {
                    worksheet = sheet;
                }
                refreshTabChildren();
            }
        });
    }

    /**
     * A second call while shown only changes the message, so overlapping requests share the dialog
     * and the first dismissLoading hides it.
     */
    private void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.setMessage(text);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Uses cancel; the null check lets callbacks call it before any dialog was created.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Full detail load with a loading dialog. On success it continues with the session, if the
     * sheet has one, then the form list, and only after that dismisses the dialog and rebuilds the
     * tabs. A newer requestId makes this callback do nothing.
     */
    private void loadDetail() {
        requestId++;
        final int seq = requestId;
        loadingDetail = true;
        showLoading(getString(R.string.work_sheet_loading_detail));
        WorkSheetService.loadSheet(worksheet, new FragmentHttpCallback<WorkSheetItem>(this) {
            @Override
            protected void onResultWhileAdded(int code, WorkSheetItem item) {
                if (seq != requestId) return;
                loadingDetail = false;
                // detailLoaded turns true on failure as well, so isShowing also reports true after
                // an error.
                detailLoaded = true;
                if (code != 200 || item == null) {
                    dismissLoading();
                    ToastUtil.showShortRes(R.string.work_sheet_load_detail_failed);
                    // Failure shows the retry view; its click starts a fresh load with a new
                    // requestId.
                    retryView.setVisibility(View.VISIBLE);
                    retryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDetail();
                        }
                    });
                } else {
                    worksheet = item;
                    if (worksheet != null && worksheet.getSessionId() > 0) {
                        // The session is optional: a failed session fetch still continues to the
                        // form list, with session unchanged.
                        ChatApi.getSession(worksheet.getSessionId(), (c, s) -> {
                            if (c == 200) {
                                session = s;
                            }
                            loadFormClassifications(() -> onSessionTabsLoaded());
                        });
                    } else {
                        loadFormClassifications(() -> onFallbackLoaded());
                    }
                }
            }

            private void onSessionTabsLoaded() {
                dismissLoading();
                refreshTabsView();
                errorView.setVisibility(View.GONE);
            }

            private void onFallbackLoaded() {
                dismissLoading();
                refreshTabsView();
                errorView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Silent reload after an action, without a loading dialog. It bumps requestId, so a flow
     * action captured earlier is rejected as stale, and the callback also requires the same sheet
     * to still be shown.
     */
    private void refreshSheet(boolean showFlowAfterLoad, boolean afterSign) {
        if (worksheet == null) return;
        requestId++;
        final int seq = requestId;
        loadingDetail = true;
        final long sheetId = worksheet.getId();
        WorkSheetService.loadSheet(worksheet, showFlowAfterLoad, new FragmentHttpCallback<WorkSheetItem>(this) {
            @Override
            protected void onResultWhileAdded(int code, WorkSheetItem sheet) {
                if (seq != requestId || worksheet == null || worksheet.getId() != sheetId) return;
                loadingDetail = false;
                // Code 8150 publishes result 10 and closes the screen; afterSign only selects
                // which toast text appears.
                if (code == 8150) {
                    setResultCode(10);
                    ToastUtil.showShort(afterSign ? "加签成功，当前工单已无查看权限" : "当前账号已无权限查看该工单");
                    Activity activity = getActivity();
                    if (activity != null) activity.finish();
                    return;
                }
                // A failed reload only toasts and keeps the old sheet and tabs.
                if (code != 200 || sheet == null) {
                    ToastUtil.showShort("工单刷新失败，请重新进入详情重试");
                }
                if (code == 200 && sheet != null && sheet.getId() == sheetId) {
                    worksheet = sheet;
                    // An open evaluation dialog is closed when the reloaded sheet is no longer
                    // evaluable, i.e. its status is not 1.
                    if (evaluationDialog != null && evaluationDialog.isShowing() && worksheet.getEvaluationStatus() != 1) {
                        evaluationDialog.dismiss();
                    }
                    // The form list is fetched again before the tabs are rebuilt, so the custom
                    // form tabs follow the reloaded sheet.
                    loadFormClassifications(() -> refreshTabsView());
                }
            }
        });
    }

    /**
     * Fetches one list page, parsed with Gson, and appends the sheets not yet in the list. A page
     * with fewer than PAGE_SIZE entries, e.g. 9 of 15, ends paging, and the offset grows by the
     * number of sheets kept.
     */
    private void loadSheetList(boolean forceRefresh) {
        FragmentCallback<QiyukfApiBase<JsonObject>> callback = new FragmentCallback<QiyukfApiBase<JsonObject>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<JsonObject> apiBase) {
                JsonArray jsonArray = null;
                if (apiBase == null || apiBase.getResult() == null) {
                    jsonArray = null;
                } else {
                    jsonArray = apiBase.getResult().getAsJsonArray("list");
                }
                if (jsonArray != null && apiBase.getCode() == 200) {
                    Gson gson = new Gson();
                    List<WorkSheetItem> sheetItems = gson.fromJson(jsonArray, new TypeToken<List<WorkSheetItem>>() {
                    }.getType());

                    if (jsonArray.size() < PAGE_SIZE) {
                        noMoreData = true;
                    }

                    appendSheets(sheetItems, Integer.parseInt(apiBase.getTotal()));
                    // Moves forward only if something new landed after the current index, e.g. a
                    // page made entirely of duplicates does not.
                    if (currentIndex < worksheetItems.size() - 1) {
                        showNextSheet();
                    }
                } else {
                    // A null result, a missing list or a non-200 code all end paging.
                    noMoreData = true;
                    ToastUtil.showLong("没有更多工单了");
                }
            }
        };

        // forceRefresh requests from offset 0; loadMoreSheets always passes false, so paging
        // continues from pageData's offset. The two string arguments after the sort order are
        // fixed values.
        RPCApiFactory.create(QiyukfApi.class).getWorkSheetItems(
                PAGE_SIZE, forceRefresh ? 0 : pageData.getOffset(), pageData.getWorkSheetFilterId(), pageData.getSortBy(),
                "Android", String.valueOf(116),
                PrefsStore.getTokenValue()
        ).enqueue(callback);
    }

    private void loadMoreSheets() {
        loadSheetList(false);
    }

    /**
     * Requests the custom forms for the current sheet and process instance, then runs onDone. The
     * sheet instance and requestId are captured, so a reply arriving after a switch or reload
     * changes nothing and onDone is not run.
     */
    private void loadFormClassifications(Runnable onDone) {
        final WorkSheetItem sheet = worksheet;
        final int seq = requestId;

        // 自动流转工单加载表单期间标记为加载中
        if (worksheet.getAutoFlowType() == 2) {
            loadingDetail = true;
        }

        FragmentCallback<QiyukfApiBase<FormClassificationResponse>> callback = new FragmentCallback<QiyukfApiBase<FormClassificationResponse>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<FormClassificationResponse> apiBase) {
                if (worksheet != sheet || seq != requestId) return;
                // onResponse only stores the list; a non-200 code or an empty result clears it.
                if (apiBase.getCode() == 200 && apiBase.getResult() != null) {
                    classifications = apiBase.getResult().getFormClassification();
                } else {
                    classifications = null;
                }
            }

            // onFinish clears the loading flag, clears the list if the call failed, and runs
            // onDone, which is where the tabs get rebuilt.
            @Override
            public void onFinish(Call<QiyukfApiBase<FormClassificationResponse>> call, boolean failed) {
                if (worksheet != sheet || seq != requestId) return;
                loadingDetail = false;
                if (failed) {
                    Logger.warn(TAG, "getFormList failed, hasError=true");
                    classifications = null;
                }
                if (onDone != null) {
                    onDone.run();
                }
            }
        };

        RPCApiFactory.create(QiyukfApi.class).getFormList(worksheet.getId(), worksheet.getProcessInstanceExeId(), PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * Drops from items every entry whose id already occurs in existingItems; the nested loops cost
     * existing × new comparisons, e.g. 30 × 15.
     */
    private void removeExisting(List<WorkSheetItem> existingItems, List<WorkSheetItem> items) {
        for (WorkSheetItem oldItem : existingItems) {
            Iterator<WorkSheetItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                WorkSheetItem item = iterator.next();
                if (oldItem.getId() == item.getId()) {
                    iterator.remove();
                }
            }
        }
    }

    private void appendSheets(List<WorkSheetItem> items, int total) {
        removeExisting(worksheetItems, items);
        // The offset advances by the count actually appended, after duplicates were removed.
        pageData.setOffset(pageData.getOffset() + items.size());
        worksheetItems.addAll(items);
    }

    /**
     * Rebuilds the bottom bar from the sheet state. Everything is first hidden, enabled and fully
     * opaque, one branch then chooses the buttons, and the later passes (pending button,
     * staff-config finish, evaluation) may override that choice, so their order matters.
     */
    private void refreshDetailViews() {
        actionBar.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        tertiaryButton.setVisibility(View.GONE);
        pendingButton.setVisibility(View.GONE);
        pendingContainer.setVisibility(View.GONE);
        primaryButton.setEnabled(true);
        secondaryButton.setEnabled(true);
        tertiaryButton.setEnabled(true);
        pendingButton.setEnabled(true);
        primaryButton.setAlpha(1);
        secondaryButton.setAlpha(1);
        tertiaryButton.setAlpha(1);
        pendingButton.setAlpha(1);

        // Auto-flow sheets (type 2) use the server-driven action row from renderActionButtons and
        // skip every fixed-button rule below.
        final boolean autoFlow = worksheet.getAutoFlowType() == 2;
        actionBar.findViewById(R.id.ll_handle_actions).setVisibility(autoFlow ? View.GONE : View.VISIBLE);
        actionBar.findViewById(R.id.hsv_flow_actions).setVisibility(autoFlow ? View.VISIBLE : View.GONE);
        if (autoFlow) {
            renderActionButtons();
            return;
        }

        // Any non-zero flow status counts as a flow; actionStatus selects the layout.
        boolean hasFlow = worksheet.getFlowStatus() != 0;
        int actionStatus = worksheet.getActionStatus();
        if (isCreator()) {
            actionBar.setVisibility(View.VISIBLE);
            // For status 5 a creator in the sheet's group gets reply and claim, with reply hidden
            // when a flow exists; outside the group, a flow hides the bar and no flow leaves reply
            // alone.
            if (actionStatus == 5) {
                if (isInStaffGroup()) {
                    primaryButton.setVisibility(hasFlow ? View.GONE : View.VISIBLE);
                    secondaryButton.setVisibility(View.GONE);
                    tertiaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setText(R.string.work_sheet_immediate_reply);
                    tertiaryButton.setText(R.string.work_sheet_claim);
                } else {
                    if (hasFlow) {
                        actionBar.setVisibility(View.GONE);
                    } else {
                        primaryButton.setVisibility(View.VISIBLE);
                        secondaryButton.setVisibility(View.GONE);
                        tertiaryButton.setVisibility(View.GONE);
                        primaryButton.setText(R.string.work_sheet_immediate_reply);
                    }
                }
                setPendingButtonVisible(true);
                pendingButton.setText(R.string.work_sheet_reply_to_customer);
            } else if (actionStatus == 10) {
                // Status 10 with a flow: the holder gets reply and replied, plus finish at flow
                // status 3 or approval otherwise; anyone else gets reply and finish.
                // notFinishStaffId hides finish in each case.
                if (hasFlow) {
                    if (isHolder()) {
                        if (worksheet.getFlowStatus() == 3) {
                            primaryButton.setVisibility(View.VISIBLE);
                            secondaryButton.setVisibility(View.VISIBLE);
                            tertiaryButton.setVisibility(worksheet.notFinishStaffId() ? View.GONE : View.VISIBLE);
                            primaryButton.setText(R.string.work_sheet_immediate_reply);
                            secondaryButton.setText(R.string.work_sheet_replied);
                            tertiaryButton.setText(R.string.work_sheet_finish);
                        } else {
                            primaryButton.setVisibility(View.VISIBLE);
                            secondaryButton.setVisibility(View.VISIBLE);
                            tertiaryButton.setVisibility(View.VISIBLE);
                            primaryButton.setText(R.string.work_sheet_immediate_reply);
                            secondaryButton.setText(R.string.work_sheet_replied);
                            tertiaryButton.setText(R.string.work_sheet_approval);
                        }
                    } else {
                        actionBar.setVisibility(View.VISIBLE);
                        primaryButton.setVisibility(View.VISIBLE);
                        secondaryButton.setVisibility(View.GONE);
                        tertiaryButton.setVisibility(worksheet.notFinishStaffId() ? View.GONE : View.VISIBLE);
                        primaryButton.setText(R.string.work_sheet_immediate_reply);
                        tertiaryButton.setText(R.string.work_sheet_finish);
                    }
                } else {
                    // Without a flow the creator gets reply, transmit and finish.
                    primaryButton.setVisibility(View.VISIBLE);
                    secondaryButton.setVisibility(View.VISIBLE);
                    tertiaryButton.setVisibility(worksheet.notFinishStaffId() ? View.GONE : View.VISIBLE);
                    primaryButton.setText(R.string.work_sheet_immediate_reply);
                    secondaryButton.setText(R.string.work_sheet_transmit);
                    tertiaryButton.setText(R.string.work_sheet_finish);
                }
                setPendingButtonVisible(true);
                pendingButton.setText(R.string.work_sheet_reply_to_customer);
            } else if (actionStatus == 25) {
                // Status 25 is laid out by updateCreatorButtons, shared with the non-creator
                // branch.
                updateCreatorButtons();
            } else if (actionStatus == 20) {
                // Status 20 leaves only reprocess, with no pending button.
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.GONE);
                tertiaryButton.setVisibility(View.GONE);
                setPendingButtonVisible(false);
                primaryButton.setText(R.string.work_sheet_reprocess);
            } else if (actionStatus == 50) {
                // Status 50 leaves only the pending button, labelled for the decide reply.
                actionBar.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);
                tertiaryButton.setVisibility(View.GONE);
                setPendingButtonVisible(true);
                pendingButton.setText(R.string.work_sheet_reply_to_decide);
            } else {
                actionBar.setVisibility(View.GONE);
            }
        } else {
            // For a non-creator: status 25 goes to updateCreatorButtons; without handling rights
            // only the in-group claim layout for status 5 remains; a finished sheet offers
            // reprocess; status 50 only the pending button; otherwise the buttons follow the flow
            // status.
            if (actionStatus == 25) {
                updateCreatorButtons();
            } else if (!canHandleSheet()) {
                if (actionStatus == 5 && isInStaffGroup()) {
                    actionBar.setVisibility(View.VISIBLE);
                    primaryButton.setVisibility(hasFlow ? View.GONE : View.VISIBLE);
                    secondaryButton.setVisibility(View.GONE);
                    tertiaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setText(R.string.work_sheet_immediate_reply);
                    tertiaryButton.setText(R.string.work_sheet_claim);
                    setPendingButtonVisible(true);
                    pendingButton.setText(R.string.work_sheet_reply_to_customer);
                } else {
                    actionBar.setVisibility(View.GONE);
                }
            } else if (worksheet.isFinished()) {
                actionBar.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.GONE);
                tertiaryButton.setVisibility(View.GONE);
                primaryButton.setText(R.string.work_sheet_reprocess);
                setPendingButtonVisible(false);
            } else if (actionStatus == 50) {
                actionBar.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);
                tertiaryButton.setVisibility(View.GONE);
                setPendingButtonVisible(true);
                pendingButton.setText(R.string.work_sheet_reply_to_decide);
            } else {
                actionBar.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.VISIBLE);
                tertiaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.work_sheet_immediate_reply);
                setPendingButtonVisible(true);
                pendingButton.setText(R.string.work_sheet_reply_to_customer);
                // Flow status 0 gives transmit and finish, 1 or 2 give replied and approval, 3
                // gives replied and finish.
                switch (worksheet.getFlowStatus()) {
                    case 0:
                        secondaryButton.setText(R.string.work_sheet_transmit);
                        tertiaryButton.setVisibility(worksheet.notFinishStaffId() ? View.GONE : View.VISIBLE);
                        tertiaryButton.setText(R.string.work_sheet_finish);
                        break;
                    case 1:
                    case 2:
                        secondaryButton.setText(R.string.work_sheet_replied);
                        tertiaryButton.setText(R.string.work_sheet_approval);
                        break;
                    case 3:
                        secondaryButton.setText(R.string.work_sheet_replied);
                        tertiaryButton.setVisibility(worksheet.notFinishStaffId() ? View.GONE : View.VISIBLE);
                        tertiaryButton.setText(R.string.work_sheet_finish);
                        break;
                    default:
                        break;
                }
            }
        }

        // updatePendingButtons overrides the pending choice made above; dividers are computed here
        // and again at the end because the next steps can change visibility.
        updatePendingButtons(actionStatus);
        updateButtonDividers();
        // When staff config lets this user finish an open sheet, a finish button is ensured: in
        // the tertiary slot if it is hidden or already finish, else through showFallbackButton,
        // e.g. tertiary showing approval moves finish onto a hidden secondary.
        if (!worksheet.isFinished() && worksheet.canFinishByStaffConfig()) {
            if (actionBar.getVisibility() == View.GONE) {
                actionBar.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);
            }
            boolean tertiaryTaken = tertiaryButton.getVisibility() == View.VISIBLE
                    && !TextUtils.equals(tertiaryButton.getText(), getString(R.string.work_sheet_finish));
            if (tertiaryTaken) {
                showFallbackButton();
            } else {
                tertiaryButton.setVisibility(View.VISIBLE);
                tertiaryButton.setText(R.string.work_sheet_finish);
            }
        }
        // Evaluation runs last and can take over primary or secondary, hiding tertiary and
        // pending.
        updateEvaluationButton();
        updateButtonDividers();
    }

    /**
     * Layout for action status 25: creator and holder get reply, redistribute and finish; a group
     * leader or role 2 gets redistribute alone; anyone else gets no bar.
     */
    private void updateCreatorButtons() {
        if (worksheet.isCreator() && isHolder()) {
            actionBar.setVisibility(View.VISIBLE);
            primaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
            tertiaryButton.setVisibility(worksheet.notFinishStaffId() ? View.GONE : View.VISIBLE);
            primaryButton.setText(R.string.work_sheet_immediate_reply);
            secondaryButton.setText(R.string.work_sheet_redistribute);
            tertiaryButton.setText(R.string.work_sheet_finish);
        } else if (worksheet.isGroupLeader() || SessionManager2.getInstance().getRole() == 2) {
            actionBar.setVisibility(View.VISIBLE);
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.VISIBLE);
            tertiaryButton.setVisibility(View.GONE);
            secondaryButton.setText(R.string.work_sheet_redistribute);
        } else {
            actionBar.setVisibility(View.GONE);
        }

    }

    /**
     * Dividers follow the visible buttons: none for zero or one, both for three, the left one for
     * primary plus secondary, the right one for the other pairs, e.g. primary and tertiary visible
     * shows only the right divider.
     */
    private void updateButtonDividers() {
        boolean[] visibility = new boolean[]{
                primaryButton.getVisibility() == View.VISIBLE,
                secondaryButton.getVisibility() == View.VISIBLE,
                tertiaryButton.getVisibility() == View.VISIBLE
        };

        int visibleCount = 0;
        for (boolean visible : visibility) {
            if (visible) visibleCount++;
        }

        if (visibleCount <= 1) {
            leftDivider.setVisibility(View.GONE);
            rightDivider.setVisibility(View.GONE);
        } else if (visibleCount == 3) {
            leftDivider.setVisibility(View.VISIBLE);
            rightDivider.setVisibility(View.VISIBLE);
        } else if (visibility[0] && visibility[1]) {
            leftDivider.setVisibility(View.VISIBLE);
            rightDivider.setVisibility(View.GONE);
        } else {
            leftDivider.setVisibility(View.GONE);
            rightDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only when the sheet allows an evaluation action. The evaluate button goes on secondary
     * when primary already reads reprocess, else on primary with secondary hidden. Status 2 reads
     * evaluated and is disabled; status 1 is enabled and opaque; other statuses are dimmed to 0.45
     * and stay clickable only with hint text, which evaluateSheet then toasts.
     */
    private void updateEvaluationButton() {
        if (!worksheet.canShowEvaluationAction()) return;
        actionBar.setVisibility(View.VISIBLE);
        setPendingButtonVisible(false);
        tertiaryButton.setVisibility(View.GONE);
        boolean useSecondary = primaryButton.getVisibility() == View.VISIBLE
                && TextUtils.equals(primaryButton.getText(), getString(R.string.work_sheet_reprocess));
        TextView enabled = useSecondary ? secondaryButton : primaryButton;
        if (useSecondary) {
            secondaryButton.setVisibility(View.VISIBLE);
        } else {
            primaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.GONE);
        }
        boolean evaluated = worksheet.getEvaluationStatus() == 2;
        boolean canEvaluate = worksheet.getEvaluationStatus() == 1;
        // 不可评价但有提示文案时：按钮置灰但仍可点击，点击后提示该文案
        boolean preview = !evaluated && !canEvaluate && !TextUtils.isEmpty(worksheet.getEvaluationTxt());
        enabled.setText(evaluated ? R.string.work_sheet_evaluated : R.string.work_sheet_evaluate);
        enabled.setEnabled(canEvaluate || preview);
        enabled.setAlpha(canEvaluate ? 1f : 0.45f);
    }

    /**
     * Puts finish on secondary if that is hidden, else on pending if that is hidden; with both in
     * use, no finish button is added.
     */
    private void showFallbackButton() {
        if (secondaryButton.getVisibility() == View.GONE) {
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(R.string.work_sheet_finish);
        } else if (pendingButton.getVisibility() == View.GONE) {
            pendingContainer.setVisibility(View.VISIBLE);
            pendingButton.setVisibility(View.VISIBLE);
            pendingButton.setText(R.string.work_sheet_finish);
        }
    }

    /**
     * For an open sheet that can be pended the pending button is forced visible; if the bar was
     * hidden it appears holding only that button. Status 50 selects the decide label, others the
     * customer label.
     */
    private void updatePendingButtons(int actionStatus) {
        if (worksheet.isFinished() || !worksheet.isCanPending()) {
            setPendingButtonVisible(false);
        } else {
            if (actionBar.getVisibility() == View.GONE) {
                actionBar.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);
                tertiaryButton.setVisibility(View.GONE);
            }
            setPendingButtonVisible(true);
            pendingButton.setText(actionStatus == 50
                    ? R.string.work_sheet_reply_to_decide : R.string.work_sheet_reply_to_customer);
        }
    }

    /**
     * False when the session holds no group list; otherwise true if any of the user's groups has
     * the sheet's group id.
     */
    private boolean isInStaffGroup() {
        if (SessionManager2.getInstance().getStaffGroupList() == null) {
            return false;
        }
        for (StaffGroup staffGroup : SessionManager2.getInstance().getStaffGroupList()) {
            if (staffGroup.getId() == worksheet.getGroupId()) {
                return true;
            }
        }
        return false;
    }

    private boolean isHolder() {
        return SessionManager2.getInstance().getId() == worksheet.getHolderId();
    }

    /**
     * A field is required when getRequired() is 2, and a missing classification list counts as
     * unfilled. A required category field also needs the sheet's question type to parse to a JSON
     * object whose path is not 未分类.
     */
    private boolean isRequiredFieldsFilled() {
        if (worksheet == null || worksheet.getClassIficationItemList() == null) {
            return false;
        }
        for (WorkSheetItem.ClassIficationItem classIficationItem : worksheet.getClassIficationItemList()) {
            if (classIficationItem.getFields() == null) {
                continue;
            }
            for (WorkSheetFiledItem filedItem : classIficationItem.getFields()) {
                if (filedItem.getRequired() == 2 && TextUtils.isEmpty(filedItem.getValue())) {
                    return false;
                }
                if (filedItem.getRequired() == 2 && "category".equalsIgnoreCase(filedItem.getTypename())) {
                    JSONObject jsonObject = JSON.parseObject(worksheet.getQuestionType());
                    if (jsonObject == null) {
                        return false;
                    }
                    if ("未分类".equals(jsonObject.getString("path"))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yx_sdk_worksheet_fragment_detail, container, false);
    }

    @Override
    public void onDestroy() {
        // Bumping sheetSeq and tabSeq makes pending evaluation and tab-swap callbacks no-ops; the
        // dialogs are closed before the base class tears down.
        sheetSeq += 1;
        if (evaluationDialog != null && evaluationDialog.isShowing()) {
            evaluationDialog.dismiss();
        }
        evaluationDialog = null;
        tabsNeedRefresh = false;
        tabSeq += 1;
        dismissLoading();
        super.onDestroy();
    }

    // ==================== 流程动作栏 ====================

    private View.OnClickListener onActionButtonClick(JSONObject buttonToRender) {
        // Rendered action buttons and the action picker both end in handleButtonAction.
        return v -> handleButtonAction(buttonToRender);
    }

    /**
     * Taps are ignored while a reload, finish or custom action is running. Negative types open
     * fixed screens directly; types 1 to 6, and other types only when isCustomButtonType accepts
     * them, first drop focus and check for pending field saves.
     */
    private void handleButtonAction(JSONObject buttonToRender) {
        if (loadingDetail || actionBusy || operationBusy) return;
        int realType = buttonToRender.getIntValue("buttonType");
        switch (realType) {
            case -3:
                WorkSheetTransmitActivity.startForFragment(this, 2, worksheet, null);
                break;
            case -2:
                WorkSheetUpdateActivity.start(this, worksheet, 4, 5);
                break;
            case -1:
                WorkSheetReplyActivity.startWithProcess(this, 1, worksheet.getId(), worksheet.getProcessInstanceExeId());
                break;
            default:
                if (realType >= 1 && realType <= 6 || FlowActionUtils.isCustomButtonType(realType)) {
                    View intimate = getView();
                    View focused = intimate == null ? null : intimate.findFocus();
                    KeyboardUtils.hideKeyboard(focused != null ? focused : intimate);
                    if (focused != null) focused.clearFocus();
                    if (WorkSheetService.isPending(worksheet.getId())) {
                        ToastUtil.showShort("字段正在保存，请保存完成后重试");
                        return;
                    }
                    // 100 and 101 run inline after a server precheck; 102 and 103 open the custom
                    // action screen; 3 finishes after confirmation; 4 and 5 open signing; 6
                    // reassigns unless isAddSignNode accepts the sheet; the rest open the generic
                    // flow screen. The screens use request code 700.
                    if (realType == 100 || realType == 101) {
                        runCustomAction(buttonToRender);
                    } else if (realType == 102 || realType == 103) {
                        WorkSheetCustomActionActivity.start(this, 700, WorkSheetApi.toJsonObject(worksheet), buttonToRender);
                    } else if (realType == 3) {
                        confirmFinish();
                    } else if (realType == 4 || realType == 5) {
                        WorkSheetSignActivity.start(this, 700, WorkSheetApi.toJsonObject(worksheet), buttonToRender);
                    } else if (realType == 6) {
                        JSONObject sheet = WorkSheetApi.toJsonObject(worksheet);
                        if (FlowActionUtils.isAddSignNode(sheet)) {
                            ToastUtil.showShort("加签节点改派暂不支持");
                        } else {
                            WorkSheetReassignActivity.start(this, 700, sheet, buttonToRender);
                        }
                    } else {
                        WorkSheetFlowActivity.startFlowActivity(this, 700, WorkSheetApi.toJsonObject(worksheet), realType,
                                FlowActionUtils.getButtonName(buttonToRender));
                    }
                }
                break;
        }
    }

    /**
     * Captures the sheet JSON, id and requestId, sets operationBusy and fetches a fresh detail;
     * onCustomActionPrecheck continues only if the same load is still current.
     */
    private void runCustomAction(JSONObject button) {
        if (operationBusy || worksheet == null) return;
        JSONObject sheet = WorkSheetApi.toJsonObject(worksheet);
        long id = worksheet.getId();
        int rid = requestId;
        operationBusy = true;
        showLoading(getString(R.string.work_sheet_flow_submitting));
        WorkSheetApi.getSheetDetail(sheet, (code, response) -> onCustomActionPrecheck(id, rid, sheet, button, code, response));
    }

    private void onCustomActionPrecheck(long id, int rid, JSONObject sheet, JSONObject button, int code, ApiResponse response) {
        if (!isCurrentRequest(id, rid)) {
            resetSheetBusy();
            return;
        }
        if (code != 200 || response == null || !(response.getData() instanceof JSONObject)) {
            showError(FlowActionUtils.getErrorMessage(code));
            return;
        }
        JSONObject data = (JSONObject) response.getData();
        // The fresh data must still allow this exact button for the user's role.
        if (!FlowActionUtils.canPerformButtonWith(sheet, data, button, SessionManager2.getInstance().getRole())) {
            showError("节点或权限已变化，请刷新工单后重试");
            return;
        }
        // executeCustomAction can throw IllegalArgumentException; that ends the attempt with a
        // toast and clears the busy flag.
        try {
            WorkSheetApi.executeCustomAction(data, button, (c, r) -> onCustomActionResult(id, rid, c, r));
        } catch (IllegalArgumentException e) {
            showError("自定义操作上下文已失效，请刷新工单后重试");
        }
    }

    private void onCustomActionResult(long id, int rid, int code, ApiResponse response) {
        if (!isCurrentRequest(id, rid)) {
            resetSheetBusy();
            return;
        }
        operationBusy = false;
        dismissLoading();
        // A null response leaves the outcome unknown, so the sheet is reloaded without publishing
        // a result; success needs code 200 and data that isTruthy accepts.
        if (response == null) {
            ToastUtil.showLong("操作结果未知，正在刷新工单，请勿立即重复操作");
            reloadSheet(false);
            return;
        }
        if (code == 200 && FlowActionUtils.isTruthy(response.getData())) {
            ToastUtil.showShort("操作成功");
            setResultCode(10);
            reloadSheet(false);
        } else {
            ToastUtil.showShort(FlowActionUtils.getErrorMessage(code));
        }
    }

    /**
     * Used when the sheet changed under a custom action: clears the flag and hides the dialog only
     * while attached.
     */
    private void resetSheetBusy() {
        operationBusy = false;
        if (isAdded()) dismissLoading();
    }

    /**
     * Ends a custom action attempt: clears operationBusy, closes the loading dialog and shows the
     * message.
     */
    private void showError(String message) {
        operationBusy = false;
        dismissLoading();
        ToastUtil.showShort(message);
    }

    /**
     * Finish-path counterpart of resetSheetBusy, clearing actionBusy instead.
     */
    private void resetActionBusy() {
        actionBusy = false;
        if (isAdded()) dismissLoading();
    }

    /**
     * Captures the sheet JSON and requestId before the dialog opens, so prepareHandleSheet can
     * detect a reload that happened while it was open.
     */
    private void confirmFinish() {
        if (actionBusy) return;
        if (worksheet == null) return;
        JSONObject sheet = WorkSheetApi.toJsonObject(worksheet);
        long id = worksheet.getId();
        int rid = requestId;
        confirmAndRun(() -> prepareHandleSheet(id, rid, sheet));
    }

    /**
     * Status 10: the holder, or anyone with worksheet permission when there is no flow. Finished:
     * only without a flow, and then the holder or a permitted user. Any other status: no one.
     */
    private boolean canHandleSheet() {
        boolean noFlow = worksheet.getFlowStatus() == 0;
        if (worksheet.getActionStatus() == 10) {
            return isHolder() || (noFlow && PermissionChecker.canOperateWorksheet());
        }
        if (worksheet.isFinished()) {
            return noFlow && (isHolder() || PermissionChecker.canOperateWorksheet());
        }
        return false;
    }

    /**
     * Lays the flow actions of an auto-flow sheet out in one row. A picker already open is
     * dismissed first, since its list may no longer match. If the buttons do not fit, a single
     * full-width more button opens the picker instead.
     */
    private void renderActionButtons() {
        if (getFragmentManager() != null) {
            Fragment current = getFragmentManager().findFragmentByTag("canvas_action_picker");
            if (current instanceof WorkSheetActionDialog) {
                ((WorkSheetActionDialog) current).dismissAllowingStateLoss();
            }
        }
        JSONObject sheet = WorkSheetApi.toJsonObject(worksheet);
        List<JSONObject> actions = FlowActionUtils.getAvailableActions(sheet, SessionManager2.getInstance().getRole(), PermissionChecker.canOperateWorksheet());
        LinearLayout buttonContainer = actionBar.findViewById(R.id.ll_flow_actions);
        HorizontalScrollView scrollView = actionBar.findViewById(R.id.hsv_flow_actions);
        buttonContainer.removeAllViews();
        scrollView.scrollTo(0, 0);
        if (actions.isEmpty()) {
            actionBar.setVisibility(View.GONE);
            return;
        }
        int availableWidth = scrollView.getWidth() - scrollView.getPaddingLeft() - scrollView.getPaddingRight();
        // Before the first layout the width is 0; the bar is made invisible rather than gone and
        // rendering is retried after layout.
        if (availableWidth <= 0) {
            actionBar.setVisibility(View.INVISIBLE);
            scrollView.post(() -> renderActionsDeferred());
            return;
        }
        // At density d: divider max(1, d) px, minimum button width 80d, and 32d of padding added
        // to the measured 14sp text.
        float density = getResources().getDisplayMetrics().density;
        int dividerWidth = Math.max(1, Math.round(density));
        int minimumWidth = Math.round(80 * density);
        int horizontalPadding = Math.round(32 * density);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        List<Integer> naturalWidths = new ArrayList<>();
        // n buttons need n − 1 dividers, counted into the natural total first.
        long naturalTotal = (long) dividerWidth * Math.max(0, actions.size() - 1);
        for (JSONObject action : actions) {
            int buttonWidth = Math.max(minimumWidth, (int) Math.ceil(paint.measureText(FlowActionUtils.getButtonName(action))) + horizontalPadding);
            naturalWidths.add(buttonWidth);
            naturalTotal += buttonWidth;
        }
        // Fitting buttons share the spare width: at density 2 with width 700, natural widths 160,
        // 184 and 264 plus two 2px dividers make 612; the 88 left give 29 each and the remainder 1
        // goes to the last, so 189, 213 and 294.
        if (naturalTotal > availableWidth) {
            TextView moreView = createActionView(getString(R.string.work_sheet_more_actions));
            buttonContainer.addView(moreView, new LinearLayout.LayoutParams(availableWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            moreView.setOnClickListener(v -> showActionPicker(actions));
        } else {
            int gapWidth = Math.max(0, actions.size() - 1) * dividerWidth;
            // Equals availableWidth minus naturalTotal, since naturalTotal already includes the
            // dividers.
            int extraWidth = availableWidth - gapWidth - ((int) naturalTotal - gapWidth);
            int baseExtra = extraWidth / actions.size();
            int remainder = extraWidth % actions.size();
            for (int index = 0; index < actions.size(); index++) {
                if (index > 0) {
                    View divider = new View(getContext());
                    divider.setBackgroundColor(getResources().getColor(R.color.yx_sdk_divider));
                    buttonContainer.addView(divider, new LinearLayout.LayoutParams(dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                JSONObject action = actions.get(index);
                TextView actionView = createActionView(FlowActionUtils.getButtonName(action));
                int actionWidth = naturalWidths.get(index) + baseExtra + (index == actions.size() - 1 ? remainder : 0);
                buttonContainer.addView(actionView, new LinearLayout.LayoutParams(actionWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                actionView.setOnClickListener(onActionButtonClick(action));
            }
        }
        actionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from the posted retry; by then the fragment may have detached or lost its sheet.
     */
    private void renderActionsDeferred() {
        if (isAdded() && worksheet != null) {
            renderActionButtons();
        }
    }

    /**
     * Opens at most one picker, tagged so renderActionButtons can find and dismiss it;
     * setTargetFragment points it at this fragment, which implements its OnActionSelectedListener.
     */
    private void showActionPicker(List<JSONObject> actions) {
        if (getFragmentManager() == null || getFragmentManager().findFragmentByTag("canvas_action_picker") != null) {
            return;
        }
        View intimate = getView();
        View focused = intimate == null ? null : intimate.findFocus();
        KeyboardUtils.hideKeyboard(focused != null ? focused : intimate);
        if (focused != null) focused.clearFocus();
        WorkSheetActionDialog dialog = WorkSheetActionDialog.newInstance(actions);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "canvas_action_picker");
    }

    /**
     * A picked action passes through the same busy and pending-save checks as a direct tap.
     */
    @Override
    public void onActionSelected(JSONObject action) {
        handleButtonAction(action);
    }

    private TextView createActionView(String title) {
        TextView view = new TextView(getContext());
        view.setText(title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(getResources().getColor(R.color.yx_sdk_primary));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.yx_sdk_tertiary_button);
        return view;
    }

    /**
     * Reload with the flow view requested.
     */
    private void refreshAfterAction() {
        reloadSheet(true);
    }

    /**
     * Plain reload; afterSign is false, so a lost permission shows the generic toast.
     */
    private void reloadSheet(boolean showFlowAfterLoad) {
        refreshSheet(showFlowAfterLoad, false);
    }

    /**
     * The bar is redrawn, then, once refreshTabsView has created the adapter, every live
     * worksheet tab gets the listener and the current sheet again.
     */
    private void refreshTabChildren() {
        refreshDetailViews();
        if (adapter == null) return;
        for (TabFragment child : adapter.getFragments()) {
            if (child instanceof BaseWorkSheetFragment) {
                BaseWorkSheetFragment tab = (BaseWorkSheetFragment) child;
                tab.setListener(this);
                tab.setWorkSheet(worksheet);
            }
        }
    }

    /**
     * Binds the tab strip to the adapter's tab data, routes taps and double taps to the adapter,
     * then pushes the sheet to the tabs.
     */
    private void refreshTabs() {
        if (adapter == null || worksheet == null || getActivity() == null) return;
        tabs.setViewPager(pager, adapter.getTabDatas());
        tabs.setOnTabClickListener(adapter);
        tabs.setOnTabDoubleTapListener(adapter);
        refreshTabChildren();
    }

    /**
     * Stores the code and the current sheet as the activity result; each call replaces the
     * previous one, so the last call before finishing wins.
     */
    private void setResultCode(int resultCode) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent data = new Intent();
            data.putExtra("extra_work_sheet_data", worksheet);
            activity.setResult(resultCode, data);
        }
    }

    /**
     * Redraws the bar and pushes the fragment's sheet back to every tab, then publishes it as the
     * activity result.
     */
    @Override
    public void onWorkSheetChanged(WorkSheetItem worksheet) {
        refreshTabChildren();
        setResultCode(10);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the next-sheet control's position, saved as four comma-separated margins in
        // left, top, right, bottom order, e.g. "24,300,0,0"; a wrong count is ignored and a
        // non-number is logged.
        String locationStr = PrefsStore.getDragControlLocation();
        if (!TextUtils.isEmpty(locationStr)) {
            String[] locationArr = locationStr.split(",");
            if (locationArr.length == 4) {
                try {
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(dragControl.getLayoutParams());
                    layoutParams.setMargins(Integer.parseInt(locationArr[0]), Integer.parseInt(locationArr[1]), Integer.parseInt(locationArr[2]), Integer.parseInt(locationArr[3]));
                    FrameLayout.LayoutParams newLayoutParams = new FrameLayout.LayoutParams(layoutParams);
                    dragControl.setLayoutParams(newLayoutParams);
                } catch (NumberFormatException e) {
                    Logger.error(TAG, "dcvNextWorksheet.layout is exception", e);
                }
            }
        }

        // Retries a tab rebuild that the adapter rejected earlier.
        if (tabsNeedRefresh && adapter != null && worksheet != null) {
            refreshTabsView();
        }

    }

    /**
     * Counts as showing only once the first detail load has answered.
     */
    @Override
    protected boolean isShowing() {
        return isVisible() && detailLoaded;
    }
}
