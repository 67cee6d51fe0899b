/*
 * Shows a session's message history inside a ConsultMessageFragment, with a top-right menu chosen
 * by the mode extra. In history mode there is an optional translate toggle and a "more" button
 * whose target depends on the enter tag. In leave-message mode a two-item popup either opens the
 * message detail or, after a chain of checks and a confirm dialog, requests a new live session.
 * That request shows a progress dialog, sends a custom notification with the session, staff and
 * visitor ids, and opens the chat screen from sessionRequestCallback on success. onDestroy
 * releases the session through SessionManager2.
 */
package com.qiyukf.desk.ui.chat.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.model2.ChannelType;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.ImageListPopup;
import app.ui.dialog.LoadingDialog;
import app.model3.ChatSession;
import app.protocol.message.SessionStatusMessage;
import app.session.AccountSession;
import app.session.SessionManager2;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.activity.info.SessionOtherInfoActivity;
import com.qiyukf.desk.ui.main.staff.activity.LeaveMessageMoreDetailActivity;
import com.qiyukf.desk.ui.main.staff.activity.SessionUserInfoActivity;

import util2.KeyboardUtils;
import util2.ToastUtil;

/**
 * 历史消息查看Activity
 */
public class MessageHistoryActivity extends BaseActivity {

    /**
     * 进入该界面的来源标示，值为 {@link #ENTER_TAG_HISTORY_MSG}、{@link #ENTER_TAG_LEAVE_MESSAGE}
     */
    public static final String EXTRA_MSG_HISTORY_MENU_ENTER_TAG = "EXTRA_MSG_HISTORY_MENU_ENTER_TAG";

    /**
     * 该界面中右上角菜单的类型，值为 {@link #MENU_MODE_HISTORY_MSG}、{@link #MENU_MODE_LEAVE_MESSAGE}
     */
    public static final String EXTRA_MSG_HISTORY_MENU_MODE_TAG = "EXTRA_MSG_HISTORY_MENU_MODE_TAG";

    /**
     * 标示从历史会话进入消息查看界面
     */
    public static final int ENTER_TAG_HISTORY_MSG = 0;

    /**
     * 标示从留言工单列表进入查看界面
     */
    public static final int ENTER_TAG_LEAVE_MESSAGE = 1;

    /**
     * 标示进入后右上角使用的是历史消息的菜单
     */
    public static final int MENU_MODE_HISTORY_MSG = 0;

    /**
     * 标示进入后右上角使用的是留言工单的菜单
     */
    public static final int MENU_MODE_LEAVE_MESSAGE = 1;

    /**
     * Created only in history mode with translation enabled for the account, so the translate
     * methods check it for null.
     */
    private ImageView translateButton;

    private LoadingDialog progressDialog;

    /**
     * Built only in leave-message mode.
     */
    private ImageListPopup menuPopup;
    private ConsultMessageFragment translateController;

    /**
     * Starts false; only toggleTranslate and resetTranslate change it.
     */
    private boolean translateEnabled;

    private ChatSession session;

    /**
     * Both tags keep these defaults when the launching intent does not carry them.
     */
    private int menuEnterTag = ENTER_TAG_HISTORY_MSG;

    private int menuModeTag = MENU_MODE_HISTORY_MSG;

    /**
     * Every branch dismisses the progress dialog shown in onCreateSessionConfirmed; on success the
     * chat screen opens with whether the new session is already routed.
     */
    RequestCallback<ChatSession> sessionRequestCallback = new RequestCallback<ChatSession>() {
        @Override
        public void onSuccess(ChatSession param) {
            dismissProgress();
            boolean isOnRoute = SessionManager2.getInstance().isRouted(param.getId());
            VisitorMessageActivity.start(MessageHistoryActivity.this, param, isOnRoute);
        }

        @Override
        public void onFailed(int code) {
            dismissProgress();
            ToastUtil.showShort("发起会话失败，请稍后重试");
        }

        @Override
        public void onException(Throwable exception) {
            dismissProgress();
            ToastUtil.showShort("发起会话失败，请稍后重试");
        }
    };

    private void initProgressDialog() {
        progressDialog = new LoadingDialog(this);
    }

