/*
 * Edits a remark held in a SessionModifyInfo intent extra and hands the outcome back to the caller
 * through setResult under the same "MODIFY_REMARK_DATA_TAG" key. The modify type read in onCreate
 * picks the save path in onClick. Type 1 posts the text through submitRemark and returns it as a
 * String. Type 0 passes it to SessionManager2.startSession and returns the updated ChatSession
 * from onModifyResult. Type 2, the transfer note, returns the String at once with no request.
 * While a request is pending the input is locked, and a failure unlocks it.
 */
package com.qiyukf.desk.ui.chat.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import app.annotation.FieldTag;
import app.model3.ChatSession;
import app.model3.SessionModifyInfo;
import app.session.SessionManager2;
import app.session2.PrefsStore;
import app.ui.dialog.DialogUtils;

import util2.ToastUtil;

import retrofit2.Call;

public class RemarkActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    @FieldTag(R.id.entry_content_1)
    private EditText remarkInput;

    @FieldTag(R.id.save_button)
    private Button saveButton;
    /**
     * Set once in onCreate from the intent and never replaced; every save path reads its type, ids
     * and status value from it.
     */
    private SessionModifyInfo remarkData;

    /**
     * Callback of the discard dialog opened by onBackPressed; only result 0 closes the screen, any
     * other value keeps the editor open with its text.
     */
    private void onDiscardResult(int result) {
        if (result == 0) {
            finish();
        }
    }

    /**
     * Started for a result so the caller's onActivityResult receives the saved remark; CLEAR_TOP
     * with SINGLE_TOP reuses an instance already in the task instead of stacking a second one.
     */
    public static void start(Activity activity, SessionModifyInfo info, int requestCode) {
        Intent intent = new Intent(activity, RemarkActivity.class);
        intent.putExtra("MODIFY_REMARK_DATA_TAG", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remark_activity);
        remarkData = (SessionModifyInfo) getIntent().getSerializableExtra("MODIFY_REMARK_DATA_TAG");
        // A missing extra ends the screen here; the early return keeps the rest of onCreate from
        // reading a null remarkData.
        if (remarkData == null) {
            ToastUtil.showShort("暂不支持修改备注，请稍后重试");
            finish();
            return;
        }
        // Type 2 gets its own title, a "required" hint and a 200-character cap through
        // LengthFilter; other types keep the default title and length.
        if (remarkData.getModifyType() == 2) {
            setTitle("转接备注");
            remarkInput.setHint("（必填！）请简要概括客户问题");
            remarkInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            setBackAndTitleVisibility(true, false);
        } else {
            setBackAndTitleVisibility(true, true);
        }
        // The watcher is added before setText, so the prefilled text already passes through
        // afterTextChanged and decides whether save starts enabled.
        remarkInput.addTextChangedListener(this);
        remarkInput.setText(remarkData.getDecoration());
        remarkInput.setSelection(remarkInput.length());
        saveButton.setText(
                remarkData.getModifyType() == 2 ? getString(R.string.ysfkf_sure_transfer) : getString(R.string.common_save));
        saveButton.setOnClickListener(this);
    }

    /**
     * Result callback of the type 0 path; on code 200 the typed text is copied into the returned
     * session's description and that ChatSession, not a String, becomes the result extra.
     */
    private void onModifyResult(int code, ChatSession session) {
        if (code == 200) {
            ToastUtil.showShort("保存成功");
            session.setDescription(remarkInput.getText().toString());
            Intent intent = new Intent();
            intent.putExtra("MODIFY_REMARK_DATA_TAG", session);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // Undoes the saving state set in onClick so the user can edit and retry.
            remarkInput.setEnabled(true);
            remarkInput.setTextColor(getResources().getColor(R.color.ysf_text_color_black80));
            saveButton.setText(getString(R.string.common_save));
            DialogUtils.showOneButtonDialog(this, null, "保存失败，请稍后再试", false, null);
        }
    }

    /**
     * Type 1 path; the response handler mirrors onModifyResult, but on success it returns the
     * plain text, because no session object is involved.
     */
    private void submitRemark() {
        ActivityCallback<QiyukfApiBase<Object>> updateRemarkCallBack =
                new ActivityCallback<QiyukfApiBase<Object>>(this) {
                    @Override
                    public void onResponse(QiyukfApiBase<Object> response) {
                        if (response.getCode() == 200) {
                            ToastUtil.showShort("保存成功");
                            Intent intent = new Intent();
                            intent.putExtra("MODIFY_REMARK_DATA_TAG", remarkInput.getText().toString());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            remarkInput.setEnabled(true);
                            remarkInput.setTextColor(getResources()
                                    .getColor(R.color.ysf_text_color_black80));
                            saveButton.setText(getString(R.string.common_save));
                            DialogUtils.showOneButtonDialog(RemarkActivity.this, null, "保存失败，请稍后再试", false, null);
                        }
                    }

                    @Override
                    public void onFail(Call<QiyukfApiBase<Object>> call, Throwable t) {
                        // onFail restores the same editable state as a non-200 response, so a
                        // network error and a server rejection look alike to the user.
                        super.onFail(call, t);
                        remarkInput.setEnabled(true);
                        remarkInput.setTextColor(getResources().getColor(R.color.ysf_text_color_black80));
                        saveButton.setText("保存");
                        DialogUtils.showOneButtonDialog(RemarkActivity.this, null, "保存失败，请稍后再试", false, null);
                    }

                    @Override
                    public void onFinish(Call<QiyukfApiBase<Object>> call, boolean hasError) {
                        super.onFinish(call, hasError);
                    }
                };

        // The call is enqueued asynchronously, and the screen stays locked until one of the
        // callbacks above runs.
        RPCApiFactory.create(QiyukfApi.class).updateCallRecordRemark(remarkData.getCallId(),
                remarkInput.getText().toString(),
                remarkData.getCategoryId(),
                remarkData.getStatusValue(),
                "",
                1,
                PrefsStore.getTokenValue()).enqueue(updateRemarkCallBack);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.save_button) {
            // Locks and greys the input before dispatch so the text cannot change while a save is
            // pending.
            remarkInput.setEnabled(false);
            remarkInput.setTextColor(getResources().getColor(R.color.ysf_text_color_gray30));
            saveButton.setText("保存中…");

            //区分不同类型的备注修改
            if (remarkData.getModifyType() == 1) {
                submitRemark();
            } else if (remarkData.getModifyType() == 0) {
                SessionManager2.getManager()
                        .startSession(remarkData.getSessionId(), remarkData.getCategoryId(),
                                remarkInput.getText().toString(), remarkData.getStatusValue(),
                                this::onModifyResult);
            } else if (remarkData.getModifyType() == 2) {
                // Type 2 saves nothing itself; the caller receives the typed note as a String and
                // handles the transfer.
                Intent intent = new Intent();
                intent.putExtra("MODIFY_REMARK_DATA_TAG", remarkInput.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Any non-empty text, including an untouched prefilled remark, asks for confirmation
        // first; an empty field leaves at once.
        if (remarkInput.length() > 0) {
            DialogUtils.createDefaultTwoButtonDialog(this, null,
                    "确认放弃保存当前备注？",
                    true, this::onDiscardResult);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps save enabled only while there is text; for example, deleting the last character
        // disables it.
        saveButton.setEnabled(s.length() > 0);
    }
}
