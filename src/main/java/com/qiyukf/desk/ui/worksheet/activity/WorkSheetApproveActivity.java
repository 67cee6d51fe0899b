/*
 * Sets up the shared worksheet flow screen for approval by returning flow type 2 and its own
 * action label.
 */
package com.qiyukf.desk.ui.worksheet.activity;

public class WorkSheetApproveActivity extends WorkSheetFlowActivity {

    @Override
    protected int getFlowType() {
        return 2;
    }

    @Override
    protected String getActionName() {
        return "批准";
    }

}
