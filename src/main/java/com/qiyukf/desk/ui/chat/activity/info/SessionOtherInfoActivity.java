/*
 * Shows the details of one chat session passed in the launching Intent, and loads the session's
 * service-note templates and their custom fields from the remote API. onCreate reads the session,
 * fills the static views, wires the copy and click handlers, then starts a chain of async calls:
 * template list, then the first template's field definitions, then the session's CRM values, whose
 * callback fills the custom-fields view. The templates field keeps the last list for the template
 * edit screen, and a result from that screen (request 10001) restarts the chain. A result from the
 * remark screen (request 8) copies the new description into the session and is passed on to this
 * activity's caller.
 */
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
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.main.staff.activity.ServerNoteTemplateEditActivity;
import com.qiyukf.desk.ui.main.view.CrmCustomFieldsView;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.ServerNoteTemplateListResponse;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import com.qiyukf.common.util.inject.ViewInject;
import com.qiyukf.common.util.JsonUtils;

import app.model3.ChatSession;
import app.model3.SessionModifyInfo;

import java.util.ArrayList;
import java.util.List;

import app.util2.ViewUtils;

import util2.TimeUtil;

import app.chat.TextSpans;

import app.session.AccountSession;

import app.session2.PrefsStore;

import app.ui.dialog.DialogUtils;

import util2.ClipboardUtil;

import com.qiyukf.logmodule.Logger;

import org.json.JSONObject;

