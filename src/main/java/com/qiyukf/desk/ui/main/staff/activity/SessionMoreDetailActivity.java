/*
 * Shows the full record of one past visitor session: the session id arrives in the intent, one
 * request loads the session detail, and its callback writes the header fields and then starts two
 * more requests by visitor id, one for earlier sessions and one for work sheets, each adding
 * inflated rows into its own container. A single LoadingDialog is opened in onCreate and closed by
 * whichever request's onFinish runs first; startSession reopens the same dialog. When the session
 * has an end time and AppConfig allows it, a title action can start a new session with the
 * visitor. That path registers a callback in SessionManager keyed by the session id and then sends
 * a NIM custom notification, and onDestroy removes the callback. Taps on the tag and remark areas
 * open other screens, and onActivityResult applies an edited remark and reloads the history list.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qiyukf.common.SpUtils;
import com.qiyukf.common.utils.DrawableUtils;
import com.qiyukf.common.utils.helper.DensityUtils;
import com.qiyukf.common.utils.helper.TimeUtils;
import com.qiyukf.common.utils.helper.ToastUtils;
import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppConfig;
import com.qiyukf.desk.application.SessionManager;
import com.qiyukf.desk.message.notification.StartSessionNotification;
import com.qiyukf.desk.model.constant.SessionStatus;
import com.qiyukf.desk.model.entity.RemarkInfo;
import com.qiyukf.desk.model.entity.SessionInfo;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.activity.info.RemarkActivity;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.chat.helper.LinkHelper;
import com.qiyukf.desk.ui.worksheet.WorkSheetDetailActivity;
import com.qiyukf.desk.widget.dialog.DialogHelper;
import com.qiyukf.desk.widget.dialog.LoadingDialog;
import com.qiyukf.logmodule.LogUtils;
import com.qiyukf.rpccommonlib.ApiClient;
import com.qiyukf.rpccommonlib.callback.ApiCallback;
import com.qiyukf.rpcinterface.model.ApiResponse;
import com.qiyukf.rpcinterface.model.session.HistorySession;
import com.qiyukf.rpcinterface.model.session.SessionDetail;
import com.qiyukf.rpcinterface.model.user.UserTag;
import com.qiyukf.rpcinterface.model.worksheet.WorkSheet;
import com.qiyukf.rpcinterface.model.worksheet.WorkSheetInfo;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import eu.bitwalker.useragentutils.UserAgent;

import java.util.List;

import retrofit2.Call;

/**
 * 游客会话记录详情
 */
