/*
 * Hosts a visitor chat. It reads a serialized ChatSession from the launching intent and shows a
 * SessionMessageFragment bound to it, wrapped in a title-bar menu of session actions and a
 * cancel-transfer bar. When "extra_session_in_current" is set, the session gets a built recent
 * contact, referrer and category and only a "更多" button. refreshActions then returns early.
 * Otherwise the menu is built, and a session listener keeps its states in step with session
 * updates. The session field is shared by every action and is replaced on each refreshActions
 * call.
 */
package com.qiyukf.desk.ui.chat.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import java.util.List;

import androidx.fragment.app.Fragment;

import app.annotation.FieldTag;
import app.crypto.TextUtil;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.ImageListPopup;
import app.ui.dialog.LoadingDialog;
import app.util2.ChatMessageHelper;
import app.util2.PrivacyAgreementHelper;
import app.model3.ChatSession;
import app.model3.SessionCategory;
import app.model3.SessionReferrer;
import app.chat.network.ChatApi;
import app.session.EvaluationInviteManager;
import app.session.SessionManager;
import app.session.SessionManager2;
import app.session.SessionNotifier;
import app.session.TabSelectListener;
import kotlin.Unit;
import util2.KeyboardUtils;
import util2.NetworkUtils;
import util2.ToastUtil;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.session.RecentContactImpl;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.activity.info.PlatformCorpTransferActivity;
import com.qiyukf.desk.ui.chat.activity.info.TransferActivity;
import com.qiyukf.desk.ui.main.staff.activity.SessionMoreInfoActivity;
import com.qiyukf.desk.ui.main.staff.activity.SessionUserInfoActivity;

public class VisitorMessageActivity extends BaseActivity implements View.OnClickListener {

    @FieldTag(R.id.cancel_transfer_view)
    private View cancelTransferView;

    @FieldTag(R.id.unread_count_text)
    private TextView unreadCountText;

    /**
     * Created lazily by showLoading or showTip and reused by both, so a spinner and a timed tip
     * never appear as two separate dialogs; dismissLoading does nothing while it is still null.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built only by initTitleBar, which runs only when sessionInCurrent is false. Items are
     * indexed 0 to 4 in menuIcon order, and refreshActions, sendInvitation and onMoreMenuItemClick
     * address them by those indexes.
     */
    private ImageListPopup moreMenu;
    private ChatSession session;

