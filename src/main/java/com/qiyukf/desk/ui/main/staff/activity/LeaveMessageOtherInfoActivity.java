/*
 * Shows secondary details of one leave-message session passed in as a ChatSession extra: id,
 * creation time, status with a status color, handler, handled time, validity, reason, IP region,
 * terminal, platform icon and visited page. onCreate reads the extra, finds the views, fills them,
 * and only then attaches the long-press handlers. Each row container is registered with this
 * activity as its listener, and onLongClick maps the container back to its text view and offers to
 * copy that view's current text. If the extra is missing, the views keep their layout text, but
 * long-press copy still works.
 */
package com.qiyukf.desk.ui.main.staff.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;

import com.qiyukf.logmodule.Logger;

import app.model3.ChatSession;

import util2.TimeUtil;
import util2.ClipboardUtil;
import util2.ToastUtil;

import app.chat.TextSpans;

import app.ui.dialog.DialogUtils;

/**
 * @description 留言详情的其他信息
 */
public class LeaveMessageOtherInfoActivity extends BaseActivity implements View.OnLongClickListener {

    /**
     * Intent extra key shared by start and readIntentData.
     */
    private static final String LEAVE_MESSAGE_DETAIL_DATA = "LEAVE_MESSAGE_DETAIL_DATA";//留言详情
    private TextView idView;//会话ID
    private TextView startTimeView;//会话创建时间
    private TextView statusView;//留言状态

    private TextView treatedNameView;//留言处理人

    private TextView treatedTimeView;//留言处理时间
    private TextView validView;//留言有效性
    private TextView reasonView;//留言原因

    private TextView ipView;//IP地址

    private ImageView platformIconView;//平台图标

    private TextView terminalView;//访客终端

    private TextView referrerView;//网页信息

    /**
     * Row containers used only as long-press targets; each must match its text view in
     * onLongClick.
     */
    private ConstraintLayout idLayout;//会话ID
    private ConstraintLayout startTimeLayout;//创建时间
    private ConstraintLayout statusLayout;//留言状态
    private ConstraintLayout treatedNameLayout;//处理人
    private ConstraintLayout treatedTimeLayout;//处理时间
    private ConstraintLayout validLayout;//有效性
    private ConstraintLayout reasonLayout;//原因
    private RelativeLayout terminalLayout;//终端布局
    private ConstraintLayout referrerLayout;//受访页布局
    private ConstraintLayout ipLayout;//IP地址布局

    /**
     * Null when the Intent lacks the extra; bindData then returns early, so getReasonText and
     * getTreatedStatusText are never reached.
     */
    private ChatSession detailData;//留言原始数据


    /**
     * 弹出长按复制dialog
     */
    private void showCopyDialog(CharSequence text) {
        if (text == null) {
            return;
        }
        String textView = text.toString();
        // Single-item list dialog; choosing the item copies the captured string.
        DialogUtils.showListDialog(LeaveMessageOtherInfoActivity.this, null, new CharSequence[]{getString(R.string.common_copy)}, true,
                which -> {
                    copyToClipboard(textView, which);
                });
    }


    private void initViews() {
        idView = findViewById(R.id.tv_call_session_id_call_support);
        startTimeView = findViewById(R.id.leave_message_more_detail_start_time_text);
        statusView = findViewById(R.id.leave_message_more_detail_status_text);
        treatedNameView = findViewById(R.id.tv_call_users_call_support);
        treatedTimeView = findViewById(R.id.leave_message_more_detail_treated_time_text);
        validView = findViewById(R.id.leave_message_more_detail_valid_text);
        reasonView = findViewById(R.id.leave_message_more_detail_reason_text);
        ipView = findViewById(R.id.tv_call_people_call_support);
        platformIconView = findViewById(R.id.iv_session_platform_items_chat_manager);
        terminalView = findViewById(R.id.tv_projected_location_call_support);
        referrerView = findViewById(R.id.tv_position_time_call_support);
        idLayout = findViewById(R.id.cl_session_id_call_support);
        startTimeLayout = findViewById(R.id.cl_call_focus_time_call_support);
        statusLayout = findViewById(R.id.cl_call_users_call_support);
        treatedNameLayout = findViewById(R.id.cl_call_start_time_call_support);
        treatedTimeLayout = findViewById(R.id.cl_call_duration_call_support);
        validLayout = findViewById(R.id.cl_call_end_time_call_support);
        reasonLayout = findViewById(R.id.cl_call_people_call_support);
        terminalLayout = findViewById(R.id.rl_login_content_call_support);
        ipLayout = findViewById(R.id.cl_call_note_call_support);
        referrerLayout = findViewById(R.id.cl_position_time_call_support);
    }


