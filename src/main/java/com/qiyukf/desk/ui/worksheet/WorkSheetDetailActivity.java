/*
 * Hosts WorkSheetDetailFragment for one work sheet item. Both start methods launch it for a result
 * with request code 1. onCreate copies the "sheetItem" extra unchanged into the fragment's
 * arguments under the same key.
 */
package com.qiyukf.desk.ui.worksheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.qiyukf.desk.R;
import com.qiyukf.desk.api.model.WorkSheetItem;
import com.qiyukf.desk.ui.BaseActivity;

public class WorkSheetDetailActivity extends BaseActivity {

    public static void start(Fragment fragment, WorkSheetItem item) {
        Intent SheetDetailIntent = new Intent(fragment.getContext(), WorkSheetDetailActivity.class);
        SheetDetailIntent.putExtra("sheetItem", item);
        fragment.startActivityForResult(SheetDetailIntent, 1);
    }

    /**
     * Same as the Fragment version, for callers that are activities; the result then arrives in
     * that activity's onActivityResult.
     */
    public static void start(Activity activity, WorkSheetItem item) {
        Intent SheetDetailIntent = new Intent(activity, WorkSheetDetailActivity.class);
        SheetDetailIntent.putExtra("sheetItem", item);
        activity.startActivityForResult(SheetDetailIntent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_sheet_detail);
        WorkSheetDetailFragment fragment = new WorkSheetDetailFragment();
        Bundle bundle = new Bundle();
        // Passing the item as an argument keeps it available when the system recreates the
        // fragment.
        bundle.putSerializable("sheetItem", getIntent().getSerializableExtra("sheetItem"));
        fragment.setArguments(bundle);
        addFragment(R.id.work_sheet_detail_fragment, fragment);
    }
}