public class SessionMoreDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are bound once in initView, before any request is sent, and the static fill
     * helpers write to them through their activity argument.
     */
    TextView sessionIdText;
    TextView staffText;
    TextView staffGroupText;
    TextView enterTimeText;
    TextView startTimeText;
    TextView endTimeText;
    TextView ipText;
    TextView deviceText;
    ImageView deviceIcon;
    TextView fromPageText;
    TextView categoryText;
    TextView statusText;
    TextView remarkText;
    TextView visitorNameText;
    TextView visitorPhoneText;
    TextView visitorEmailText;
    TextView vipText;
    /**
     * Holds the inflated tag chips and also opens the full tag list when tapped; tagShadow is
     * shown when showTags stops adding chips.
     */
    private LinearLayout tagParent;
    private FrameLayout tagShadow;
    LinearLayout onlineParent;
    LinearLayout worksheetParent;
    /**
     * Tapping this area opens the remark editor with the loaded session's data.
     */
    private ConstraintLayout remarkParent;
    private TextView noTagText;
    private ImageView tagLabelIcon;

    /**
     * Shared by the initial load, both follow-up loads and startSession; it is closed only through
     * dismissLoading.
     */
    private LoadingDialog loadingDialog;
    /**
     * Read from the "sessionId" extra; 0 means the extra was missing.
     */
    private long sessionId;

    /**
     * Set only when the detail request returns non-null data; until then the click handlers ignore
     * taps, and onDestroy skips unregistering.
     */
    SessionDetail sessionDetail;

    /**
     * The extra keys "sessionId" and "title" must match the keys onCreate reads.
     */
    public static void start(Activity activity, long sessionId, String sessionName) {
        Intent intent = new Intent(activity, SessionMoreDetailActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("title", sessionName);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run after setContentView so findViewById can resolve the views, and before
        // the request so the callbacks have views to write to.
        setContentView(R.layout.activity_session_record_detail);
        initView();
        sessionId = getIntent().getLongExtra("sessionId", 0L);
        String sessionName = getIntent().getStringExtra("title");
        setTitle(sessionName);

        // A missing id only shows a toast; the detail request below is still sent, with 0.
        if (sessionId == 0) {
            ToastUtils.showShort("获取会话记录信息失败，请稍后重试");
        }

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setProgressVisible(true);
        loadingDialog.setLoadingText("正在加载");
        loadingDialog.show();

        // With data, onResult stores the detail, starts the history and work sheet loads (only
        // when a visitor is present) and fills the views; null data or a transport error leaves
        // both lists showing the empty placeholder.
        ApiCallback<ApiResponse<SessionDetail>> callback = new ApiCallback<ApiResponse<SessionDetail>>(this) {
            @Override
            public void onError(Call<ApiResponse<SessionDetail>> call, Throwable t) {
                super.onError(call, t);
                showEmptyLists(SessionMoreDetailActivity.this);
            }

            @Override
            public void onResult(ApiResponse<SessionDetail> response) {
                if (response.data != null) {
                    // Assigned before the follow-up loads start, because the history callback
                    // compares each entry's id with sessionDetail.id.
                    sessionDetail = response.data;

                    if (sessionDetail.visitor != null) {
                        // Both loads are enqueued together and run concurrently; each onFinish
                        // calls dismissLoading, which does nothing if the dialog is already
                        // closed.
                        loadHistorySessions(sessionDetail.visitor.id);
                        loadWorkSheets(SessionMoreDetailActivity.this, sessionDetail.visitor.id);
                    }
                    fillSessionDetail(SessionMoreDetailActivity.this, response.data);
                } else {
                    showEmptyLists(SessionMoreDetailActivity.this);
                    ToastUtils.showLong("获取会话记录信息失败，请稍后重试");
                }
            }

            @Override
            public void onFinish(Call<ApiResponse<SessionDetail>> call, boolean flag) {
                super.onFinish(call, flag);
                // Closes the dialog whether the request succeeded or failed.
                dismissLoading();
            }
        };
        // Every request in this class sends the token stored under "KEY_TOKEN" in SpUtils.
        ApiClient.create(QiyukfApi.class).selectSessionRecordDetailApi(sessionId, SpUtils.getString("KEY_TOKEN")).enqueue(callback);
    }

    /**
     * Also registers this activity as the click listener of the remark and tag areas; onClick
     * tells them apart by view id.
     */
    private void initView() {
        sessionIdText = (TextView) findViewById(R.id.tv_session_record_detail_id);
        staffText = (TextView) findViewById(R.id.tv_session_record_detail_staff);
        staffGroupText = (TextView) findViewById(R.id.tv_session_record_detail_staff_group);
        enterTimeText = (TextView) findViewById(R.id.tv_session_record_detail_enter_time);
        startTimeText = (TextView) findViewById(R.id.tv_session_record_detail_session_start);
        endTimeText = (TextView) findViewById(R.id.tv_session_record_detail_session_end);
        ipText = (TextView) findViewById(R.id.tv_session_record_detail_ip);
        deviceText = (TextView) findViewById(R.id.tv_session_record_detail_from_device);
        deviceIcon = (ImageView) findViewById(R.id.iv_session_detail_device_icon);
        fromPageText = (TextView) findViewById(R.id.tv_session_record_detail_from_page);
        categoryText = (TextView) findViewById(R.id.tv_session_record_detail_service_category);
        statusText = (TextView) findViewById(R.id.tv_session_record_detail_service_status);
        remarkText = (TextView) findViewById(R.id.tv_session_record_detail_service_remarks);
        visitorNameText = (TextView) findViewById(R.id.tv_session_record_detail_visitor_name);
        visitorPhoneText = (TextView) findViewById(R.id.tv_session_record_detail_visitor_phone);
        visitorEmailText = (TextView) findViewById(R.id.tv_session_record_detail_visitor_email);
        vipText = (TextView) findViewById(R.id.tv_session_record_detail_visitor_isvip);
        tagParent = (LinearLayout) findViewById(R.id.ll_session_record_detail_tag_parent);
        tagShadow = (FrameLayout) findViewById(R.id.fl_session_record_tag_shadow);
        onlineParent = (LinearLayout) findViewById(R.id.ll_session_record_detail_online_parent);
        worksheetParent = (LinearLayout) findViewById(R.id.ll_session_record_detail_worksheet_parent);
        remarkParent = (ConstraintLayout) findViewById(R.id.cl_session_record_detail_remark_parent);
        noTagText = (TextView) findViewById(R.id.tv_session_record_detail_no_tag);
        tagLabelIcon = (ImageView) findViewById(R.id.iv_session_record_detail_tag_label);
        remarkParent.setOnClickListener(this);
        tagParent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both branches do nothing until sessionDetail has loaded, so taps made while loading are
        // ignored.
        switch (v.getId()) {
            case R.id.ll_session_record_detail_tag_parent:
                if (sessionDetail != null) {
                    UserTagActivity.start(this, sessionDetail.tags);
                }
                break;

            case R.id.cl_session_record_detail_remark_parent:
                if (sessionDetail == null) {
                    break;
                }
                // The editor receives the session id, category, status and remark;
                // onActivityResult handles request code 8 by reading the edited remark back.
                RemarkInfo remarkInfo = new RemarkInfo();
                remarkInfo.sessionId = sessionDetail.id;
                // Requires sessionDetail.category to be non-null, as fillSessionDetail also does.
                remarkInfo.categoryId = sessionDetail.category.id;
                remarkInfo.status = sessionDetail.status;
                remarkInfo.remark = sessionDetail.remark;
                RemarkActivity.start(this, remarkInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Static helper that writes the detail into the activity's views. staff, visitor and
     * clientInfo are checked for null, while category is read without a check.
     */
    static void fillSessionDetail(SessionMoreDetailActivity activity, SessionDetail detail) {
        activity.sessionIdText.setText(String.valueOf(detail.id));

        // A staffType of 1 shows the robot label whatever staff holds; otherwise the staff name is
        // shown only when staff is present, and the view keeps its layout text when it is absent.
        if (1 == detail.staffType) {
            activity.staffText.setText("机器人");
        } else if (detail.staff != null){
            activity.staffText.setText(detail.staff.name);
        }
        // An empty group name shows "--", the placeholder this screen uses for missing values.
        activity.staffGroupText.setText(TextUtils.isEmpty(detail.groupName) ? "--" : detail.groupName);
        activity.enterTimeText.setText(TimeUtils.format(detail.enterTime));
        activity.startTimeText.setText(TimeUtils.format(detail.startTime));

        // An endTime of -1 shows "--" and adds no start-session action. Otherwise the end time is
        // shown, and the action is added only when AppConfig enables starting sessions.
        if (detail.endTime != -1 && AppConfig.isStartSessionEnabled()) {
            activity.addTitleAction("发起会话").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks SessionManager first, so a visitor already in a session is not sent a
                    // second request; detail.visitor is dereferenced here.
                    if (SessionManager.getInstance().isVisitorInSession(detail.visitor.id)) {
                        ToastUtils.showShort("当前用户已经在会话中，请勿重复发起");
                        return;
                    }
                    confirmStartSession(activity, detail);
                }
            });
            activity.endTimeText.setText(TimeUtils.format(detail.endTime));
        } else {
            activity.endTimeText.setText("--");
        }

        // formatIp turns the stored address string into a short location label, or "--".
        activity.ipText.setText(formatIp(detail.ipAddress));
        activity.deviceText.setText(getTerminal(detail));
        activity.deviceIcon.setVisibility(View.VISIBLE);

        // The icon is chosen from the raw fromType, while getTerminal lowercases it first; both
        // compare without regard to case, so they pick the same branch.
        activity.deviceIcon.setImageResource(getTerminalIcon(detail.fromType, detail.userAgent));
        // The origin page becomes a link built by LinkHelper with the page title.
        // LinkMovementMethod is needed for the link spans in the TextView to react to taps.
        if (detail.clientInfo != null && !TextUtils.isEmpty(detail.clientInfo.url)) {
            activity.fromPageText.setText(LinkHelper.buildLink(activity, detail.clientInfo.url, detail.clientInfo.title));
            activity.fromPageText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            activity.fromPageText.setText("--");
        }
        activity.categoryText.setText(TextUtils.isEmpty(detail.category.fullName) ? "无分类" : detail.category.fullName);
        activity.statusText.setText(getStatusText(detail.status));
        // Label and color come from the same 0 / 1 / other mapping as the history rows.
        activity.statusText.setTextColor(activity.getStatusColor(detail.status));
        // An empty remark shows the hint string, the same rule onActivityResult applies after an
        // edit.
        activity.remarkText.setText(TextUtils.isEmpty(detail.remark) ? activity.getString(R.string.hint_activity_more_tv_remark) : detail.remark);

        // With no visitor, these four views keep their layout text. A vip value of 0 shows "--",
        // and any other value shows "是".
        if (detail.visitor != null) {
            activity.visitorNameText.setText(TextUtils.isEmpty(detail.visitor.getName()) ? "--" :  detail.visitor.getName());
            activity.visitorPhoneText.setText(TextUtils.isEmpty(detail.visitor.phone) ? "--" :  detail.visitor.phone);
            activity.visitorEmailText.setText(TextUtils.isEmpty(detail.visitor.email) ? "--" :  detail.visitor.email);
            activity.vipText.setText(detail.visitor.vip == 0 ? "--" :  "是");
        }
        // showTags appends to tagParent without clearing it, so it is called once, from this
        // single fill.
        activity.showTags(detail.tags);
    }

    /**
     * Invoked by the confirm dialog; only a confirm value of 0 starts anything, and any other
     * value leaves the screen unchanged.
     */
    private void startSession(SessionDetail detail, int confirm) {
        if (confirm == 0) {
            loadingDialog.setProgressVisible(true);
            loadingDialog.setLoadingText("请求客服请稍后...");
            loadingDialog.show();

            // Without a visitor or staff there is nothing to address, so the dialog just shown is
            // closed and nothing is sent.
            if (detail.visitor == null || detail.staff == null) {
                dismissLoading();
                return;
            }
            // The callback is registered under the session id before sending, so a reply matched
            // to that id reaches sendCallback; onDestroy unregisters the same id.
            SessionManager.getInstance().registerSessionCallback(detail.id, sendCallback);
            StartSessionNotification notifyData = new StartSessionNotification();
            notifyData.sessionId = (detail.id);
            notifyData.staffId = (detail.staff.id);
            notifyData.visitorId = (detail.visitor.id);
            // The notification carries the session, staff and visitor ids and goes out through
            // NIM's MsgService; the outcome arrives later in sendCallback, not from this call.
            CustomNotification notification = MessageBuilder.createCustomNotification(notifyData);
            NIMClient.getService(MsgService.class).sendCustomNotification(notification);
        }
    }

    /**
     * Every outcome closes the loading dialog. On success the chat screen opens, with isSelf
     * telling whether the returned session's staff is the current staff.
     */
    RequestCallback<SessionInfo> sendCallback = new RequestCallback<SessionInfo>() {
        @Override
        public void onSuccess(SessionInfo param) {
            dismissLoading();
            boolean isSelf = SessionManager.getInstance().isCurrentStaff(param.staffId);
            VisitorMessageActivity.start(SessionMoreDetailActivity.this, param, isSelf);
        }

        @Override
        public void onFailed(int code) {
            dismissLoading();
            ToastUtils.showShort("发起会话失败，请稍后重试");

        }

        @Override
        public void onException(Throwable exception) {
            dismissLoading();
            ToastUtils.showShort("发起会话失败，请稍后重试");

        }
    };

    /**
     * Checks for null and for isShowing, so the several callers may call it in any order and
     * repeat calls do nothing.
     */
    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * The dialog hands its result to startSession as the confirm int.
     */
    static void confirmStartSession(SessionMoreDetailActivity activity, SessionDetail detail) {
        DialogHelper.showConfirmDialog(activity, null, "立即发起会话？", true, confirm -> activity.startSession(detail, confirm));
    }

    /**
     * Null or empty tags show the no-tag text. Otherwise chips are added until the running length
     * of the names exceeds 15. For names of length 6, 5 and 6, the totals are 6 (added), 11
     * (added) and 17, which exceeds 15, so the shadow is shown and the loop stops.
     */
    private void showTags(List<UserTag> userTags) {
        if (userTags == null || userTags.size() == 0) {
            noTagText.setVisibility(View.VISIBLE);
            tagLabelIcon.setVisibility(View.GONE);
        } else {
            noTagText.setVisibility(View.GONE);
            tagShadow.setVisibility(View.GONE);
            tagLabelIcon.setVisibility(View.VISIBLE);

            int totalTextLength = 0;

            for (UserTag userTag : userTags) {
                // Inflated without a parent; the chip gets its layout params only when added to
                // tagParent.
                View view = LayoutInflater.from(this).inflate(R.layout.item_session_tag, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_item_user_tag);
                textView.setBackground(DrawableUtils.createTagBackground(userTag.color));
                textView.setText(userTag.name);

                // The first chip is added whatever its length. A total of 0 marks "nothing counted
                // yet", so an empty first name makes the next tag be treated as first too.
                if (totalTextLength == 0) {
                    tagParent.addView(view);
                    totalTextLength += userTag.name.length();
                } else {
                    totalTextLength += userTag.name.length();

                    // 标签文字总长超过 15 时不再添加，显示遮罩
                    if (totalTextLength > 15) {
                        tagShadow.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        tagParent.addView(view);
                    }
                }
            }
        }
    }

    /**
     * A visitor id of 0 shows a toast and sends no request. The method is also called from
     * onActivityResult, and onResult clears the container before refilling it, so a reload does
     * not duplicate rows.
     */
    private void loadHistorySessions(long visitorId) {
        if (visitorId == 0) {
            ToastUtils.showShort("获取服务记录失败");
            return;
        }

        ApiCallback<ApiResponse<List<HistorySession>>> callback = new ApiCallback<ApiResponse<List<HistorySession>>>(this) {
            @Override
            public void onError(Call<ApiResponse<List<HistorySession>>> call, Throwable t) {
                super.onError(call, t);
            }

            @Override
            public void onResult(ApiResponse<List<HistorySession>> response) {
                if (response.data != null) {
                    // Clears the rows from a previous load; onActivityResult reloads into the same
                    // container.
                    if (onlineParent != null) {
                        onlineParent.removeAllViews();
                    }
                    // An empty list, or a list whose only entry is the session on screen, counts
                    // as no history. For example, [id 42] while viewing session 42 shows the
                    // placeholder.
                    if (response.data.size() == 0 || (response.data.size() == 1 && response.data.get(0).sessionId == sessionDetail.id)) {
                        showEmptyHistory();
                        return;
                    }

                    for (HistorySession session : response.data) {
                        // At most five rows are added. The session on screen is skipped and so
                        // does not count toward the five.
                        if (onlineParent.getChildCount() < 5) {
                            if (session.sessionId != sessionDetail.id) {
                                addHistoryItem(SessionMoreDetailActivity.this, session);
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    if (onlineParent != null) {
                        onlineParent.removeAllViews();
                    }
                    showEmptyHistory();
                    ToastUtils.showLong("获取会话记录信息失败，请稍后重试");
                }
            }

            @Override
            public void onFinish(Call<ApiResponse<List<HistorySession>>> call, boolean flag) {
                super.onFinish(call, flag);
                // Shares the loading dialog with the detail and work sheet loads; whichever
                // finishes first closes it.
                dismissLoading();
            }
        };
        ApiClient.create(QiyukfApi.class).selectHistorySessionApi(visitorId, 5, 0, 0, SpUtils.getString("KEY_TOKEN")).enqueue(callback);
    }

    /**
     * Static helper for one history row. It parses the status string with Integer.parseInt, so a
     * non-numeric status throws NumberFormatException, and it requires session.category to be
     * non-null. Tapping the row opens the message history for that session.
     */
    static void addHistoryItem(SessionMoreDetailActivity activity, HistorySession session) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_holder_visitor_his_session_list, null);
        TextView cateTxt = (TextView) view.findViewById(R.id.tv_category);
        TextView statusTxt = (TextView) view.findViewById(R.id.tv_state);
        TextView timeTxt = (TextView) view.findViewById(R.id.tv_time);
        TextView remarkTxt = (TextView) view.findViewById(R.id.tv_remark);

        cateTxt.setText(TextUtils.isEmpty(session.category.fullName) ? "无分类" : session.category.fullName);
        statusTxt.setText(getStatusText(Integer.parseInt(session.status)));
        statusTxt.setTextColor(activity.getStatusColor(Integer.parseInt(session.status)));
        timeTxt.setText(TimeUtils.formatShort(session.time));
        remarkTxt.setText(session.remark);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageHistoryActivity.start(activity, SessionInfo.fromHistory(session), 1, 0);
            }
        });

        // Rows are appended, so callers clear onlineParent before a fresh fill.
        activity.onlineParent.addView(view);
    }

    /**
     * Adds the placeholder without clearing the container; each caller removes old children first.
     */
    final void showEmptyHistory() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_session_record_no_list, null);
        onlineParent.addView(view);
    }

    /**
     * Used when the detail request fails or returns no data: with no visitor id neither list is
     * requested, so both show the placeholder instead.
     */
    static void showEmptyLists(SessionMoreDetailActivity activity) {
        if (activity.onlineParent != null) {
            activity.onlineParent.removeAllViews();
        }
        activity.showEmptyHistory();

        if (activity.worksheetParent != null) {
            activity.worksheetParent.removeAllViews();
        }
        activity.showEmptyWorkSheet();
    }

    final void showEmptyWorkSheet() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_session_record_no_list, null);
        worksheetParent.addView(view);
    }

    /**
     * Static loader for the visitor's work sheets. Unlike loadHistorySessions it has no zero-id
     * check, and onResult adds every returned sheet with no cap of its own.
     */
    static void loadWorkSheets(SessionMoreDetailActivity activity, long visitorId) {
        ApiCallback<ApiResponse<List<WorkSheet>>> callback = new ApiCallback<ApiResponse<List<WorkSheet>>>(activity) {
            @Override
            public void onError(Call<ApiResponse<List<WorkSheet>>> call, Throwable t) {
                super.onError(call, t);
            }

            @Override
            public void onResult(ApiResponse<List<WorkSheet>> response) {
                if (response.data != null) {
                    if (activity.worksheetParent != null) {
                        // Old rows are removed before a fresh fill, so repeated loads do not
                        // stack.
                        activity.worksheetParent.removeAllViews();
                    }
                    if (response.data.size() == 0) {
                        activity.showEmptyWorkSheet();
                        return;
                    }

                    for (WorkSheet workSheet : response.data) {
                        addWorkSheetItem(activity, workSheet);
                    }
                } else {
                    if (activity.worksheetParent != null) {
                        activity.worksheetParent.removeAllViews();
                    }
                    activity.showEmptyWorkSheet();
                    ToastUtils.showLong("获取工单信息失败，请稍后重试");
                }
            }

            @Override
            public void onFinish(Call<ApiResponse<List<WorkSheet>>> call, boolean flag) {
                super.onFinish(call, flag);
                // Shares the loading dialog with the other two requests.
                activity.dismissLoading();
            }
        };
        ApiClient.create(QiyukfApi.class).selectUserWorkSheetListApi(visitorId, 5, 0, 6, SpUtils.getString("KEY_TOKEN")).enqueue(callback);
    }

    /**
     * Static helper for one work sheet row; tapping it opens the detail screen for that sheet.
     */
    static void addWorkSheetItem(SessionMoreDetailActivity activity, WorkSheet workSheet) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_holder_work_sheet_item, null);
        TextView stateTxt = (TextView) view.findViewById(R.id.tv_work_sheet_state);
        TextView timeTxt = (TextView) view.findViewById(R.id.tv_work_sheet_time);
        TextView titleTxt = (TextView) view.findViewById(R.id.tv_work_sheet_title);
        TextView nameTxt = (TextView) view.findViewById(R.id.tv_work_sheet_creator);

        titleTxt.setText(workSheet.title);
        // The creator view shows the work sheet id, not a name.
        nameTxt.setText(String.valueOf(workSheet.id));
        stateTxt.setText(workSheet.getStatusText());
        // Status values 10 and 25 get their own colors; every other value is shown in black.
        if (workSheet.status == 10) {
            stateTxt.setTextColor(activity.getResources().getColor(R.color.theme_color));
        } else if (workSheet.status == 25) {
            stateTxt.setTextColor(activity.getResources().getColor(R.color.rec_f24957));
        } else {
            stateTxt.setTextColor(activity.getResources().getColor(R.color.ysf_black_222222));
        }
        timeTxt.setText(TimeUtils.formatShort(workSheet.createTime));
        // 5 dp converted to pixels for the current screen density.
        titleTxt.setCompoundDrawablePadding(DensityUtils.dpToPx(5.0F));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives a WorkSheetInfo with only the id set.
                WorkSheetInfo detail = new WorkSheetInfo();
                detail.id = workSheet.id;
                WorkSheetDetailActivity.start(activity, detail);
            }
        });

        activity.worksheetParent.addView(view);
    }

    /**
     * Acts only on RESULT_OK with data. For request code 8 it reloads the history rows, reads the
     * SessionInfo stored under "MODIFY_REMARK_DATA_TAG", stores its remark (null becomes "") and
     * shows it (empty shows the hint). It then passes the same data on as this activity's result,
     * so the screen that opened this one also receives the edit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == 8) {
            if (sessionDetail != null && sessionDetail.visitor != null) {
                loadHistorySessions(sessionDetail.visitor.id);
            }

            final SessionInfo tempModifyTag = (SessionInfo) data.getSerializableExtra("MODIFY_REMARK_DATA_TAG");
            sessionDetail.remark = TextUtils.isEmpty(tempModifyTag.remark) ? "" : tempModifyTag.remark;
            remarkText.setText(TextUtils.isEmpty(tempModifyTag.remark) ? getString(R.string.hint_activity_more_tv_remark) : tempModifyTag.remark);
            setResult(RESULT_OK, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog so it is not left attached to a destroyed window.
        dismissLoading();
        if (sessionDetail != null) {
            // Removes the callback registered by startSession so SessionManager does not keep it
            // after this screen is gone.
            SessionManager.getInstance().unregisterSessionCallback(sessionDetail.id);
        }
    }

    /**
     * Drops the first character and the last two, splits the rest on commas and needs at least
     * three parts. "中国" as the first part is omitted; any other first part is joined to the second
     * without a space, and the third follows after a space. For example, "xA,B,Cyz" gives "A,B,C"
     * and then "AB C". Null or too-short input throws inside the try and yields "--".
     */
    private static String formatIp(String address) {
        try {
            String cs = address.substring(1, address.length() - 2);
            String[] co = cs.split(",");
            if (TextUtils.isEmpty(address) || co.length <= 2) {
                return "--";
            }
            String sessionIp = "";
            sessionIp += (co[0].equals("中国") ? "" : co[0].trim()) + co[1].trim() + " " + co[2].trim();
            return sessionIp;
        } catch (Exception e) {
            LogUtils.error("SessionMoreDetailActivity", "getSessionIp is error address is " + address, e);
            return "--";
        }
    }

    /**
     * 构造上线设备参数，存在则展示
     */
    private static String getTerminal(SessionDetail detail) {
        // Requires fromType to be non-null; it is lowercased before the channel checks.
        String source = detail.fromType.toLowerCase();
        String userAgent = detail.userAgent;
        String from = "";

        // The client's device name is the starting value, which each channel below keeps, replaces
        // or extends.
        if (detail.clientInfo != null) {
            from = detail.clientInfo.device;
        }
        // For web the device name is replaced by "OS-Browser" from the user-agent parser.
        if ("web".equalsIgnoreCase(source)) {
            UserAgent anInfo = UserAgent.parseUserAgentString(userAgent);
            String sb = anInfo.getOperatingSystem().getName() +
                    "-" +
                    anInfo.getBrowser().getName();

            if (TextUtils.isEmpty(sb)) {
                from = "未知平台";
            } else {
                from = sb;
            }
        } else if ("wx".equalsIgnoreCase(source)) {
            if (TextUtils.isEmpty(from)) {
                from = "来自微信";
            }
        } else if ("wb".equalsIgnoreCase(source)) {
            if (TextUtils.isEmpty(from)) {
                from = "来自微博";
            }
        } else if ("wx_ma".equalsIgnoreCase(source)) {
            if (TextUtils.isEmpty(from)) {
                from = "来自小程序";
            } else {
                from = from + "(授权)";
            }
        } else if ("wx_sdk".equalsIgnoreCase(source)) {
            if (TextUtils.isEmpty(from)) {
                from = "来自小程序SDK";
            } else {
                from = from + "(小程序sdk)";
            }
        } else if ("open".equalsIgnoreCase(source)) {
            // The open channel always yields an empty string, whatever the device name.
            from = "";
        }else if ("wx_work".equalsIgnoreCase(source)) {
            if (TextUtils.isEmpty(from)) {
                from = "来自企业微信";
            }
        } else {
            String terminal = source + " " + userAgent;
            if (!TextUtils.isEmpty(from)) {
                from = from +
                        "-" +
                        terminal;
            } else {
                from = terminal;
            }
        }
        return from;
    }

    /**
     * Web sources whose parsed OS name contains "ANDROID" or "IOS" (a case-sensitive check) are
     * relabelled H5 before the lookup. The lookup compares without regard to case, and any source
     * it does not match gets the mobile icon.
     */
    private static int getTerminalIcon(String source, String userAgent) {
        int sess;
        if ("web".equalsIgnoreCase(source)) {
            UserAgent anInfo = UserAgent.parseUserAgentString(userAgent);
            String from = anInfo.getOperatingSystem().getName() + "-" + anInfo.getBrowser().getName();
            if (!TextUtils.isEmpty(anInfo.getOperatingSystem().getName()) && (anInfo.getOperatingSystem().getName().contains("ANDROID") || anInfo.getOperatingSystem().getName().contains("IOS"))) {
                source = "H5";
            }
        }
        if ("web".equalsIgnoreCase(source)) {
            // 电脑
            sess = R.drawable.ic_terminal_pc_icon;
        } else if ("H5".equalsIgnoreCase(source)) {
            // H5
            sess = R.drawable.ic_terminal_h5_icon;
        } else if ("wx".equalsIgnoreCase(source)) {
            // 微信
            sess = R.drawable.ic_terminal_wx_icon;
        } else if ("wb".equalsIgnoreCase(source)) {
            // 微博
            sess = R.drawable.ic_terminal_wb_icon;
        } else if ("wx_ma".equalsIgnoreCase(source) || "wx_sdk".equalsIgnoreCase(source)) {
            // 小程序
            sess = R.drawable.ic_terminal_wx_mini;
        } else if ("open".equalsIgnoreCase(source)) {
            // open api渠道
            sess = R.drawable.ic_terminal_open_icon;
        } else if ("wx_work".equalsIgnoreCase(source)) {
            // 企业微信
            sess = R.drawable.ic_terminal_wx_work_icon;
        } else {
            sess = R.drawable.ic_terminal_mobile_icon;
        }
        return sess;
    }

    // 0：未解决，1：已解决，其他：解决中
    final int getStatusColor(int state) {
        // Shared by the detail header and each history row, so a status has the same color in
        // both.
        if (state == 0) {
            return getResources().getColor(R.color.ysf_red_f96868);
        } else if (state == 1) {
            return getResources().getColor(R.color.ysf_green_61e19b);
        } else {
            return getResources().getColor(R.color.theme_color);
        }
    }

    /**
     * Uses the same three-way split as getStatusColor so label and color agree. It is static so
     * fillSessionDetail and addHistoryItem can call it, and any value other than 0 or 1, negatives
     * included, falls into the last branch.
     */
    static String getStatusText(int state) {
        if (state == 0) {
            return "未解决";
        } else if (state == 1) {
            return "已解决";
        } else {
            return "解决中";
        }
    }
}
