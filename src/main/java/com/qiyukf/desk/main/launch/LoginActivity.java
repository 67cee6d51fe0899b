package com.qiyukf.desk.main.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.activity.BaseActivity;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.config.DeskPreferences;
import com.qiyukf.desk.config.Servers;
import com.qiyukf.desk.http.util.UnicornCallback;
import com.qiyukf.desk.main.DeskActivity;
import com.qiyukf.desk.model.UnicornAccount;
import com.qiyukf.desk.model.UnicornStaff;
import com.qiyukf.desk.ui.dialog.ProgressDialog;
import com.qiyukf.desk.ui.dialog.UnicornDialog;
import com.qiyukf.desk.ui.widget.ClearableEditText;
import com.qiyukf.desk.ui.widget.ResizeFrameLayout;
import com.qiyukf.desk.utils.binding.Bind;
import com.qiyukf.desk.utils.string.MD5;
import util2.ToastUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener,
        TextView.OnEditorActionListener, ResizeFrameLayout.IKeyboardEvent {

    private static final String TAG_KICK_REASON = "kick_reason";

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, int reason) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(TAG_KICK_REASON, reason);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Bind(R.id.content)
    private ResizeFrameLayout flContent;
    @Bind(R.id.iv_logo)
    private ImageView ivLogo;
    @Bind(R.id.tv_domain_name)
    private TextView tvDomain;

    @Bind(R.id.et_login_code)
    private ClearableEditText etLoginCode;
    @Bind(R.id.v_login_code_bg)
    private View vLoginCodeBg;
    @Bind(R.id.et_account)
    private ClearableEditText etAccount;
    @Bind(R.id.v_account_bg)
    private View vAccountBg;
    @Bind(R.id.et_token)
    private ClearableEditText etToken;
    @Bind(R.id.v_password_bg)
    private View vPasswordBg;

    @Bind(R.id.cb_remember)
    private CheckBox cbRemember;
    @Bind(R.id.btn_login)
    private Button btnLogin;
    @Bind(R.id.tv_forget_password)
    private TextView tvForget;

    private UnicornAccount loginInfo;
    private ProgressDialog mProgress;
    private boolean tokenChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        showOnKickedDialog();
        setInitialData();
        setListener();
        updateLoginBtn();

    }

    private void setInitialData() {
        showTitleBar(false);
        initEditTextBg();
        fillData();
        mProgress = new ProgressDialog(this);
    }

    private void setListener() {
        flContent.setKeyboardListener(this);
        etLoginCode.addTextChangedListener(this);
        etLoginCode.setOnFocusChangeListener(this);
        etAccount.addTextChangedListener(this);
        etAccount.setOnFocusChangeListener(this);
        etToken.addTextChangedListener(this);
        etToken.setOnFocusChangeListener(this);
        etToken.setOnEditorActionListener(this);
        btnLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
    }

    private void fillData() {
        loginInfo = DeskPreferences.getUnicornLoginInfo();
        if (loginInfo == null) {
            showSoftKeyboard(etLoginCode);
        } else {
            etAccount.setText(loginInfo.getAccount());
            etLoginCode.setText(loginInfo.getCode());
            if (loginInfo.isRemember()) {
                etToken.setText(loginInfo.getToken());
                cbRemember.setChecked(true);
            } else {
                cbRemember.setChecked(false);
                showSoftKeyboard(etToken);
            }
        }
    }

    private void initEditTextBg() {
        tvDomain.setText("." + Servers.domain());
        vLoginCodeBg.setSelected(etLoginCode.hasFocus());
        vAccountBg.setSelected(etAccount.hasFocus());
        vPasswordBg.setSelected(etToken.hasFocus());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            login();
            break;
        case R.id.tv_forget_password:
            showContactDialog();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onKicked() {
    }

    private void showContactDialog() {
        UnicornDialog.showSingleBtnDialog(this, getString(R.string.ysf_forget_message), getString(R.string.ysf_i_know),
                true, null);
    }

    private void login() {
        mProgress.setMessage("登录中");
        mProgress.showProgress(true);
        mProgress.show();
        String account = etAccount.getText().toString();
        String loginCode = etLoginCode.getText().toString();
        if (loginInfo == null || tokenChanged) {
            // Password is sent as a salted double MD5 hash
            String token = MD5.getStringMD5(etToken.getText().toString());
            token = MD5.getStringMD5(token + "PASSWORD_SALT_PLACEHOLDER");
            loginInfo = new UnicornAccount(account, token, loginCode, cbRemember.isChecked());
        } else {
            loginInfo = new UnicornAccount(account, loginInfo.getToken(), loginCode, cbRemember.isChecked());
        }
        AppProfile.getStatusManager().login(loginInfo, new UnicornCallback<UnicornStaff>() {
            @Override
            public void onResult(int code, UnicornStaff data) {
                if (isDestroyedCompatible()) {
                    return;
                }
                mProgress.cancel();
                if (code == 200) {
                    DeskActivity.start(LoginActivity.this);
                    finish();
                } else {
                    showFailedDialog(code);
                }
            }
        });
    }

    private void showFailedDialog(int code) {
        String msg;
        if (code == 8101) {
            msg = "帐户密码错误";
        } else if (code == 12001) {
            msg = "当前登录客服数量超过最大限制";
        } else if (code == 8150) {
            msg = "工单客服暂不支持使用移动客服工作台";
        } else {
            msg = "登录失败，请稍后再试";
        }
        ToastUtil.showToast(msg);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;
        // 密码输入框回车响应
        if (actionId == EditorInfo.IME_ACTION_GO && btnLogin.isEnabled()) {
            // 模拟登录
            btnLogin.performClick();
            ret = true;
        }
        return ret;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == etToken.getText()) {
            tokenChanged = true;
        }
        updateLoginBtn();
    }

    private void updateLoginBtn() {
        boolean enable = etAccount.length() > 0 && etToken.length() > 0 && etLoginCode.length() > 0;
        btnLogin.setEnabled(enable);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
        case R.id.et_login_code:
            updateCursorAndBg(vLoginCodeBg, (ClearableEditText)v, hasFocus);
            break;
        case R.id.et_account:
            updateCursorAndBg(vAccountBg, (ClearableEditText)v, hasFocus);
            break;
        case R.id.et_token:
            updateCursorAndBg(vPasswordBg, (ClearableEditText)v, hasFocus);
            break;
        default:
            break;
        }
    }

    private void updateCursorAndBg(View bg, final ClearableEditText et, boolean hasFocus) {
        bg.setSelected(hasFocus);
        if (hasFocus) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    et.setSelection(et.length());
                }
            }, 100);
        }
    }

    private void showOnKickedDialog() {
        int reason = getIntent().getIntExtra(TAG_KICK_REASON, 0);
        if (reason == 5) {
            UnicornDialog.showSingleBtnDialog(this, getString(R.string.ysf_on_kicked_account_deleted),
                    getString(R.string.ysf_i_know), true, null);
        } else if (reason != 0) {
            UnicornDialog.showSingleBtnDialog(this, getString(R.string.ysf_on_kicked_message),
                    getString(R.string.ysf_i_know), true, null);
        }
        setIntent(null);
    }

    @Override
    public void onKeyboardShown() {
        ivLogo.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHidden() {
        ivLogo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }
        super.onDestroy();
    }
}
