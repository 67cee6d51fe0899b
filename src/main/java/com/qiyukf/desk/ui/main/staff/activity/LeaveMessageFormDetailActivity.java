/*
 * Shows one leave-message record passed in the launching Intent: time, result and last-message
 * rows, plus one row per custom field, with attachment fields placed in a separate section.
 * onCreate reads the extras first, then finds the views, binds the record and builds the title
 * bar, so bindData and initTitleBar see the entry and title-bar type already set. The title bar
 * shows either a popup whose items start a chat with the visitor or open a further detail screen,
 * or a single text button that opens LeaveMessageOtherInfoActivity. Starting a chat shows a
 * loading dialog, asks SessionManager2 for the session and sends a custom notification;
 * sessionCallback closes the dialog. The record's session is released in onDestroy.
 */
package com.qiyukf.desk.ui.main.staff.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.protocol.message.SessionStatusMessage;

import com.google.gson.Gson;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.worksheet.widget.WorkSheetAttachPreviewLayout;
import com.qiyukf.rpcinterface.response.qiyukfapi.LeaveMessageRecordItemEntry;
import com.qiyukf.rpcinterface.response.sessioncommon.CustomFieldBean;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import app.model3.ChatSession;
import app.model2.ChannelType;
import app.session.AccountSession;
import app.session.SessionManager2;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.ImageListPopup;
import app.ui.dialog.LoadingDialog;
import app.color.ColorResolver;

import util2.ClipboardUtil;
import util2.KeyboardUtils;
import util2.TimeUtil;
import util2.ToastUtil;

import java.util.List;

/**
 * @description 留言表单页面
 */
public class LeaveMessageFormDetailActivity extends BaseActivity {

    /**
     * Intent extra keys written by start and read back by readIntentExtras, so both sides must use
     * the same strings.
     */
    private static final String LEAVE_MESSAGE_ENTRY_TAG = "LEAVE_MESSAGE_ENTRY_TAG";
    private static final String LEAVE_MESSAGE_FORM_TITLE_BAR_TYPE = "LEAVE_MESSAGE_FORM_TITLE_BAR_TYPE";
    //标题栏类型0 表示 更多在更多菜单里，1表示 更多是单独的按钮

    private LinearLayout customFieldsLayout;//自定义字段布局
    /**
     * Hidden until addAttachField adds an attachment row; bindData hides it again before
     * rebuilding.
     */
    private LinearLayout attachFieldsLayout;//附件布局

    private TextView inTimeView;//进线时间
    private TextView closeTimeView;//关闭时间
    private TextView resolveView;//处理结果
    private TextView treatedTimeView;//处理时间

    private TextView lastMessageView;//最后一条消息

    private ImageListPopup moreMenu;

    private LoadingDialog loadingDialog;

    /**
     * Stays null when the Intent carries no entry; bindData, the menu actions and onDestroy then
     * skip their work.
     */
    private LeaveMessageRecordItemEntry leaveMessageEntry;//留言详情数据

    /**
     * Read from the Intent with 0 as the fallback; any value other than 0 gives the single text
     * button in initTitleBar.
     */
    private int titleBarType = 0;
    /**
     * Receives the result of the requestSession call made in startSession; each path first
     * dismisses the loading dialog shown there. On success, whether SessionManager2 reports this
     * session as its latest one is passed to VisitorMessageActivity as the moving-session flag.
     */
    RequestCallback<ChatSession> sessionCallback = new RequestCallback<ChatSession>() {
        @Override
        public void onSuccess(ChatSession chatSession) {
            dismissLoading();
            boolean movingSession = SessionManager2.getInstance().isLatestSession(chatSession.getId());
            VisitorMessageActivity.start(LeaveMessageFormDetailActivity.this, chatSession, movingSession);
        }

        @Override
        public void onFailed(int code) {
            dismissLoading();
            ToastUtil.showShort("发起会话失败，请稍后重试");
        }

        @Override
        public void onException(Throwable exception) {
            dismissLoading();
            ToastUtil.showShort("发起会话失败，请稍后重试");
        }
    };