    /**
     * Cancels only a dialog that is showing, so calling it more than once is harmless.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_history);

        // Extras are read first because initMenu branches on menuModeTag and the fragment below is
        // handed the session.
        readIntentExtras();
        initProgressDialog();
        initMenu();

        translateController = new ConsultMessageFragment();
        translateController.setSession(session);
        showFragment(R.id.fragmentContent, translateController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the session by id after the superclass teardown; nothing is released when the
        // intent had no session.
        if (session != null) {
            SessionManager2.getInstance().releaseSession(session.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // 8 is the request code that onMoreClick passes to SessionOtherInfoActivity; its OK
            // result data is passed on as this activity's own result.
            if (requestCode == 8) {
                setResult(RESULT_OK, data);
            }
        }
    }

    private void readIntentExtras() {
        session = (ChatSession) getIntent().getSerializableExtra("session");
        menuEnterTag = getIntent().getIntExtra(EXTRA_MSG_HISTORY_MENU_ENTER_TAG, ENTER_TAG_HISTORY_MSG);
        menuModeTag = getIntent().getIntExtra(EXTRA_MSG_HISTORY_MENU_MODE_TAG, MENU_MODE_HISTORY_MSG);
    }

    private void initMenu() {
        // A mode value matching neither constant builds no menu at all.
        if (menuModeTag == MENU_MODE_HISTORY_MSG) {
            if (AccountSession.isTranslateEnabled()) {
                translateButton = (ImageView) createIconButton(R.drawable.ic_action_translate);
                translateButton.setContentDescription("翻译");
                translateButton.setOnClickListener(this::onTranslateClick);
            }
            createTextButton("更多").setOnClickListener(this::onMoreClick);
        } else if (menuModeTag == MENU_MODE_LEAVE_MESSAGE) {
            setTitle("留言详情");
            View moreButton = createIconButton(R.drawable.ic_action_more);
            int[] drawableIds = new int[]{R.drawable.ic_add_comment, R.drawable.ic_create_session};
            String[] menuItems = getResources().getStringArray(R.array.complete_session_menu);
            menuPopup = new ImageListPopup(this, drawableIds, menuItems);
            menuPopup.setListener(this::onMenuItemSelected);
            moreButton.setOnClickListener(view -> showMenuPopup(moreButton, view));
        }
    }

    private void onTranslateClick(View view) {
        toggleTranslate();
    }

    private void onMoreClick(View view) {
        // The enter tag, not the menu mode, picks the target; a tag matching neither constant does
        // nothing.
        if (menuEnterTag == ENTER_TAG_HISTORY_MSG) {
            SessionUserInfoActivity.launch(this, session.getId(), "", "更多");
        } else if (menuEnterTag == ENTER_TAG_LEAVE_MESSAGE) {
            SessionOtherInfoActivity.start(this, session, 8);
        }
    }

    private void showMenuPopup(View title, View arrow) {
        menuPopup.showAsDropDown(title);
    }

    private void onMenuItemSelected(int index) {
        KeyboardUtils.hideKeyboard(this);
        // Case 0 runs its checks in order (company permission, Baidu channel, visitor already in a
        // session, Facebook time window), and the first failing check shows a toast and stops.
        switch (index) {
            case 0:
                if (!AccountSession.hasSessionPermission()) {
                    ToastUtil.showLong("当前企业没有会话权限");
                    return;
                }

                if (session.getFromType() == ChannelType.BAIDU) {
                    ToastUtil.showLong("受百度规则限制，无法主动发起会话");
                    return;
                }

                if (session != null && session.getVisitor() != null) {
                    boolean existed = SessionManager2.getInstance().isVisitorInSession(session.getVisitor().getId());
                    if (existed) {
                        ToastUtil.showLong("当前用户已经在会话中，请勿重复发起");
                        return;
                    }
                }

                if (session != null && session.getFromType() == ChannelType.FACEBOOK) {
                    // Allowed only when closeTime is non-negative and at most 86,400,000 ms (24
                    // hours) have passed: closed 23 hours ago passes, 25 hours ago is rejected.
                    boolean isFbAllow = (session.getCloseTime() >= 0 && System.currentTimeMillis() - session.getCloseTime() <= 24 * 60 * 60 * 1000);
                    if (!isFbAllow) {
                        ToastUtil.showLong("已超过24小时，无法主动发起会话，请前往Facebook主页回复用户");
                        return;
                    }
                }

                confirmCreateSession();
                break;
            case 1:
                LeaveMessageMoreDetailActivity.launch(this, session.getId(), "更多");
                break;
            default:
                break;
        }
    }

    private void confirmCreateSession() {
        DialogUtils.createDefaultTwoButtonDialog(this, null,
                "立即发起会话？", true, this::onCreateSessionConfirmed);
    }

    private void onCreateSessionConfirmed(int selectIndex) {
        // Only dialog index 0 proceeds, and only when the session has both a visitor and a staff
        // member; otherwise nothing happens.
        if (selectIndex == 0 && session.getVisitor() != null && session.getStaff() != null) {
            progressDialog.setProgressVisible(true);
            progressDialog.setMessage("请求客服请稍后...");
            progressDialog.show();

            // The request is asynchronous; the progress dialog stays up until
            // sessionRequestCallback dismisses it.
            SessionManager2.getInstance().requestSession(session.getId(), sessionRequestCallback);

            // The status notification is sent right after the request is issued, without waiting
            // for its result, using the current staff's id rather than the session's staff.
            SessionStatusMessage statusMessage = new SessionStatusMessage();
            statusMessage.setSessionid(session.getId());
            statusMessage.setStaffid(SessionManager2.getCurrentStaff().getId());
            statusMessage.setUserid(session.getVisitor().getId());
            CustomNotification customNotification = MessageBuilder.createCustomNotification(statusMessage);
            NIMClient.getService(MsgService.class).sendCustomNotification(customNotification);
        }
    }

    /**
     * @param enterTag 标示进入该界面的来源，值为 {@link #ENTER_TAG_HISTORY_MSG}、{@link #ENTER_TAG_LEAVE_MESSAGE}
     * @param menuMode 标示右上角菜单的样式，值为 {@link #MENU_MODE_HISTORY_MSG} 和 {@link #MENU_MODE_LEAVE_MESSAGE}
     */
    public static void launchForResult(Activity activity, ChatSession session, int enterTag, int menuMode, int code) {
        // Uses the same "session" key and tag extras that readIntentExtras reads.
        Intent historyIntent = new Intent(activity, MessageHistoryActivity.class);
        historyIntent.putExtra("session", session);
        historyIntent.putExtra(EXTRA_MSG_HISTORY_MENU_ENTER_TAG, enterTag);
        historyIntent.putExtra(EXTRA_MSG_HISTORY_MENU_MODE_TAG, menuMode);
        activity.startActivityForResult(historyIntent, code);
    }

