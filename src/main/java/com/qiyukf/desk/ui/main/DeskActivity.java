/*
 * Hosts the post-login shell. onCreate sends the user back to SplashActivity when the privacy
 * agreement is not accepted and finishes when no one is logged in. Otherwise it inflates the
 * layout, routes the launch intent (push sessions, worksheets), starts the call manager and
 * session manager, loads the eco home URL, and selects the first tab. It then loads staff groups,
 * sets created, and runs the notification flow, where each branch or dialog callback starts
 * AppForegroundService. Later intents reach handleIntent through onNewIntent only after created is
 * set. Tab 1 (staff pager) and tab 2 (admin) fragments are created lazily and swapped by showTab,
 * and notificationSettingsOpened carries state from openNotificationSettings to the next onResume.
 */
package com.qiyukf.desk.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.common.LifecycleState;
import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppForegroundService;
import com.qiyukf.desk.callmanager.CloudCallManager;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.push.PushLogger;
import com.qiyukf.desk.push.PushNotificationRouter;
import com.qiyukf.desk.push.PushRouteParser;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.main.admin.fragment.AdminFragment;
import com.qiyukf.desk.ui.main.staff.fragment.StaffPagerFragment;
import com.qiyukf.desk.ui.pager.BaseTabFragment;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetDetailActivity;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import account.AdminPreferences;
import com.qiyukf.rpcinterface.model.ApiResponse;
import app.ui.dialog.DialogUtils;
import app.annotation.FieldTag;
import com.qiyukf.logmodule.Logger;
import app.model3.ChatSession;
import app.session2.PrefsStore;
import app.session.AccountSession;
import app.session.CrashHandler;
import app.session.SessionManager2;
import app.util2.PermissionHelper;
import app.util2.PrivacyAgreementHelper;
import app.worksheet.WorkSheetService;

import java.util.List;

public class DeskActivity extends BaseActivity {
    private static final String TAG = "DeskActivity";

    private StaffPagerFragment staffFragment;
    private AdminFragment adminFragment;

    /**
     * Set only at the very end of onCreate; onNewIntent and onResume treat false as an activity
     * that bailed out or has not finished setting up.
     */
    private boolean created = false;
    // 当前页签：0 为未选择，1 为客服页，2 为管理页
    private int currentTab = 0;
    /**
     * Set just before launching a settings screen so the next onResume knows the user is returning
     * from it, and cleared there or when no settings screen could be opened.
     */
    private boolean notificationSettingsOpened = false;

    @FieldTag(R.id.desk_loading)
    private View loadingView;
    @FieldTag(R.id.admin_switch)
    private View homeButton;

