/*
 * Shows a list of attachment entries passed in through the intent, titles the screen with their
 * count, and opens the image preview at whichever row is tapped.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.annotation.FieldTag;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import app.worksheet.adapter.AttachmentHolder;

import java.util.ArrayList;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;

public class WorkSheetAttachListActivity extends BaseActivity {

    @FieldTag(R.id.attach_list)
    private ListView attachList;

    /**
     * Puts the list under the same "file_list" key that initList reads back once the screen is
     * created.
     */
    public static void start(Context context, ArrayList<AttachFieldBean> fileList) {
        Intent intent = new Intent(context, WorkSheetAttachListActivity.class);
        intent.putExtra("file_list", fileList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worksheet_attach_list);
        initList();
    }

    private void initList() {
        // This extra is expected to be the list stored by start; the row adapter, the click
        // handler and the title count all use this one list.
        ArrayList<AttachFieldBean> fileList = (ArrayList<AttachFieldBean>) getIntent().getSerializableExtra("file_list");
        BaseListAdapter<AttachFieldBean> adapter = new BaseListAdapter<>(this, fileList, new ViewHolderFactory(AttachmentHolder.class));
        attachList.setAdapter(adapter);
        attachList.setOnItemClickListener((parent, view, position, id) -> openPreview(fileList, parent, view, position, id));

        setTitle(getString(R.string.worksheet_attach_count, fileList.size()));
    }

    private void openPreview(ArrayList<AttachFieldBean> fileList, AdapterView<?> parent, View view, int position, long id) {
        // The whole list goes to the preview together with the tapped position; parent, view and
        // id are not used.
        WorkSheetImagePreviewActivity.start(this, fileList, position);
    }
}
