/*
 * Lets the user choose a new receiving group and staff member for a work sheet, then commit either
 * a transfer or, when a reopen text is supplied, a reopen. Tapping the group or staff row opens
 * WorkSheetSelectActivity with request code 1 or 2 and passes the lists cached in the shared
 * WorkSheetLoader; a null list makes the picker load its own. onActivityResult updates
 * selectedGroup and selectedStaff, and refreshViews redraws both rows and decides whether OK is
 * enabled. OK sends the choice through WorkSheetApi with a CommitCallback, and back asks for
 * confirmation while OK is enabled.
 */
package com.qiyukf.desk.ui.worksheet.transmit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.api.WorkSheetApi;
import com.qiyukf.desk.api.model.WorkSheetItem;
import com.qiyukf.desk.inject.annotation.ViewInject;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.dialog.ConfirmDialog;
import com.qiyukf.desk.widget.dialog.LoadingDialog;

public class WorkSheetTransmitActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(value = R.id.ll_work_sheet_transmit_group)
    private ViewGroup groupRow;

    @ViewInject(value = R.id.ll_work_sheet_transmit_staff)
    private ViewGroup staffRow;

    private TextView groupValueView;

    private TextView staffValueView;

    @ViewInject(value = R.id.btn_work_sheet_transmit_ok)
    private Button okButton;

    private WorkSheetItem workSheetItem;

    /**
     * A nonempty value puts the screen into reopen mode; see isReopen.
     */
    private String reopenText;

    /**
     * One loader for the whole screen, so lists fetched in the background can be handed to the
     * pickers later.
     */
    WorkSheetLoader loader = new WorkSheetLoader();

    SelectableItem selectedGroup;

    SelectableItem selectedStaff;

    LoadingDialog loadingDialog;

    public static void start(final Activity activity, final WorkSheetItem workSheetItem, final String reopenText) {

        final Intent intent = new Intent(activity, WorkSheetTransmitActivity.class);
        intent.putExtra("work_sheet_item", workSheetItem);
        intent.putExtra("extra_reopen_text", reopenText);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_sheet_transmit);
        setBack(true, true);

        workSheetItem = (WorkSheetItem) getIntent().getSerializableExtra("work_sheet_item");
        reopenText = getIntent().getStringExtra("extra_reopen_text");
        // There is nothing to edit without the work sheet, so the screen closes before any view is
        // touched.
        if (workSheetItem == null) {
            finish();
            return;
        }
        // In transfer mode the current assignment is preselected, with a zero id meaning none; in
        // reopen mode both choices start empty.
        if (!isReopen()) {
            if (workSheetItem.groupId != 0) {
                selectedGroup = new SelectableItem(false, workSheetItem.groupId, workSheetItem.groupName, "");
            }
            if (workSheetItem.staffId != 0) {
                selectedStaff = new SelectableItem(false, workSheetItem.staffId, workSheetItem.staffName, "");
            }
        }

        groupValueView = (TextView) groupRow.findViewById(R.id.tv_work_sheet_info_value);
        groupRow.setOnClickListener(this);
        ((TextView) groupRow.findViewById(R.id.tv_work_sheet_info_label)).setText(R.string.work_sheet_transmit_group);
        staffValueView = (TextView) staffRow.findViewById(R.id.tv_work_sheet_info_value);
        staffRow.setOnClickListener(this);
        ((TextView) staffRow.findViewById(R.id.tv_work_sheet_info_label)).setText(R.string.work_sheet_transmit_staff);
        okButton.setOnClickListener(this);

        refreshViews();

        // Preload the groups and the staff of the current group
        loader.loadGroups(null);
        // The staff preload uses the work sheet's stored group, even in reopen mode where nothing
        // is preselected.
        loader.loadStaffs(null, workSheetItem.groupId);
    }

    /**
     * OK is enabled when a group or a staff member is set, and in transfer mode only when that
     * pair also differs from the stored one. Example: stored group 5 with no staff; picking group
     * 5 again clears staff and gives (5, 0) again, so OK stays disabled.
     */
    final void refreshViews() {

        if (selectedGroup == null) {
            groupValueView.setText(R.string.work_sheet_transmit_select_please);
            groupValueView.setTextColor(getResources().getColor(R.color.ysf_grey_999999));
        } else {
            groupValueView.setText(selectedGroup.name);
            groupValueView.setTextColor(getResources().getColor(R.color.ysf_black_333333));
        }

        if (selectedStaff == null) {
            staffValueView.setText(R.string.work_sheet_transmit_select_please);
            staffValueView.setTextColor(getResources().getColor(R.color.ysf_grey_999999));
        } else {
            staffValueView.setText(selectedStaff.name);
            staffValueView.setTextColor(getResources().getColor(R.color.ysf_black_333333));
        }

        long groupId = selectedGroup == null ? 0 : selectedGroup.id;
        long staffId = selectedStaff == null ? 0 : selectedStaff.id;
        final boolean isEmpty = groupId == 0 && staffId == 0;
        final boolean changed = !(groupId == workSheetItem.groupId && staffId == workSheetItem.staffId);
        if (isReopen()) {
            okButton.setEnabled(!isEmpty);
        } else {
            okButton.setEnabled(!isEmpty && changed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Choosing a group always clears the staff choice and preloads that group's staff for the
        // next staff pick.
        if (resultCode == RESULT_OK && data != null) {
            SelectableItem item = (SelectableItem) data.getSerializableExtra("selected");
            if (requestCode == 1) {
                selectedGroup = item;
                selectedStaff = null;
                loader.loadStaffs(null, selectedGroup.id);
                refreshViews();
            } else if (requestCode == 2) {
                selectedStaff = item;
                refreshViews();
            }
        } else if (resultCode == 10) {
            // The selection was cleared
            if (requestCode == 1) {
                selectedGroup = null;
                loader.loadStaffs(null, 0);
                refreshViews();
            } else if (requestCode == 2) {
                selectedStaff = null;
                refreshViews();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == groupRow) {
            WorkSheetSelectActivity.start(this, 1, loader.groups, 0);
        } else if (v == staffRow) {
            // The staff picker is scoped to the chosen group; start() drops a 0 id, so with no
            // group the picker reads 0.
            long groupId = selectedGroup == null ? 0 : selectedGroup.id;
            WorkSheetSelectActivity.start(this, 2, loader.staffs, groupId);
        } else if (v == okButton) {
            long groupId = selectedGroup == null ? 0 : selectedGroup.id;
            long staffId = selectedStaff == null ? 0 : selectedStaff.id;
            // Repeats the empty check from refreshViews, so an assignment with neither group nor
            // staff is never sent.
            if (groupId == 0 && staffId == 0) {
                return;
            }
            // The dialog cannot be cancelled and is reused across commits; CommitCallback is given
            // the chosen group id.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setLoadingText(getString(R.string.ysf_committing));
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();
            CommitCallback callback = new CommitCallback(this, groupId);
            if (isReopen()) {
                WorkSheetApi.reopen(workSheetItem.id, reopenText, groupId, staffId, callback);
            } else {
                WorkSheetApi.transmit(workSheetItem.id, groupId, staffId, callback);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // An enabled OK button means a pending choice, so leaving asks for confirmation through
        // CancelCallback; otherwise back behaves normally.
        if (okButton.isEnabled()) {
            ConfirmDialog.showConfirm(this, null, getString(R.string.work_sheet_transmit_cancel_confirm), true, new CancelCallback(this));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reopen mode is any reopen text that is neither null nor empty.
     */
    private boolean isReopen() {

        return !TextUtils.isEmpty(reopenText);
    }
}
