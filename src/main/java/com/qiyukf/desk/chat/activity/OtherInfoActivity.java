/*
 * Shows details of one session: the serving staff, the visitor's terminal, the referring page as a
 * link, the category, the resolution status and the remark. The session arrives as a serializable
 * extra under "session", and init fills every view from it once. Tapping the remark row opens the
 * remark editor with request code 8. A returned session replaces the held one, refreshes the
 * remark text and is passed on as this screen's own result, so a caller using startForResult sees
 * the edit.
 */
package com.qiyukf.desk.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.activity.BaseActivity;
import com.qiyukf.desk.chat.helper.SpanUtil;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.model.constant.SessionFromType;
import com.qiyukf.desk.model.constant.SessionStatus;
import com.qiyukf.desk.utils.binding.Bind;

import eu.bitwalker.useragentutils.UserAgent;

/**
 * 顾客其他信息Activity
 */

public class OtherInfoActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.ll_remark)
    private LinearLayout llRemark;

    @Bind(R.id.tv_staff_name)
    private TextView tvStaffName;
    @Bind(R.id.tv_terminal)
    private TextView tvTerminal;
    @Bind(R.id.tv_referrer)
    private TextView tvReferrer;
    @Bind(R.id.tv_category)
    private TextView tvCategory;
    @Bind(R.id.tv_status)
    private TextView tvStatus;
    @Bind(R.id.tv_remark_content)
    private TextView tvRemarkContent;

    private UnicornSession mSession;

    public static void start(Context context, UnicornSession session) {
        Intent intent = new Intent(context, OtherInfoActivity.class);
        intent.putExtra("session", session);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Adding the new task flag lets this start from a context that is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, UnicornSession session, int requestCode) {
        Intent intent = new Intent(activity, OtherInfoActivity.class);
        intent.putExtra("session", session);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_info);

        mSession = (UnicornSession) getIntent().getSerializableExtra("session");

        init();

        llRemark.setOnClickListener(this);
    }

    private void init() {
        // Robot-handled sessions show a fixed robot label instead of a staff name.
        tvStaffName.setText(mSession.isRobot() ? "机器人" : mSession.getStaff().getRealname());

        SessionFromType sessionFromType = mSession.getFromType();

        // Only WeChat and NIM sources set the terminal. Other source types, or NIM with a platform
        // other than android, ios or web, leave the view unchanged.
        if (sessionFromType == SessionFromType.WEIXIN) {
            tvTerminal.setText("微信");
        } else if (sessionFromType == SessionFromType.NIM) {
            if (mSession.getReferrer().getPlatform().equalsIgnoreCase("android") ||
                    mSession.getReferrer().getPlatform().equalsIgnoreCase("ios")) {
                tvTerminal.setText(mSession.getReferrer().getPlatform() + " " +
                        mSession.getReferrer().getUserAgent());
            } else if (mSession.getReferrer().getPlatform().equalsIgnoreCase("web")) {
                // Web user agents are parsed and shown as "OS (Browser version)", dropping the
                // version and its space when the parser gives none.
                UserAgent userAgent = UserAgent.parseUserAgentString(mSession.getReferrer().getUserAgent());
                StringBuilder userAgentStr = new StringBuilder();
                userAgentStr.append(userAgent.getOperatingSystem().getName()).append(" (")
                        .append(userAgent.getBrowser().getName());
                if (userAgent.getBrowserVersion() != null && !TextUtils.isEmpty(userAgent.getBrowserVersion().getVersion())) {
                    userAgentStr.append(" ").append(userAgent.getBrowserVersion().getVersion()).append(")");
                } else {
                    userAgentStr.append(")");
                }
                tvTerminal.setText(userAgentStr.toString());
            }
        }

        // The link movement method is what makes the clickable span in the referrer text respond
        // to taps.
        tvReferrer.setText(SpanUtil.getClickableSpan(
                this, mSession.getReferrer().getTitle(), mSession.getReferrer().getUrl()));
        tvReferrer.setMovementMethod(LinkMovementMethod.getInstance());
        // An empty category name shows as an unclassified label.
        tvCategory.setText(TextUtils.isEmpty(mSession.getCategory().getName()) ? "未分类" : mSession.getCategory().getName());

        // Any status other than resolved counts as unresolved and is drawn in red; resolved is
        // drawn in grey.
        tvStatus.setText(mSession.getStatus() == SessionStatus.RESOLVED ? "已解决" : "未解决");
        tvStatus.setTextColor(mSession.getStatus() == SessionStatus.RESOLVED ? getResources().getColor(R.color.ysf_grey_999999) : getResources().getColor(R.color.ysf_red_f96868));

        tvRemarkContent.setText(TextUtils.isEmpty(mSession.getDescription()) ? getString(R.string.hint_activity_more_tv_remark) : mSession.getDescription());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_remark:
                RemarkActivity.startForResult(this, mSession, 8);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 8) {
                UnicornSession session = (UnicornSession) data.getSerializableExtra("session");
                // Unlike MoreActivity, no id check is done here; the returned session always
                // replaces the shown one.
                mSession = session;

                tvRemarkContent.setText(TextUtils.isEmpty(mSession.getDescription()) ? getString(R.string.hint_activity_more_tv_remark) : mSession.getDescription());
                // Forwarding the remark result lets MessageHistoryActivity, when it launched this
                // screen, pass the edited session on in turn.
                setResult(RESULT_OK, data);
            }
        }
    }

}
