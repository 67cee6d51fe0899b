/*
 * Shows one session record, including its times, agent, category, visitor address and platform,
 * customer profile and tags, CRM fields, earlier sessions, work sheets or an embedded page entry,
 * and service note fields, and lets the agent copy values or start a new session with the visitor.
 * onCreate binds the views and reads sessionId from the intent, then starts the session detail
 * request and the note template request, which run independently. The detail callback stores
 * sessionDetail, which later callbacks, click handlers and onDestroy all read, and it starts the
 * history, CRM, work sheet or iframe, and group info requests. A positive chatGroupId switches the
 * screen into group mode, which hides the customer rows and shows group info. One shared
 * loadingDialog is closed by whichever request finishes first.
 */
package com.qiyukf.desk.ui.main.staff.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.protocol.message.SessionStatusMessage;

import app.session.AccountSession;
import app.session.SessionManager2;

import app.model2.ChannelType;
import app.model3.ChatSession;

import app.chat.TextSpans;

import app.session2.PrefsStore;

import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;

import com.google.gson.Gson;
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
import com.qiyukf.desk.ui.main.view.WecomCustomerInfoView;
import com.qiyukf.desk.ui.main.view.WecomGroupInfoView;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetDetailActivity;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.WecomGroupInfo;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomForeignResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.HistorySessionEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.ServerNoteTemplateListResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.SessionDetailResponse;
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean;
import com.qiyukf.rpcinterface.response.worksheet.UserWorkSheetItem;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import app.util.DrawableUtil;
import com.qiyukf.common.util.JsonUtils;

import com.qiyukf.logmodule.Logger;

import java.util.ArrayList;
import java.util.List;

import util2.ClipboardUtil;
import util2.ScreenUtil;
import util2.TimeUtil;
import util2.ToastUtil;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * The activity is its own click and long-click listener: onClick handles the tags area and the
 * note template button, and onLongClick maps each detail row to the copy menu.
 */
