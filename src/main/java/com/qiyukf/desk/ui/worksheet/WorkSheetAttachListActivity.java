/*
 * Shows a list of work sheet attachments handed in by the caller, one row per attachment built by
 * AttachViewHolder. Row taps go to AttachItemClickListener, which gets the same list, and the
 * title includes the attachment count.
 */
package com.qiyukf.desk.ui.worksheet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.api.model.WorkSheetAttach;
import com.qiyukf.desk.common.adapter.HolderType;
import com.qiyukf.desk.common.adapter.ItemAdapter;
import com.qiyukf.desk.inject.annotation.ViewInject;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.worksheet.holder.AttachViewHolder;

import java.util.ArrayList;

public class WorkSheetAttachListActivity extends BaseActivity {

    @ViewInject(id = R.id.lv_work_sheet_attach_list)
    private ListView listView;

    /**
     * The list travels as a Serializable extra under "file_list", and onCreate reads it back with
     * the same key.
     */
    public static void start(Context context, ArrayList<WorkSheetAttach> fileList) {
        Intent intent = new Intent(context, WorkSheetAttachListActivity.class);
        intent.putExtra("file_list", fileList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_sheet_attach_list);
        // Expects the "file_list" extra set by start, and the cast relies on that list type.
        ArrayList<WorkSheetAttach> fileList = (ArrayList<WorkSheetAttach>) getIntent().getSerializableExtra("file_list");
        ItemAdapter adapter = new ItemAdapter<>(this, fileList, new HolderType(AttachViewHolder.class));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AttachItemClickListener(this, fileList));
        setTitle(getString(R.string.work_sheet_attach_list_title, fileList.size()));
    }
}
