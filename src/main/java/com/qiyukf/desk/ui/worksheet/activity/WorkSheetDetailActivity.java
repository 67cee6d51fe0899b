/*
 * Shows one or more work sheets through a WorkSheetDetailFragment hosted in a container layout.
 * Every launcher packs its items into a WorkSheetItemPage under "EXTRA_LOAD_MORD_DATA". onCreate
 * reads the page back in parseIntent, and showDetailFragment hands it to the fragment as an
 * argument under the same key. A missing or unreadable page is replaced by an empty
 * WorkSheetItemPage, so the fragment always receives one.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import app.browser.WorkSheetDetailFragment;

import com.qiyukf.logmodule.Logger;

import app.worksheet.model.WorkSheetItemPage;

import java.util.ArrayList;

/**
 * 工单明细详情界面
 */

public class WorkSheetDetailActivity extends BaseActivity {

    /**
     * Page handed to the fragment; it stays null if the extra is missing or cannot be read.
     */
    private WorkSheetItemPage worksheetData;

    private void loadDetail() {
        showDetailFragment();
    }

    /**
     * A failed read or cast is logged and leaves worksheetData null for showDetailFragment to
     * replace.
     */
    private void parseIntent() {
        try {
            worksheetData = (WorkSheetItemPage) getIntent().getSerializableExtra("EXTRA_LOAD_MORD_DATA");
        } catch (Exception e) {
            Logger.logException("WorkSheetDetailActivity","parseIntent is catch",e);
        }
    }

    /**
     * Each call builds a new fragment and shows it in R.id.container.
     */
    private void showDetailFragment() {
        WorkSheetDetailFragment fragment = new WorkSheetDetailFragment();
        Bundle bundle = new Bundle();
        if (worksheetData == null){
            worksheetData = new WorkSheetItemPage();
        }
        bundle.putSerializable("EXTRA_LOAD_MORD_DATA", worksheetData);
        fragment.setArguments(bundle);
        showFragment(R.id.container, fragment);
    }

    /**
     * Wraps the single item in a one-item page so the fragment always receives a page.
     */
    public static void start(Activity activity, WorkSheetItem item, int requestCode) {
        Intent intent = new Intent(activity, WorkSheetDetailActivity.class);
        WorkSheetItemPage pageData = new WorkSheetItemPage();
        ArrayList<WorkSheetItem> items = new ArrayList<>();
        items.add(item);
        pageData.setItems(items);
        intent.putExtra("EXTRA_LOAD_MORD_DATA", pageData);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes a page the caller built, holding one or more items, through unchanged.
     */
    public static void launchFromFragmentWithData(Fragment fragment, int requestCode, WorkSheetItemPage pageData) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetDetailActivity.class);
        intent.putExtra("EXTRA_LOAD_MORD_DATA", pageData);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Wraps the item in a one-item page, as start does.
     */
    public static void launchFromFragment(Fragment fragment, WorkSheetItem item, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetDetailActivity.class);
        WorkSheetItemPage pageData = new WorkSheetItemPage();
        ArrayList<WorkSheetItem> items = new ArrayList<>();
        items.add(item);
        pageData.setItems(items);
        intent.putExtra("EXTRA_LOAD_MORD_DATA", pageData);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container);
        setTitle(R.string.work_sheet_detail_title);

        // parseIntent must run before loadDetail, which reads worksheetData.
        parseIntent();
        loadDetail();
    }

}