    private void copyToClipboard(String text, int which) {
        ClipboardUtil.copy(this, text);
        ToastUtil.showShortRes(R.string.chat_item_menu_copy_completed);
    }


    private void readIntentData() {
        // The cast expects the extra, when present, to be the ChatSession written by start.
        detailData = (ChatSession) getIntent().getSerializableExtra(LEAVE_MESSAGE_DETAIL_DATA);
    }


    private void bindData() {
        if (detailData == null) {
            return;
        }
        String id = String.valueOf(detailData.getId());
        idView.setText(id);
        startTimeView.setText(TimeUtil.formatShortTime(detailData.getStartTime()));
        statusView.setText(getTreatedStatusText());
        // Text and color come from separate mappings: a status of 5 reads "未处理" like status 0 but
        // takes the primary color rather than the status-0 color.
        statusView.setTextColor(getStatusColor(detailData.getTreatedStatus()));
        treatedNameView.setText(detailData.getTreatedName());
        treatedTimeView.setText(TimeUtil.formatShortTime(detailData.getTreatedTime()));
        // Only a value of 1 counts as valid; any other value reads as invalid.
        validView.setText(detailData.getValid() == 1 ? "有效留言" : "无效留言");
        reasonView.setText(getReasonText());
        // A missing referrer shows "--" without calling formatIp.
        ipView.setText(detailData.getReferrer() != null ? formatIp(detailData.getReferrer().getAddress()) : "--");

        terminalView.setText(detailData.getTerminalStr());
        // A null or empty terminal string falls back to "--" after being set.
        if (terminalView.getText() == null || TextUtils.isEmpty(terminalView.getText().toString())) {
            terminalView.setText("--");
        }
        //平台图标
        platformIconView.setVisibility(View.VISIBLE);
        // The icon is always shown; an unknown or null platform key gives the generic icon.
        platformIconView.setImageResource(getPlatformIconRes(detailData.getPlatformContainH5()));

        //受访页数据
        if (detailData.getReferrer() != null && !TextUtils.isEmpty(detailData.getReferrer().getTitle())) {
            // The title becomes a link to the referrer URL, and LinkMovementMethod makes the link
            // respond to taps; without a title the row shows "--", even if a URL exists.
            referrerView.setText(TextSpans.createLinkSpan(LeaveMessageOtherInfoActivity.this, detailData.getReferrer().getTitle(), detailData.getReferrer().getUrl()));
            referrerView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            referrerView.setText("--");
        }

    }


    /**
     * Matches the key ignoring case, so "WEB" and "web" both match. "wx_ma" and "wx_sdk" share one
     * icon, and null or unmatched keys fall through to channel_unknown.
     */
    private int getPlatformIconRes(String key) {
        //根据key的值判断图标资源
        if ("web".equalsIgnoreCase(key)) {
            return R.drawable.channel_web;
        } else if ("H5".equalsIgnoreCase(key)) {
            return R.drawable.channel_h5;
        } else if ("wx".equalsIgnoreCase(key)) {
            return R.drawable.channel_wx;
        } else if ("wb".equalsIgnoreCase(key)) {
            return R.drawable.channel_wb;
        } else if ("wx_ma".equalsIgnoreCase(key)) {
            return R.drawable.channel_wxma;
        } else if ("wx_sdk".equalsIgnoreCase(key)) {
            return R.drawable.channel_wxma;
        } else if ("open".equalsIgnoreCase(key)) {
            return R.drawable.channel_open;
        } else if ("wx_work".equalsIgnoreCase(key)) {
            return R.drawable.channel_wxwork;
        } else if ("douyin".equalsIgnoreCase(key)) {
            return R.drawable.channel_douyin;
        } else if ("baidu".equalsIgnoreCase(key)) {
            return R.drawable.channel_bdmp;
        } else if ("wxkf".equalsIgnoreCase(key)) {
            return R.drawable.channel_sh_wxkf;
        } else if ("facebook".equalsIgnoreCase(key)) {
            return R.drawable.channel_facebook;
        } else if ("line".equalsIgnoreCase(key)) {
            return R.drawable.channel_line;
        } else if ("twitter".equalsIgnoreCase(key)) {
            return R.drawable.channel_twitter;
        } else if ("xiaohongshu".equalsIgnoreCase(key)) {
            return R.drawable.channel_xhs;
        }
        return R.drawable.channel_unknown;
    }

