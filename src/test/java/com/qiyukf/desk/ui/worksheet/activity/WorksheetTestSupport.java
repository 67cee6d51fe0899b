package com.qiyukf.desk.ui.worksheet.activity;

import android.content.Intent;

import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import java.util.ArrayList;

import app.worksheet.model.WorkSheetItemPage;

/** The worksheet tests' shared step: the intent the list builds for a sheet. */
public final class WorksheetTestSupport {

    private WorksheetTestSupport() {
    }

    /** The intent the list builds for a sheet (WorkSheetDetailActivity.start). */
    public static Intent detailIntent(long sheetId) {
        WorkSheetItem item = new WorkSheetItem();
        item.setId(sheetId);
        ArrayList<WorkSheetItem> items = new ArrayList<>();
        items.add(item);
        WorkSheetItemPage page = new WorkSheetItemPage();
        page.setItems(items);
        return new Intent().putExtra("EXTRA_LOAD_MORD_DATA", page);
    }
}