    /**
     * Same extras as launchForResult, but the result is delivered to the fragment.
     */
    public static void launchFromFragment(Fragment fragment, ChatSession session, int enterTag, int menuMode, int code) {
        Intent historyIntent = new Intent(fragment.getContext(), MessageHistoryActivity.class);
        historyIntent.putExtra("session", session);
        historyIntent.putExtra(EXTRA_MSG_HISTORY_MENU_ENTER_TAG, enterTag);
        historyIntent.putExtra(EXTRA_MSG_HISTORY_MENU_MODE_TAG, menuMode);
        fragment.startActivityForResult(historyIntent, code);
    }

    /**
     * Flips the flag and keeps the fragment's auto-scroll and the button icon in step with it.
     */
    private void toggleTranslate() {
        translateEnabled = !translateEnabled;
        if (translateController != null) {
            translateController.setAutoScroll(translateEnabled);
        }
        if (translateButton != null) {
            translateButton.setImageResource(
                    translateEnabled ? R.drawable.ic_action_translate_selected : R.drawable.ic_action_translate);
        }
    }

    /**
     * Forces the off state, including the default icon, whatever the current flag is.
     */
    public void resetTranslate() {
        translateEnabled = false;
        if (translateController != null) {
            translateController.setAutoScroll(false);
        }
        if (translateButton != null) {
            translateButton.setImageResource(R.drawable.ic_action_translate);
        }
    }
}