    private boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    private void loadEcoHome() {
        // When the feature is off nothing is requested, and a null result leaves any previously
        // stored URL untouched.
        if (!AccountSession.isEcoHomeEnabled()) {
            return;
        }

        ActivityCallback<QiyukfApiBase<String>> callback = new ActivityCallback<QiyukfApiBase<String>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<String> apiBase) {
                if (apiBase != null && apiBase.getResult() != null) {
                    PrefsStore.setWorksheetHomeUrl(apiBase.getResult());
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getEcoIframeHome(PrefsStore.getTokenValue()).enqueue(callback);
    }

    private void initPushService() {
        // Called only from the privacy callback once the user has agreed.
        CrashHandler.installCrashHandler();
    }

    private void initReactNative() {
        // Loads the packaged JS bundle from assets, enables developer support only when the app's
        // debuggable flag is set, and begins creating the JS context off the main thread.
        ReactInstanceManager reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName("main.aos.jsbundle")
                .setJSMainModulePath("index")
                .addPackages(new PackageList(getApplication()).getPackages())
                .setUseDeveloperSupport((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .build();
        reactInstanceManager.createReactContextInBackground();
    }

    private void onInitDone() {
    }

    private static void onStaffGroupLoaded(int code, List groups) {
        // Only logs when both the code is not 200 and the list is null; for example a 500 with a
        // non-null list, or a 200 with null, is still stored.
        if (code != 200 && groups == null) {
            Logger.info(TAG, "get staff group is error code" + code);
        } else {
            SessionManager2.getStaffData().setStaffGroupList(groups);
        }
    }

    private static void markItemRead(WorkSheetItem item, int code, ApiResponse response) {
        // Only a 200 response marks the locally built item as read; other codes leave it
        // unchanged.
        if (code == 200) {
            item.setIsRead(true);
        }
    }

    private void loadStaffGroups() {
        WorkSheetService.getMyGroups((code, data) -> onStaffGroupLoaded(code, data));
    }

    private void startCallManager() {
        CloudCallManager.Companion.getInstance().startCallManager();
    }

    private void onHomeClick(View v) {
        switchToNextTab();
    }

    private void switchToNextTab() {
        // From the staff tab, a role other than 1 switches straight to admin, and role 1 switches
        // only once the prompt flag is set. Any other current tab (0 or 2) goes to the staff tab.
        if (currentTab == 1) {
            if (SessionManager2.getCurrentStaff().getRole() != 1) {
                switchTab(2);
            } else {
                if (AdminPreferences.isAdminSwitchPrompt()) {
                    switchTab(2);
                } else {
                    // 首次切换时只提示一次
                    CharSequence confirmMessage = getText(R.string.desk_admin_switch_prompt);
                    CharSequence cancelMessage = getText(R.string.desk_admin_switch_ok);
                    // The flag is saved before the dialog is shown and this click does not switch
                    // tabs, so the next click goes to the admin tab; the dialog has no button
                    // listener.
                    AdminPreferences.setAdminSwitchPrompt(true);
                    DialogUtils.showTwoButtonDialog(this, null, confirmMessage, cancelMessage, true, null);
                }
            }
        } else {
            switchTab(1);
        }
    }

    private void switchTab(int tab) {
        // A page index of -1 tells showTab to leave the inner page unchanged.
        showTab(tab, -1);
    }

    private void checkNotificationPermission() {
        // TIRAMISU is API 33; below it, notifications need no runtime grant, so the service starts
        // at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // 只有 Android 13 及以上存在独立的通知运行时授权。
            startForegroundService();
            return;
        }
        if (areNotificationsEnabled()) {
            startForegroundService();
            return;
        }
        // The rationale dialog appears only until a guide result has been recorded; both of its
        // buttons save the result and start the service.
        if (!PrefsStore.isNotificationGuideShown()) {
            // 尚未引导过时，先弹出说明弹窗引导用户去设置页打开通知权限。
            PermissionHelper.showRationaleWithResId(this, R.string.desk_notification_rationale, new PermissionHelper.RationaleListener() {
                @Override
                public void onConfirm() {
                    // 用户同意后启动前台服务，并跳到系统设置页打开通知权限。
                    saveNotificationGuideResult(true);
                    startForegroundService();
                    openNotificationSettings();
                }

                @Override
                public void onCancel() {
                    // 用户取消后仍启动前台服务以保持后台连接。
                    saveNotificationGuideResult(false);
                    Logger.info(TAG, "notification description canceled, keep foreground service for background connection");
                    startForegroundService();
                }
            });
            return;
        }
        // Both branches start the service; they differ only in the logged reason.
        if (PrefsStore.isNotificationGuideConfirmed()) {
            // 已引导过时不再弹窗，只启动前台服务。
            Logger.info(TAG, "notifications are disabled after confirmation, keep foreground service for background connection");
            startForegroundService();
        } else {
            Logger.info(TAG, "notification description was canceled, keep foreground service for background connection");
            startForegroundService();
        }
    }

    private void openNotificationSettings() {
        notificationSettingsOpened = true;
        // This settings action is reached only from the API 33 and above path; if it cannot be
        // opened, the app details screen is tried next.
        Intent detailsIntent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
        try {
            startActivity(detailsIntent);
        } catch (Exception e) {
            Logger.error(TAG, "failed to open notification settings, fallback to application settings", e);
            // 通知设置页打开失败时退回应用详情页。
            Intent fallbackIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            try {
                startActivity(fallbackIntent);
            } catch (Exception e2) {
                // With no settings screen open, onResume would never see the flag, so it is
                // cleared and the service is started here instead.
                notificationSettingsOpened = false;
                Logger.error(TAG, "failed to open application settings", e2);
                startForegroundService();
            }
        }
    }

    private void saveNotificationGuideResult(boolean granted) {
        // A failed commit is only logged; the flow continues with the service start that follows
        // in each caller.
        if (!PrefsStore.commitNotificationGuide(granted)) {
            Logger.warn(TAG, "failed to persist notification permission guide result");
        }
    }

    private void restartToSplash(Intent sourceIntent) {
        // Skips a second restart when the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, SplashActivity.class);
        if (sourceIntent != null) {
            // 把原 Intent 的参数带到 Splash。
            intent.putExtras(sourceIntent);
            intent.setAction(sourceIntent.getAction());
            intent.setData(sourceIntent.getData());
        }
        // Clearing the task removes this activity and its back stack before finish runs.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void startForegroundService() {
        // 前台服务与是否开启通知无关，用于维持后台连接。
        Intent service = new Intent(this, AppForegroundService.class);
        startService(service);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.desk_title_bar;
    }

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent(context, DeskActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
            intent.setAction(extras.getAction());
            intent.setData(extras.getData());
        }
        // Desk shell should come back to the top without recreating older pushed copies.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // 非 Activity context 启动时需要新任务栈。
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed on directly because getIntent is not replaced here.
        if (!created || !PrivacyAgreementHelper.isPrivacyAccepted()) {
            // 尚未初始化完成或未同意隐私协议时回到 Splash。
            restartToSplash(intent);
            return;
        }
        handleIntent(intent);
    }

    private void openSession(long sessionId) {
        ChatSession session = SessionManager2.getInstance().findSession(sessionId);
        // A session not held by SessionManager2 is only logged and no screen opens.
        if (session != null) {
            VisitorMessageActivity.start(this, session, SessionManager2.getInstance().isLatestSession(session.getId()));
        } else {
            Logger.info(TAG, "push session not found, sessionId=" + sessionId);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        PushLogger.logIntent(this, TAG, "parseIntent", intent);
        // Routes are tried in a fixed order: the notification router, a push session id, a push
        // worksheet id, the NIM notify extra, and finally the Splash worksheet extra. The first
        // four clear the activity intent so a later restartToSplash from onResume passes null and
        // does not replay the push.
        if (PushNotificationRouter.routeActivityIntent(this, intent)) {
            setIntent(null);
            return;
        }
        long pushSessionId = PushRouteParser.getSessionId(intent);
        long pushWorksheetId = PushRouteParser.getWorksheetId(intent);

        // A parsed id of 0 or less counts as absent; for example a session id of 42 opens that
        // chat and skips every later route.
        if (pushSessionId > 0) {
            openSession(pushSessionId);
            setIntent(null);
            return;
        }

        if (pushWorksheetId > 0) {
            // The staff tab is forced to the worksheet page before the detail screen opens on top
            // of it.
            showTab(1, worksheetPage());
            openWorkSheet(pushWorksheetId);
            setIntent(null);
            return;
        }

        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            RecentContact recentContact = (RecentContact) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN");
            ChatSession session = SessionManager2.getInstance().findSession(recentContact.getSessionId());
            if (session != null) {
                VisitorMessageActivity.start(this, session, SessionManager2.getInstance().isLatestSession(session.getId()));
            }
            setIntent(null);
            return;
        }

        if (intent.hasExtra(SplashActivity.workSheetExtra)) {
            // 工单启动
            showTab(1, worksheetPage());
            openWorkSheet(intent.getLongExtra(SplashActivity.workSheetExtra, 0));
        }
    }

    /** The worksheet tab's page: StaffPagerFragment puts the online and call tabs before it. */
    private static int worksheetPage() {
        // Both features on gives 2, only one gives 1, neither gives 0.
        return (AccountSession.isOnlineStaffEnabled() ? 1 : 0) + (AccountSession.isCallStaffEnabled() ? 1 : 0);
    }

    private void openWorkSheet(long longExtra) {
        // 0 is getLongExtra's default here, meaning no worksheet id was supplied.
        if (longExtra == 0) {
            return;
        }
        // Only the id is set on the item; the badge reset for the pending state runs alongside
        // opening the detail screen, and its callback marks this same item read on success.
        WorkSheetItem item = new WorkSheetItem();
        item.setId(longExtra);
        WorkSheetDetailActivity.start(this, item, 1);
        WorkSheetService.resetBadge(item.getId(), "pending", (code, response) -> markItemRead(item, code, response));
    }

    private void initData() {
        loadStaffGroups();
        onInitDone();
    }

    /**
     * Skipping super saves no fragment state, so a recreated activity rebuilds its tabs from
     * switchTab in onCreate.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保留子tab
    }

    @Override
    public void onBackPressed() {
        // Back keeps the shell alive by moving the whole task to the background instead of
        // finishing.
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean accepted = PrivacyAgreementHelper.isPrivacyAccepted();
        // 未同意隐私协议时不恢复保存的状态。
        super.onCreate(accepted ? savedInstanceState : null);
        if (!accepted) {
            restartToSplash(getIntent());
            return;
        }
        if (!AccountSession.isLoggedIn()) {
            // a stored login that the server rejected at launch: its logout has started the login screen
            finish();
            return;
        }
        PrivacyAgreementHelper privacyAgreementHelper = new PrivacyAgreementHelper();
        privacyAgreementHelper.checkPrivacyAgreement(this, new PrivacyAgreementHelper.PrivacyCallback() {
            @Override
            public void onResult(boolean agreed) {
                if (agreed) {
                    initReactNative();
                    initPushService();
                }
            }
        });
        setContentView(R.layout.activity_desk);
        // The view fields are only touched after setContentView has inflated the layout.
        loadingView.setVisibility(View.GONE);

        // The launch intent is handled before the initial tab is chosen; a worksheet push may
        // already have shown tab 1, and switchTab(1) then returns early.
        handleIntent(getIntent());

        startCallManager();

        SessionManager2.init();
        loadEcoHome();

        homeButton.setOnClickListener(this::onHomeClick);
        homeButton.setVisibility(AccountSession.isAdmin() ? View.VISIBLE : View.GONE);

        // 管理员首次进入时默认显示管理页（2），否则显示客服页（1）。
        int initTab = 1;
        // Admins default to the admin tab only while the first-enter preference is set.
        if (AccountSession.isAdmin() && AdminPreferences.isFirstEnterManager()) {
            initTab = 2;
        }
        switchTab(initTab);

        initData();
        created = true;
        checkNotificationPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The privacy check repeats on every resume, so withdrawing consent sends the user back to
        // Splash.
        if (!PrivacyAgreementHelper.isPrivacyAccepted()) {
            restartToSplash(getIntent());
            return;
        }
        // Guards the case where onCreate returned early and nothing was set up.
        if (!created) {
            return;
        }
        if (!notificationSettingsOpened) {
            return;
        }
        notificationSettingsOpened = false;
        startForegroundService();
        // The service is restarted whatever the user chose in settings; the result only changes
        // the log.
        if (!areNotificationsEnabled()) {
            // 从设置页返回后仍未开启通知，前台服务照常保持。
            Logger.info(TAG, "notifications remain disabled, ordinary notifications are unavailable but background connection is retained");
        }
    }

    private void showTab(int tabIndex, int pageIndex) {
        BaseTabFragment pre = null;
        BaseTabFragment cur = null;
        // Any index other than 2 selects the staff tab, and pre is the other fragment, which may
        // still be null.
        if (tabIndex == 2) {
            if (adminFragment == null) {
                adminFragment = new AdminFragment();
            }
            pre = staffFragment;
            cur = adminFragment;
        } else {
            if (staffFragment == null) {
                staffFragment = new StaffPagerFragment();
            }
            pre = adminFragment;
            cur = staffFragment;
        }
        // The inner page changes even when the tab is already current; for example, with
        // currentTab 1, showTab(1, 2) only switches the staff pager page.
        if (pageIndex != -1) {
            cur.showFragment(pageIndex);
        }
        // The fragment swap happens only when the tab actually changes.
        if (currentTab == tabIndex) return;
        currentTab = tabIndex;
        swapFragment(R.id.desk_fragment_container, pre, cur);
    }
}
