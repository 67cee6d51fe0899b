package com.qiyukf.desk.ui.chat.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.injection.annotation.ViewInject;
import com.qiyukf.desk.model.constant.SessionFromType;
import com.qiyukf.desk.model.constant.SessionStatus;
import com.qiyukf.desk.model.entity.SessionInfo;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.helper.ReferrerHelper;

import eu.bitwalker.useragentutils.UserAgent;

/**
 * Shows a session's details. Only the remark can be edited, and the updated session is passed back
 * to the caller.
 */
public class OtherInfoActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_staff_name)
	private TextView staffNameText;

	@ViewInject(R.id.tv_terminal)
	private TextView terminalText;

	@ViewInject(R.id.tv_referrer)
	private TextView referrerText;

	@ViewInject(R.id.iv_mini_app_icon)
	private ImageView miniAppIcon;

	@ViewInject(R.id.tv_category)
	private TextView categoryText;

	@ViewInject(R.id.tv_status)
	private TextView statusText;

	@ViewInject(R.id.ll_remark)
	private LinearLayout remarkLayout;

	@ViewInject(R.id.tv_remark_content)
	private TextView remarkText;

	private SessionInfo sessionInfo;

	/**
	 * The caller receives the result under request code 8.
	 */
	public static void start(Activity activity, SessionInfo sessionInfo) {
		Intent intent = new Intent(activity, OtherInfoActivity.class);
		intent.putExtra("session", sessionInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(intent, 8);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_other_info);

		// Requires a SessionInfo under "session". Its client and category are read without null
		// checks.
		sessionInfo = (SessionInfo)getIntent().getSerializableExtra("session");

		// Hidden by default; only the MINIAPP and WEIBO branches show the icon.
		miniAppIcon.setVisibility(View.GONE);
		// A robot session takes precedence over the staff name. With neither, the layout's text
		// stays.
		if (sessionInfo.robot) {
			staffNameText.setText("机器人");
		} else if (sessionInfo.staff != null) {
			staffNameText.setText(sessionInfo.staff.name);
		}

		if (SessionFromType.fromValue(sessionInfo.fromType) == SessionFromType.WEIXIN) {
			terminalText.setText("微信");
		} else if (SessionFromType.fromValue(sessionInfo.fromType) == SessionFromType.NIM) {
			// Platforms are compared ignoring case. Any other platform leaves the terminal text
			// unset.
			if (sessionInfo.client.platform.equalsIgnoreCase("android") || sessionInfo.client.platform.equalsIgnoreCase("ios")) {
				terminalText.setText(sessionInfo.client.platform + " " + sessionInfo.client.detail);
			} else if (sessionInfo.client.platform.equalsIgnoreCase("web")) {
				StringBuilder desc = new StringBuilder();
				// Builds "first (second third)", or "first (second)" when the third part is null
				// or empty.
				UserAgent parser = UserAgent.parseUserAgentString(sessionInfo.client.detail);
				desc.append(parser.getOperatingSystem().getName()).append(" (").append(parser.getBrowser().getName());
				if (parser.getBrowserVersion() != null && !TextUtils.isEmpty(parser.getBrowserVersion().getVersion())) {
					desc.append(" ").append(parser.getBrowserVersion().getVersion()).append(")");
				} else {
					desc.append(")");
				}
				terminalText.setText(desc.toString());
			}
		} else if (SessionFromType.fromValue(sessionInfo.fromType) == SessionFromType.MINIAPP) {
			// An empty detail falls back to the default label.
			String name = TextUtils.isEmpty(sessionInfo.client.detail) ? "小程序" : sessionInfo.client.detail;
			terminalText.setText(name);
			miniAppIcon.setVisibility(View.VISIBLE);
			miniAppIcon.setImageResource(R.drawable.ic_miniapp_icon);
		} else if (SessionFromType.fromValue(sessionInfo.fromType) == SessionFromType.WEIBO) {
			String name = TextUtils.isEmpty(sessionInfo.client.detail) ? "新浪微博" : sessionInfo.client.detail;
			terminalText.setText(name);
			miniAppIcon.setVisibility(View.VISIBLE);
			miniAppIcon.setImageResource(R.drawable.ysf_ic_weibo_icon);
		}

		// LinkMovementMethod makes links in the formatted referrer clickable.
		referrerText.setText(ReferrerHelper.format(this, sessionInfo.client.referrerTitle, sessionInfo.client.referrerUrl));
		referrerText.setMovementMethod(LinkMovementMethod.getInstance());

		categoryText.setText(TextUtils.isEmpty(sessionInfo.category.name) ? "未分类" : sessionInfo.category.name);
		// Any status other than RESOLVED shows as unresolved, in red instead of grey.
		statusText.setText(SessionStatus.fromValue(sessionInfo.status) == SessionStatus.RESOLVED ? "已解决" : "未解决");
		statusText.setTextColor(SessionStatus.fromValue(sessionInfo.status) == SessionStatus.RESOLVED
				? getResources().getColor(R.color.ysf_grey_999999)
				: getResources().getColor(R.color.ysf_red_f96868));
		// An empty remark shows the hint text.
		remarkText.setText(TextUtils.isEmpty(sessionInfo.remark)
				? getString(R.string.hint_activity_more_tv_remark)
				: sessionInfo.remark);

		remarkLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_remark:
			RemarkActivity.start(this, sessionInfo);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == 8) {
				// The returned session replaces the current one, and the same data is forwarded so
				// the caller sees the new remark.
				sessionInfo = (SessionInfo)data.getSerializableExtra("session");
				remarkText.setText(TextUtils.isEmpty(sessionInfo.remark)
						? getString(R.string.hint_activity_more_tv_remark)
						: sessionInfo.remark);

				setResult(Activity.RESULT_OK, data);
			}
		}
	}
}
