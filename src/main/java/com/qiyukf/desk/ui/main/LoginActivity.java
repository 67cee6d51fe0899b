/*
 * Runs the sign-in screen. It fills the corporation, user and password fields from the stored
 * account. The login button stays enabled only while all three fields hold text and no lockout is
 * running. On submit it builds LoginCredentials and passes them to SessionManager2 along with a
 * success callback and a failure callback. The failure details lead to one of three responses: a
 * plain error message, a message with the failure count, or a lockout countdown that updates once
 * per second on handler. Static starters open the screen, optionally with a kick-out reason that
 * is shown once as a dialog.
 */
package com.qiyukf.desk.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import account.AccountInfoCodec;
import app.annotation.FieldTag;
import app.color.ColorResolver;
import app.crypto.Md5Util;
import app.model3.LoginAttemptInfo;
import app.model3.StaffAccount;
import app.session.SessionManager2;
import app.session2.PrefsStore;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;
import app.util2.PrivacyAgreementHelper;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.textview.ClearableEditText;
import com.qiyukf.rpccommon.http.util.ApiHostUtil;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import app.api.LoginCredentials;
import util2.KeyboardUtils;
import util2.ToastUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    @FieldTag(R.id.tv_tip)
    private TextView tipText;
    @FieldTag(R.id.btn_login)
    private Button loginButton;
    @FieldTag(R.id.cet_corpname)
    private ClearableEditText corpNameInput;
    @FieldTag(R.id.cet_account)
    private ClearableEditText userNameInput;
    @FieldTag(R.id.cet_password)
    private ClearableEditText passwordInput;
    @FieldTag(R.id.cb_protocol)
    private CheckBox rememberCheck;
    @FieldTag(R.id.tv_help)
    private TextView helpText;
    @FieldTag(R.id.tv_version)
    private TextView versionText;
    @FieldTag(R.id.scrollView)
    private ScrollView scrollView;
    @FieldTag(R.id.iv_pwd_visible)
    private View passwordToggle;
    @FieldTag(R.id.tv_register)
    private TextView registerText;
    @FieldTag(R.id.v_username)
    private View userNameContainer;
    @FieldTag(R.id.v_password)
    private View passwordContainer;
    @FieldTag(R.id.v_corpname)
    private View corpNameContainer;
    @FieldTag(R.id.agreement_checkBox)
    private CheckBox agreementCheck;
    @FieldTag(R.id.agreement_text)
    private TextView agreementText;

    /**
     * Credentials of the last decoded or submitted login. attemptLogin stores an MD5 digest of the
     * password here. When the password field was not edited, it reuses this stored value unchanged
     * rather than hashing the field text.
     */
    private LoginCredentials savedLoginInfo;
    /**
     * Set by afterTextChanged whenever the password text changes and never reset, so after one
     * edit every later attempt hashes the field text.
     */
    private boolean passwordEdited = false;
    /**
     * False while a lockout countdown runs or after showError(..., false). updateLoginButton
     * combines it with the field checks.
     */
    private boolean loginEnabled = true;
    private LoadingDialog loadingDialog;
    /**
     * Shared by all three inputs. Returning false leaves the touch to the field itself. On
     * finger-up, the scroll view scrolls down by its own height 200 ms later, which brings the
     * lower part of the form into view.
     */
    private View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scrollView.postDelayed(() -> scrollToBottom(), 200);
            }
            return false;
        }

        private void scrollToBottom() {
            scrollView.smoothScrollBy(0, scrollView.getHeight());
        }
    };

    /**
     * Seconds left in the lockout. handleLoginFailure sets it and each run of countdownRunnable
     * decrements it.
     */
    private int countdownSeconds;
    /**
     * Re-posts itself every 1000 ms, showing the locked message with the current count and keeping
     * login disabled. Once the count is at or below zero it hides the tip and re-enables login.
     * Example: starting at 2 it shows 2, then 1, and the third run clears the lock. A start value
     * of zero or less re-enables login on the first run.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds <= 0) {
                tipText.setVisibility(View.GONE);
                loginEnabled = true;
                updateLoginButton();
            } else {
                String msg = getString(R.string.login_account_locked, countdownSeconds);
                showError(msg, false);
                countdownSeconds--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * With no decoded account, the keyboard opens on the corporation field. Otherwise the user and
     * corporation are filled. The password is filled only when the record is marked remembered; if
     * not, the keyboard opens on the empty password field.
     */
    private void fillSavedAccount() {
        savedLoginInfo = AccountInfoCodec.decodeUnicornAccount(this, PrefsStore.getSecondaryAccount());
        if (savedLoginInfo == null) {
            KeyboardUtils.showKeyboard(corpNameInput);
        } else {
            userNameInput.setText(savedLoginInfo.getUserName());
            corpNameInput.setText(savedLoginInfo.getCorpName());
            if (savedLoginInfo.isRemember()) {
                passwordInput.setText(savedLoginInfo.getPassword());
                rememberCheck.setChecked(true);
            } else {
                rememberCheck.setChecked(false);
                KeyboardUtils.showKeyboard(passwordInput);
            }
        }
    }

    /**
     * Each listed server code maps to its own string. Any other code, for example 500, falls
     * through to login_failed formatted with that code.
     */
    private String getErrorMessage(int code) {
        if (code == 8101) {
            return getString(R.string.login_error_8101);
        }
        if (code == 12001) {
            return getString(R.string.login_error_12001);
        }
        if (code == 8806) {
            return getString(R.string.login_error_8806);
        }
        if (code == 8151) {
            return getString(R.string.login_error_8151);
        }
        if (code == 8152) {
            return getString(R.string.login_error_8152);
        }
        if (code == 8116) {
            return getString(R.string.login_error_8116);
        }
        if (code == 8117) {
            return getString(R.string.login_error_8117);
        }
        if (code == 8153) {
            return getString(R.string.login_error_8153);
        }
        if (code == 8150) {
            return getString(R.string.login_error_8150);
        }

        return getString(R.string.login_failed, code);
    }

    /**
     * Syncs each field's container selection and text colour with its current focus, using dark
     * when focused and light grey otherwise. This is the same styling onFocusChange later applies
     * to one field at a time. It also writes the API host, after a dot, into the version label.
     */
    private void updateFocusStyles() {
        versionText.setText("." + ApiHostUtil.getApiHost());

        corpNameContainer.setSelected(corpNameInput.hasFocus());
        userNameContainer.setSelected(userNameInput.hasFocus());
        passwordContainer.setSelected(passwordInput.hasFocus());

        int dark = getResources().getColor(R.color.text_color_dark);
        int light = getResources().getColor(R.color.text_color_light_gray2);
        corpNameInput.setTextColor(corpNameInput.hasFocus() ? dark : light);
        userNameInput.setTextColor(userNameInput.hasFocus() ? dark : light);
        passwordInput.setTextColor(passwordInput.hasFocus() ? dark : light);

    }

    private static void moveCursorToEnd(ClearableEditText editText) {
        editText.setSelection(editText.length());
    }

    /**
     * Stops with a toast until the agreement box is checked. It cancels any running lockout
     * countdown before the request, since a countdown left running would keep calling showError
     * with login disabled.
     */
    private void attemptLogin() {
        if (!agreementCheck.isChecked()) {
            ToastUtil.showLong("请先阅读并同意服务条款与隐私政策");
            return;
        }
        loadingDialog.setMessage("登录中");
        loadingDialog.setProgressVisible(true);
        loadingDialog.show();
        handler.removeCallbacks(countdownRunnable);
        tipText.setVisibility(View.GONE);
        String userName = userNameInput.getText().toString().trim();
        String corpName = corpNameInput.getText().toString().trim();
        if (corpName.startsWith("crash://")) {
            throw new RuntimeException("This is a crash by submitting a wrong login");
        }
        // Saved credentials are reused only for their password. User, corporation and the remember
        // flag always come from the current form.
        if (savedLoginInfo != null && !passwordEdited) {
            savedLoginInfo = new LoginCredentials(userName, savedLoginInfo.getPassword(), corpName, rememberCheck.isChecked());
        } else {
            String passwordDigest = Md5Util.md5String(passwordInput.getText().toString());
            savedLoginInfo = new LoginCredentials(userName, passwordDigest, corpName, rememberCheck.isChecked());
        }
        RPCApiFactory.setCorpName(corpName);
        // Results arrive through the two callbacks, and the loading dialog stays up until one of
        // them runs.
        SessionManager2.getInstance().login(savedLoginInfo, (code, staffAccount) -> handleLoginSuccess(code, staffAccount), (code, info) -> handleLoginFailure(code, info));
    }

    /**
     * Both callbacks return early once the activity is destroyed, since they touch views and the
     * dialog. Only code 200 opens DeskActivity and closes this screen. Any other code is shown
     * through getErrorMessage with login re-enabled.
     */
    private void handleLoginSuccess(int code, StaffAccount staffAccount) {
        if (isDestroyedCompat()) {
            return;
        }
        loadingDialog.cancel();
        if (code == 200) {
            DeskActivity.start(this);
            finish();
        } else {
            showErrorCode(code);
        }
    }

    /**
     * Without attempt info, the code message is shown. Fewer than 3 failures show the code
     * message, 3 or 4 failures show the failure count with login still enabled, and 5 or more
     * start a lockout.
     */
    private void handleLoginFailure(int code, LoginAttemptInfo info) {
        if (isDestroyedCompat()) {
            return;
        }
        loadingDialog.cancel();
        if (info != null) {
            if (info.getFailCount() < 3) {
                showErrorCode(code);
            } else if (info.getFailCount() < 5) {
                String msg = getString(R.string.login_failed_count, info.getFailCount());
                showError(msg, true);
            } else {
                int elapsedSeconds = (int) ((info.getCurrentTime() - info.getLastLoginTime())/1000);
                // The lock lasts one minute per failure beyond four, capped at three minutes,
                // minus the seconds since the last attempt. Example: 6 failures with 30 s elapsed
                // gives min(2,3)*60-30 = 90 s. 9 failures with 10 s elapsed gives 3*60-10 = 170 s.
                countdownSeconds = Math.min(info.getFailCount()-4, 3) * 60 - elapsedSeconds;
                handler.post(countdownRunnable);
            }
        } else {
            showErrorCode(code);
        }
    }

    /**
     * loadingDialog is created here, and attemptLogin uses it without a null check, so this must
     * run before the button can submit.
     */
    private void initViews() {
        updateFocusStyles();
        fillSavedAccount();
        loadingDialog = new LoadingDialog(this);
    }

    private void showServiceDialog() {
        DialogUtils.showTwoButtonDialog(this, null, getString(R.string.customer_service_ask_hint), getString(R.string.customer_service_ask_btn), true, null);
    }

    private void showErrorCode(int errorCode) {
        showError(getErrorMessage(errorCode), true);
    }

    /**
     * Shows msg in the tip line and sets whether login may be retried. Passing false keeps the
     * button disabled until something sets loginEnabled back to true.
     */
    private void showError(String msg, boolean loginEnabled) {
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(msg);
        this.loginEnabled = loginEnabled;
        updateLoginButton();
    }

    /**
     * Reason 5 shows the fixed conflict string. Reason 6 shows the passed message as it is. Any
     * other nonzero reason shows the passed message, or the default kick-out string when that
     * message is empty. A reason of 0, or a missing extra, shows nothing.
     */
    private void handleKickIntent() {
        Intent intent = getIntent();
        int kickReason = intent.getIntExtra("kick_reason", 0);
        if (kickReason == 5) {
            DialogUtils.showTwoButtonDialog(this, null,
                    getString(R.string.kick_out_conflict),
                    getString(R.string.customer_service_ask_btn),
                    true, null);
        } else if (kickReason == 6) {
            DialogUtils.showTwoButtonDialog(this, null,
                    intent.getStringExtra("kick_message"),
                    getString(R.string.customer_service_ask_btn),
                    true, null);
        } else if (kickReason != 0) {
            String kickMessage = intent.getStringExtra("kick_message");
            DialogUtils.showTwoButtonDialog(this, null,
                    TextUtils.isEmpty(kickMessage) ? getString(R.string.kick_out_other_login) : kickMessage,
                    getString(R.string.customer_service_ask_btn),
                    true, null);
        }
        // Clearing the intent keeps the kick extras from being read again through getIntent.
        setIntent(null);
    }

    /**
     * A selected toggle means the password is shown as plain text. Each switch puts the cursor
     * back at the end of the password.
     */
    private void togglePasswordVisibility() {
        if (passwordToggle.isSelected()) {
            passwordToggle.setSelected(false);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.length());
        } else {
            passwordToggle.setSelected(true);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.length());
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing login screen to the front and drops the
     * activities above it. NEW_TASK is added only for non-Activity contexts, which Android
     * requires in order to start an activity from them.
     */
    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Uses the same launch flags as startLogin. The message extra is added only when non-empty, so
     * for reasons other than 5 and 6 handleKickIntent then falls back to its default text.
     */
    public static void startWithKickReason(Context context, int kickReason, String kickMessage) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("kick_reason", kickReason);
        if (!TextUtils.isEmpty(kickMessage)) {
            intent.putExtra("kick_message", kickMessage);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Applies focus styling to one field. On gaining focus, the cursor move is posted 100 ms later
     * so it runs after the current focus event has been handled.
     */
    private void updateFieldFocus(View container, ClearableEditText editText, boolean hasFocus) {
        container.setSelected(hasFocus);
        int dark = getResources().getColor(R.color.text_color_dark);
        int light = getResources().getColor(R.color.text_color_light_gray2);
        editText.setTextColor(hasFocus ? dark : light);
        if (hasFocus) {
            handler.postDelayed(() -> moveCursorToEnd(editText), 100);
        }
    }

    /**
     * Whitespace counts as text here, although attemptLogin trims the user and corporation values.
     */
    private void updateLoginButton() {
        boolean hasUserName = userNameInput.length() > 0;
        boolean hasPassword = passwordInput.length() > 0;
        boolean hasCorpName = corpNameInput.length() > 0;
        loginButton.setEnabled(loginEnabled && hasUserName && hasPassword && hasCorpName);
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    protected int getBackIconColor() {
        return Color.WHITE;
    }

    /**
     * Only the password field gets the editor action listener, so the IME Go key submits only from
     * there.
     */
    @Override
    protected void onFirstStart() {
        corpNameInput.setOnTouchListener(scrollTouchListener);
        corpNameInput.addTextChangedListener(this);
        corpNameInput.setOnFocusChangeListener(this);
        userNameInput.setOnTouchListener(scrollTouchListener);
        userNameInput.addTextChangedListener(this);
        userNameInput.setOnFocusChangeListener(this);
        passwordInput.setOnTouchListener(scrollTouchListener);
        passwordInput.addTextChangedListener(this);
        passwordInput.setOnFocusChangeListener(this);
        passwordInput.setOnEditorActionListener(this);
        loginButton.setOnClickListener(this);
        helpText.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
    }

    @Override
    protected void onLogout() {

    }

    /**
     * Every text change in any of the three fields re-evaluates the button.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // The reference comparison works because the listener receives the field's own Editable,
        // so only password changes set passwordEdited.
        if (editable == passwordInput.getText()) {
            passwordEdited = true;
        }
        updateLoginButton();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            attemptLogin();
        } else if (id == R.id.tv_help) {
            showServiceDialog();
        } else if (id == R.id.iv_pwd_visible) {
            togglePasswordVisibility();
        }
    }

    /**
     * Kick dialogs are handled before the views are filled, and the privacy check's result is
     * ignored here. updateLoginButton then sets the initial button state from whatever
     * fillSavedAccount put in the fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        PrivacyAgreementHelper privacyHelper = new PrivacyAgreementHelper();
        privacyHelper.checkPrivacyAgreement(this, new PrivacyAgreementHelper.PrivacyCallback() {
            @Override
            public void onResult(boolean isAgreed) {}
        });
        handleKickIntent();
        initViews();
        updateLoginButton();
        setupRegisterText();
        setupAgreementText();
    }

    /**
     * Appends the register link after the hint text. LinkMovementMethod is what lets the
     * ClickableSpan receive taps.
     */
    private void setupRegisterText() {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String registerUrl = "https://m.desk.example/register/signup?tag=register&position=移动工作台-AOS";
                BrowserActivity.startUrl(LoginActivity.this, registerUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ColorResolver.getColor(LoginActivity.this, R.color.color_2792F1));
                ds.setUnderlineText(false);
            }
        };

        SpannableStringBuilder span = new SpannableStringBuilder(getString(R.string.go_register_hint));
        SpannableString clickableText = new SpannableString(getString(R.string.toregister));
        clickableText.setSpan(clickableSpan, 0, clickableText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(clickableText);

        registerText.setMovementMethod(LinkMovementMethod.getInstance());
        registerText.setText(span);
    }

    private void setupAgreementText() {
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.login_agreement2));
        // The two spans use fixed character offsets 7–13 and 14–20 into login_agreement2. Any
        // change to that string, in any locale, must keep the linked words at those positions.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String protoUrl = "https://portal.example/home/protocol/agreement";
                BrowserActivity.startUrl(LoginActivity.this, protoUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ColorResolver.getColor(LoginActivity.this, R.color.color_2792F1));
                ds.setUnderlineText(true);
            }
        }, 7, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String privacyUrl = "https://portal.example/home/privacypolicy/privacy";
                BrowserActivity.startUrl(LoginActivity.this, privacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ColorResolver.getColor(LoginActivity.this, R.color.color_2792F1));
                ds.setUnderlineText(true);
            }
        }, 14, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannableString);
    }

    /**
     * Removing every pending handler callback stops the lockout countdown and any delayed cursor
     * moves before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }

        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Go submits only when the button is already enabled. It goes through performClick, so the
     * agreement check in attemptLogin still applies.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO && loginButton.isEnabled()) {
            loginButton.performClick();
            return true;
        }
        return false;
    }

    /**
     * Routes each of the three inputs to updateFieldFocus with its own container.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.cet_account) {
            updateFieldFocus(userNameContainer, (ClearableEditText) v, hasFocus);
        } else if (id == R.id.cet_password) {
            updateFieldFocus(passwordContainer, (ClearableEditText) v, hasFocus);
        } else if (id == R.id.cet_corpname) {
            updateFieldFocus(corpNameContainer, (ClearableEditText) v,hasFocus);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }
}