    /**
     * Drops the first character and the last two, splits the rest on commas and needs at least
     * three parts; a first part equal to "中国" is left out. Traced on the middle part: "美国,加州,洛杉矶"
     * gives "美国加州 洛杉矶", and "中国,浙江,杭州" gives "浙江 杭州". A null address, or one shorter than three
     * characters, throws inside the try and is logged, leaving "--".
     */
    private String formatIp(String address) {
        String ip = "--";
        try {
            String region = address.substring(1, address.length() - 2);
            String[] split = region.split(",");
            if (!TextUtils.isEmpty(address) && split.length > 2) {
                String firstItem = split[0].equals("中国") ? "" : split[0].trim();
                ip = firstItem + split[1].trim() + " " + split[2].trim();
            } else {
                ip = "--";
            }
        } catch (Exception e) {
            Logger.i("LeaveMessageMroDetailActivity", "getSessionIp is error address is " + address, e);
        }
        return ip;
    }

    private int getStatusColor(int treatedStatus) {
        // Statuses 0 and -2 share one color, 1 has another, and every other value uses the primary
        // color.
        if (treatedStatus == 0 || treatedStatus == -2) {
            return getResources().getColor(R.color.color_FF49BFC0);
        } else if (treatedStatus == 1) {
            return getResources().getColor(R.color.color_FFFFAE4A);
        } else {
            return getResources().getColor(R.color.primary_color);
        }
    }


    /**
     * Started for result with the caller's request code; LeaveMessageFormDetailActivity passes 8.
     */
    public static void start(Activity context, ChatSession entry, int requestCode) {
        Intent intent = new Intent(context, LeaveMessageOtherInfoActivity.class);
        intent.putExtra(LEAVE_MESSAGE_DETAIL_DATA, entry);
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * Maps reasons 0 to 3 to their texts, and any other value falls back to the reason-0 text.
     * Reads detailData without a null check, so it expects the check in bindData to have passed.
     */
    public String getReasonText() {
        int reason = detailData.getLeaveMessageReason();
        if (reason == 0) {//非服务时间留言
            return "非服务时间留言";
        } else if (reason == 1) {//排队留言
            return "服务时间(排队)留言";
        } else if (reason == 2) {//无客服在线留言
            return "服务时间(无客服在线)留言";
        } else if (reason == 3) {//访客非常规行为留言
            return "访客非常规行为留言";
        }
        return "非服务时间留言";
    }

    /**
     * Statuses 1, 0 and -2 have their own texts; any other value reads as unhandled, the same as
     * 0.
     */
    public String getTreatedStatusText() {
        int treatedStatus = detailData.getTreatedStatus();
        if (treatedStatus == 1) {
            return "已处理";
        } else if (treatedStatus == 0) {
            return "未处理";
        } else if (treatedStatus == -2) {
            return "未分配";
        }
        return "未处理";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message_more_detail);
        readIntentData();
        initViews();
        bindData();
        // Bound after initViews so that each layout field is set, and bound even when detailData
        // is null.
        bindLongClickListeners();
    }

    private void bindLongClickListeners() {
        idLayout.setOnLongClickListener(this);
        startTimeLayout.setOnLongClickListener(this);
        statusLayout.setOnLongClickListener(this);
        treatedNameLayout.setOnLongClickListener(this);
        treatedTimeLayout.setOnLongClickListener(this);
        validLayout.setOnLongClickListener(this);
        reasonLayout.setOnLongClickListener(this);
        terminalLayout.setOnLongClickListener(this);
        referrerLayout.setOnLongClickListener(this);
        ipLayout.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // An identity comparison against the stored containers picks the row. The copied text is
        // the view's current text via toString, so the visited-page row gives the displayed title,
        // and rows that fell back give "--".
        if (v == idLayout) {
            showCopyDialog(idView.getText());
        } else if (v == startTimeLayout) {
            showCopyDialog(startTimeView.getText());
        } else if (v == statusLayout) {
            showCopyDialog(statusView.getText());
        } else if (v == treatedNameLayout) {
            showCopyDialog(treatedNameView.getText());
        } else if (v == treatedTimeLayout) {
            showCopyDialog(treatedTimeView.getText());
        } else if (v == validLayout) {
            showCopyDialog(validView.getText());
        } else if (v == reasonLayout) {
            showCopyDialog(reasonView.getText());
        } else if (v == terminalLayout) {
            showCopyDialog(terminalView.getText());
        } else if (v == referrerLayout) {
            showCopyDialog(referrerView.getText());
        } else if (v == ipLayout) {
            showCopyDialog(ipView.getText());
        }
        // Returns true for every view, so the long press is consumed and no click follows it.
        return true;
    }
}
