/*
 * Shows the detail screen for one leave-message session: it fetches the session record by id,
 * fills the record and visitor fields, and then requests the visitor's past sessions, CRM custom
 * fields, and either an iframe link (when AccountSession.isEcoEnabled() is true) or the visitor's
 * work sheets. A separate chain loads note templates, selects the first one, fetches that
 * template's field list and then the session's field values, fills the built-in entries and
 * renders them. The loaded sessionDetail is shared state that the title-bar menu, click handlers
 * and later callbacks read, so most of them do nothing until it has arrived. One loading dialog
 * covers the first load, session start and status changes. The title-bar menu can start a chat
 * with the visitor after permission, duplicate and channel checks, or change the message status on
 * the server.
 */
package com.qiyukf.desk.ui.main.staff.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.protocol.message.SessionStatusMessage;

import app.session.AccountSession;
import app.session.SessionManager2;

import app.model2.ChannelType;
import app.model3.ChatSession;

import app.util2.ViewUtils;

import app.chat.TextSpans;

import app.session2.PrefsStore;

import app.ui.dialog.DialogUtils;
import app.ui.dialog.ImageListPopup;
import app.ui.dialog.LoadingDialog;
import util2.KeyboardUtils;
import util2.ScreenUtil;
import util2.TimeUtil;
import util2.ToastUtil;

import com.qiyukf.logmodule.Logger;

import app.util.DrawableUtil;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.activity.info.SessionServiceAllActivity;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.main.BrowserActivity;
import com.qiyukf.desk.ui.main.view.CrmCustomFieldsView;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetDetailActivity;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomForeignResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.HistorySessionEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.LeaveMessageRecordItemEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.ServerNoteTemplateListResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.SessionDetailResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.WorkSheetFilterEntry;
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean;
import com.qiyukf.rpcinterface.response.worksheet.UserWorkSheetItem;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Registered as the click listener only for the tags row and the note-template button, so onClick
 * handles just those two ids. The title-bar menu and the dynamically inflated history and
 * work-sheet rows use their own listeners.
 */
