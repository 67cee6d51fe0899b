package com.qiyukf.desk.ui.worksheet.activity;

/**
 * Flow type 1 with the reject label; everything else is inherited.
 */
public class WorkSheetRejectActivity extends WorkSheetFlowActivity {

    @Override
    protected int getFlowType() {
        return 1;
    }

    @Override
    protected String getActionName() {
        return "驳回";
    }

}