    /**
     * Adds an attachment row only when the field value parses as a non-empty JSON array; otherwise
     * nothing is added and the section keeps its current visibility.
     */
    private void addAttachField(CustomFieldBean customField) {
        AttachFieldBean[] attaches = parseAttachFields(customField.getValue());
        if (attaches == null || attaches.length == 0) {
            return;
        }

        View root = View.inflate(this, R.layout.layout_message_item_field_attach, null);
        TextView label = root.findViewById(R.id.leave_message_form_detail_label);
        WorkSheetAttachPreviewLayout attachContent = root.findViewById(R.id.attach_content_layout);

        SpannableStringBuilder labelBuilder = buildFieldLabel(customField);
        // The label is empty only when the field is not required and has no name; a required field
        // with no name keeps just "*".
        if (labelBuilder.length() == 0) {
            labelBuilder.append("附件");
        }

        label.setText(labelBuilder);
        attachContent.setAttaches(attaches);

        // 添加到父 layout 中
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -2);
        attachFieldsLayout.addView(root, lp);
        attachFieldsLayout.setVisibility(View.VISIBLE);
    }

    private void addCustomField(CustomFieldBean customField) {
        // Fields without a name are skipped entirely, so a value is never shown without a label.
        if (TextUtils.isEmpty(customField.getName())) {
            return;
        }

        SpannableStringBuilder labelBuilder = buildFieldLabel(customField);
        String content = customField.getValue();

        // 初始化布局
        View root = View.inflate(this, R.layout.layout_message_item_field, null);
        TextView label = root.findViewById(R.id.leave_message_form_detail_label_4be);
        TextView contentView = root.findViewById(R.id.field_content);

        // 填入内容
        label.setText(labelBuilder);
        // For field types 3 and 6 the value is parsed as a long and shown through
        // TimeUtil.formatShortTime; the placeholder "--" is kept as is, and a value that fails to
        // parse, or is null, stays unchanged because the exception is caught.
        if (customField.getType() == 3 || customField.getType() == 6) {
            try {
                if (!content.equals("--")) {
                    content = TimeUtil.formatShortTime(Long.parseLong(content));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        contentView.setText(content);
        // Captured by the long-press listener, so the copy dialog copies the formatted text on
        // screen, not the raw value.
        final String text = content;
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyDialog(text);
                return true;
            }
        });
        // 添加到父 layout 中
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -2);
        customFieldsLayout.addView(root, lp);

    }


    /**
     * Builds the label from an optional colored "*" for required fields, followed by the name. A
     * name longer than five characters is cut to four plus "...": the six-character "客户联系方式"
     * becomes "客户联系...", while a five-character name stays whole.
     */
    private SpannableStringBuilder buildFieldLabel(CustomFieldBean customField) {
        SpannableStringBuilder label = new SpannableStringBuilder();
        // 必填标识
        int color = ColorResolver.getColor(LeaveMessageFormDetailActivity.this, R.color.primary_color);
        if (customField.getRequired() == 1) {
            label.append("*");
            // The span covers only index 0, the star, so the name appended later keeps the default
            // text color.
            label.setSpan(new ForegroundColorSpan(color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String name = customField.getName();
        if (TextUtils.isEmpty(name)) {
            return label;
        }

        if (name.length() > 5) {
            label.append(name.substring(0, 4)).append("...");
        } else {
            label.append(name);
        }

        return label;
    }



    /**
     * 弹出长按复制dialog
     */
    private void showCopyDialog(String content) {
        // A null text means there is nothing to copy, so no dialog opens.
        if (content == null) {
            return;
        }
        String textView = content.toString();
        // The dialog lists a single copy item, so any selection copies the captured text.
        DialogUtils.showListDialog(LeaveMessageFormDetailActivity.this, null, new CharSequence[]{getString(R.string.common_copy)}, true,
                which -> {
                    copyToClipboard(textView, which);
                });
    }


    private void initViews() {
        customFieldsLayout = findViewById(R.id.custom_fields_layout);
        attachFieldsLayout = findViewById(R.id.attach_fields_layout);
        inTimeView = findViewById(R.id.leave_message_form_detail_in_time_view);
        closeTimeView = findViewById(R.id.leave_message_form_detail_close_time_view);
        resolveView = findViewById(R.id.leave_message_form_detail_resolve_view);
        treatedTimeView = findViewById(R.id.leave_message_form_detail_treated_time_view);
        lastMessageView = findViewById(R.id.leave_message_form_detail_last_message_view);
        // Created here so that startSession and dismissLoading can use it after onCreate.
        loadingDialog = new LoadingDialog(this);
    }


    private void copyToClipboard(String text, int which) {
        ClipboardUtil.copy(this, text);
        ToastUtil.showShortRes(R.string.chat_item_menu_copy_completed);
    }


    /**
     * These indexes follow the order of iconRes and the menu string array built in
     * initTitleBar(). Reordering either one changes which action runs.
     */
    private void onMoreMenuClick(int index) {
        // Hides the keyboard before acting on the chosen item.
        KeyboardUtils.hideSoftInput(this);
        switch (index) {
            case 0://立即发起会话
                // Permission is checked first; without it none of the other checks run.
                if (!AccountSession.hasSessionPermission()) {
                    ToastUtil.showLong("当前企业没有会话权限");
                    break;
                }
                // A chat is refused if the visitor already has one open. For a FACEBOOK channel
                // record the close time must be non-negative and at most 24 * 60 * 60 * 1000 =
                // 86,400,000 ms ago; a record closed 25 hours earlier, or one with a negative
                // close time, only gets the toast. All other records go on to the confirmation
                // dialog.
                if (leaveMessageEntry != null && leaveMessageEntry.getUser() != null && SessionManager2.getInstance().isUserInSession(leaveMessageEntry.getUser().getId())) {
                    ToastUtil.showLong("当前用户已经在会话中，请勿重复发起");
                } else if (leaveMessageEntry != null && ChannelType.typeOfValue(leaveMessageEntry.getFromType()) == ChannelType.FACEBOOK && (leaveMessageEntry.getCloseTime() < 0 || System.currentTimeMillis() - leaveMessageEntry.getCloseTime() > 24 * 60 * 60 * 1000)) {
                    ToastUtil.showLong("已超过24小时，无法主动发起会话，请前往Facebook主页回复用户");
                } else {
                    confirmStartSession();
                }
                break;
            case 1://更多
                if (leaveMessageEntry == null) {
                    return;
                }
                LeaveMessageMoreDetailActivity.launch(this, leaveMessageEntry.getId(), "更多");
                break;
        }
    }


    private void showMoreMenu(View anchor, View root) {
        // moreMenu is created only when titleBarType is 0, which is also the only case that wires
        // a button to this method.
        moreMenu.showAsDropDown(anchor);
    }

    /**
     * 弹出确认是否接入dialog
     */
    private void confirmStartSession() {
        // The index of the pressed button goes to startSession, which acts only on 0.
        DialogUtils.createDefaultTwoButtonDialog(LeaveMessageFormDetailActivity.this, null, "立即发起会话？", true,
                which -> {
                    startSession(which);
                });
    }


    private void startSession(int which) {
        // Proceeds only for button index 0, and only when the record has both a user and a staff
        // bean; otherwise nothing is requested.
        if (which == 0) {
            if (leaveMessageEntry != null && leaveMessageEntry.getUser() != null && leaveMessageEntry.getStaffBean() != null) {
                loadingDialog.setProgressVisible(true);
                loadingDialog.setMessage("请求客服请稍后...");
                loadingDialog.show();
                // The request and the notification go out back to back. The notification carries
                // the record id as session id, the current staff id from SessionManager2 and the
                // visitor's user id, and it is sent before the request's outcome is known.
                SessionManager2.getInstance().requestSession(leaveMessageEntry.getId(), sessionCallback);
                SessionStatusMessage sessionStatusMessage = new SessionStatusMessage();
                sessionStatusMessage.setSessionid(leaveMessageEntry.getId());
                sessionStatusMessage.setStaffid(SessionManager2.getStaff().getId());
                sessionStatusMessage.setUserid(leaveMessageEntry.getUser().getId());
                CustomNotification customNotification = MessageBuilder.createCustomNotification(sessionStatusMessage);
                NIMClient.getService(MsgService.class).sendCustomNotification(customNotification);
            }
        }
    }


    private AttachFieldBean[] parseAttachFields(String value) {
        // Only a value whose trimmed form starts with "[" is handed to Gson, so plain text values
        // never reach the parser.
        if (TextUtils.isEmpty(value) || !value.trim().startsWith("[")) {
            return null;
        }
        try {
            // Malformed JSON is caught below and treated the same as having no attachments.
            return new Gson().fromJson(value, AttachFieldBean[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    private void readIntentExtras() {
        // Without the entry extra the screen stays open with empty rows after the toast, and
        // titleBarType keeps its default of 0.
        if (getIntent() == null || getIntent().getSerializableExtra(LEAVE_MESSAGE_ENTRY_TAG) == null) {
            ToastUtil.showLong("获取留言信息失败,请稍后重试...");
            return;
        }
        leaveMessageEntry = (LeaveMessageRecordItemEntry) getIntent().getSerializableExtra(LEAVE_MESSAGE_ENTRY_TAG);
        titleBarType = getIntent().getIntExtra(LEAVE_MESSAGE_FORM_TITLE_BAR_TYPE, 0);
    }

    private void dismissLoading() {
        // Every sessionCallback path calls this; the isShowing check makes a call with the dialog
        // already closed do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }


    private void initTitleBar() {
        setTitle("留言详情");
        // The popup items come from the string array paired with iconRes; onMoreMenuClick depends
        // on their order.
        if (titleBarType == 0) {
            View moreBtn = createIconButton(R.drawable.action_bar_more_icon);
            int[] iconRes = new int[]{R.drawable.actionsheet_start_conversation, R.drawable.actionsheet_iqmore_icon};
            String[] menuItems = getResources().getStringArray(R.array.leave_message_form_title_0_more_items);
            moreMenu = new ImageListPopup(this, iconRes, menuItems);
            moreMenu.setListener(index -> {
                onMoreMenuClick(index);
            });
            moreBtn.setOnClickListener(v -> {
                showMoreMenu(moreBtn, v);
            });
        } else {
            createTextButton("更多")
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Converts the record with ChatSession.transferLeaveMessageRecord and
                            // opens the other-info screen with request code 8.
                            LeaveMessageOtherInfoActivity.start(LeaveMessageFormDetailActivity.this, ChatSession.transferLeaveMessageRecord(leaveMessageEntry), 8);
                        }
                    });
        }
    }


    private void bindData() {
        if (leaveMessageEntry == null) {
            return;
        }
        inTimeView.setText(TimeUtil.formatShortTime(leaveMessageEntry.getInTime()));
        closeTimeView.setText(TimeUtil.formatShortTime(leaveMessageEntry.getCloseTime()));
        // A treated status of 1 shows the stored result; any other status shows "--".
        if (leaveMessageEntry.getTreatedStatus() == 1) {
            resolveView.setText(leaveMessageEntry.getResolve());
        } else {
            resolveView.setText("--");
        }
        treatedTimeView.setText(TimeUtil.formatShortTime(leaveMessageEntry.getTreatedTime()));

        // The scrolling movement method lets a long last message scroll inside its own text view.
        lastMessageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Claims the gesture from the parent on down and move, so the parent does not take over
        // the scroll, and hands it back on up. Returning false still lets the text view handle the
        // event itself.
        lastMessageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }

                return false;
            }
        });
        // The view keeps its layout text when there is no last message or its content is empty.
        if (leaveMessageEntry.getLastMessageBean() != null && !TextUtils.isEmpty(leaveMessageEntry.getLastMessageBean().getContent())) {
            lastMessageView.setText(leaveMessageEntry.getLastMessageBean().getContent());
        }
        List<CustomFieldBean> customFields = leaveMessageEntry.getCustomFieldBeans();
        if (customFields == null) {
            return;
        }

        // Both sections are cleared before rebuilding, so a second bindData call does not
        // duplicate rows; when the field list is null, nothing is cleared.
        customFieldsLayout.removeAllViews();
        attachFieldsLayout.removeAllViews();
        attachFieldsLayout.setVisibility(View.GONE);

        for (CustomFieldBean customField : customFields) {
            // A field with id -4 or type 7 is treated as an attachment and every other field
            // becomes a text row. For example, id 10 with type 7 and id -4 with type 1 both go to
            // addAttachField, while id 10 with type 1 goes to addCustomField.
            if (customField.getId() != -4 && customField.getType() != 7) {
                addCustomField(customField);
            } else {
                addAttachField(customField);
            }
        }
    }


    /**
     * readIntentExtras reads the entry back with getSerializableExtra and a cast, so the same keys
     * and type must be used here.
     */
    public static void start(Context context, LeaveMessageRecordItemEntry entry, int titleBarType) {
        Intent intent = new Intent(context, LeaveMessageFormDetailActivity.class);
        intent.putExtra(LEAVE_MESSAGE_ENTRY_TAG, entry);
        intent.putExtra(LEAVE_MESSAGE_FORM_TITLE_BAR_TYPE, titleBarType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message_form_detail);
        readIntentExtras();
        initViews();
        bindData();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the record's session in SessionManager2 when the screen is destroyed.
        if (leaveMessageEntry != null) {
            SessionManager2.getInstance().releaseSession(leaveMessageEntry.getId());
        }
    }


}
