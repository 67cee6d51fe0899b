/*
 * Shows one work sheet at a time as a set of swipeable tabs, with a bar of action buttons whose
 * labels and visibility depend on who created or holds the sheet and on its action and flow
 * status. The sheet list comes in through the fragment arguments. A "next" control steps through
 * that list, and when the end is reached it requests further pages of 15 from the server. Each
 * displayed sheet is fetched again in full, together with its chat session when it has one, before
 * the tabs are built. Every action, and every result that comes back from a launched activity,
 * updates the shared currentSheet and then calls refreshTabs, which redraws the buttons and pushes
 * the sheet into each tab fragment. Any change is reported to the host activity with result code
 * 10.
 */
package com.qiyukf.desk.ui.worksheet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qiyukf.common.AppConfig;
import com.qiyukf.common.utils.inject.ViewInject;
import com.qiyukf.common.utils.helper.ToastUtils;
import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppSettings;
import com.qiyukf.desk.logic.ReadStatusManager;
import com.qiyukf.desk.logic.WorkSheetApi;
import com.qiyukf.desk.model.entity.ChatSession;
import com.qiyukf.desk.model.entity.StaffGroup;
import com.qiyukf.desk.service.QueueService;
import com.qiyukf.desk.ui.ResultCallback;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryFragment;
import com.qiyukf.desk.ui.common.data.WorkSheetListData;
import com.qiyukf.desk.ui.common.error.ApiErrorHandler;
import com.qiyukf.desk.ui.main.EmptyDataFragment;
import com.qiyukf.desk.ui.pager.TabAdapter;
import com.qiyukf.desk.ui.pager.TabContainerFragment;
import com.qiyukf.desk.ui.pager.TabData;
import com.qiyukf.desk.ui.pager.TabFragment;
import com.qiyukf.desk.ui.pager.TabPageTransformer;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetReplyActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetTransmitActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetUpdateActivity;
import com.qiyukf.desk.widget.DragControlView;
import com.qiyukf.desk.widget.dialog.ConfirmDialog;
import com.qiyukf.desk.widget.dialog.LoadingDialog;
import com.qiyukf.hubblesdk.Analytics;
import com.qiyukf.logmodule.Logger2;
import com.qiyukf.rpccommonlib.RpcClient;
import com.qiyukf.rpccommonlib.callback.RpcCallback;
import com.qiyukf.rpcinterface.model.ApiResponse;
import com.qiyukf.rpcinterface.model.worksheet.WorkSheet;
import com.qiyukf.rpcinterface.model.worksheet.WorkSheetField;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the container for the tab pager, the click handler for the action bar and the listener
 * that tab fragments call when they edit the sheet.
 */
public class WorkSheetDetailFragment extends TabContainerFragment implements View.OnClickListener, WorkSheetTabFragment.OnDetailListener {

    /**
     * Holds the sheet being displayed. It starts as a list entry and is replaced by the full
     * server copy after each fetch. Every button handler and API call reads its id.
     */
    private WorkSheet currentSheet;
    private LoadingDialog loadingDialog;
    /**
     * Carries the paging state (offset, filter id, sort order, list type) that is used when more
     * sheets are requested.
     */
    private WorkSheetListData listData;
    /**
     * Points to the same list object that listData returns, so sheets appended here are added to
     * that list.
     */
    private ArrayList<WorkSheet> sheets;
    /**
     * Position of currentSheet inside sheets. It only ever increases, one step per showNextSheet
     * call.
     */
    private int currentIndex = 0;
    private ChatSession chatSession;
    /**
     * Stores the tabs from the latest buildTabItems call, which change whenever a different sheet
     * is shown.
     */
    private TabData[] tabItems;
    @ViewInject(R.id.worksheet_action_layout)
    private FrameLayout actionContainer;
    @ViewInject(R.id.btn_first)
    private TextView firstButton;
    @ViewInject(R.id.btn_second)
    private TextView secondButton;
    @ViewInject(R.id.btn_third)
    private TextView thirdButton;
    @ViewInject(R.id.btn_reply)
    private TextView replyButton;
    @ViewInject(R.id.v_divider_1)
    private View firstDivider;
    @ViewInject(R.id.v_divider_2)
    private View secondDivider;
    @ViewInject(R.id.v_pending_seperate)
    private View pendingButton;
    @ViewInject(R.id.v_replyplaceholder)
    private View placeholderView;
    @ViewInject(R.id.retryView)
    private View retryView;
    private DragControlView nextSheetView;
    /**
     * Becomes true once the first detail request returns, whether it succeeded or failed.
     * isShowing relies on it.
     */
    private boolean loaded = false;
    /**
     * Set when a page comes back with fewer than 15 items or the request fails. After that the
     * next control only shows a toast.
     */
    private boolean noMoreData = false;

