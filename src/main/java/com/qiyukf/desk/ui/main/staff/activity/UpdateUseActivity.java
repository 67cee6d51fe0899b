/*
 * Edits one field of a user record and saves it through the remote API: the real name when the
 * action extra is 0, or the email when it is 1. A caller opens it with start, passing the user and
 * the action. onCreate reads both back, sets the title and wires the save text button. Clicking
 * save shows a blocking loading dialog, builds a request from the user's current values with the
 * edited field replaced, and enqueues it. On a 200 response the updated user is returned as the
 * data extra with RESULT_OK; otherwise a dialog reports failure.
 */
package com.qiyukf.desk.ui.main.staff.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.annotation.FieldTag;
import app.session2.PrefsStore;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import util2.ToastUtil;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.request.UpdateUserRequest;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean;
import com.qiyukf.rpcinterface.services.QiyukfApi;

public class UpdateUseActivity extends BaseActivity implements View.OnClickListener {

    @FieldTag(R.id.id_user_info_et)
    private EditText inputEdit;

    @FieldTag(R.id.id_save_btn)
    private Button submitButton;

    /**
     * Chooses the edited field: 0 is the real name and 1 the email. Any other value sends the
     * request with the user's existing values unchanged.
     */
    private int action;

    private LoadingDialog loadingDialog;

    private TextView saveView;

    private UserBean user;

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initView() {
        // The layout's own button is hidden, so saving goes through the text button created below.
        submitButton.setVisibility(View.GONE);
        setBackAndTitleVisibility(true, true);

        saveView = createTextButtonRes(R.string.save);
        saveView.setOnClickListener(this);
        // The initial state follows whatever text the field already holds, and the watcher keeps
        // it in step, so whitespace-only input such as "  " keeps save disabled.
        saveView.setEnabled(inputEdit.getText().toString().trim().length() > 0);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saveView.setEnabled(s.toString().trim().length() > 0);
            }
        });
    }

    private void showLoading() {
        // The dialog is created once and reused on later saves. It is not cancelable, so it cannot
        // be dismissed while the request is pending.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getString(R.string.modify_loading));
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    /**
     * The user travels as a Serializable extra, so onCreate receives its own copy, and the edited
     * copy comes back in the result under the same key.
     */
    public static void start(Activity activity, UserBean user, int action, int requestCode) {
        Intent intent = new Intent(activity, UpdateUseActivity.class);
        intent.putExtra("data", user);
        intent.putExtra("action", action);
        activity.startActivityForResult(intent, requestCode);
    }

    private String getTitleByAction() {
        switch (action) {
            case 0:
                return "客服姓名";
            case 1:
                return "客服邮箱";
            default:
                return "";
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveView) {
            showLoading();
            ActivityCallback<QiyukfApiBase<Object>> callback = new ActivityCallback<QiyukfApiBase<Object>>(this) {
                @Override
                public void onResponse(QiyukfApiBase<Object> response) {
                    dismissLoading();
                    // Only code 200 counts as success. A null response or any other code shows the
                    // failure dialog and leaves the activity open.
                    if (response != null && response.getCode() == 200) {
                        ToastUtil.showShort("修改成功");
                        Intent intent = new Intent();
                        intent.putExtra("data", user);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        DialogUtils.showOneButtonDialog(UpdateUseActivity.this, null, "修改失败，请稍后再试", false, null);
                    }
                }
            };
            QiyukfApi api = RPCApiFactory.create(QiyukfApi.class);
            UpdateUserRequest request = new UpdateUserRequest();
            // Every field starts from the user's current values, so the unedited one is sent
            // unchanged. For example, with action 1 the request carries the old real name and the
            // trimmed new email.
            request.setId(user.getId());
            request.setMobile(user.getMobile());
            request.setType(2);
            request.setRealname(user.getRealname());
            request.setEmail(user.getEmail());
            switch (action) {
                case 0:
                    request.setRealname(inputEdit.getText().toString().trim());
                    // The user object is updated while the request is built, so the copy returned
                    // on success already holds the new value.
                    user.setRealname(request.getRealname());
                    break;
                case 1:
                    request.setEmail(inputEdit.getText().toString().trim());
                    user.setEmail(request.getEmail());
                    break;
                default:
            }
            // Type is sent as the literal 2 rather than read back from the request, and the token
            // comes from PrefsStore.
            api.updateUserInfo(request.getId(), request.getMobile(), 2, request.getRealname(), request.getEmail(),
                    request.getRemarks(), PrefsStore.getTokenValue()).enqueue(callback);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_subpage);
        // Both extras are read before the title is chosen and before any save can happen, because
        // getTitleByAction and onClick depend on action and user.
        user = (UserBean) getIntent().getSerializableExtra("data");
        action = getIntent().getIntExtra("action", 0);
        setTitle(getTitleByAction());
        initView();
    }
}