public class SessionOtherInfoActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    @ViewInject(R.id.avatar)
    private ImageView avatar;

    @ViewInject(R.id.staffName)
    private TextView staffName;

    @ViewInject(R.id.name)
    private TextView name;

    @ViewInject(R.id.sessionId)
    private TextView sessionId;

    @ViewInject(R.id.category)
    private TextView category;

    @ViewInject(R.id.status)
    private TextView status;

    @ViewInject(R.id.startTime)
    private TextView startTime;

    @ViewInject(R.id.accessTime)
    private TextView accessTime;

    @ViewInject(R.id.endTime)
    private TextView endTime;

    @ViewInject(R.id.address)
    private TextView address;

    @ViewInject(R.id.sessionIdLayout)
    private LinearLayout sessionIdLayout;

    @ViewInject(R.id.templateTips)
    private TextView templateTips;

    @ViewInject(R.id.templateName)
    private TextView templateName;

    @ViewInject(R.id.customFields)
    private CrmCustomFieldsView customFields;

    /**
     * Deserialized from the "session" extra in onCreate. Every loader and click handler reads its
     * id, so it must be set before initViewInjection and the first load.
     */
    private ChatSession session;

    /**
     * Null until the first template list arrives; onClick ignores taps on templateTips while it is
     * null.
     */
    private ServerNoteTemplateListResponse templates;

    /**
     * Receives a template's field definitions, fetches the session's CRM record, and writes values
     * into those same field objects in place before handing the list to the view. Ids -1, -2 and
     * -3 are slots filled from the record's status, category and description; any other field of
     * type 6 has its JSON value replaced by its "path" string.
     */
    private void loadCrmCustomFields(List<CrmCustomfieldsResponse.CustomField> customFields) {
        ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse.CustomField>> callback = new ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse.CustomField>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<CrmCustomfieldsResponse.CustomField> response) {
                // With a null result nothing is written, so the view keeps whatever it showed
                // before.
                if (response.getResult() != null) {
                    CrmCustomfieldsResponse.CustomField baseResponse = response.getResult();
                    for (CrmCustomfieldsResponse.CustomField Field : customFields) {
                        if (Field.getId() == -1) {
                            Field.setValue(baseResponse.getValue());
                            Field.setType(1);
                            // Status 0, 1 or 2 overwrites the value copied just above with one of
                            // three fixed labels; any other status keeps the record's own value.
                            if (baseResponse.getStatus() == 0) {
                                Field.setValue("未解决");
                            } else if (baseResponse.getStatus() == 1) {
                                Field.setValue("已解决");
                            } else if (baseResponse.getStatus() == 2) {
                                Field.setValue("解决中");
                            }
                        } else if (Field.getId() == -2) {
                            Field.setCategory(baseResponse.getCategory());
                            Field.setValue(baseResponse.getCategory().getPath());
                        } else if (Field.getId() == -3) {
                            Field.setDescription(baseResponse.getDescription());
                            Field.setValue(baseResponse.getDescription());
                        } else if (Field.getType() == 6) {
                            // For example the value {"path":"A/B"} becomes "A/B". A missing "path"
                            // key or a null parse result gives an empty value, while a parse that
                            // throws is caught and leaves the value unchanged.
                            try {
                                JSONObject jsonObject = JsonUtils.parseObject(Field.getValue());
                                String value = "";
                                if (jsonObject != null && jsonObject.has("path") && jsonObject.getString("path") != null) {
                                    value = jsonObject.getString("path");
                                }
                                Field.setValue(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The view field is checked before use because this callback runs later, after
                    // the request completes.
                    if (SessionOtherInfoActivity.this.customFields != null) {
                        SessionOtherInfoActivity.this.customFields.setFieldDatas(customFields);
                    }
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class).selectCrmCustomFieldsApi(session.getId(), PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * Fetches the field definitions of the given template for this session and passes a non-null
     * list on to loadCrmCustomFields, which adds the values.
     */
    private void loadServerNoteCustomFields(int templateId) {
        ActivityCallback<QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>> callback = new ActivityCallback<QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>> response) {
                if (response.getResult() != null) {
                    loadCrmCustomFields(response.getResult());
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class).selectServerNoteCustomFieldsApi(session.getId(), templateId, PrefsStore.getTokenValue()).enqueue(callback);
    }

    private void loadServerNoteTemplates() {
        ActivityCallback<QiyukfApiBase<ServerNoteTemplateListResponse>> callback = new ActivityCallback<QiyukfApiBase<ServerNoteTemplateListResponse>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<ServerNoteTemplateListResponse> response) {
                // The first template becomes the shown and selected one, and its id drives the
                // field load. The selected flag travels with the list to the edit screen in
                // onClick.
                if (response.getResult() != null) {
                    templates = response.getResult();
                    templateName.setText(templates.getTemplates().get(0).getName());
                    templates.getTemplates().get(0).setSelected(true);
                    loadServerNoteCustomFields(templates.getTemplates().get(0).getId());
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class).selectServerNoteTemplateListApi(session.getId(), PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * Drops the first character and the last two, splits on commas and needs at least three parts.
     * For example "[France, Ile, Paris]." gives "France", " Ile", " Paris", returned as "FranceIle
     * Paris". A null or too-short input throws in substring and ends in the catch with "--".
     */
    private String formatIpAddress(String address) {
        try {
            String[] ipAddr = address.substring(1, address.length() - 2).split(",");
            if (TextUtils.isEmpty(address) || ipAddr.length <= 2) {
                return "--";
            }
            // A country equal to the fixed string, compared before trimming, is left out, so only
            // region and city show.
            String country = ipAddr[0].equals("中国") ? "" : ipAddr[0].trim();
            String region = ipAddr[1].trim();
            String city = ipAddr[2].trim();
            return country + region + " " + city;
        } catch (Exception e) {
            Logger.i("SessionUserInfoActivity", "getSessionIp is error address is " + address, e);
            return "--";
        }
    }

    /**
     * Matches the platform string case-insensitively; wx_ma and wx_sdk share one icon, and null or
     * any unlisted value gives the unknown icon.
     */
    private int getPlatformIconRes(String platform) {
        if ("web".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_web_icon;
        }
        if ("H5".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_h5_icon;
        }
        if ("wx".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_wx_icon;
        }
        if ("wb".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_wb_icon;
        }
        if ("wx_ma".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_wx_ma_icon;
        }
        if ("wx_sdk".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_wx_ma_icon;
        }
        if ("open".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_open_icon;
        }
        if ("wx_work".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_wx_work_icon;
        }
        if ("douyin".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_douyin_icon;
        }
        if ("baidu".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_baidu_icon;
        }
        if ("wxkf".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_wxkf_icon;
        }
        if ("facebook".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_facebook_icon;
        }
        if ("line".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_line_icon;
        }
        if ("twitter".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_twitter_icon;
        }
        if ("xiaohongshu".equalsIgnoreCase(platform)) {
            return R.drawable.qiyu_platform_xiaohongshu_icon;
        }
        return R.drawable.qiyu_platform_unknown_icon;
    }

    /**
     * The dialog offers a single item, so any selection copies the whole content.
     */
    private void copyToClipboard(String content, int which) {
        ClipboardUtil.copyText(this, content);
    }

    private void showCopyDialog(final String content) {
        DialogUtils.showListDialog(this,
                null,
                new CharSequence[] { getString(R.string.qiyu_copy_to_clipboard) },
                true,
                (which) -> copyToClipboard(content, which));
    }

    /**
     * The session goes in as a Serializable extra under "session", the key onCreate reads back.
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance on top of the stack, and starting for
     * a result lets remark changes flow back to the caller.
     */
    public static void start(Activity activity, ChatSession session, int requestCode) {
        Intent intent = new Intent(activity, SessionOtherInfoActivity.class);
        intent.putExtra("session", session);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fills the views that depend only on the session, so it must run after the session is read in
     * onCreate. A robot session shows a fixed label for the staff name; a session with neither a
     * robot nor a staff member keeps the layout's text.
     */
    private void initViewInjection() {
        sessionId.setText(String.valueOf(session.getId()));
        if (session.isRobot()) {
            staffName.setText("机器人");
        } else if (session.getStaff() != null) {
            staffName.setText(session.getStaff().getRealname());
        }
        avatar.setVisibility(View.VISIBLE);
        avatar.setImageResource(getPlatformIconRes(session.getPlatformContainH5()));

        status.setText(session.getTerminalStr());

        // Referrer
        name.setText(TextSpans.createLinkSpan(
                this,
                session.getReferrer().getTitle(),
                session.getReferrer().getUrl()));
        // Without LinkMovementMethod the link span in the referrer title would show but not
        // respond to taps.
        name.setMovementMethod(LinkMovementMethod.getInstance());

        // 分类
        category.setText(TextUtils.isEmpty(session.getCategoryDescription()) ? "--" : session.getCategoryDescription());
        // 进线时间
        startTime.setText(TimeUtil.formatShortTime(session.getInTime()));

        // 接入时间
        accessTime.setText(TimeUtil.formatShortTime(session.getStartTime()));

        // 结束时间
        if (session.getCloseTime() == -1 || !AccountSession.isCloseTimeEnabled()) {
            // A close time of -1 or a disabled close-time setting both show "--" instead of a
            // formatted time.
            this.endTime.setText("--");
        } else {
            endTime.setText(TimeUtil.formatShortTime(session.getCloseTime()));
        }

        this.address.setText(formatIpAddress(session.getReferrer().getAddress()));
    }

    /**
     * Any result other than RESULT_OK returns first, so a cancelled remark edit or template edit
     * changes nothing and does not reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 8:
                if (data != null) {
                    ChatSession responseSession = (ChatSession) data.getSerializableExtra(
                            "MODIFY_REMARK_DATA_TAG");
                    // The description is copied only when the returned session has the same id;
                    // the data intent is passed back either way, so the caller also sees the
                    // change.
                    if (responseSession.getId() == session.getId()) {
                        session.setDescription(responseSession.getDescription());
                    }
                    setResult(Activity.RESULT_OK, data);
                }
                break;
        }
        // Reloads the template chain so that edits from the template screen show here.
        if (requestCode == 10001) {
            loadServerNoteTemplates();
        }
    }

    /**
     * The remark button sends the session's id, category id, status value and description with
     * request 8, which onActivityResult handles. The template tip sends a copy of the template
     * list, the switchable flag and the session id with request 10001.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_setting:
                SessionModifyInfo modifyInfo = new SessionModifyInfo();
                modifyInfo.setSessionId(session.getId());
                modifyInfo.setCategoryId(session.getCategory().getId());
                modifyInfo.setStatusValue(session.getStatus().value());
                modifyInfo.setDecoration(session.getDescription());
                RemarkActivity.start(this, modifyInfo, 8);
                break;
            case R.id.templateTips:
                if (templates == null) {
                    return;
                }
                ServerNoteTemplateEditActivity.Companion.startForResult(
                        SessionOtherInfoActivity.this,
                        10001,
                        new ArrayList<>(templates.getTemplates()),
                        templates.getSwitchable(),
                        session.getId());

                break;

        }
    }

    /**
     * The layout must be set before the view fields are used, and the session read before
     * initViewInjection and the loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiyu_activity_sessioncustomerinfo);
        session = (ChatSession) getIntent().getSerializableExtra("session");
        initViewInjection();
        // The session id row uses its own copy dialog through onLongClick, while the other rows
        // use the shared long-click copy helper.
        sessionIdLayout.setOnLongClickListener(this);
        int[] copyLabels = { R.id.staffNameLayout, R.id.categoryLayout, R.id.startTimeLayout, R.id.accessTimeLayout,
                R.id.endTimeLayout, R.id.addressLayout, R.id.statusLayout, R.id.nameLayout };
        int[] copyTextViews = { R.id.staffName, R.id.category, R.id.startTime, R.id.accessTime, R.id.endTime, R.id.address,
                R.id.status, R.id.name, R.id.sessionTime };
        ViewUtils.setLongClickCopy(this, copyLabels, copyTextViews);

        templateTips.setOnClickListener(this);
        findViewById(R.id.user_setting).setOnClickListener(this);
        loadServerNoteTemplates();
    }

    /**
     * Returns true for every view, so any long click that reaches this listener is consumed even
     * when nothing is shown.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == sessionIdLayout) {
            showCopyDialog(sessionId.getText().toString());
        }
        return true;
    }
}
