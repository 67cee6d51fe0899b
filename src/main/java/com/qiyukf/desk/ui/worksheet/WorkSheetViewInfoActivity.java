/*
 * Shows a read-only page whose title and body text come from the "title" and "text" string extras
 * of the starting intent.
 */
package com.qiyukf.desk.ui.worksheet;

import android.os.Bundle;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.inject.annotation.ViewInject;
import com.qiyukf.desk.ui.BaseActivity;

public class WorkSheetViewInfoActivity extends BaseActivity {
    @ViewInject(value = R.id.tv_work_sheet_info_view_detail)
    private TextView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_sheet_view_info);
        // A missing extra reads as null, which leaves the detail view empty instead of failing.
        final String text = getIntent().getStringExtra("text");
        this.detailView.setText(text);
        setTitle(getIntent().getStringExtra("title"));
    }
}