public class LeaveMessageMoreDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once from the intent; 0 means the extra was missing. It is sent with the detail,
     * template, field and iframe requests. Status changes use sessionDetail's id instead.
     */
    private long sessionId;
    private String title;

    private TextView idText, startTimeText, statusText, treatedNameText, treatedTimeText, validText, reasonText,
        addressText, terminalText, referrerText, templateNameText;
    private TextView noteTemplateButton;
    private ImageView platformIcon;

    private TextView realnameText, mobileText, emailText, vipText, emptyTagText;
    private ImageView tagImage;
    private LinearLayout tagsLayout;
    private LinearLayout historyContainer, workSheetContainer;
    private CrmCustomFieldsView crmFieldsView;
    private CrmCustomFieldsView crmForeignFieldsView;
    private FrameLayout tagFrame;
    /**
     * Created in bindViews and shared by several requests. Each finishing request calls
     * dismissLoading, which cancels it only while it is showing, so repeated or overlapping
     * dismissals do nothing extra.
     */
    private LoadingDialog loadingDialog;

    /**
     * Stays null until the detail request returns a result. Every handler that reads it checks for
     * null first, except changeLeaveMessageStatus, whose only caller performs that check.
     */
    private SessionDetailResponse sessionDetail;
    /**
     * Built in initTitleBar before any request is sent, so bindSessionDetail and the status
     * callback can call setItemChecked on it.
     */
    private ImageListPopup moreMenu;
    /**
     * Set by loadNoteTemplates. While it is null, the note-template button does nothing. It is
     * replaced on every reload, including the one after the template editor returns.
     */
    private ServerNoteTemplateListResponse templateList;

    /**
     * Passes the session id and the optional title as intent extras. readIntentArgs reads them
     * under the same keys, so both places must use matching key strings.
     */
    public static void launch(Activity activity, long sessionId, String title) {
        Intent intent = new Intent(activity, LeaveMessageMoreDetailActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be inflated and bound before the listeners are attached and before any
        // callback writes to them. The request callbacks touch these views, so bindViews has to
        // run before any load starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message_more_detail);
        bindViews();
        setClickListeners();
        // Must run before the two loads, which send sessionId. initTitleBar must also run before
        // loadSessionDetail, because bindSessionDetail touches moreMenu.
        readIntentArgs();
        initTitleBar();
        loadSessionDetail();
        loadNoteTemplates();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code this class passes in onClick when it opens the template
        // editor. On an OK result, the whole template chain runs again, and it again selects the
        // first template and reloads its fields.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            loadNoteTemplates();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leave_message_more_detail_tags_layout) {
            // The tags row is clickable before the detail arrives. Until then, the tap is ignored
            // rather than opening the tag screen with no data.
            if (sessionDetail != null) {
                UserTagActivity.start(this, sessionDetail.getUserTags());
            }
        } else if (id == R.id.leave_message_more_detail_note_template_button) {
            if (templateList == null) {
                return;
            }
            // Passes the loaded template list, cast to ArrayList, together with the switchable
            // flag and the session id. The editor's result comes back through onActivityResult
            // under code 10001.
            ServerNoteTemplateEditActivity.Companion.startForResult(this, 10001, (ArrayList) templateList.getTemplates(),
                templateList.getSwitchable(), sessionId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if a request is still running when the screen goes away.
        dismissLoading();
        // Releases the session in SessionManager2 only if the detail was loaded, because the id
        // comes from sessionDetail and not from the intent.
        if (sessionDetail != null) {
            SessionManager2.getInstance().releaseSession(sessionDetail.getId());
        }
    }

    private void bindViews() {
        idText = findViewById(R.id.leave_message_more_detail_id_text);
        startTimeText = findViewById(R.id.leave_message_more_detail_start_time_text);
        statusText = findViewById(R.id.leave_message_more_detail_status_text);
        treatedNameText = findViewById(R.id.leave_message_more_detail_treated_name_text);
        treatedTimeText = findViewById(R.id.leave_message_more_detail_treated_time_text);
        validText = findViewById(R.id.leave_message_more_detail_valid_text);
        reasonText = findViewById(R.id.leave_message_more_detail_reason_text);
        addressText = findViewById(R.id.leave_message_more_detail_address_text);
        terminalText = findViewById(R.id.leave_message_more_detail_terminal_text);
        platformIcon = findViewById(R.id.leave_message_more_detail_platform_icon);
        referrerText = findViewById(R.id.leave_message_more_detail_referrer_text);
        templateNameText = findViewById(R.id.leave_message_more_detail_template_name_text);
        noteTemplateButton = findViewById(R.id.leave_message_more_detail_note_template_button);
        crmFieldsView = findViewById(R.id.leave_message_more_detail_crm_fields_view);
        realnameText = findViewById(R.id.leave_message_more_detail_realname_text);
        mobileText = findViewById(R.id.leave_message_more_detail_mobile_text);
        emailText = findViewById(R.id.leave_message_more_detail_email_text);
        vipText = findViewById(R.id.leave_message_more_detail_vip_text);
        tagsLayout = findViewById(R.id.leave_message_more_detail_tags_layout);
        emptyTagText = findViewById(R.id.leave_message_more_detail_empty_tag_text);
        tagImage = findViewById(R.id.leave_message_more_detail_tag_image);
        tagFrame = findViewById(R.id.leave_message_more_detail_tag_frame);
        historyContainer = findViewById(R.id.leave_message_more_detail_history_container);
        workSheetContainer = findViewById(R.id.leave_message_more_detail_work_sheet_container);
        crmForeignFieldsView = (CrmCustomFieldsView) findViewById(R.id.leave_message_more_detail_crm_foreign_fields_view);
        // The dialog is created here, not in a field initializer, because it needs the Activity as
        // its context.
        loadingDialog = new LoadingDialog(this);
    }

    private void setClickListeners() {
        noteTemplateButton.setOnClickListener(this);
        tagsLayout.setOnClickListener(this);
        // Paired with textViewIds by position: the i-th row is linked to the i-th text view, whose
        // content is copied when the row is long-pressed. Both arrays hold 14 entries in the same
        // order, so an added field must go in at the same index in both.
        int[] fieldViewIds = new int[] {
            R.id.leave_message_more_detail_id_row, R.id.leave_message_more_detail_start_time_row, R.id.leave_message_more_detail_status_row, R.id.leave_message_more_detail_treated_name_row, R.id.leave_message_more_detail_treated_time_row, R.id.leave_message_more_detail_valid_row, R.id.leave_message_more_detail_reason_row, R.id.leave_message_more_detail_terminal_row,
            R.id.leave_message_more_detail_address_row, R.id.leave_message_more_detail_referrer_row, R.id.leave_message_more_detail_realname_row, R.id.leave_message_more_detail_mobile_row, R.id.leave_message_more_detail_email_row, R.id.leave_message_more_detail_vip_row
        };
        int[] textViewIds = new int[] {
            R.id.leave_message_more_detail_id_text, R.id.leave_message_more_detail_start_time_text, R.id.leave_message_more_detail_status_text, R.id.leave_message_more_detail_treated_name_text, R.id.leave_message_more_detail_treated_time_text, R.id.leave_message_more_detail_valid_text, R.id.leave_message_more_detail_reason_text, R.id.leave_message_more_detail_terminal_text,
            R.id.leave_message_more_detail_address_text, R.id.leave_message_more_detail_referrer_text, R.id.leave_message_more_detail_realname_text, R.id.leave_message_more_detail_mobile_text, R.id.leave_message_more_detail_email_text, R.id.leave_message_more_detail_vip_text
        };
        ViewUtils.setLongClickCopy(this, fieldViewIds, textViewIds);
    }

    private void readIntentArgs() {
        // The default 0 stands for a missing id. Zero only triggers a toast; the screen stays open
        // and the loads in onCreate still run with 0.
        sessionId = getIntent().getLongExtra("sessionId", 0L);
        title = getIntent().getStringExtra("title");
        if (sessionId == 0) {
            ToastUtil.showLong("获取会话记录信息失败，请稍后重试");
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    private void initTitleBar() {
        // Falls back to a fixed title when the extra is null or empty.
        setTitle(TextUtils.isEmpty(title) ? "更多" : title);
        View moreButton = createIconButton(R.drawable.ic_title_bar_menu);
        String[] menuItems = getResources().getStringArray(R.array.leave_message_more_menu_items);
        // The icon order must match the string-array order, because handleMoreAction picks the
        // action by position: 0 starts a session and 1 changes the status.
        int[] menuIcons = {R.drawable.ic_leave_message_start_session, R.drawable.selector_leave_process_status};
        moreMenu = new ImageListPopup(this, menuIcons, menuItems);
        moreMenu.setListener(this::handleMoreAction);
        // Shows the popup under the title-bar button that was created just above.
        moreButton.setOnClickListener(v -> showMoreMenu(moreButton, v));
    }

    private void handleMoreAction(int position) {
        // The keyboard is hidden first so it does not cover the confirmation dialog or the toasts.
        KeyboardUtils.hideSoftInput(this);
        switch (position) {
            case 0:
                // The checks run in order, and the first one that fails shows its toast and stops.
                // They are: the enterprise has session permission, the visitor is not already in
                // an active session, and a Facebook session is still inside its reply window. The
                // last two are skipped while sessionDetail is null, so before the load finishes
                // only the permission check applies.
                if (!AccountSession.hasSessionPermission()) {
                    ToastUtil.showLong("当前企业没有会话权限");
                    return;
                } else if (sessionDetail != null && sessionDetail.getUser() != null
                    && SessionManager2.getInstance().isUserInSession(sessionDetail.getUser().getId())) {
                    ToastUtil.showLong("当前用户已经在会话中，请勿重复发起");
                    return;
                } else if (sessionDetail != null
                    && ChannelType.typeOfValue(sessionDetail.getFromType()) == ChannelType.FACEBOOK
                    && (sessionDetail.getCloseTime() < 0L
                        || System.currentTimeMillis() - sessionDetail.getCloseTime() > 86400000L)) {
                    // Facebook sessions can only be started within 24 hours after the last close
                    ToastUtil.showLong("已超过24小时，无法主动发起会话，请前往Facebook主页回复用户");
                    return;
                } else {
                    showStartSessionConfirm();
                    return;
                }
            case 1:
                if (sessionDetail == null) {
                    return;
                }
                // Sends status 1. The request needs sessionDetail's id, which is why the null
                // check comes first.
                changeLeaveMessageStatus(1);
                return;
            default:
                return;
        }
    }

    private void showMoreMenu(View anchor, View popupOwner) {
        moreMenu.showAsDropDown(anchor);
    }

    private void showStartSessionConfirm() {
        // Confirming the dialog calls sendStartSessionNotification with the action code the dialog
        // reports.
        DialogUtils.createDefaultTwoButtonDialog(this, null, "立即发起会话？", true, this::sendStartSessionNotification);
    }

    private void sendStartSessionNotification(int action) {
        // Continues only for action 0 and only when the detail, its user and its staff member are
        // all present. In every other case the method returns without showing the dialog or
        // sending anything.
        if (action == 0 && sessionDetail != null && sessionDetail.getUser() != null
            && sessionDetail.getKefu() != null) {
            loadingDialog.setProgressVisible(true);
            loadingDialog.setMessage("请求客服请稍后...");
            loadingDialog.show();
            // Two things run in parallel here. The session request goes through SessionManager2,
            // which reports back to sendSessionCallback. A custom notification carrying the
            // session, current staff and visitor ids is sent separately through the messaging SDK,
            // and its outcome is not tracked.
            SessionManager2.getInstance().requestSession(sessionDetail.getId(), sendSessionCallback);
            SessionStatusMessage message = new SessionStatusMessage();
            message.setSessionid(sessionDetail.getId());
            message.setStaffid(SessionManager2.getCurrentStaff().getId());
            message.setUserid(sessionDetail.getUser().getId());
            CustomNotification notification = MessageBuilder.createCustomNotification(message);
            NIMClient.getService(MsgService.class).sendCustomNotification(notification);
        }
    }

    /**
     * Every outcome closes the loading dialog opened in sendStartSessionNotification. Only a
     * success moves on to the chat screen.
     */
    RequestCallback<ChatSession> sendSessionCallback = new RequestCallback<ChatSession>() {
        @Override
        public void onSuccess(ChatSession chatSession) {
            LeaveMessageMoreDetailActivity.this.dismissLoading();
            // Tells the chat screen whether the new session is already registered in
            // SessionManager2.
            boolean hasSession = SessionManager2.getInstance().hasSession(chatSession.getId());
            VisitorMessageActivity.start(LeaveMessageMoreDetailActivity.this, chatSession, hasSession);
        }

        @Override
        public void onFailed(int code) {
            LeaveMessageMoreDetailActivity.this.dismissLoading();
            ToastUtil.showShort("发起会话失败，请稍后重试");
        }

        @Override
        public void onException(Throwable exception) {
            LeaveMessageMoreDetailActivity.this.dismissLoading();
            ToastUtil.showShort("发起会话失败，请稍后重试");
        }
    };

    private void loadSessionDetail() {
        // The dialog opened here is closed in onFinish. It may also be closed earlier by the
        // onFinish of a follow-up request, since they share the one dialog.
        loadingDialog.setProgressVisible(true);
        loadingDialog.setMessage("正在加载");
        loadingDialog.show();
        Callback<QiyukfApiBase<SessionDetailResponse>> callback =
            new ActivityCallback<QiyukfApiBase<SessionDetailResponse>>(this) {
                @Override
                public void onResponse(QiyukfApiBase<SessionDetailResponse> apiResponse) {
                    if (apiResponse.getResult() != null) {
                        // Stored before the follow-up requests are sent, because the history
                        // callback compares entry ids against sessionDetail.getId().
                        sessionDetail = apiResponse.getResult();
                        // Every follow-up request is keyed by the visitor, so none is sent when
                        // the record has no user. In that case the history and work-sheet
                        // containers keep whatever the layout already shows.
                        if (sessionDetail.getUser() != null) {
                            loadHistorySessions(sessionDetail.getUser().getId());
                            loadCrmCustomFields(sessionDetail.getUser().getId(), sessionDetail.getUser().getCrmId(),
                                sessionDetail.getForeign());
                            // Exactly one of these fills workSheetContainer. The iframe link
                            // replaces the work-sheet list when the eco switch is on.
                            if (AccountSession.isEcoEnabled()) {
                                loadEcoIframeList(sessionDetail.getUser().getId(), sessionDetail.getForeignId());
                            } else {
                                loadUserWorkSheets(sessionDetail.getUser().getId(), sessionDetail.getUser().getCrmId());
                            }
                        }
                        // Binding comes after the follow-up requests are queued, so it never waits
                        // on them.
                        bindSessionDetail(apiResponse.getResult());
                    } else {
                        // A response without a result is handled like a failed request: both lists
                        // show the empty placeholder and a toast is added.
                        showEmptyState();
                        ToastUtil.showShort("获取会话记录信息失败，请稍后重试");
                    }
                }

                @Override
                public void onFail(Call<QiyukfApiBase<SessionDetailResponse>> call, Throwable throwable) {
                    super.onFail(call, throwable);
                    showEmptyState();
                }

                @Override
                public void onFinish(Call<QiyukfApiBase<SessionDetailResponse>> call, boolean hasError) {
                    super.onFinish(call, hasError);
                    LeaveMessageMoreDetailActivity.this.dismissLoading();
                }
            };
        RPCApiFactory.create(QiyukfApi.class).selectSessionRecordDetailApi(sessionId, PrefsStore.getTokenValue())
            .enqueue(callback);
    }

    private void loadHistorySessions(long userId) {
        Callback<QiyukfApiBase<List<HistorySessionEntry>>> callback =
            new ActivityCallback<QiyukfApiBase<List<HistorySessionEntry>>>(this) {
                @Override
                public void onResponse(QiyukfApiBase<List<HistorySessionEntry>> apiResponse) {
                    // The container is cleared first, so a repeated response does not append
                    // duplicate rows.
                    if (apiResponse.getResult() != null) {
                        if (historyContainer != null) {
                            historyContainer.removeAllViews();
                        }
                        // The current session is not counted as history. An empty list, or a list
                        // whose only entry is this session, shows the placeholder. Example: a
                        // result of [this session] shows the placeholder, and a result of [this
                        // session, one other] shows one row.
                        if (apiResponse.getResult().size() == 0
                            || (apiResponse.getResult().size() == 1
                                && apiResponse.getResult().get(0).getId() == sessionDetail.getId())) {
                            addEmptyHistoryItem();
                        } else {
                            for (HistorySessionEntry entry : apiResponse.getResult()) {
                                // This is the cap. addHistoryItem places normal rows while fewer
                                // than five children exist and adds a "more" row at the sixth
                                // child. Once that row is in, the loop stops, so the container
                                // shows at most five sessions plus the "more" row.
                                if (historyContainer.getChildCount() >= 6) {
                                    return;
                                }
                                if (entry.getId() != sessionDetail.getId()) {
                                    addHistoryItem(entry, userId, sessionDetail.getId());
                                }
                            }
                        }
                    } else {
                        // A response without a result also clears the container and shows the
                        // placeholder, and then a toast.
                        if (historyContainer != null) {
                            historyContainer.removeAllViews();
                        }
                        addEmptyHistoryItem();
                        ToastUtil.showShort("获取会话记录信息失败，请稍后重试");
                    }
                }
            };
        RPCApiFactory.create(QiyukfApi.class).selectHistorySessionApi(userId, 7, 0, 0, PrefsStore.getTokenValue())
            .enqueue(callback);
    }

    private void loadEcoIframeList(long userId, String foreignId) {
        Callback<QiyukfApiBase<String>> callback = new ActivityCallback<QiyukfApiBase<String>>(this) {
            @Override
            public void onResponse(final QiyukfApiBase<String> apiResponse) {
                // The result string is used as the URL to open. A null result leaves the container
                // as it was, with no placeholder and no toast.
                if (apiResponse != null && apiResponse.getResult() != null && workSheetContainer != null) {
                    // Replaces anything the container held with one row that opens the returned
                    // URL in BrowserActivity.
                    workSheetContainer.removeAllViews();
                    View itemView = LayoutInflater.from(LeaveMessageMoreDetailActivity.this)
                        .inflate(R.layout.item_user_info_iframe, null);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BrowserActivity.startUrl(LeaveMessageMoreDetailActivity.this, apiResponse.getResult());
                        }
                    });
                    workSheetContainer.addView(itemView);
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class)
            .getEcoIframeList(userId, sessionId, foreignId, PrefsStore.getTokenValue()).enqueue(callback);
    }

    private void loadUserWorkSheets(long userId, String crmId) {
        Callback<QiyukfApiBase<List<UserWorkSheetItem>>> callback =
            new ActivityCallback<QiyukfApiBase<List<UserWorkSheetItem>>>(this) {
                @Override
                public void onResponse(QiyukfApiBase<List<UserWorkSheetItem>> apiResponse) {
                    // An empty list shows the placeholder. A null result also shows the
                    // placeholder and adds a toast.
                    if (apiResponse.getResult() != null) {
                        if (workSheetContainer != null) {
                            workSheetContainer.removeAllViews();
                        }
                        if (apiResponse.getResult().size() == 0) {
                            addEmptyWorkSheetItem();
                        } else {
                            for (UserWorkSheetItem item : apiResponse.getResult()) {
                                addWorkSheetItem(item, userId);
                            }
                        }
                    } else {
                        if (workSheetContainer != null) {
                            workSheetContainer.removeAllViews();
                        }
                        addEmptyWorkSheetItem();
                        ToastUtil.showShort("获取工单信息失败，请稍后重试");
                    }
                }

                @Override
                public void onFail(Call<QiyukfApiBase<List<UserWorkSheetItem>>> call, Throwable throwable) {
                    super.onFail(call, throwable);
                }

                @Override
                public void onFinish(Call<QiyukfApiBase<List<UserWorkSheetItem>>> call, boolean hasError) {
                    super.onFinish(call, hasError);
                    // Also closes the shared loading dialog, which can happen before or after the
                    // detail request's own onFinish.
                    LeaveMessageMoreDetailActivity.this.dismissLoading();
                }
            };
        RPCApiFactory.create(QiyukfApi.class)
            .selectUserWorkSheetListApi(userId, 6, 0, 6, PrefsStore.getTokenValue()).enqueue(callback);
    }

    private void loadCrmCustomFields(Long userId, String crmId, List<CrmCustomForeignResponse> foreignList) {
        // Without a CRM id, no request is sent, so the foreign CRM view keeps whatever the layout
        // shows. Foreign data passed in here is only applied after a successful response.
        if (crmId == null) {
            return;
        }
        Callback<QiyukfApiBase<CrmCustomfieldsResponse>> callback =
            new ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse>>(this) {
                @Override
                public void onResponse(QiyukfApiBase<CrmCustomfieldsResponse> apiResponse) {
                    if (apiResponse.getResult() != null) {
                        // The response fills crmForeignFieldsView. crmFieldsView is filled by the
                        // note-template chain instead.
                        applyCrmFields(apiResponse.getResult(), foreignList);
                    }
                }

                @Override
                public void onFail(Call<QiyukfApiBase<CrmCustomfieldsResponse>> call, Throwable throwable) {
                    super.onFail(call, throwable);
                }

                @Override
                public void onFinish(Call<QiyukfApiBase<CrmCustomfieldsResponse>> call, boolean hasError) {
                    super.onFinish(call, hasError);
                    LeaveMessageMoreDetailActivity.this.dismissLoading();
                }
            };
        RPCApiFactory.create(QiyukfApi.class)
            .getCrmCustomfields(crmId, PrefsStore.getTokenValue(), userId).enqueue(callback);
    }

    private void addHistoryItem(HistorySessionEntry sessionItem, long userId, long sessionId) {
        // Once five children exist, the entry becomes a row that opens the full history list for
        // this visitor and session. The loop in loadHistorySessions stops at six children.
        if (historyContainer.getChildCount() >= 5) {
            View moreView = LayoutInflater.from(this).inflate(R.layout.item_user_info_more, null);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionServiceAllActivity.start(LeaveMessageMoreDetailActivity.this, 1, userId, sessionId, false, 0);
                }
            });
            historyContainer.addView(moreView);
        } else {
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_user_info_session, null);
            TextView categoryText = itemView.findViewById(R.id.tv_category_name);
            TextView statusText = itemView.findViewById(R.id.history_session_status_text);
            TextView treatedTimeText = itemView.findViewById(R.id.history_session_time_text);
            TextView contentText = itemView.findViewById(R.id.tv_desc);
            // An empty category path is shown as a fixed "no category" label.
            categoryText.setText(TextUtils.isEmpty(sessionItem.getCategory().getPath()) ? "无分类"
                : sessionItem.getCategory().getPath());
            // The status arrives as a string, and Integer.parseInt requires it to be numeric.
            // getStatusText and getStatusColor then map 0, 1 and any other value to three labels
            // and colors.
            statusText.setText(getStatusText(Integer.parseInt(sessionItem.getStatus())));
            statusText.setTextColor(getStatusColor(Integer.parseInt(sessionItem.getStatus())));
            treatedTimeText.setText(TimeUtil.formatRelativeDate(sessionItem.getStartTime()));
            contentText.setText(sessionItem.getDescription());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leave type 0 opens the leave-message form view. Any other type opens the
                    // chat history view built from the same entry.
                    if (sessionItem.getLeaveType() == 0) {
                        LeaveMessageFormDetailActivity.start(LeaveMessageMoreDetailActivity.this,
                            LeaveMessageRecordItemEntry.transferLeaveMessageDetail(sessionItem), 1);
                    } else {
                        MessageHistoryActivity.launchForResult(LeaveMessageMoreDetailActivity.this,
                            ChatSession.transferHistorySession(sessionItem), 1, 0, 8);
                    }
                }
            });
            historyContainer.addView(itemView);
        }
    }

    private void addEmptyHistoryItem() {
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_user_info_empty, null);
        historyContainer.addView(itemView);
    }

    private void addWorkSheetItem(UserWorkSheetItem sheetItem, Long userId) {
        // When the container already holds five children, this item is represented by a row that
        // opens the full work-sheet list for the visitor. That row passes 0 as the session id,
        // unlike the history row.
        if (workSheetContainer.getChildCount() >= 5) {
            View moreView = LayoutInflater.from(this).inflate(R.layout.item_user_info_more, null);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionServiceAllActivity.start(LeaveMessageMoreDetailActivity.this, 2, userId, 0L, false, 0);
                }
            });
            workSheetContainer.addView(moreView);
        } else {
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_worksheet_brief, null);
            TextView statusText = itemView.findViewById(R.id.worksheet_brief_status);
            TextView timeText = itemView.findViewById(R.id.worksheet_brief_time);
            TextView titleText = itemView.findViewById(R.id.worksheet_brief_title);
            TextView idText = itemView.findViewById(R.id.worksheet_brief_id);
            titleText.setText(sheetItem.getWorkSheetTitle());
            // The id is shown as plain text.
            idText.setText(String.valueOf(sheetItem.getId()));
            statusText.setText(sheetItem.getActionStatusDesc());
            // The color follows the numeric status code, and the label is the server-supplied
            // description.
            setWorkSheetStatusColor(statusText, sheetItem.getWorkSheetStatus());
            timeText.setText(TimeUtil.formatRelativeDate(sheetItem.getStartTime()));
            titleText.setCompoundDrawablePadding(ScreenUtil.dpToPx(5.0F));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives a new item whose only field set is the id.
                    WorkSheetItem item = new WorkSheetItem();
                    item.setId(sheetItem.getId());
                    WorkSheetDetailActivity.start(LeaveMessageMoreDetailActivity.this, item, 1);
                }
            });
            workSheetContainer.addView(itemView);
        }
    }

    private void addEmptyWorkSheetItem() {
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_user_info_empty, null);
        workSheetContainer.addView(itemView);
    }

    private void bindSessionDetail(SessionDetailResponse detail) {
        // Called only after a successful load with the response's result, so detail is never null
        // here.
        idText.setText(String.valueOf(detail.getId()));
        startTimeText.setText(TimeUtil.formatShortTime(detail.getStartTime()));
        statusText.setText(detail.getTreatedStatusStr());
        statusText.setTextColor(getTreatedStatusColor(detail.getTreatedStatus()));
        // Status 1 puts menu item 1 in the same unchecked state that a successful status change
        // sets in changeLeaveMessageStatus.
        if (detail.getTreatedStatus() == 1) {
            moreMenu.setItemChecked(1, false);
        }
        // For status -2 the handler name is shown as "--". getTreatedStatusColor uses the same
        // color for -2 as for 0.
        if (detail.getTreatedStatus() == -2) {
            treatedNameText.setText("--");
        } else {
            treatedNameText.setText(detail.getTreatedName());
        }
        treatedTimeText.setText(TimeUtil.formatShortTime(detail.getTreatedTime()));
        validText.setText(detail.getValid());
        reasonText.setText(detail.getReason());
        addressText.setText(formatAddress(detail.getAddress()));
        terminalText.setText(detail.getTerminalStr());
        platformIcon.setVisibility(View.VISIBLE);
        // Made visible here because it stays hidden until a record is bound. The icon is chosen by
        // getPlatformIconRes, and unknown or null platforms get the mobile icon.
        platformIcon.setImageResource(getPlatformIconRes(detail.getPlatformContainH5()));
        // A referrer with a title becomes a clickable link. LinkMovementMethod is needed for the
        // span to respond to taps.
        if (detail.getReferrer() == null || TextUtils.isEmpty(detail.getReferrer().getTitle())) {
            referrerText.setText("--");
        } else {
            referrerText.setText(
                TextSpans.createLinkSpan(this, detail.getReferrer().getTitle(), detail.getReferrer().getUrl()));
            referrerText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Without a user, the visitor fields keep the layout's default text. A user with an empty
        // name, mobile or email shows "--" for that field.
        if (detail.getUser() != null) {
            realnameText.setText(TextUtils.isEmpty(detail.getUser().getRealname()) ? "--" : detail.getUser().getRealname());
            mobileText.setText(TextUtils.isEmpty(detail.getUser().getMobile()) ? "--" : detail.getUser().getMobile());
            emailText.setText(TextUtils.isEmpty(detail.getUser().getEmail()) ? "--" : detail.getUser().getEmail());
            // Any nonzero VIP level shows the "yes" label; level 0 shows "--".
            vipText.setText(detail.getUser().getVipLevel() != 0 ? "是" : "--");
        }
        renderUserTags(detail.getUserTags());
    }

    private void renderUserTags(List<UserTagsBean> tags) {
        // With no tags or a null list, only the empty-label text is shown and the expand icon is
        // hidden.
        if (tags != null && tags.size() != 0) {
            emptyTagText.setVisibility(View.GONE);
            tagFrame.setVisibility(View.GONE);
            tagImage.setVisibility(View.VISIBLE);
            // Adds tags until the summed name length exceeds 15 characters, then shows the overflow marker
            int tagsWidth = 0;
            for (UserTagsBean tag : tags) {
                View tagView = LayoutInflater.from(this).inflate(R.layout.item_shop_user_tags, null);
                TextView tagText = tagView.findViewById(R.id.tv_label_name);
                tagText.setBackground(DrawableUtil.createColorBackground(tag.getColor()));
                tagText.setText(tag.getName());
                // The first tag is always added, whatever its length. Each later tag adds its name
                // length to the running total, and a total above 15 stops the loop. Example with
                // name lengths 6, 7 and 4: the totals are 6, then 13 (added), then 17, so the
                // third tag is not shown and the overflow frame appears.
                if (tagsWidth == 0) {
                    tagsLayout.addView(tagView);
                    tagsWidth += tag.getName().length();
                } else {
                    tagsWidth += tag.getName().length();
                    if (tagsWidth > 15) {
                        tagFrame.setVisibility(View.VISIBLE);
                        return;
                    }
                    tagsLayout.addView(tagView);
                }
            }
        } else {
            emptyTagText.setVisibility(View.VISIBLE);
            tagImage.setVisibility(View.GONE);
        }
    }

    private void applyCrmFields(CrmCustomfieldsResponse response, List<CrmCustomForeignResponse> foreignList) {
        // Writes the CRM response's field values into the foreign-fields view. The foreign list is
        // applied only when it is non-null.
        if (crmForeignFieldsView != null) {
            crmForeignFieldsView.setFieldDatas(response.getCustomFieldValues());
            if (foreignList != null) {
                crmForeignFieldsView.setForeignDatas(foreignList);
            }
        }
    }

    private void loadNoteTemplates() {
        Callback<QiyukfApiBase<ServerNoteTemplateListResponse>> callback =
            new ActivityCallback<QiyukfApiBase<ServerNoteTemplateListResponse>>(this) {
                @Override
                public void onResponse(QiyukfApiBase<ServerNoteTemplateListResponse> apiResponse) {
                    if (apiResponse.getResult() != null) {
                        templateList = apiResponse.getResult();
                        // The first template becomes the selected one. Its name is shown and its
                        // id starts loadNoteCustomFields, so an empty template list leaves the
                        // note fields unloaded.
                        if (templateList.getTemplates() != null && !templateList.getTemplates().isEmpty()) {
                            templateNameText.setText(templateList.getTemplates().get(0).getName());
                            templateList.getTemplates().get(0).setSelected(true);
                            loadNoteCustomFields(templateList.getTemplates().get(0).getId());
                        }
                    }
                }
            };
        RPCApiFactory.create(QiyukfApi.class)
            .selectServerNoteTemplateListApi(sessionId, PrefsStore.getTokenValue()).enqueue(callback);
    }

    private void loadNoteCustomFields(int templateId) {
        Callback<QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>> callback =
            new ActivityCallback<QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>>(this) {
                @Override
                public void onResponse(QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>> apiResponse) {
                    if (apiResponse.getResult() != null) {
                        // The field list returned here is completed by fillCustomFieldValues
                        // before it is shown. Nothing reaches crmFieldsView until that second
                        // request succeeds.
                        fillCustomFieldValues(apiResponse.getResult());
                    }
                }
            };
        RPCApiFactory.create(QiyukfApi.class)
            .selectServerNoteCustomFieldsApi(sessionId, templateId, PrefsStore.getTokenValue()).enqueue(callback);
    }

    private void fillCustomFieldValues(List<CrmCustomfieldsResponse.CustomField> fieldList) {
        Callback<QiyukfApiBase<CrmCustomfieldsResponse.CustomField>> callback =
            new ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse.CustomField>>(this) {
                @Override
                public void onResponse(QiyukfApiBase<CrmCustomfieldsResponse.CustomField> apiResponse) {
                    if (apiResponse.getResult() != null) {
                        // The session's own values come back as a single field object, and they
                        // are copied into the template's built-in entries in place.
                        CrmCustomfieldsResponse.CustomField detail = apiResponse.getResult();
                        // Negative ids are built-in fields: -1 status, -2 category, -3 description
                        for (CrmCustomfieldsResponse.CustomField field : fieldList) {
                            if (field.getId() == -1L) {
                                field.setStatus(detail.getStatus());
                                field.setType(1);
                                // Only status codes 0, 1 and 2 get a label (unresolved, resolved,
                                // in progress). Any other code sets the status and type but keeps
                                // the field's previous value.
                                if (detail.getStatus() == 0) {
                                    field.setValue("未解决");
                                } else if (detail.getStatus() == 1) {
                                    field.setValue("已解决");
                                } else if (detail.getStatus() == 2) {
                                    field.setValue("解决中");
                                }
                            } else if (field.getId() == -2L) {
                                field.setCategory(detail.getCategory());
                                // A missing category stores a null value, not the "--"
                                // placeholder.
                                field.setValue(detail.getCategory() != null ? detail.getCategory().getPath() : null);
                            } else if (field.getId() == -3L) {
                                field.setDescription(detail.getDescription());
                                field.setValue(detail.getDescription());
                            }
                        }
                        if (crmFieldsView != null) {
                            // Renders the template's complete field list, including any entries
                            // this loop did not change.
                            crmFieldsView.setFieldDatas(fieldList);
                        }
                    }
                }
            };
        RPCApiFactory.create(QiyukfApi.class)
            .selectCrmCustomFieldsApi(sessionId, PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * Used when the detail request fails or has no result. It clears both lists and shows the
     * empty placeholder in each.
     */
    private void showEmptyState() {
        if (historyContainer != null) {
            historyContainer.removeAllViews();
        }
        addEmptyHistoryItem();
        if (workSheetContainer != null) {
            workSheetContainer.removeAllViews();
        }
        addEmptyWorkSheetItem();
    }

    private int getPlatformIconRes(String platform) {
        // The match ignores case, and a null platform matches nothing and gets the mobile icon.
        // "wx_ma" and "wx_sdk" share one icon.
        if ("web".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_pc_icon;
        }
        if ("H5".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_h5_icon;
        }
        if ("wx".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_wx_icon;
        }
        if ("wb".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_wb_icon;
        }
        if ("wx_ma".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_wx_mini;
        }
        if ("wx_sdk".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_wx_mini;
        }
        if ("open".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_open_icon;
        }
        if ("wx_work".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_wx_work_icon;
        }
        if ("douyin".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_douyin_icon;
        }
        if ("baidu".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_baidu_icon;
        }
        if ("wxkf".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_wx_kf_icon;
        }
        if ("facebook".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_facebook_icon;
        }
        if ("line".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_line_icon;
        }
        if ("twitter".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_twitter_icon;
        }
        if ("xiaohongshu".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_xiaohongshu_icon;
        }
        return R.drawable.ic_terminal_mobile_icon;
    }

    /**
     * Same mapping as the status labels set in fillCustomFieldValues, except that any code other
     * than 0 or 1 is treated as "in progress" instead of being left unchanged.
     */
    private String getStatusText(int status) {
        if (status == 0) {
            return "未解决";
        }
        if (status == 1) {
            return "已解决";
        }
        return "解决中";
    }

    private int getStatusColor(int status) {
        if (status == 0) {
            return getResources().getColor(R.color.status_color_unprocessed);
        }
        if (status == 1) {
            return getResources().getColor(R.color.status_color_processed);
        }
        return getResources().getColor(R.color.status_color_other);
    }

    private int getTreatedStatusColor(int status) {
        // Status 0 and -2 share the unprocessed color, 1 gets the processed color, and every other
        // value gets the fallback color.
        return (status == 0 || status == -2) ? getResources().getColor(R.color.status_color_unprocessed)
            : (status == 1 ? getResources().getColor(R.color.status_color_processed) : getResources().getColor(R.color.status_color_other));
    }

    private void setWorkSheetStatusColor(TextView textView, int status) {
        // Codes 10, 25 and 5 each get their own color, and every other code uses the default
        // work-sheet color.
        if (status == 10) {
            textView.setTextColor(getResources().getColor(R.color.status_color_other));
        } else if (status == 25) {
            textView.setTextColor(getResources().getColor(R.color.worksheet_status_waiting));
        } else if (status == 5) {
            textView.setTextColor(getResources().getColor(R.color.worksheet_status_processing));
        } else {
            textView.setTextColor(getResources().getColor(R.color.worksheet_status_other));
        }
    }

    // Strips the enclosing brackets, then joins the region parts, leaving out the country when it is China
    private String formatAddress(String address) {
        try {
            // Drops the first character and the last two before splitting on commas. Only the
            // first three parts are used, and any further parts are ignored.
            String filtered = address.substring(1, address.length() - 2);
            String[] parts = filtered.split(",");
            // Fewer than three parts gives "--". A null or very short address makes substring
            // throw, and the catch below then returns "--" too.
            return TextUtils.isEmpty(address) || parts.length <= 2 ? "--"
                : (parts[0].equals("中国") ? "" : parts[0].trim()) + parts[1].trim() + " " + parts[2].trim();
        } catch (Exception e) {
            Logger.i("LeaveMessageMroDetailActivity", "getSessionIp is error address is " + address, e);
            return "--";
        }
    }

    private void changeLeaveMessageStatus(int status) {
        // The dialog stays open until onFinish, which runs after either outcome.
        loadingDialog.setProgressVisible(true);
        loadingDialog.setMessage("正在处理，请稍后...");
        loadingDialog.show();
        Callback<QiyukfApiBase<Object>> callback = new ActivityCallback<QiyukfApiBase<Object>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<Object> apiResponse) {
                int code = apiResponse.getCode();
                // Success is judged by the API's own code field, not the HTTP response. For
                // example, 200 or 299 counts as success, while 300 or 500 shows the failure toast.
                if (code >= 200 && code < 300) {
                    ToastUtil.showLong("处理成功");
                    // After a successful change, menu item 1 is set to the same unchecked state
                    // that bindSessionDetail applies for status 1.
                    if (moreMenu != null) {
                        moreMenu.setItemChecked(1, false);
                    }
                } else {
                    ToastUtil.showLong("修改留言状态失败，请稍后重试");
                }
            }

            @Override
            public void onFail(Call<QiyukfApiBase<Object>> call, Throwable throwable) {
                super.onFail(call, throwable);
                // Network failures show the same toast as a non-success code, so both paths look
                // the same to the user.
                ToastUtil.showLong("修改留言状态失败，请稍后重试");
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<Object>> call, boolean hasError) {
                super.onFinish(call, hasError);
                LeaveMessageMoreDetailActivity.this.dismissLoading();
            }
        };
        // Uses sessionDetail's id, not the intent's sessionId. handleMoreAction checks that
        // sessionDetail is non-null before calling this method.
        RPCApiFactory.create(QiyukfApi.class)
            .changeLeaveMessageStatusApi(sessionDetail.getId(), status, PrefsStore.getTokenValue()).enqueue(callback);
    }
}