public class SessionUserInfoActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * showSessionDetail fills these text views, and onLongClick copies their displayed text, so a
     * copy can yield the "--" placeholder.
     */
    private TextView sessionIdText, kefuNameText, categoryText, inTimeText, startTimeText, closeTimeText, addressText, terminalText, referrerText, sectionTitleText;
    private ImageView platformIcon;
    private TextView userNameText, userMobileText, userEmailText, vipText;
    /**
     * workSheetsLayout holds either work sheet rows or the single iframe entry, depending on the
     * account's eco iframe switch.
     */
    private LinearLayout userTagsLayout, historySessionsLayout, workSheetsLayout;
    private TextView noTagsText;
    private ImageView tagsArrow;
    /**
     * moreTagsLayout is shown only when the tag names exceed the 15-character budget in
     * showUserTags.
     */
    private FrameLayout moreTagsLayout;
    private CrmCustomFieldsView crmCustomFieldsView;
    /**
     * wecomCustomerView receives the basic info and detail calls, while wecomCustomerExtView
     * receives the wecom info and detail calls.
     */
    private WecomCustomerInfoView wecomCustomerView;
    private WecomCustomerInfoView wecomCustomerExtView;
    private WecomGroupInfoView wecomGroupInfoView;
    /**
     * The rows are long-click targets registered in bindClickListeners; setChatGroupVisibility
     * hides the user rows and crmRow in group mode.
     */
    private ConstraintLayout sessionIdRow;
    private ConstraintLayout userNameRow;
    private ConstraintLayout userMobileRow;
    private ConstraintLayout userEmailRow;
    private ConstraintLayout userVipRow;
    private ConstraintLayout kefuRow;
    private ConstraintLayout categoryRow;
    private ConstraintLayout inTimeRow;
    private ConstraintLayout startTimeRow;
    private ConstraintLayout closeTimeRow;
    /**
     * vipRow and userVipRow both copy vipText when long-pressed.
     */
    private ConstraintLayout vipRow;
    private RelativeLayout terminalRow;
    private ConstraintLayout referrerRow;

    /**
     * noteTemplateList stays null until loadNoteTemplates gets a result, and the template button
     * does nothing until then.
     */
    private ServerNoteTemplateListResponse noteTemplateList;
    private ConstraintLayout crmRow;
    private TextView noteTemplateButton;
    private TextView noteTemplateNameText;
    private CrmCustomFieldsView serverNoteCustomFieldsView;


    private LoadingDialog loadingDialog;
    /**
     * sessionId comes from the intent and is 0 when the extra is missing; every request on this
     * screen sends it.
     */
    private long sessionId;

    /**
     * sessionDetail stays null until the detail request returns a result, and several callbacks
     * dereference it afterwards.
     */
    private SessionDetailResponse sessionDetail;
    /**
     * Receives the outcome of SessionManager2.requestSession from sendSessionRequest. On success
     * it opens the chat, with transfer allowed only when SessionManager2 already holds the
     * returned session id. Both failure paths only close the dialog and show a toast.
     */
    RequestCallback<ChatSession> sessionRequestCallback = new RequestCallback<ChatSession>() {
        @Override
        public void onSuccess(ChatSession session) {
            dismissLoading();
            boolean canTransfer = SessionManager2.getInstance().hasSession(session.getId());
            VisitorMessageActivity.start(SessionUserInfoActivity.this, session, canTransfer);
        }

        @Override
        public void onException(Throwable throwable) {
            dismissLoading();
            ToastUtil.showShort("发起会话失败，请稍后重试");
        }

        @Override
        public void onFailed(int code) {
            dismissLoading();
            ToastUtil.showShort("发起会话失败，请稍后重试");
        }
    };
    /**
     * Runs from onCreate and again after the template editor returns OK with request code 10001.
     * It treats the first returned template as the default: it marks it selected, shows its name
     * and chains into loading that template's fields.
     */
    private void loadNoteTemplates() {

        ActivityCallback<QiyukfApiBase<ServerNoteTemplateListResponse>> callback = new ActivityCallback<QiyukfApiBase<ServerNoteTemplateListResponse>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<ServerNoteTemplateListResponse> response) {
                if (response.getResult() != null) {
                    noteTemplateList = response.getResult();
                    noteTemplateNameText.setText(noteTemplateList.getTemplates().get(0).getName());
                    noteTemplateList.getTemplates().get(0).setSelected(true);
                    loadNoteCustomFieldsByTemplate(noteTemplateList.getTemplates().get(0).getId());
                }
            }
        };

        // A new API proxy is built for each request, and the token comes from PrefsStore at call
        // time.
        QiyukfApi apiService = RPCApiFactory.create(QiyukfApi.class);
        apiService.selectServerNoteTemplateListApi(sessionId, PrefsStore.getTokenValue())
                .enqueue(callback);
    }
    /**
     * 格式化地址信息
     */
    private String formatAddress(String source) {
        try {
            // The substring drops the first character and the last two, and the remainder is split
            // on commas; fewer than three parts gives "--". Example: "[A,B,C,D]" becomes "A,B,C,",
            // which splits into A, B and C and yields "AB C". When the first part is the domestic
            // country name, only the province and city remain. Any exception, for example from a
            // null or too short source, is logged and yields "--".
            String trimmed = source.substring(1, source.length() - 2);
            String[] parts = trimmed.split(",");
            if (TextUtils.isEmpty(source) || parts.length <= 2) {
                return "--";
            }
            // The country is compared before trimming, so a leading space keeps it in the result.
            String country = parts[0].equals("中国") ? "" : parts[0].trim();
            String province = parts[1].trim();
            String city = parts[2].trim();
            return country + province + " " + city;
        } catch (Exception e) {
            Logger.i("SessionUserInfoActivity", "getSessionIp is error address is " + source, e);
        }
        return "--";
    }

    /**
     * 获取平台图标
     */
    private int getPlatformIconRes(String platform) {
        // Matching ignores case. wx_ma and wx_sdk share one icon, and null or any unlisted
        // platform falls through to the mobile icon.
        if ("web".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_pc_icon;
        } else if ("H5".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_h5_icon;
        } else if ("wx".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_wx_icon;
        } else if ("wb".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_wb_icon;
        } else if ("wx_ma".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_wx_mini;
        } else if ("wx_sdk".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_wx_mini;
        } else if ("open".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_open_icon;
        } else if ("wx_work".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_wx_work_icon;
        } else if ("douyin".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_douyin_icon;
        } else if ("baidu".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_baidu_icon;
        } else if ("wxkf".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_wx_kf_icon;
        } else if ("facebook".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_facebook_icon;
        } else if ("line".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_line_icon;
        } else if ("twitter".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_twitter_icon;
        } else if ("xiaohongshu".equalsIgnoreCase(platform)) {
            return R.drawable.ic_terminal_xiaohongshu_icon;
        }
        return R.drawable.ic_terminal_mobile_icon;
    }

    private void initLoadingDialog() {
        // Created once in onCreate before loadSessionDetail shows it; dismissLoading checks for
        // null.
        loadingDialog = new LoadingDialog(this);
    }

    private void findViews() {
        // Must run before bindClickListeners and any load, because those dereference these fields.
        sessionIdText = findViewById(R.id.tv_session_id);
        kefuNameText = findViewById(R.id.tv_kefu_name);
        categoryText = findViewById(R.id.tv_category);
        inTimeText = findViewById(R.id.tv_in_time);
        startTimeText = findViewById(R.id.tv_start_time);
        closeTimeText = findViewById(R.id.tv_close_time);
        addressText = findViewById(R.id.tv_address);
        terminalText = findViewById(R.id.tv_terminal);
        platformIcon = findViewById(R.id.iv_platform);
        referrerText = findViewById(R.id.tv_referrer);
        sectionTitleText = findViewById(R.id.section_title);
        userNameText = findViewById(R.id.tv_user_name);
        userMobileText = findViewById(R.id.tv_user_mobile);
        userEmailText = findViewById(R.id.tv_user_email);
        vipText = findViewById(R.id.tv_vip);
        userTagsLayout = findViewById(R.id.label_layout);
        moreTagsLayout = findViewById(R.id.popup_more);
        historySessionsLayout = findViewById(R.id.second_session_container);
        workSheetsLayout = findViewById(R.id.label_work_container);
        noTagsText = findViewById(R.id.tv_no_label);
        tagsArrow = findViewById(R.id.iv_arrow);
        crmCustomFieldsView = findViewById(R.id.crm_custom_fields);
        wecomCustomerView = findViewById(R.id.wecom_customer_info);
        wecomCustomerExtView = findViewById(R.id.wecom_customer_ext_info);
        wecomGroupInfoView = findViewById(R.id.wecom_group_info);

        sessionIdRow = findViewById(R.id.cl_session_id);
        kefuRow = findViewById(R.id.cl_kefu);
        categoryRow = findViewById(R.id.cl_category);
        inTimeRow = findViewById(R.id.cl_in_time);
        startTimeRow = findViewById(R.id.cl_start_time);
        closeTimeRow = findViewById(R.id.cl_close_time);
        vipRow = findViewById(R.id.cl_vip);
        terminalRow = findViewById(R.id.rl_terminal);
        referrerRow = findViewById(R.id.cl_referrer);
        userNameRow = findViewById(R.id.cl_user_name);
        userMobileRow = findViewById(R.id.cl_user_mobile);
        userEmailRow = findViewById(R.id.cl_user_email);
        userVipRow = findViewById(R.id.cl_user_vip);
        crmRow = findViewById(R.id.cl_crm);
        noteTemplateButton = findViewById(R.id.tv_note_template);
        noteTemplateNameText = findViewById(R.id.tv_note_template_name);
        serverNoteCustomFieldsView = findViewById(R.id.server_note_custom_fields);
    }

    /**
     * Group mode requires a loaded detail with a positive chatGroupId. This test decides the
     * section visibility, skips the CRM request and binding, and triggers loadWecomGroup.
     */
    private boolean hasChatGroup(SessionDetailResponse sessionDetail) {
        return sessionDetail != null && sessionDetail.getChatGroupId() > 0;
    }

    /**
     * The index is ignored because the menu has a single entry, so any selection copies the text.
     */
    private void copyToClipboard(String text, int index) {
        ClipboardUtil.copyText(this, text);
        ToastUtil.showShortRes(R.string.user_info_copied);
    }

    /**
     * 通知客服发起会话
     */
    private void sendSessionRequest(SessionDetailResponse record, int which) {
        // which is the button index from the confirm dialog, and only index 0 proceeds.
        if (which != 0) {
            return;
        }
        // A session starts only when the record has both a user and an agent; otherwise nothing is
        // shown or sent.
        if (record.getUser() != null && record.getKefu() != null) {
            loadingDialog.setProgressVisible(true);
            loadingDialog.setMessage("请求客服请稍后...");
            loadingDialog.show();

            // The session request reports to sessionRequestCallback. The custom notification
            // carrying the session, staff and user ids is sent right away through the NIM message
            // service, without waiting for that result.
            SessionManager2.getInstance().requestSession(record.getId(), sessionRequestCallback);
            SessionStatusMessage sessionStatusMessage = new SessionStatusMessage();
            sessionStatusMessage.setSessionid(record.getId());
            sessionStatusMessage.setStaffid(record.getKefu().getId());
            sessionStatusMessage.setUserid(record.getUser().getId());
            CustomNotification message = MessageBuilder.createCustomNotification(sessionStatusMessage);
            NIMClient.getService(MsgService.class).sendCustomNotification(message);
        }
    }

    /**
     * 加载CRM自定义字段
     */
    private void loadCrmFields(Long userId, String crmId, List<CrmCustomForeignResponse> foreign) {
        // A null crmId skips the request, so the CRM view keeps its initial content.
        if (crmId == null) {
            return;
        }
        ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse>> callback = new ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<CrmCustomfieldsResponse> response) {
                // bindCrmFields returns early in group mode, so this response never touches the
                // group layout.
                if (response.getResult() != null) {
                    bindCrmFields(response.getResult(), foreign);
                }
            }

            @Override
            public void onFail(Call<QiyukfApiBase<CrmCustomfieldsResponse>> call, Throwable t) {
                super.onFail(call, t);
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<CrmCustomfieldsResponse>> call, boolean hasError) {
                super.onFinish(call, hasError);
                // Each loader closes the shared dialog in onFinish, so it closes when the first of
                // them finishes.
                dismissLoading();
            }
        };

        QiyukfApi apiService = RPCApiFactory.create(QiyukfApi.class);
        apiService.getSessionCrmDetail(crmId, PrefsStore.getTokenValue(), userId, sessionId)
                .enqueue(callback);
    }

    /**
     * 加载历史会话列表
     */
    private void loadHistorySessions(long userId) {
        // A user id of 0 shows a toast and sends nothing, which leaves the history container
        // unchanged.
        if (userId == 0) {
            ToastUtil.showLong("获取服务记录失败");
            return;
        }
        ActivityCallback<QiyukfApiBase<List<HistorySessionEntry>>> callback = new ActivityCallback<QiyukfApiBase<List<HistorySessionEntry>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<HistorySessionEntry>> response) {
                if (response.getResult() != null) {
                    if (historySessionsLayout != null) {
                        historySessionsLayout.removeAllViews();
                    }
                    // An empty list, or a list holding only the current session, gets a single
                    // empty placeholder.
                    if (response.getResult().size() == 0 || (response.getResult().size() == 1 && response.getResult().get(0).getId() == sessionDetail.getId())) {
                        addEmptyHistoryItem();
                        return;
                    }
                    for (HistorySessionEntry entry : response.getResult()) {
                        // Rows 1 to 5 are sessions; at five children addHistorySessionItem adds a
                        // "more" entry instead, and the sixth child ends the loop. Example: with
                        // seven entries including the current one, five rows are added, the next
                        // entry becomes "more", and the seventh is never reached.
                        if (historySessionsLayout.getChildCount() >= 6) {
                            return;
                        }
                        // The session this screen shows is left out of its own history.
                        if (entry.getId() != sessionDetail.getId()) {
                            addHistorySessionItem(entry, userId, sessionDetail.getId());
                        }
                    }
                } else {
                    if (historySessionsLayout != null) {
                        historySessionsLayout.removeAllViews();
                    }
                    addEmptyHistoryItem();
                    ToastUtil.showShort("获取会话记录信息失败，请稍后重试");
                }
            }

            @Override
            public void onFail(Call<QiyukfApiBase<List<HistorySessionEntry>>> call, Throwable t) {
                super.onFail(call, t);
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<List<HistorySessionEntry>>> call, boolean hasError) {
                super.onFinish(call, hasError);
                dismissLoading();
            }
        };

        QiyukfApi apiService = RPCApiFactory.create(QiyukfApi.class);
        apiService.selectHistorySessionApi(userId, 7, 0, 0, PrefsStore.getTokenValue())
                .enqueue(callback);
    }

    /**
     * 加载生态页面入口
     */
    private void loadEcoIframes(long userId, String foreignId) {
        ActivityCallback<QiyukfApiBase<String>> callback = new ActivityCallback<QiyukfApiBase<String>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<String> response) {
                // On success the container is cleared and gets one entry that opens the returned
                // URL in BrowserActivity; a missing result leaves the container as it was.
                if (response == null || response.getResult() == null) return;
                if (workSheetsLayout == null) return;
                workSheetsLayout.removeAllViews();
                View iframeItem = LayoutInflater.from(SessionUserInfoActivity.this).inflate(R.layout.item_user_info_iframe, null);
                iframeItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrowserActivity.startUrl(SessionUserInfoActivity.this, response.getResult());
                    }
                });
                workSheetsLayout.addView(iframeItem);
            }
        };

        QiyukfApi apiService = RPCApiFactory.create(QiyukfApi.class);
        apiService.getEcoIframeList(userId, sessionId, foreignId, PrefsStore.getTokenValue())
                .enqueue(callback);
    }

    /**
     * 加载企业微信群信息
     */
    private void loadWecomGroup(long groupId) {
        // Clears the group view before the request so it shows no earlier group while loading.
        if (wecomGroupInfoView != null) {
            wecomGroupInfoView.bindInfo(null, null);
        }
        ActivityCallback<QiyukfApiBase<WecomGroupInfo>> callback = new ActivityCallback<QiyukfApiBase<WecomGroupInfo>>(this) {

            private void openMember(long groupId, View view) {
                WecomGroupMemberActivity.start(SessionUserInfoActivity.this, groupId, sessionDetail.getId(), sessionDetail.getForeign());
            }

            private void openTags(WecomGroupInfo response, View view) {
                UserTagActivity.start(SessionUserInfoActivity.this, response.getTags());
            }

            @Override
            public void onResponse(QiyukfApiBase<WecomGroupInfo> response) {
                // A late reply is dropped if the screen is no longer in group mode or now shows a
                // different group id.
                if (!hasChatGroup(sessionDetail) || sessionDetail.getChatGroupId() != groupId) {
                    return;
                }
                WecomGroupInfo info = response.getResult();
                if (info == null || wecomGroupInfoView == null) {
                    return;
                }
                // The member action opens the group's member list with the session id and foreign
                // data; the tags action opens the group's tags.
                wecomGroupInfoView.bindInfoWithActions(info, v -> openMember(groupId, v), v -> openTags(info, v));
            }
        };

        QiyukfApi apiService = RPCApiFactory.create(QiyukfApi.class);
        apiService.getWecomGroupInfo(groupId, PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * 加载工单列表
     */
    private void loadWorkSheets(long userId, String crmId) {
        ActivityCallback<QiyukfApiBase<List<UserWorkSheetItem>>> callback = new ActivityCallback<QiyukfApiBase<List<UserWorkSheetItem>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<UserWorkSheetItem>> response) {
                // Uses the same pattern as the history list, without skipping any item. From five
                // children on, every further item adds a "more" entry: six items give five rows
                // and one "more" entry.
                if (response.getResult() != null) {
                    if (workSheetsLayout != null) {
                        workSheetsLayout.removeAllViews();
                    }
                    if (response.getResult().size() == 0) {
                        addEmptyWorkSheetItem();
                        return;
                    }
                    for (UserWorkSheetItem item : response.getResult()) {
                        addWorkSheetItem(item,userId,sessionDetail.getId());
                    }
                } else {
                    if (workSheetsLayout != null) {
                        workSheetsLayout.removeAllViews();
                    }
                    addEmptyWorkSheetItem();
                    ToastUtil.showShort("获取工单信息失败，请稍后重试");
                }
            }

            @Override
            public void onFail(Call<QiyukfApiBase<List<UserWorkSheetItem>>> call, Throwable t) {
                super.onFail(call, t);
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<List<UserWorkSheetItem>>> call, boolean hasError) {
                super.onFinish(call, hasError);
                dismissLoading();
            }
        };

        QiyukfApi apiService = RPCApiFactory.create(QiyukfApi.class);
        // The request asks for six items, the count that produces five rows plus one "more" entry.
        apiService.selectUserWorkSheetListApi(userId, 6, 0, 6, PrefsStore.getTokenValue())
                .enqueue(callback);
    }

    /**
     * 显示空数据时的列表
     */
    private void showEmptyLists() {
        // Used when the detail request fails, so both lists show a placeholder instead of staying
        // blank.
        if (historySessionsLayout != null) {
            historySessionsLayout.removeAllViews();
        }
        addEmptyHistoryItem();
        if (workSheetsLayout != null) {
            workSheetsLayout.removeAllViews();
        }
        addEmptyWorkSheetItem();
    }

    private void readIntentExtras() {
        // A missing sessionId only shows a toast; the requests in onCreate still run with 0.
        sessionId = getIntent().getLongExtra("sessionId", 0);
        setTitle(getIntent().getStringExtra("title"));

        if (sessionId == 0) {
            ToastUtil.showLong("获取会话记录信息失败，请稍后重试");
        }
    }

    private void dismissLoading() {
        // cancel runs only while the dialog is showing, so many callbacks and onDestroy can call
        // this repeatedly.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    private void bindClickListeners() {
        // Only the tags area and the template button take taps; the detail rows respond to long
        // presses alone.
        userTagsLayout.setOnClickListener(this);
        sessionIdRow.setOnLongClickListener(this);
        kefuRow.setOnLongClickListener(this);
        categoryRow.setOnLongClickListener(this);
        inTimeRow.setOnLongClickListener(this);
        startTimeRow.setOnLongClickListener(this);
        closeTimeRow.setOnLongClickListener(this);
        vipRow.setOnLongClickListener(this);
        referrerRow.setOnLongClickListener(this);
        terminalRow.setOnLongClickListener(this);
        userNameRow.setOnLongClickListener(this);
        userMobileRow.setOnLongClickListener(this);
        userEmailRow.setOnLongClickListener(this);
        userVipRow.setOnLongClickListener(this);
        noteTemplateButton.setOnClickListener(this);
    }

    private void showUserTags(List<UserTagsBean> tags) {
        // With no tags, the placeholder shows and the arrow is hidden. The "more" marker is left
        // as it is in this branch.
        if (tags == null || tags.size() == 0) {
            noTagsText.setVisibility(View.VISIBLE);
            tagsArrow.setVisibility(View.GONE);
            return;
        }
        noTagsText.setVisibility(View.GONE);
        moreTagsLayout.setVisibility(View.GONE);
        tagsArrow.setVisibility(View.VISIBLE);

        // total length of the tag names shown so far; the first tag is always shown
        int tagIndex = 0;
        for (UserTagsBean tag : tags) {
            View tagItem = LayoutInflater.from(SessionUserInfoActivity.this).inflate(R.layout.item_shop_user_tags, null);
            TextView tagName = tagItem.findViewById(R.id.tv_label_name);
            tagName.setBackground(DrawableUtil.createBackground(tag.getColor()));
            tagName.setText(tag.getName());
            // Example with tag names of lengths 3, 12 and 1: the first is added with a total of 3,
            // the second brings the total to 15 and is added, and the third reaches 16, which
            // shows the "more" marker and stops. The first tag is added even if its name alone is
            // longer than 15 characters.
            if (tagIndex == 0) {
                userTagsLayout.addView(tagItem);
                tagIndex += tag.getName().length();
                continue;
            }
            tagIndex += tag.getName().length();
            if (tagIndex > 15) {
                moreTagsLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                userTagsLayout.addView(tagItem);
            }
        }
    }

    private void bindCrmFields(CrmCustomfieldsResponse response, List<CrmCustomForeignResponse> foreign) {
        // In group mode the customer CRM views are hidden, so nothing is bound.
        if (hasChatGroup(sessionDetail)) {
            return;
        }
        if (crmCustomFieldsView != null) {
            crmCustomFieldsView.setFieldDatas(response.getCustomFieldValues());
            if (foreign != null) {
                crmCustomFieldsView.setForeignDatas(foreign);
            }
        }
        if (sessionDetail != null) {
            // Both wecom views get the full CRM response along with the platform and user from the
            // loaded detail.
            wecomCustomerView.showBasicDetail(sessionDetail.getPlatform(), sessionDetail.getUser(), response);
            wecomCustomerExtView.showWecomDetail(sessionDetail.getPlatform(), sessionDetail.getUser(), response);
        }
    }

    private void showSessionDetail(SessionDetailResponse detail) {
        String sessionText = String.valueOf(detail.getId());
        sessionIdText.setText(sessionText);
        // Robot sessions get a fixed label; otherwise the agent's real name shows, and with no
        // agent the previous text stays.
        if (detail.isRobot()) {
            kefuNameText.setText("机器人");
        } else if (detail.getKefu() != null) {
            kefuNameText.setText(detail.getKefu().getRealname());
        }
        categoryText.setText(TextUtils.isEmpty(detail.getCategoryDescription()) ? "--" : detail.getCategoryDescription());
        // A time of 0 or less shows "--" instead of a formatted date.
        inTimeText.setText(detail.getInTime() > 0 ? TimeUtil.formatShortTime(detail.getInTime()) : "--");
        startTimeText.setText(detail.getStartTime() > 0 ? TimeUtil.formatShortTime(detail.getStartTime()) : "--");
        // The start-session button is offered only for a closed session (close time above 0), with
        // the account feature enabled and a platform other than baidu. The close time shows for a
        // closed session whenever the account enables close time, whatever the platform.
        if (detail.getCloseTime() > 0 && AccountSession.isStartSessionEnabled() && !"baidu".equalsIgnoreCase(detail.getPlatformContainH5())) {
            bindStartSessionButton(detail);
        }
        if (detail.getCloseTime() > 0 && AccountSession.isCloseTimeEnabled()) {
            closeTimeText.setText(TimeUtil.formatShortTime(detail.getCloseTime()));
        } else {
            closeTimeText.setText("--");
        }
        // formatAddress returns "--" for any address it cannot split into country, province and
        // city.
        addressText.setText(formatAddress(detail.getAddress()));
        terminalText.setText(detail.getTerminalStr());
        platformIcon.setVisibility(View.VISIBLE);
        // The icon is chosen from getPlatformContainH5, while the wecom views receive getPlatform.
        platformIcon.setImageResource(getPlatformIconRes(detail.getPlatformContainH5()));

        // A referrer without a title shows "--". Otherwise the title becomes a link to its URL,
        // and LinkMovementMethod makes that link respond to taps.
        if (detail.getReferrer() == null || TextUtils.isEmpty(detail.getReferrer().getTitle())) {
            referrerText.setText("--");
        } else {
            referrerText.setText(TextSpans.createLinkSpan(SessionUserInfoActivity.this, detail.getReferrer().getTitle(), detail.getReferrer().getUrl()));
            referrerText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Without a user, the user rows keep the text they already had.
        if (detail.getUser() != null) {
            userNameText.setText(TextUtils.isEmpty(detail.getUser().getRealname()) ? "--" : detail.getUser().getRealname());
            userMobileText.setText(TextUtils.isEmpty(detail.getUser().getMobile()) ? "--" : detail.getUser().getMobile());
            userEmailText.setText(TextUtils.isEmpty(detail.getUser().getEmail()) ? "--" : detail.getUser().getEmail());
            // A VIP level of 0 shows "--"; any other level shows a fixed affirmative label.
            vipText.setText(detail.getUser().getVipLevel() == 0 ? "--" : "是");
        }
        wecomCustomerView.showBasicInfo(detail.getPlatform(), detail.getUser());
        wecomCustomerExtView.showWecomInfo(detail.getPlatform(), detail.getUser());

        showUserTags(detail.getUserTags());
        // The group or customer visibility switch is applied last, after all rows are filled.
        setChatGroupVisibility(hasChatGroup(detail));
    }

    /**
     * 设置状态颜色
     */
    private void setStatusColor(TextView statusText, int status) {
        // Work sheet statuses 10 and 25 each have their own color, and every other status uses the
        // default color.
        if (status == 10) {
            statusText.setTextColor(getResources().getColor(R.color.status_color_other));
        } else if (status == 25) {
            statusText.setTextColor(getResources().getColor(R.color.worksheet_status_waiting));
        } else {
            statusText.setTextColor(getResources().getColor(R.color.worksheet_status_other));
        }
    }

    private void showLongClickCopyMenu(final String text) {
        // A single-entry list dialog; choosing it copies the given text through copyToClipboard.
        CharSequence[] items = new CharSequence[]{getString(R.string.user_info_copy)};
        DialogUtils.showListDialog(this, null, items, true, which -> copyToClipboard(text, which));
    }

    private void setChatGroupVisibility(boolean visible) {
        // Group mode and customer mode are mutually exclusive: the group view is visible exactly
        // when the customer rows and CRM views are gone.
        sectionTitleText.setText(visible ? "群信息" : "客户信息");
        wecomGroupInfoView.setVisibility(visible ? View.VISIBLE : View.GONE);

        int visibility = visible ? View.GONE : View.VISIBLE;
        userNameRow.setVisibility(visibility);
        userMobileRow.setVisibility(visibility);
        userEmailRow.setVisibility(visibility);
        userVipRow.setVisibility(visibility);
        crmRow.setVisibility(visibility);
        wecomCustomerView.setVisibility(visibility);
        wecomCustomerExtView.setVisibility(visibility);
        crmCustomFieldsView.setVisibility(visibility);
    }

    private void confirmStartSession(final SessionDetailResponse detail) {
        // The dialog passes the pressed button's index to sendSessionRequest, which acts only on
        // 0.
        DialogUtils.createDefaultTwoButtonDialog(this, null, "立即发起会话？", true, which -> sendSessionRequest(detail, which));
    }

    /**
     * Starts this screen with the session id, the foreign id and the title; readIntentExtras turns
     * the title into the screen title.
     */
    public static void launch(Activity activity, long sessionId, String foreignId, String title) {
        Intent intent = new Intent(activity, SessionUserInfoActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("foreignId", foreignId);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    private void bindStartSessionButton(SessionDetailResponse sessionDetail) {
        // The button is added only for closed sessions; the click checks are applied in order
        // before any confirmation.
        createTextButton("发起会话").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user already in a session is refused first. Next, a FACEBOOK channel session
                // whose close time is negative or over 86,400,000 ms (24 hours) ago is refused;
                // for example, a session closed 25 hours ago gives 90,000,000 ms. Any other case
                // asks for confirmation.
                if (SessionManager2.getInstance().isUserInSession(sessionDetail.getUser().getId())) {
                    ToastUtil.showLong("当前用户已经在会话中，请勿重复发起");
                } else if (ChannelType.typeOfValue(sessionDetail.getFromType()) == ChannelType.FACEBOOK && (sessionDetail.getCloseTime() < 0 || System.currentTimeMillis() - sessionDetail.getCloseTime() > 86400000)) {
                    ToastUtil.showLong("已超过24小时，无法主动发起会话，请前往Facebook主页回复用户");
                } else {
                    confirmStartSession(sessionDetail);
                }
            }
        });
    }

    private void addHistorySessionItem(HistorySessionEntry entry, long userId, long sessionId) {
        // From five children on, a "more" entry opens the full list of type 1 for this user and
        // session; below that, a full session row is added.
        if (historySessionsLayout.getChildCount() >= 5) {
            View moreItem = LayoutInflater.from(SessionUserInfoActivity.this).inflate(R.layout.item_user_info_more, null);
            moreItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionServiceAllActivity.start(SessionUserInfoActivity.this, 1, userId, sessionId, true, 0);
                }
            });
            historySessionsLayout.addView(moreItem);
        } else {
            View sessionItem = LayoutInflater.from(SessionUserInfoActivity.this).inflate(R.layout.item_user_info_session, null);
            TextView categoryName = sessionItem.findViewById(R.id.tv_category_name);
            TextView statusText = sessionItem.findViewById(R.id.history_session_status_text);
            TextView timeText = sessionItem.findViewById(R.id.history_session_time_text);
            TextView descText = sessionItem.findViewById(R.id.tv_desc);
            // An empty category path shows a fixed "no category" label.
            categoryName.setText(TextUtils.isEmpty(entry.getCategory().getPath()) ? "无分类" : entry.getCategory().getPath());
            // The status arrives as a string and is parsed as an integer to choose both the label
            // and the color.
            statusText.setText(getStatusText(Integer.parseInt(entry.getStatus())));
            statusText.setTextColor(getStatusColor(Integer.parseInt(entry.getStatus())));
            timeText.setText(TimeUtil.formatRelativeDate(entry.getStartTime()));
            descText.setText(entry.getDescription());
            sessionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the message history for this entry, converted into a ChatSession.
                    MessageHistoryActivity.launchForResult(SessionUserInfoActivity.this, ChatSession.transferHistorySession(entry), 1, 0, 8);
                }
            });
            historySessionsLayout.addView(sessionItem);
        }
    }

    /**
     * Status 0 and status 1 have their own colors, and any other value uses the third color,
     * matching getStatusText.
     */
    private int getStatusColor(int status) {
        if (status == 0) {
            return getResources().getColor(R.color.status_color_unprocessed);
        } else if (status == 1) {
            return getResources().getColor(R.color.status_color_processed);
        } else {
            return getResources().getColor(R.color.status_color_other);
        }
    }

    /**
     * Status 0 maps to unresolved, 1 to resolved, and any other value to in progress.
     */
    private String getStatusText(int status) {
        if (status == 0) {
            return "未解决";
        } else if (status == 1) {
            return "已解决";
        } else {
            return "解决中";
        }
    }

    private void addEmptyHistoryItem() {
        View emptyItem = LayoutInflater.from(SessionUserInfoActivity.this).inflate(R.layout.item_user_info_empty, null);
        historySessionsLayout.addView(emptyItem);
    }

    private void addWorkSheetItem(UserWorkSheetItem item,Long userId,Long sessionId) {
        // Same threshold as the history list: from five children on, each call adds a "more" entry
        // that opens the full list of type 2.
        if (workSheetsLayout.getChildCount() >= 5) {
            View moreItem = LayoutInflater.from(SessionUserInfoActivity.this).inflate(R.layout.item_user_info_more, null);
            moreItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionServiceAllActivity.start(SessionUserInfoActivity.this, 2, userId, sessionId, false, 0);
                }
            });
            workSheetsLayout.addView(moreItem);
        } else {
            View worksheetItem = LayoutInflater.from(SessionUserInfoActivity.this).inflate(R.layout.item_worksheet_brief, null);
            TextView statusText = worksheetItem.findViewById(R.id.worksheet_brief_status);
            TextView timeText = worksheetItem.findViewById(R.id.worksheet_brief_time);
            TextView titleText = worksheetItem.findViewById(R.id.worksheet_brief_title);
            TextView idText = worksheetItem.findViewById(R.id.worksheet_brief_id);
            titleText.setText(item.getWorkSheetTitle());
            idText.setText(String.valueOf(item.getId()));
            statusText.setText(item.getActionStatusDesc());
            setStatusColor(statusText, item.getWorkSheetStatus());
            timeText.setText(TimeUtil.formatRelativeDate(item.getStartTime()));
            // Converts 5 dp to pixels so the spacing is the same across screen densities.
            titleText.setCompoundDrawablePadding(ScreenUtil.dpToPx(5.0f));
            worksheetItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen receives a WorkSheetItem with only its id set.
                    WorkSheetItem sheetItem = new WorkSheetItem();
                    sheetItem.setId(item.getId());
                    WorkSheetDetailActivity.start(SessionUserInfoActivity.this, sheetItem, 1);
                }
            });
            workSheetsLayout.addView(worksheetItem);
        }
    }

    private void addEmptyWorkSheetItem() {
        View emptyItem = LayoutInflater.from(SessionUserInfoActivity.this).inflate(R.layout.item_user_info_empty, null);
        workSheetsLayout.addView(emptyItem);
    }
    /**
     * Fetches the session's note values as one CustomField and merges them into the template field
     * definitions. Negative ids mark special fields: -1 status, -2 category and -3 description.
     * Type 6 values hold JSON and are reduced to their path. The definitions are modified in place
     * and then bound to the note view.
     */
    private void loadNoteCustomFields(List<CrmCustomfieldsResponse.CustomField> customFields) {
        ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse.CustomField>> callback = new ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse.CustomField>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<CrmCustomfieldsResponse.CustomField> response) {
                if (response.getResult() != null) {
                    CrmCustomfieldsResponse.CustomField apiData = response.getResult();
                    //对一些不是普通字段,进行相关处理
                    for (CrmCustomfieldsResponse.CustomField data : customFields) {
                        // The status field is shown as plain text (type 1). Statuses 0, 1 and 2
                        // become labels, and any other status keeps the raw value copied just
                        // before.
                        if (data.getId() == -1) {
                            data.setValue(apiData.getValue());
                            data.setType(1);
                            if (apiData.getStatus() == 0) {
                                data.setValue("未解决");
                            } else if(apiData.getStatus() == 1){
                                data.setValue("已解决");
                            }else if(apiData.getStatus() == 2){
                                data.setValue("解决中");
                            }
                        } else if (data.getId() == -2) {
                            // The category field keeps the whole category object but displays only
                            // its path.
                            data.setCategory(apiData.getCategory());
                            data.setValue(apiData.getCategory().getPath());
                        } else if (data.getId() == -3) {
                            data.setDescription(apiData.getDescription());
                            data.setValue(apiData.getDescription());
                        } else if (data.getType() == 6) {
                            // The stored JSON value is replaced by its "path" text, or by an empty
                            // string if there is none; a parse failure leaves the value unchanged
                            // and prints the stack trace.
                            try {
                                JSONObject source = JsonUtils.parseObject(data.getValue());
                                String value = "";
                                if (source != null && source.has("path") && source.getString("path") != null) {
                                    value = source.getString("path");
                                }
                                data.setValue(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    if (serverNoteCustomFieldsView != null) {
                        serverNoteCustomFieldsView.setFieldDatas(customFields);
                    }
                }
            }
        };

        QiyukfApi apiService = RPCApiFactory.create(QiyukfApi.class);
        apiService.selectCrmCustomFieldsApi(sessionId, PrefsStore.getTokenValue())
                .enqueue(callback);
    }
    /**
     * 加载会话详情
     */
    private void loadSessionDetail() {
        // The dialog is shown before the request; whichever loader finishes first closes it.
        loadingDialog.setProgressVisible(true);
        loadingDialog.setMessage("正在加载");
        loadingDialog.show();
        ActivityCallback<QiyukfApiBase<SessionDetailResponse>> callback = new ActivityCallback<QiyukfApiBase<SessionDetailResponse>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<SessionDetailResponse> response) {
                if (response.getResult() != null) {
                    sessionDetail = response.getResult();
                    // Without a user in the detail, no history, CRM, work sheet or iframe request
                    // is made. The account's eco iframe switch decides between the iframe entry
                    // and the work sheet list, since both fill workSheetsLayout.
                    if (sessionDetail.getUser() != null) {
                        loadHistorySessions(sessionDetail.getUser().getId());
                        if (!hasChatGroup(sessionDetail)) {
                            loadCrmFields(sessionDetail.getUser().getId(), sessionDetail.getUser().getCrmId(), sessionDetail.getForeign());
                        }
                        if (AccountSession.isEcoIframeEnabled()) {
                            loadEcoIframes(sessionDetail.getUser().getId(),sessionDetail.getForeignId());
                        } else {
                            loadWorkSheets(sessionDetail.getUser().getId(), sessionDetail.getUser().getCrmId());
                        }
                    }
                    // The detail is rendered after the dependent requests start, and group info is
                    // requested only after the group visibility has been applied.
                    showSessionDetail(response.getResult());
                    if (hasChatGroup(sessionDetail)) {
                        loadWecomGroup(sessionDetail.getChatGroupId());
                    }
                } else {
                    // A missing result fills both lists with placeholders and shows a toast;
                    // onFail does the same apart from the toast.
                    showEmptyLists();
                    ToastUtil.showShort("获取会话记录信息失败，请稍后重试");
                }
            }

            @Override
            public void onFail(Call<QiyukfApiBase<SessionDetailResponse>> call, Throwable t) {
                super.onFail(call, t);
                showEmptyLists();
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<SessionDetailResponse>> call, boolean hasError) {
                super.onFinish(call, hasError);
                dismissLoading();
            }
        };

        QiyukfApi apiService = RPCApiFactory.create(QiyukfApi.class);
        apiService.selectSessionRecordDetailApi(sessionId, PrefsStore.getTokenValue())
                .enqueue(callback);
    }

    /**
     * Loads the field definitions for the chosen template, then loadNoteCustomFields fills in
     * their values.
     */
    private void loadNoteCustomFieldsByTemplate(int templateId) {
        ActivityCallback<QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>> callback = new ActivityCallback<QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>> response) {
                if (response.getResult() != null) {
                    loadNoteCustomFields(response.getResult());
                }
            }
        };

        QiyukfApi apiService = RPCApiFactory.create(QiyukfApi.class);
        apiService.selectServerNoteCustomFieldsApi(sessionId, templateId, PrefsStore.getTokenValue())
                .enqueue(callback);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, so a cancelled child screen changes nothing, including the
        // template reload.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null) {
            if (requestCode == 8) {
                // Reloads the history list, copies the edited description into sessionDetail, and
                // passes the result on to this screen's caller.
                if (sessionDetail != null && sessionDetail.getUser() != null) {
                    loadHistorySessions(sessionDetail.getUser().getId());
                }
                ChatSession session = (ChatSession) data.getSerializableExtra("MODIFY_REMARK_DATA_TAG");
                sessionDetail.setDescription(TextUtils.isEmpty(session.getDescription()) ? "" : session.getDescription());
                setResult(Activity.RESULT_OK, data);
            }
            // Request code 1 returns the updated category as a JSON string under "data". Gson
            // turns it into a CategoryBean, and a parse failure is ignored without forwarding the
            // result.
            if (requestCode == 1) {
                String history = data.getStringExtra("data");
                if (TextUtils.isEmpty(history)) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    CategoryBean jsonToBean = gson.fromJson(history, CategoryBean.class);
                    if (sessionDetail != null) {
                        sessionDetail.setCategory(jsonToBean);
                    }
                    setResult(Activity.RESULT_OK, data);
                } catch (Exception e) {
                }
            }
        }
        // Sits outside the data check, so the templates reload after the editor returns OK even
        // when it returns no data.
        if (requestCode == 10001) {
            loadNoteTemplates();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_note_template) {
            if (noteTemplateList == null) {
                return;
            }
            // The editor gets a copy of the template list, the switchable flag and the session id;
            // its OK result triggers the reload under 10001.
            ServerNoteTemplateEditActivity.Companion.startForResult(this, 10001, new ArrayList<>(noteTemplateList.getTemplates()), noteTemplateList.getSwitchable(),sessionId);
        } else if (id == R.id.label_layout) {
            if (sessionDetail != null) {
                UserTagActivity.start(this, sessionDetail.getUserTags());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the views must exist before listeners are bound, and the session id
        // and dialog must be set before the requests start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_user_info);
        findViews();
        bindClickListeners();
        readIntentExtras();
        initLoadingDialog();
        loadSessionDetail();
        loadNoteTemplates();
    }

    @Override
    protected void onDestroy() {
        // Releases the session in SessionManager2 only if the detail was loaded, since its id
        // comes from sessionDetail.
        super.onDestroy();
        dismissLoading();
        if (sessionDetail != null) {
            SessionManager2.getInstance().releaseSession(sessionDetail.getId());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Every registered row opens the copy menu with the text its row currently shows, and
        // returning true keeps the press from also counting as a click.
        if (view == sessionIdRow) {
            showLongClickCopyMenu(sessionIdText.getText().toString());
        } else if (view == userNameRow) {
            showLongClickCopyMenu(userNameText.getText().toString());
        } else if (view == userMobileRow) {
            showLongClickCopyMenu(userMobileText.getText().toString());
        } else if (view == userEmailRow) {
            showLongClickCopyMenu(userEmailText.getText().toString());
        } else if (view == userVipRow) {
            showLongClickCopyMenu(vipText.getText().toString());
        } else if (view == kefuRow) {
            showLongClickCopyMenu(kefuNameText.getText().toString());
        } else if (view == categoryRow) {
            showLongClickCopyMenu(categoryText.getText().toString());
        } else if (view == inTimeRow) {
            showLongClickCopyMenu(inTimeText.getText().toString());
        } else if (view == startTimeRow) {
            showLongClickCopyMenu(startTimeText.getText().toString());
        } else if (view == closeTimeRow) {
            showLongClickCopyMenu(closeTimeText.getText().toString());
        } else if (view == vipRow) {
            showLongClickCopyMenu(vipText.getText().toString());
        } else if (view == referrerRow) {
            showLongClickCopyMenu(referrerText.getText().toString());
        } else if (view == terminalRow) {
            showLongClickCopyMenu(terminalText.getText().toString());
        }
        return true;
    }
}
