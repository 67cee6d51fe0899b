/*
 * Shows a read-only page whose body and title come straight from the intent's text and title
 * string extras.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;

import app.annotation.FieldTag;

public class WorkSheetViewInfoActivity extends BaseActivity {

    @FieldTag(R.id.info_text_view)
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_sheet_exit_view_info_activity);
        // Both extras are read once here and never updated afterwards.
        String info = getIntent().getStringExtra("text");
        infoText.setText(info);
        setTitle(getIntent().getStringExtra("title"));
    }
}
