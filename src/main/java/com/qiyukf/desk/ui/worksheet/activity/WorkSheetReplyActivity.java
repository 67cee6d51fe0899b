package com.qiyukf.desk.ui.worksheet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.R;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.List;

import app.error.ErrorHandler;
import app.session2.PrefsStore;
import app.ui.dialog.DialogUtils;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import util2.ToastUtil;

/**
 * Reply to a worksheet (/worksheet/api/sheet/reply), or set it pending with a reply
 * (/worksheet/api/sheet/pending; type 1 waits for the customer, type 2 waits for a decision).
 * The text and up to six images come from WorkSheetBaseActivity.
 */
public class WorkSheetReplyActivity extends WorkSheetBaseActivity {

    private long worksheetId;
    private long processInstanceExeId;
    /**
     * 0 for a plain reply, 1 or 2 for a pending reply.
     */
    private int pendingType;

    public static void start(Fragment fragment, int requestCode, long worksheetId) {
        startWithProcess(fragment, requestCode, worksheetId, 0);
    }

    public static void startWithProcess(Fragment fragment, int requestCode, long worksheetId, long processInstanceExeId) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetReplyActivity.class);
        intent.putExtra("worksheetId", worksheetId);
        intent.putExtra("processInstanceExeId", processInstanceExeId);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startPendingReply(Fragment fragment, int requestCode, int pendingType, long worksheetId) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetReplyActivity.class);
        intent.putExtra("worksheetId", worksheetId);
        intent.putExtra("pendingType", pendingType);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        worksheetId = getIntent().getLongExtra("worksheetId", 0);
        processInstanceExeId = getIntent().getLongExtra("processInstanceExeId", 0);
        pendingType = getIntent().getIntExtra("pendingType", 0);
        setTitle(pendingType == 0 ? getString(R.string.work_sheet_immediate_reply)
                : getString(pendingType == 1 ? R.string.work_sheet_reply_to_customer : R.string.work_sheet_reply_to_decide));
        attachContainer.setVisibility(View.GONE);
        editText.setHint(R.string.comment_tip);
        restoreState(savedInstanceState);
        updateSubmitButton();
    }

    @Override
    protected void onAttachAction() {
    }

    @Override
    protected void onSubmitAction() {
        if (isEditable()) {
            startSubmit();
        }
    }

    @Override
    protected void onSubmitContent(String content, List<AttachFieldBean> attachments) {
        JSONArray attachs = new JSONArray();
        for (AttachFieldBean attachment : attachments) {
            JSONObject item = new JSONObject();
            item.put("name", attachment.getName());
            item.put("size", attachment.getSize());
            item.put("url", attachment.getUrl());
            attachs.add(item);
        }
        QiyukfApi api = RPCApiFactory.create(QiyukfApi.class);
        Call<QiyukfApiBase<Object>> call;
        if (pendingType == 0) {
            call = api.replyWorkSheetApi(worksheetId, content, attachs.toJSONString(),
                    processInstanceExeId == 0 ? null : processInstanceExeId, PrefsStore.getTokenValue());
        } else {
            JSONObject body = new JSONObject();
            body.put("id", worksheetId);
            body.put("type", pendingType);
            body.put("text", content);
            body.put("attachs", attachs);
            call = api.pendingWorkSheetApi(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                    body.toJSONString()), PrefsStore.getTokenValue());
        }
        call.enqueue(new ActivityCallback<QiyukfApiBase<Object>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<Object> response) {
                onReplyResult(response.getCode());
            }

            @Override
            public void onFail(Call<QiyukfApiBase<Object>> call, Throwable t) {
                resetSubmitState();
            }
        });
    }

    private void onReplyResult(int code) {
        if (code != 200) {
            resetSubmitState();
            ErrorHandler.handle(code);
            return;
        }
        resetSubmitState();
        ToastUtil.showShortRes(R.string.submitted_successfully);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (submitting) {
            return;
        }
        if (!hasContent()) {
            super.onBackPressed();
            return;
        }
        DialogUtils.createDefaultTwoButtonDialog(this, null, getString(R.string.comment_exit_tip), true, which -> {
            if (which == 0) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
