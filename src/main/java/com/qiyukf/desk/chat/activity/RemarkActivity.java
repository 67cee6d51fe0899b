package com.qiyukf.desk.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qiyukf.desk.R;
import com.qiyukf.desk.activity.BaseActivity;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.http.util.UnicornCallback;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.ui.dialog.UnicornDialog;
import com.qiyukf.desk.ui.widget.ResizeFrameLayout;
import com.qiyukf.desk.utils.binding.Bind;
import util2.ScreenUtil;
import util2.ToastUtil;

/**
 * Edits a session's remark. A successful save returns the updated session under the "session"
 * extra with RESULT_OK.
 */
public class RemarkActivity extends BaseActivity implements View.OnClickListener, TextWatcher, ResizeFrameLayout.IKeyboardEvent {

    @Bind(R.id.content)
    private ResizeFrameLayout flContent;

    @Bind(R.id.et_remark)
    private EditText etRemark;

    @Bind(R.id.btn_save)
    private Button btnSave;

    private UnicornSession mSession;

    public static void start(Context context, UnicornSession session) {
        Intent intent = new Intent(context, RemarkActivity.class);
        intent.putExtra("session", session);
        // An existing instance on the back stack is reused instead of stacking a second editor.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A non-Activity context must start a new task, or Android refuses the launch.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, UnicornSession session, int requestCode) {
        Intent intent = new Intent(activity, RemarkActivity.class);
        intent.putExtra("session", session);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        mSession = (UnicornSession) getIntent().getSerializableExtra("session");
        setBackText(true);
        flContent.setKeyboardListener(this);
        // The watcher is attached before setText so that the loaded remark decides at once whether
        // the save button is enabled.
        etRemark.addTextChangedListener(this);

        etRemark.setText(mSession.getDescription());
        etRemark.setSelection(etRemark.length());

        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Editing is locked while the request runs, so the text read again on success matches the
        // text that was sent.
        etRemark.setEnabled(false);
        etRemark.setTextColor(getResources().getColor(R.color.ysf_grey_cccccc));
        btnSave.setText("保存中…");
        AppProfile.getSessionManager().updateSession(mSession.getId(), mSession.getCategory().getId(), etRemark.getText().toString(),
                mSession.getStatus().value(), new UnicornCallback<UnicornSession>() {
                    @Override
                    public void onResult(int resultCode, UnicornSession result) {
                        // Only 200 counts as saved. Any other code unlocks the field and restores
                        // the button label.
                        if (resultCode == 200) {
                            ToastUtil.showToast("保存成功");
                            mSession.setDescription(etRemark.getText().toString());
                            Intent intent = new Intent();
                            intent.putExtra("session", mSession);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            etRemark.setEnabled(true);
                            etRemark.setTextColor(getResources().getColor(R.color.black));
                            btnSave.setText("保存");
                            UnicornDialog.showSingleBtnDialog(RemarkActivity.this, "保存失败，请稍后再试", false, null);
                        }
                    }
                });
    }

    @Override
    public void onKeyboardShown() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnSave.getLayoutParams();
        // With the keyboard up, the bottom margin shrinks from 15dp to 5dp. The top stays 15dp.
        params.setMargins(0, ScreenUtil.dip2px(15), 0, ScreenUtil.dip2px(5));
        btnSave.setLayoutParams(params);
    }

    @Override
    public void onKeyboardHidden() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnSave.getLayoutParams();
        params.setMargins(0, ScreenUtil.dip2px(15), 0, ScreenUtil.dip2px(15));
        btnSave.setLayoutParams(params);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty remark can never be saved.
        btnSave.setEnabled(editable.length() > 0);
    }
    
    @Override
    public void onBackPressed() {
        // Any non-empty text asks for confirmation, even if unchanged. Only an empty field leaves
        // directly.
        if (etRemark.length() > 0) {
            UnicornDialog.showOkCancelDialog(this, "确认放弃保存当前备注？", true, new UnicornDialog.OnDialogClickListener() {
                @Override
                public void onClickOk() {
                    finish();
                }

                @Override
                public void onClickCancel() {}
            });
        } else {
            super.onBackPressed();
        }
    }
}