    /**
     * Filled in from the ChatApi.checkTopCorp callback; while it is false, refreshActions hides
     * menu item 2 whatever the session's platform.
     */
    private boolean invitationEnabled = false;
    /**
     * True when the privacy agreement was not accepted at creation; onCreate then restarts the app
     * and returns before any registration, so onDestroy must skip unregistering.
     */
    private boolean routedByRouter;
    /**
     * Read from "extra_session_in_current". When true, refreshActions only stores the session and
     * leaves the menu and cancel bar alone.
     */
    private boolean sessionInCurrent = false;
    /**
     * Kept in a field so the same instance is passed both when observing starts and when it stops.
     */
    private TabSelectListener unreadCountListener = this::updateUnreadCount;
    // While the chat is open, changes of its session (a transfer sent or ended) refresh the actions.
    private SessionManager.SessionListener sessionListener = new SessionManager.SessionListener() {
        @Override
        public void onSessionsUpdated(List<ChatSession> sessionList) {
            for (ChatSession updated : sessionList) {
                // Sessions are matched by id, and each matching entry triggers a refresh, so the
                // last match in the list decides the shown state; nothing runs once the activity
                // is destroyed.
                if (updated.getId() == session.getId() && !isDestroyedCompat()) {
                    refreshActions(updated);
                }
            }
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onSessionsAdded(List<ChatSession> sessionList) {
        }

        @Override
        public void onSessionRemoved(ChatSession session) {
        }

        @Override
        public void onSessionsLoaded(List<ChatSession> sessionList) {
        }
    };

    /**
     * Must run after session is set, because the invite item's checked state is read from it here.
     */
    private void initTitleBar() {
        View more = createIconButton(R.drawable.ic_message_title_menu);
        more.setOnClickListener(v -> showMoreMenu(more, v));

        int[] menuIcon = new int[]{
                R.drawable.im_title_icon_end,
                R.drawable.im_title_icon_transfer,
                R.drawable.im_title_icon_corp_transfer,
                R.drawable.im_title_icon_invite,
                R.drawable.im_title_icon_more_info};

        // Titles come from a resource array and are paired with menuIcon by position, so both
        // lists must keep the same order.
        String[] menuTitle = getResources().getStringArray(R.array.visitor_message_menu_title);
        moreMenu = new ImageListPopup(this, menuIcon, menuTitle);
        moreMenu.setItemChecked(3, session.isShowInviteEvaluationButton());
        moreMenu.setListener(this::onMoreMenuItemClick);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Offline requests stop at a toast before any dialog is shown; on success only the bar is
     * hidden, and later session updates may show it again through refreshActions.
     */
    private void cancelTransfer() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showShort("网络连接失败，请稍后再试");
            return;
        }
        showLoading("正在取消转接…");
        SessionNotifier.getInstance().cancelTransfer(session.getId(), new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                dismissLoading();
                // Only code 200 counts as success; any other code, including a failure with an
                // exception, shows the failure toast.
                if (code == 200) {
                    cancelTransferView.setVisibility(View.GONE);
                } else {
                    ToastUtil.showShort("取消转接失败");
                }
            }
        });
    }

    private void confirmEndService() {
        // The dialog reports the chosen option to endService, which acts only on option 0.
        DialogUtils.createDefaultTwoButtonDialog(this, null,
                "是否结束服务？", true, this::endService);
    }

    private void sendInvitation() {
        // The session is looked up again in SessionManager2 instead of trusting the field, so a
        // session closed since the chat opened is refused before any request is sent.
        if (SessionManager2.getInstance().findSession(session.getId()) == null
                || SessionManager2.getInstance().findSession(session.getId()).isClosed()) {
            ToastUtil.showLong("会话已结束，不能发送评价");
            return;
        }
        showLoading("正在发送邀请，请稍后...");
        SessionManager2.getEvaluationInviteManager().sendEvaluationInvite(session.getId(), new RequestCallback<Unit>() {
            @Override
            public void onSuccess(Unit param) {
                dismissLoading();
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtil.showLong("评价邀请发送失败");
                dismissLoading();
            }

            @Override
            public void onFailed(int code) {
                // Each failure code maps to its own toast; CODE_MULTI_DISABLED also unchecks menu
                // item 3. The loading dialog is dismissed after every branch.
                if (code == EvaluationInviteManager.CODE_NOT_EVALUATED) {
                    ToastUtil.showLong("您已经发送过邀请评价");
                } else if (code == EvaluationInviteManager.CODE_ALREADY_EVALUATED) {
                    ToastUtil.showLong("访客已评价");
                } else if (code == EvaluationInviteManager.CODE_SWITCH_OFF) {
                    ToastUtil.showLong("邀评发送失败，管理端设置关闭");
                } else if (code == EvaluationInviteManager.CODE_MULTI_DISABLED) {
                    ToastUtil.showLong("访客可被邀评会话数量已达上限");
                    moreMenu.setItemChecked(3, false);
                } else if (code == 408) {
                    ToastUtil.showLong("邀请评价发送失败");
                } else {
                    ToastUtil.showLong("邀请评价发送失败");
                }
                dismissLoading();
            }
        });
    }

    /**
     * Only option 0 ends the service. On code 200 the activity finishes; otherwise the spinner is
     * replaced by a one-second tip.
     */
    private void endService(int option) {
        if (option == 0) {
            showLoading("正在结束服务");
            SessionManager2.getInstance().closeSession(session, new RequestCallbackWrapper<ChatSession>() {
                @Override
                public void onResult(int code, ChatSession result, Throwable exception) {
                    // A callback arriving after destruction returns before touching the dialog or
                    // finishing.
                    if (isDestroyedCompat()) {
                        return;
                    }
                    dismissLoading();
                    if (code == 200) {
                        finish();
                    } else {
                        showTip("结束服务失败");
                    }
                }
            });
        }
    }

    private void onInvitationStateChanged(int code, Boolean enabled) {
        // A null result leaves the previous flag and menu state untouched.
        if (enabled != null) {
            invitationEnabled = enabled;
            refreshActions(session);
        }
    }

    private void openUserInfo(View title) {
        SessionUserInfoActivity.launch(VisitorMessageActivity.this, session.getId(), "", "更多");
    }

    private void showMoreMenu(View more, View target) {
        moreMenu.showAsDropDown(more);
    }

    /**
     * The keyboard is hidden first so it does not stay over the target screen or dialog. Indexes
     * follow menuIcon: 0 end, 1 transfer, 2 corp transfer, 3 invite, 4 more info.
     */
    private void onMoreMenuItemClick(int which) {
        KeyboardUtils.hideKeyboard(this);
        switch (which) {
            case 0:
                confirmEndService();
                break;
            case 1:
                openTransfer();
                break;
            case 2:
                PlatformCorpTransferActivity.start(this, session.getId());
                break;
            case 3:
                sendInvitation();
                break;
            case 4: {
                // The more-info screen gets the session's ids, phone, CRM string and source type
                // as intent extras under the keys below.
                Intent intent = new Intent(this, SessionMoreInfoActivity.class);
                intent.putExtra("sessionId", session.getId());
                intent.putExtra("foreignId", session.getForeignId());
                intent.putExtra("PHONE", session.getUserPhone());
                intent.putExtra("CUSTOMER", session.getCrmCustomStr());
                intent.putExtra("session_from_type", session.getFromType().getValue());
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    private void registerInvitationCallback() {
        ChatApi.checkTopCorp((code, enabled) -> onInvitationStateChanged(code, enabled));
    }

    private void updateUnreadCount(int count) {
        // A count of zero or below hides the badge; the text is still set from formatBadgeCount.
        unreadCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unreadCountText.setText(ChatMessageHelper.formatBadgeCount(count));
    }

    private void observeUnread(boolean observe) {
        SessionManager2.getInstance().observeUnreadCount(unreadCountListener, observe);
    }

    /**
     * Shows the shared dialog with a spinner until dismissLoading cancels it.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setProgressVisible(true);
        loadingDialog.show();
    }

    /**
     * Shows the shared dialog without a spinner and lets it close itself after 1000 ms.
     */
    private void showTip(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setProgressVisible(false);
        loadingDialog.showAndDismissAfter(1000L);
    }

    public static void start(Context context, ChatSession session, boolean isVisitorLatestSession) {
        Intent intent = new Intent();
        intent.putExtra("session", session);
        intent.putExtra("visitor_latest_session", isVisitorLatestSession);
        intent.setClass(context, VisitorMessageActivity.class);
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing instance instead of
        // stacking a second chat.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as start, plus the flag that puts the screen in the light mode without the action menu.
     */
    public static void startInCurrent(Context context, ChatSession session,
                                      boolean isVisitorLatestSession, boolean sessionInCurrent) {
        Intent intent = new Intent();
        intent.putExtra("session", session);
        intent.putExtra("visitor_latest_session", isVisitorLatestSession);
        intent.putExtra("extra_session_in_current", sessionInCurrent);
        intent.setClass(context, VisitorMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Launches through the fragment, whose host activity supplies the task, so no NEW_TASK flag is
     * added.
     */
    public static void startFromFragment(Fragment fragment, ChatSession session,
                                         boolean isVisitorLatestSession) {
        Intent intent = new Intent();
        intent.putExtra("session", session);
        intent.putExtra("visitor_latest_session", isVisitorLatestSession);
        intent.setClass(fragment.getContext(), VisitorMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragment.startActivity(intent);
    }

    private void openTransfer() {
        TransferActivity.start(this, session.getId());
    }

    /**
     * The title is set from the visitor's real name, so a session without a visitor is rejected
     * along with a null one.
     */
    private boolean isSessionValid(ChatSession session) {
        return session != null && session.getVisitor() != null;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_session_detail;
    }

    /**
     * Examples: an open session that is not transferring checks item 1 and hides the cancel bar;
     * an open session in transfer unchecks item 1 and shows the bar; a closed session unchecks
     * item 1 and hides the bar.
     */
    public void refreshActions(ChatSession session) {
        this.session = session;
        if (sessionInCurrent) {
            return;
        }
        boolean showAction = !this.session.isClosed() && !this.session.isTransfer();
        moreMenu.setItemChecked(1, showAction);

        // web 端，或版本不低于 104 的 Android / iOS 端
        boolean isWebAndAndroidIos =
                "web".equalsIgnoreCase(this.session.platform)
                        || ("android".equalsIgnoreCase(this.session.platform)
                        || "ios".equalsIgnoreCase(this.session.platform))
                        && (this.session.version >= 104);

        // && binds tighter than ||, so the version check applies only to android and ios.
        // Examples: web at version 50 passes, android at 103 fails, ios at 104 passes; a missing
        // platform passes none.
        if (invitationEnabled && isWebAndAndroidIos) {
            moreMenu.setItemVisible(2, true);
            moreMenu.setItemChecked(2, showAction);
        } else {
            moreMenu.setItemVisible(2, false);
        }

        // The cancel bar is shown only while the session is open and in transfer.
        boolean showTransfer = !this.session.isClosed() && this.session.isTransfer();
        cancelTransferView.setVisibility(showTransfer ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The recommend page (41) is started from this activity, not the fragment: its result is
        // handed on to the chat's send layout.
        if (requestCode == 41) {
            // The result goes to every attached fragment; each fragment decides for itself whether
            // to use it.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_transfer_button:
                cancelTransfer();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The privacy check runs before super.onCreate so saved state can be dropped when the app
        // is about to restart.
        routedByRouter = !PrivacyAgreementHelper.isPrivacyAccepted();
        // Passing null keeps old fragments from being restored into an activity that will not set
        // up its views.
        super.onCreate(routedByRouter ? null : savedInstanceState);

        if (routedByRouter) {
            PrivacyAgreementHelper.restartApp(this, getIntent());
            return;
        }

        setContentView(R.layout.session_detail_activity);

        // A missing extra gives null, which isSessionValid then rejects.
        session = (ChatSession) getIntent().getSerializableExtra("session");
        boolean isVisitorLatestSession = getIntent().getBooleanExtra("visitor_latest_session", false);
        sessionInCurrent = getIntent().getBooleanExtra("extra_session_in_current", false);

        if (!isSessionValid(session)) {
            finish();
            return;
        }

        setTitle(session.getVisitor().getRealName());
        // In this mode the session has no recent contact of its own. One is built with no unread
        // messages and a random id, timed at the close time.
        if (sessionInCurrent) {
            RecentContactImpl recentContact = new RecentContactImpl();
            recentContact.setSessionId(session.getId());
            recentContact.setSessionType(SessionTypeEnum.Ysf);
            recentContact.setTime(session.getCloseTime());
            recentContact.setMsgStatus(MsgStatusEnum.success);
            recentContact.setRecentMessageId(TextUtil.randomUuidNoDash());
            recentContact.setUnreadCount(0);
            session.setRecentContact(recentContact);

            SessionReferrer referrer = new SessionReferrer();
            referrer.setAddress(session.address);
            referrer.setPlatform(session.platform);
            referrer.setUserAgent(session.userAgent);
            referrer.setUrl("");
            referrer.setAppName("");
            referrer.setTitle("");
            session.setReferrer(referrer);

            SessionCategory sessionCategory = new SessionCategory();
            session.setCategory(sessionCategory);

            createTextButton("更多").setOnClickListener(this::openUserInfo);
        } else {
            // Outside that mode a recent contact is required, and the chat closes without one.
            if (session.getRecentContact() == null) {
                finish();
                return;
            }
            initTitleBar();
            // Runs after initTitleBar because refreshActions writes to moreMenu.
            refreshActions(session);
            // Only the cancel-transfer button uses this activity's onClick.
            findViewById(R.id.cancel_transfer_button).setOnClickListener(this);
            SessionManager2.getInstance().registerListener(sessionListener, true);
        }

        // Observing starts before the first read, so a change between the two still reaches the
        // badge.
        observeUnread(true);
        updateUnreadCount(SessionManager2.getInstance().getUnreadCount());
        registerInvitationCallback();
        // The fragment is bound last, after the current-mode fields have been added to the
        // session.
        SessionMessageFragment fragment = new SessionMessageFragment();
        fragment.bindSession(session, isVisitorLatestSession);
        showFragment(R.id.fragment_content, fragment);
    }

    @Override
    protected void onDestroy() {
        // Skipped after the privacy restart, since onCreate returned before registering anything.
        if (!routedByRouter) {
            observeUnread(false);
            SessionManager2.getInstance().registerListener(sessionListener, false);
        }
        super.onDestroy();
    }
}