    /**
     * Returns no tabs, because the tabs depend on the fetched sheet and are built later in
     * setupPagerTabs.
     */
    @Override
    protected TabData[] getTabs() {
        return new TabData[0];
    }


    /**
     * Looks up the pager, the tab header and the next-sheet control in the inflated layout. The
     * action buttons are bound through the ViewInject fields instead.
     */
    @Override
    protected void findViews() {
        pager = getView().findViewById(R.id.worksheet_detail_viewpager);
        tabs = getView().findViewById(R.id.pager_header);
        nextSheetView = getView().findViewById(R.id.dcv_next_worksheet);
    }

    @Override
    protected boolean scrollable() {
        return true;
    }

    /**
     * Left empty on purpose. The pager is configured in setupPagerTabs, after the detail has
     * loaded, and not during the base-class setup.
     */
    @Override
    protected void setupPager() {
    }

    /**
     * Reports the fragment as showing only after the first load has finished, so the base class
     * treats it as hidden until then.
     */
    @Override
    protected boolean isShowing() {
        return isVisible() && loaded;
    }

    /**
     * Reads the arguments, chooses the first sheet, wires the click listeners and starts the first
     * load. With an empty or missing list it returns early, before any listener is set, so the
     * buttons do nothing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listData = (WorkSheetListData) getArguments().getSerializable("EXTRA_LOAD_MORD_DATA");
        // Falls back to an empty WorkSheetListData when the argument is missing. getItems on it
        // then decides whether to return early.
        if (listData == null) {
            listData = new WorkSheetListData();
        }
        sheets = listData.getItems();
        if (sheets == null || sheets.size() == 0) {
            return;
        }

        if (listData.isNeedNextBtn()) {
            nextSheetView.setVisibility(View.VISIBLE);
        } else {
            nextSheetView.setVisibility(View.GONE);
        }

        // Always starts at index 0, which matches the initial value of currentIndex.
        currentSheet = sheets.get(0);
        // Keeps the session from the arguments only when one was passed. loadCurrentSheet may
        // replace it with the sheet's own session.
        if (getArguments().getSerializable("session") != null) {
            chatSession = (ChatSession) getArguments().getSerializable("session");
        }

        if (currentSheet == null) {
            return;
        }

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        nextSheetView.setOnClickListener(this);
        loadCurrentSheet();
        // Draws the buttons right away from the list entry, before the full sheet arrives, so the
        // bar is not blank while loading.
        updateActionButtons();
    }

    /**
     * Maps request codes to follow-up work. 1 comes from the plain reply and only redraws. 3, 4
     * and 5 come from the update screens and 6 from typed replies. These, like 2, report code 10
     * and fetch the sheet again. Results that are not RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1: {
                refreshTabs();
                break;
            }
            case 2:
            case 4:
            case 5:
            case 6:
                setActivityResult(10);
                reloadSheet();
                break;
            // Code 3 can return reopen text. In that case the transfer screen opens with that text
            // and the reload is skipped. Otherwise it behaves like the other update codes.
            case 3: {
                String reopenText = null;
                if (data != null) {
                    reopenText = data.getStringExtra("extra_reopen_text");
                }
                if (!TextUtils.isEmpty(reopenText)) {
                    WorkSheetTransmitActivity.start(getActivity(), 2, currentSheet, reopenText);
                } else {
                    setActivityResult(10);
                    reloadSheet();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each of the three action buttons serves several actions, and updateActionButtons changes
     * their labels. So the handler picks the action by comparing the current label with the string
     * resource. A label that matches no branch does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_first: {
                if (firstButton.getText().toString().equals(getString(R.string.state_reply))) {
                    WorkSheetReplyActivity.startReply(this, 1, currentSheet.getId());
                } else if (firstButton.getText().toString().equals(getString(R.string.state_change_type))) {
                    // The update screen opened here uses mode 1 with request code 3, which
                    // onActivityResult handles, including the reopen-text case.
                    WorkSheetUpdateActivity.start(this, currentSheet, 1, 3);
                }
                break;
            }
            case R.id.btn_second: {
                if (secondButton.getText().toString().equals(getString(R.string.state_transfer))) {
                    // This call receives the activity, not the fragment, so its request code 2
                    // comes back to the activity and not to this onActivityResult.
                    WorkSheetTransmitActivity.start(getActivity(), 2, currentSheet, null);
                } else if (secondButton.getText().toString().equals(getString(R.string.state_change_group))) {
                    WorkSheetUpdateActivity.start(this, currentSheet, 3, 4);
                } else if (secondButton.getText().toString().equals(getString(R.string.state_change_owner))) {
                    WorkSheetUpdateActivity.start(this, currentSheet, 4, 5);
                }
                break;
            }
            case R.id.btn_third: {
                if (thirdButton.getText().toString().equals(getString(R.string.state_finish))) {
                    completeSheet();
                } else if (thirdButton.getText().toString().equals(getString(R.string.state_release_worksheet))) {
                    releaseSheet();
                } else if (thirdButton.getText().toString().equals(getString(R.string.state_receive_worksheet))) {
                    acceptSheet();
                }
                break;
            }
            case R.id.btn_reply: {
                if (replyButton.getText().toString().equals(getString(R.string.reply_and_update))) {
                    // Both reply types use request code 6. The second argument, 1 or 2, picks the
                    // reply mode. Which one is used follows the reply button label set in
                    // updateActionButtons.
                    WorkSheetReplyActivity.startWithType(this, 6, 1, currentSheet.getId());
                } else if (replyButton.getText().toString().equals(getString(R.string.reply_suggest))) {
                    WorkSheetReplyActivity.startWithType(this, 6, 2, currentSheet.getId());
                }
                break;
            }
            // At the last loaded sheet the control either reports the end or fetches another page,
            // and requestSheets then advances once the page has arrived. Otherwise it moves
            // straight to the next loaded sheet.
            case R.id.dcv_next_worksheet: {
                if (currentIndex >= sheets.size() - 1) {
                    if (noMoreData == true) {
                        ToastUtils.showShort("没有更多工单了");
                    } else {
                        requestMoreSheets();
                    }
                } else {
                    showNextSheet();
                }
                // Records the tap in analytics for every press, whichever branch ran.
                Analytics.trackEvent("aos_staff_worksheet_detail", "staff_worksheet_detail", "翻页器");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pager_view, container, false);
    }

    /**
     * Closes any open loading dialog first, so the dialog is not left on screen after the fragment
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    /**
     * Applies margins from config on every resume. The value must have exactly four
     * comma-separated integers, in the order left, top, right, bottom. For example, "0,120,16,0"
     * gives top margin 120 and right margin 16. Any other count is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        String params = AppConfig.getNextButtonMargins();
        if (!TextUtils.isEmpty(params)) {
            String[] paramsArray = params.split(",");
            if (paramsArray.length == 4) {//传递过来的参数有四个，repertLeft,repertTop，repertRight，repertBottom
                try {
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(nextSheetView.getLayoutParams());
                    layoutParams.setMargins(Integer.parseInt(paramsArray[0]), Integer.parseInt(paramsArray[1]), Integer.parseInt(paramsArray[2]), Integer.parseInt(paramsArray[3]));
                    // Wraps the margins in FrameLayout params, which assumes the next-sheet
                    // control sits directly inside a FrameLayout.
                    FrameLayout.LayoutParams centerImageParam = new FrameLayout.LayoutParams(layoutParams);
                    nextSheetView.setLayoutParams(centerImageParam);
                } catch (NumberFormatException e) {
                    Logger2.error("WorkSheetDetailFragment", "dcvNextWorksheet.layout is exception", e);
                }
            }
        }
    }

    /**
     * Returns true when any group of the current staff has the same id as the sheet's group. A
     * null group list returns false.
     */
    private boolean isInCurrentGroup() {
        if (AppSettings.getCurrentStaff().getStaffGroupList() == null) {
            return false;
        }
        for (StaffGroup staffGroup : AppSettings.getCurrentStaff().getStaffGroupList()) {
            if (staffGroup.getId() == currentSheet.getGroupId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by a tab fragment after it edits the sheet. The argument is not used. The current
     * sheet is pushed to the tabs again and the change is reported to the activity.
     */
    @Override
    public void onDetailChanged(WorkSheet sheet) {
        refreshTabs();
        setActivityResult(10);
    }

    // 完成工单
    private void completeSheet() {
        if (!checkRequiredFields()) {
            ToastUtils.show("必填项不能为空");
            currentSheet.setClickDoneBtn(true);
            refreshTabs();
        } else {
            ConfirmDialog.showConfirm(getContext(), null, getString(R.string.state_finish_worksheet_confirm),
                    true, choice -> {
                        // Choice 0 is the confirm option of the dialog. Any other choice closes it
                        // without doing anything.
                        if (choice == 0) {
                            showProgress(getString(R.string.state_commiting));
                            WorkSheetApi.finishWorkSheet(currentSheet.getId(), (state, data) -> {
                                hideProgress();
                                if (state == 200) {
                                    ToastUtils.show(R.string.worksheet_finished);
                                    setActivityResult(10);
                                    // Sets status 20 locally and does not fetch again, so for a
                                    // sheet created by the current staff refreshTabs reduces the
                                    // bar to the change-type button.
                                    currentSheet.setActionStatus(20);  // 工单已完成
                                    refreshTabs();
                                } else {
                                    ApiErrorHandler.showError(state);
                                }
                            });
                        }
                    });
        }
    }

    // 工单放回
    private void releaseSheet() {
        ConfirmDialog.showConfirm(getContext(), null, getString(R.string.state_release_worksheet_confirm),
                true, choice -> {
                    if (choice == 0) {
                        showProgress(getString(R.string.state_commiting));
                        WorkSheetApi.releaseWorkSheet(currentSheet.getId(), (state, data) -> {
                            hideProgress();
                            if (state == 200) {
                                ToastUtils.show(R.string.release_worksheet_successful);
                                setActivityResult(10);
                                currentSheet.setHolding(false);
                                refreshTabs();
                                reloadSheet();
                            } else {
                                ApiErrorHandler.showError(state);
                            }
                        });
                    }
                });
    }

    // 重新加载当前的工单
    private void reloadSheet() {
        WorkSheetApi.fetchWorkSheet(currentSheet.getId(), new ResultCallback<WorkSheet>(this) {
            @Override
            protected void onResult(final int code, final WorkSheet result) {
                if (code == 200 && result != null) {
                    currentSheet = result;
                    refreshTabs();
                }
            }
        });
    }

    // 接受工单
    private void acceptSheet() {
        ConfirmDialog.showConfirm(getContext(), null, "确认接单吗？",
                true, choice -> {
                    if (choice == 0) {
                        showProgress(getString(R.string.state_commiting));
                        WorkSheetApi.acceptWorkSheet(currentSheet.getId(), (state, data) -> {
                            hideProgress();
                            if (state == 200) {
                                ToastUtils.show("接单成功");
                                setActivityResult(10);
                                currentSheet.setHolding(true);
                                refreshTabs();
                                reloadSheet();
                            } else if (state == 8803) {
                                ToastUtils.show("此工单已被其他人受理");
                                reloadSheet();
                            } else {
                                ApiErrorHandler.showError(state);
                            }
                        });
                    }
                });
    }

    // 追加加载工单列表
    private void requestMoreSheets() {
        requestSheets(false);
    }

    // 获取 offset 之后的工单列表
    private void requestSheets(final boolean isRefresh) {
        RpcCallback<ApiResponse<JsonObject>> callback = new RpcCallback<ApiResponse<JsonObject>>(this) {
            @Override
            public void onResponse(ApiResponse<JsonObject> response) {
                JsonArray result = null;
                if (response != null && response.getResult() != null) {
                    result = response.getResult().getAsJsonArray("list");
                }
                // Both a non-200 code and a missing "list" array count as the end: noMoreData is
                // set and the same toast as for the last page is shown.
                if (response.getCode() == 200 && result != null) {
                    List<WorkSheet> sheets = new Gson().fromJson(result, new TypeToken<List<WorkSheet>>() {
                    }.getType());
                    if (result.size() < 15) {
                        noMoreData = true;
                    }
                    // The total is parsed from the response but not used by appendSheets. A
                    // non-numeric total throws here, before showNextSheet is reached.
                    appendSheets(sheets, Integer.parseInt(response.getTotal()));
                    // Moves forward only when new, non-duplicate sheets were added after the
                    // current index. If all were duplicates, the view stays where it is.
                    if (currentIndex < WorkSheetDetailFragment.this.sheets.size() - 1) {
                        showNextSheet();
                    }
                } else {
                    noMoreData = true;
                    ToastUtils.showShort("没有更多工单了");
                }
            }
        };
        RpcClient.create(QiyukfApi.class).getWorkSheetItems(
                15, isRefresh ? 0 : listData.getOffset(),
                listData.getWorkSheetFilterId(), listData.getSortBy(), "Android", String.valueOf(85), AppConfig.getToken()
        ).enqueue(callback);
    }

    /**
     * Redraws the action bar and then gives currentSheet to every WorkSheetTabFragment, also
     * registering this fragment as its listener. It uses adapter, so it must run after
     * setupPagerTabs has created it.
     */
    private void refreshTabs() {
        updateActionButtons();
        for (final TabFragment fragment : adapter.getFragments()) {
            if (fragment instanceof WorkSheetTabFragment) {
                WorkSheetTabFragment tabFragment = (WorkSheetTabFragment) fragment;
                tabFragment.setOnDetailListener(this);
                tabFragment.setWorkSheet(currentSheet);
            }
        }
    }

    /**
     * Chooses labels and visibility for the three action buttons, first on whether the current
     * staff created the sheet, then on action status, holder and flow status. isDone is true
     * whenever the flow status is not 0. Example: created by me, status 10, flow status 3 and held
     * by me gives reply, change group and finish.
     */
    private void updateActionButtons() {
        final boolean isDone = currentSheet.getFlowStatus() != 0;
        int actionStatus = currentSheet.getActionStatus();
        if (isCreatedByMe()) {
            actionContainer.setVisibility(View.VISIBLE);
            // Status 5 within one of my groups offers reply (hidden once done) and receive.
            // Outside my groups, the bar is hidden when done and shows only reply when not done.
            if (actionStatus == 5) {
                if (isInCurrentGroup()) {
                    firstButton.setVisibility(isDone ? View.GONE : View.VISIBLE);
                    secondButton.setVisibility(View.GONE);
                    thirdButton.setVisibility(View.VISIBLE);
                    firstButton.setText(R.string.state_reply);
                    thirdButton.setText(R.string.state_receive_worksheet);
                } else {
                    if (isDone) {
                        actionContainer.setVisibility(View.GONE);
                    } else {
                        firstButton.setVisibility(View.VISIBLE);
                        secondButton.setVisibility(View.GONE);
                        thirdButton.setVisibility(View.GONE);
                        firstButton.setText(R.string.state_reply);
                    }
                }
                showDetailButtons(true);
                replyButton.setText(R.string.reply_and_update);
            } else if (actionStatus == 10) {
                // For status 10 with a non-zero flow status, the holder gets reply and change
                // group, plus finish at flow status 3 or release otherwise. Non-holders get reply
                // and finish. A flow status of 0 gives reply, transfer and finish.
                if (isDone) {
                    if (isHolderMe()) {
                        if (currentSheet.getFlowStatus() == 3) {
                            firstButton.setVisibility(View.VISIBLE);
                            secondButton.setVisibility(View.VISIBLE);
                            thirdButton.setVisibility(View.VISIBLE);
                            firstButton.setText(R.string.state_reply);
                            secondButton.setText(R.string.state_change_group);
                            thirdButton.setText(R.string.state_finish);
                        } else {
                            firstButton.setVisibility(View.VISIBLE);
                            secondButton.setVisibility(View.VISIBLE);
                            thirdButton.setVisibility(View.VISIBLE);
                            firstButton.setText(R.string.state_reply);
                            secondButton.setText(R.string.state_change_group);
                            thirdButton.setText(R.string.state_release_worksheet);
                        }
                    } else {
                        actionContainer.setVisibility(View.VISIBLE);
                        firstButton.setVisibility(View.VISIBLE);
                        secondButton.setVisibility(View.GONE);
                        thirdButton.setVisibility(View.VISIBLE);
                        firstButton.setText(R.string.state_reply);
                        thirdButton.setText(R.string.state_finish);
                    }
                } else {
                    firstButton.setVisibility(View.VISIBLE);
                    secondButton.setVisibility(View.VISIBLE);
                    thirdButton.setVisibility(View.VISIBLE);
                    firstButton.setText(R.string.state_reply);
                    secondButton.setText(R.string.state_transfer);
                    thirdButton.setText(R.string.state_finish);
                }
                showDetailButtons(true);
                replyButton.setText(R.string.reply_and_update);
            } else if (actionStatus == 25) {
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.VISIBLE);
                firstButton.setText(R.string.state_reply);
                secondButton.setText(R.string.state_change_owner);
                thirdButton.setText(R.string.state_finish);
                showDetailButtons(true);
                replyButton.setText(R.string.reply_and_update);
            } else if (actionStatus == 20) {
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                showDetailButtons(false);
                firstButton.setText(R.string.state_change_type);
            } else if (actionStatus == 50) {
                actionContainer.setVisibility(View.VISIBLE);
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                showDetailButtons(true);
                replyButton.setText(R.string.reply_suggest);
            } else {
                // Any other status for a creator hides the whole action bar.
                actionContainer.setVisibility(View.GONE);
            }
        } else {  // 不由我创建
            // For a sheet not held by me, the bar is shown only when the sheet can be picked:
            // reply (hidden once done) and receive. The status 25 check below can still add change
            // owner.
            if (!currentSheet.isHolding()) {
                if (!currentSheet.isCanPick()) {
                    actionContainer.setVisibility(View.GONE);
                } else {
                    actionContainer.setVisibility(View.VISIBLE);
                    firstButton.setVisibility(isDone ? View.GONE : View.VISIBLE);
                    secondButton.setVisibility(View.GONE);
                    thirdButton.setVisibility(View.VISIBLE);
                    firstButton.setText(R.string.state_reply);
                    thirdButton.setText(R.string.state_receive_worksheet);
                    showDetailButtons(true);
                    replyButton.setText(R.string.reply_and_update);
                }
                // At status 25, a group leader or a staff with role 2 also gets change owner. If
                // the bar was hidden, it opens with that button alone.
                if (actionStatus == 25 && (currentSheet.isGroupLeader() || AppSettings.getCurrentStaff().getRole() == 2)) {
                    if (actionContainer.getVisibility() == View.VISIBLE) {
                        secondButton.setVisibility(View.VISIBLE);
                    } else {
                        actionContainer.setVisibility(View.VISIBLE);
                        firstButton.setVisibility(View.GONE);
                        thirdButton.setVisibility(View.GONE);
                    }
                    secondButton.setText(R.string.state_change_owner);
                }
            } else {
                if (currentSheet.isFinished()) {
                    boolean creatorV2 = isDone && !currentSheet.isCreator();
                    if (creatorV2) {
                        actionContainer.setVisibility(View.GONE);
                    } else {
                        actionContainer.setVisibility(View.VISIBLE);
                        firstButton.setVisibility(View.VISIBLE);
                        secondButton.setVisibility(View.GONE);
                        thirdButton.setVisibility(View.GONE);
                        firstButton.setText(R.string.state_change_type);
                    }
                    showDetailButtons(false);
                } else if (actionStatus == 50) {
                    actionContainer.setVisibility(View.VISIBLE);
                    firstButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.GONE);
                    thirdButton.setVisibility(View.GONE);
                    showDetailButtons(true);
                    replyButton.setText(R.string.reply_suggest);
                } else {
                    actionContainer.setVisibility(View.VISIBLE);
                    firstButton.setVisibility(View.VISIBLE);
                    secondButton.setVisibility(View.VISIBLE);
                    thirdButton.setVisibility(View.VISIBLE);
                    firstButton.setText(R.string.state_reply);
                    showDetailButtons(true);
                    replyButton.setText(R.string.reply_and_update);
                    // For a held, unfinished sheet, the second and third labels follow the flow
                    // status. A status outside 0 to 3 keeps whatever labels the buttons had
                    // before.
                    switch (currentSheet.getFlowStatus()) {
                        case 0:
                            secondButton.setText(R.string.state_transfer);
                            thirdButton.setText(R.string.state_finish);
                            break;
                        case 1:
                            secondButton.setText(R.string.state_change_owner);
                            thirdButton.setText(R.string.state_finish);
                            break;
                        case 2:
                            secondButton.setText(R.string.state_change_group);
                            thirdButton.setText(R.string.state_release_worksheet);
                            break;
                        case 3:
                            secondButton.setText(R.string.state_change_group);
                            thirdButton.setText(R.string.state_finish);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Runs after every branch, because the divider state depends on the final button
        // visibility.
        updateDividers();
    }

    /**
     * Shows dividers according to how many buttons are visible. With none or one, no dividers.
     * With all three, both. With two, the first divider only when buttons 1 and 2 are the pair.
     * Example: buttons 1 and 3 visible gives a count of 2, the pair check fails, and only the
     * second divider shows.
     */
    private void updateDividers() {
        boolean[] visibleMarks = new boolean[3];
        visibleMarks[0] = firstButton.getVisibility() == View.VISIBLE;
        visibleMarks[1] = secondButton.getVisibility() == View.VISIBLE;
        visibleMarks[2] = thirdButton.getVisibility() == View.VISIBLE;
        int visibleCount = 0;
        for (int i = 0; i < 3; i++) {
            visibleCount += visibleMarks[i] ? 1 : 0;
        }
        if (visibleCount <= 1) {
            firstDivider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.GONE);
        } else if (visibleCount == 3) {
            firstDivider.setVisibility(View.VISIBLE);
            secondDivider.setVisibility(View.VISIBLE);
        } else {
            if (visibleMarks[0] && visibleMarks[1]) {
                firstDivider.setVisibility(View.VISIBLE);
                secondDivider.setVisibility(View.GONE);
            } else {
                firstDivider.setVisibility(View.GONE);
                secondDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false when any field with required value 2 is empty. It also returns false for such
     * a category field when the question type JSON is null or its path equals the literal string
     * in the check. A missing sheet or classification list also returns false.
     */
    private boolean checkRequiredFields() {
        if (currentSheet != null && currentSheet.getClassIficationItemList() != null) {
            for (WorkSheet.ClassificationItem classificationItem : currentSheet.getClassIficationItemList()) {
                if (classificationItem.getFields() == null) {
                    continue;
                }
                for (WorkSheetField worksheetField : classificationItem.getFields()) {
                    if (worksheetField.getRequired() == 2 && TextUtils.isEmpty(worksheetField.getValue())) {
                        return false;
                    }
                    if (worksheetField.getRequired() == 2 && "category".equalsIgnoreCase(worksheetField.getTypename())) {
                        // Parses the sheet-level question type, not the field value, so every
                        // required category field checks the same JSON.
                        JSONObject questionType = JSON.parseObject(currentSheet.getQuestionType());
                        if (questionType == null) {
                            return false;
                        } else if ("未分类".equals(questionType.getString("path"))) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the current sheet back with the result code on each call, so the activity's final
     * result holds the latest sheet.
     */
    private void setActivityResult(int resultCode) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_work_sheet_data", currentSheet);
            activity.setResult(resultCode, intent);
        }
    }

    /**
     * Compares ids by value. This assumes the sheet's origin staff id and the current staff id are
     * primitive numbers.
     */
    private boolean isCreatedByMe() {
        return currentSheet.getOriginStaffId() == AppSettings.getCurrentStaff().getId();
    }

    private boolean isHolderMe() {
        return AppSettings.getCurrentStaff().getId() == currentSheet.getHolderId();
    }

    /**
     * The pending and reply controls appear only when the sheet allows pending. Otherwise both
     * stay hidden whatever the flag is.
     */
    private void showDetailButtons(boolean visible) {
        if (currentSheet.isCanPending()) {
            pendingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            replyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            pendingButton.setVisibility(View.GONE);
            replyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Callers must ensure currentIndex + 1 is within range, which both call sites check first.
     */
    private void showNextSheet() {
        currentIndex++;
        currentSheet = sheets.get(currentIndex);
        // 标记为已读
        if (listData.getType() == 1 || listData.getType() == 3 || !currentSheet.isRead()) {
            final long worksheetId = currentSheet.getId();
            WorkSheetApi.markRead(worksheetId, "pending", (state, data) -> {
                if (state == 200) {
                    ReadStatusManager.getInstance().markRead(worksheetId);
                    currentSheet.setIsRead(true);
                    adapter.notifyDataSetChanged();
                    // Lowers the count on every success, so list types 1 and 3 reduce it even for
                    // sheets that were already read.
                    getTabData().setUnreadCount(getTabData().getUnreadCount() - 1);
                }
            });
        }
        // The detail fetch starts right away, without waiting for the mark-read call.
        loadCurrentSheet();
    }

    /**
     * Drops the fetched sheets whose ids are already loaded, then increases the offset by the
     * count that remains and appends them. Example: 15 fetched with 2 duplicates gives an offset
     * increase of 13.
     */
    private void appendSheets(List<WorkSheet> sheets, int total) {
        removeExistingSheets(this.sheets, sheets);
        listData.setOffset(listData.getOffset() + sheets.size());
        this.sheets.addAll(sheets);
    }

    /**
     * Despite the parameter names, the first list is the loaded one and the second is the incoming
     * batch. Matching entries are removed from the second list through its iterator.
     */
    private void removeExistingSheets(List<WorkSheet> newSheets, List<WorkSheet> oldSheets) {
        for (final WorkSheet newSheet : newSheets) {
            Iterator<WorkSheet> it = oldSheets.iterator();
            while (it.hasNext()) {
                WorkSheet oldSheet = it.next();
                if (newSheet.getId() == oldSheet.getId()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Reuses one dialog per fragment and makes it non-cancelable, so the user cannot dismiss it
     * while a request is running.
     */
    private void showProgress(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.setMessage(text);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    // 加载当前工单详情，失败时显示重试布局
    private void loadCurrentSheet() {
        showProgress(getString(R.string.loading));
        WorkSheetApi.fetchWorkSheet(currentSheet.getId(), new ResultCallback<WorkSheet>(this) {
            @Override
            protected void onResult(final int code, final WorkSheet result) {
                loaded = true;
                if (code != 200 || result == null) {  // 请求失败
                    hideProgress();
                    ToastUtils.show(R.string.loading_fail);
                    retryView.setVisibility(View.VISIBLE);
                    retryView.setOnClickListener(v -> {
                        loadCurrentSheet();
                    });
                } else {
                    currentSheet = result;
                    retryView.setVisibility(View.GONE);
                    if (currentSheet != null && currentSheet.getSessionId() > 0) {
                        // A failed session query keeps the previous chatSession, which may be the
                        // one from the arguments. The tabs are still built.
                        QueueService.querySession(currentSheet.getSessionId(), (code1, data) -> {
                            if (code1 == 200) {
                                chatSession = data;
                            }
                            hideProgress();
                            setupPagerTabs();
                            placeholderView.setVisibility(View.GONE);
                            refreshTabs();
                        });
                    } else {
                        hideProgress();
                        setupPagerTabs();
                        placeholderView.setVisibility(View.GONE);
                        refreshTabs();
                    }

                }
            }
        });
    }

    /**
     * Builds the tabs in this order: detail at 0, one tab for each kept classification, then
     * customer info, then chat record. Example: two kept classifications give five tabs, with
     * customer info at 3 and chat record at 4.
     */
    protected TabData[] buildTabItems() {
        List<WorkSheet.ClassificationItem> classificationItems = currentSheet.getClassIficationItemList();
        if (classificationItems == null) {
            classificationItems = new ArrayList<>();
        }
        Iterator<WorkSheet.ClassificationItem> it = classificationItems.iterator();
        while (it.hasNext()) {
            WorkSheet.ClassificationItem classificationItem = it.next();
            // Drops classifications without fields, except the one whose name equals the literal
            // string here. Removal goes through the iterator on the list the sheet returns.
            if (classificationItem.getFields() == null || classificationItem.getFields().size() == 0) {
                if (!"用户信息".equals(classificationItem.getName())) {
                    it.remove();
                }
            }
        }
        TabData[] tabs = new TabData[3 + classificationItems.size()];
        tabs[0] = new TabData(WorkSheetContentFragment.class, "详情", 0, 0);
        for (int i = 1; i <= classificationItems.size(); i++) {
            //第一个tab之后要加上内容和任务分类
            tabs[i] = new TabData(WorkSheetClassificationFragment.class, classificationItems.get(i - 1).getName(),
                    0, 0, classificationItems.get(i - 1).getId()
            );
        }
        tabs[classificationItems.size() + 1] = new TabData(WorkSheetUserInfoFragment.class,
                "客户资料", 0, 0
        );
        TabData chatRecord;
        // Uses a message-history tab when a session is known. Otherwise it uses an empty-data tab
        // with placeholder text.
        if (chatSession != null) {
            chatRecord = new TabData(MessageHistoryFragment.class, "咨询记录", 0, 0);
            chatRecord.setData(chatSession);
        } else {
            chatRecord = new TabData(EmptyDataFragment.class, "咨询记录", 0, 0);
            chatRecord.setData("暂无咨询记录");
        }
        tabs[classificationItems.size() + 2] = chatRecord;
        return tabs;
    }

    /**
     * The first call creates and configures the adapter and pager. Later calls go back to page 0
     * and swap in the new tabs. Both paths rebind the header to the pager.
     */
    public void setupPagerTabs() {
        tabItems = buildTabItems();
        if (adapter == null) {
            adapter = new TabAdapter(getFragmentManager(), getActivity(), pager, tabItems);
            adapter.setLazyLoad(true);
            // Keeps every tab alive off screen, based on the tab count when the adapter was first
            // created.
            pager.setOffscreenPageLimit(adapter.getTabCount());
            pager.setPageTransformer(true, new TabPageTransformer());
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(this);
            pager.setScrollable(scrollable());
        } else {
            pager.setCurrentItem(0);
            adapter.setTabs(tabItems);
        }

        tabs.bindViewPager(pager, adapter.getTabItems());
        tabs.setOnTabClickListener(adapter);
        tabs.setOnTabDoubleTapListener(adapter);
    }
}
