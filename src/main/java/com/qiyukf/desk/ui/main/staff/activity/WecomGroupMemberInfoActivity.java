/*
 * Shows a profile screen for one group member passed in the launching intent. onCreate reads the
 * member, an optional list of foreign fields and a session id, binds the views, then calls
 * loadData. loadData either renders the member's local fields at once, or shows a loading dialog
 * and sends a CRM detail request plus, when tags apply, a tags request. Both callbacks decrement
 * the shared pendingRequestCount, and the last one to finish dismisses the dialog and falls back
 * to local info if no CRM detail was bound. The crmDetailLoaded flag and the cached tags let the
 * tags response render correctly whichever request returns first.
 */
package com.qiyukf.desk.ui.main.staff.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.main.view.CrmCustomFieldsView;
import com.qiyukf.desk.widget.flowlayout.FlowLayout;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.WecomGroupInfo;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomForeignResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse;
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.ArrayList;
import java.util.List;

import app.util2.ViewUtils;

import app.crypto.TextUtil;

import app.session.FeatureSwitch;

import app.session.AccountSession;

import app.util.DrawableUtil;

import retrofit2.Call;

import app.session2.PrefsStore;

import app.ui.dialog.LoadingDialog;
public class WecomGroupMemberInfoActivity extends BaseActivity {

    /**
     * Intent extra keys shared by start and onCreate; the session id key is written inline in both
     * places instead.
     */
    private static final String EXTRA_GROUP_MEMBER = "extra_wecom_group_member";
    private static final String EXTRA_GROUP_FOREIGN_FIELDS = "extra_wecom_group_foreign_fields";

    /**
     * Non-null after onCreate passes its check; every render and request method reads it without a
     * null test.
     */
    private WecomGroupInfo.Member member;
    private LinearLayout basicInfoLayout;
    private LinearLayout visitorRemarkLayout;
    private View tagsDivider;
    private FlowLayout tagsLayout;
    private TextView emptyTagsView;
    private CrmCustomFieldsView foreignFieldsView;
    private CrmCustomFieldsView customFieldsView;
    private LoadingDialog loadingDialog;

    /**
     * Stays 0 when the launching intent carried no session id.
     */
    private long sessionId;
    /**
     * Starts empty so lookups, hidden checks and sorting work when no list was passed; onCreate
     * replaces it only with a List extra.
     */
    private List<CrmCustomForeignResponse> foreignFields = new ArrayList<>();

    private Call<QiyukfApiBase<CrmCustomfieldsResponse>> crmDetailCall;
    private Call<QiyukfApiBase<List<UserTagsBean>>> tagsCall;
    /**
     * Number of enqueued requests whose onFinish has not yet run; set to 1 or 2 before anything is
     * enqueued.
     */
    private int pendingRequestCount;
    /**
     * True only after a full render path finished building the views; resetInfoViews clears it,
     * and the tags callback renders only while it is true.
     */
    private boolean crmDetailLoaded;
    /**
     * Tags from the server, or null until a tags response with a non-null result arrives, in which
     * case resolveTags uses the member's own tags.
     */
    private List<UserTagsBean> tags;

    /**
     * Copies foreignFields into a new ArrayList so it travels as a serializable extra; a null list
     * omits the extra and the screen keeps its empty list.
     */
    public static void start(Context context, WecomGroupInfo.Member member, long sessionId, List<CrmCustomForeignResponse> foreignFields) {
        Intent intent = new Intent(context, WecomGroupMemberInfoActivity.class);
        intent.putExtra(EXTRA_GROUP_MEMBER, member);
        intent.putExtra("extra_wecom_group_session_id", sessionId);
        if (foreignFields != null) {
            intent.putExtra(EXTRA_GROUP_FOREIGN_FIELDS, new ArrayList<>(foreignFields));
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("群成员资料");
        setContentView(R.layout.activity_wecom_group_member_info);
        // Without a member the activity closes before bindViews, so no other method runs against a
        // null member.
        member = (WecomGroupInfo.Member) getIntent().getSerializableExtra(EXTRA_GROUP_MEMBER);
        if (member == null) {
            finish();
            return;
        }
        // Unchecked cast: the elements are assumed to be CrmCustomForeignResponse as written by
        // start.
        Object object = getIntent().getSerializableExtra(EXTRA_GROUP_FOREIGN_FIELDS);
        if (object instanceof List) {
            foreignFields = (List<CrmCustomForeignResponse>) object;
        }
        sessionId = getIntent().getLongExtra("extra_wecom_group_session_id", 0);
        bindViews();
        loadData();
    }

    /**
     * When both the user id and the CRM id are null or blank, no request is made and local info is
     * shown without a loading dialog.
     */
    private void loadData() {
        if (TextUtils.isEmpty(trimOrNull(member.getUserId())) && TextUtils.isEmpty(trimOrNull(member.getCrmId()))) {
            showLocalMemberInfo();
            return;
        }
        showLoading();
        // Set before enqueuing so each onFinish decrements against the full total; for an external
        // user with tags enabled it is 2, the first finish leaves 1 and returns, the second
        // reaches 0.
        pendingRequestCount = shouldLoadTags() ? 2 : 1;
        ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse>> crmDetailCallback = new ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<CrmCustomfieldsResponse> response) {
                // A null result leaves crmDetailLoaded false, so onRequestFinished later shows
                // local info instead.
                if (!WecomGroupMemberInfoActivity.this.isFinishing() && response.getResult() != null) {
                    bindCrmDetail(response.getResult());
                }
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<CrmCustomfieldsResponse>> call, boolean hasError) {
                onRequestFinished();
            }
        };
        crmDetailCall = RPCApiFactory.create(QiyukfApi.class).getWecomGroupMemberCrmDetail(
                trimOrNull(member.getCrmId()),
                PrefsStore.getToken(),
                trimOrNull(member.getUserId()),
                sessionId
        );
        crmDetailCall.enqueue(crmDetailCallback);
        // Uses the same shouldLoadTags check as the count above, so the count and the requests
        // sent stay in step.
        if (shouldLoadTags()) {
            loadTags();
        }
    }

    /**
     * Sends the tags request; the response is cached in tags and rendered here only if the CRM
     * detail views already exist, otherwise bindCrmDetail renders it later.
     */
    private void loadTags() {
        ActivityCallback<QiyukfApiBase<List<UserTagsBean>>> tagsCallback = new ActivityCallback<QiyukfApiBase<List<UserTagsBean>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<UserTagsBean>> response) {
                if (response.getResult() != null) {
                    tags = response.getResult();
                }
                // If this response beats the CRM detail, rendering now would be wiped by
                // resetInfoViews, so it waits and bindCrmDetail picks up the cached tags.
                if (!WecomGroupMemberInfoActivity.this.isFinishing() && crmDetailLoaded) {
                    renderTags(resolveTags());
                }
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<List<UserTagsBean>>> call, boolean hasError) {
                onRequestFinished();
            }
        };
        tagsCall = RPCApiFactory.create(QiyukfApi.class).getWecomGroupMemberCrmTags(
                trimOrNull(member.getCrmId()),
                trimOrNull(member.getUserId()),
                PrefsStore.getToken()
        );
        tagsCall.enqueue(tagsCallback);
    }

    /**
     * Runs from both callbacks' onFinish, on success or error; only the call that brings the count
     * to 0 acts, and it does nothing while the activity is finishing, leaving onDestroy to dismiss
     * the dialog.
     */
    private void onRequestFinished() {
        pendingRequestCount--;
        if (pendingRequestCount > 0 || isFinishing()) {
            return;
        }
        if (!crmDetailLoaded) {
            showLocalMemberInfo();
        }
        dismissLoading();
    }

    /**
     * Members without an external user get the short fallback rows; otherwise each value prefers a
     * foreign field, then the CRM response, then the member. Basic rows always appear, showing
     * "--" when blank, while optional rows appear only when their value is non-blank.
     */
    private void bindCrmDetail(CrmCustomfieldsResponse customfields) {
        resetInfoViews();
        if (!hasExternalUser()) {
            showFallbackCrmInfo(customfields);
            crmDetailLoaded = true;
            return;
        }

        addBasicRow("姓名", firstNonEmpty(
                getForeignValue("real_name"),
                customfields.getName(),
                member.getDisplayName()
        ));
        addOptionalRow("Foreign ID", customfields.getForeignId());
        addOptionalRow("昵称", firstNonEmpty(customfields.getExternalName(), member.getExternalUserName()));
        addOptionalRow("群昵称", firstNonEmpty(customfields.getMemberNickName(), member.getMemberNickName()));
        // A hidden foreign field drops the phone or email row entirely rather than showing "--".
        if (!isForeignFieldHidden("mobile_phone")) {
            addBasicRow("手机", resolvePhone(customfields));
        }
        if (!isForeignFieldHidden("email")) {
            addBasicRow("邮箱", firstNonEmpty(getForeignValue("email"), customfields.getEmail()));
        }
        addBasicRow("地址", customfields.getAddress());
        addOptionalRow("企业微信部门", customfields.getWecomDepartment());
        addOptionalRow("企微主体", customfields.getWxCorpName());
        addOptionalRow("企微添加人", joinValues(customfields.getWxfollowerNicks()));
        addOptionalRow("企微备注名", customfields.getRemark());
        addOptionalRow("企微备注企业", customfields.getCorpName());
        addOptionalRow("企微备注电话", maskPhones(customfields.getMobiles()));
        addOptionalRow("企微描述", customfields.getDesc());
        addBasicRow("等级", normalizeVipLevel(customfields.getVipLevel()));
        // Uses server tags if the tags response already arrived, otherwise the member's tags until
        // the tags callback re-renders.
        if (FeatureSwitch.isTagEnabled()) {
            renderTags(resolveTags());
        }
        refreshForeignFields();
        addRemarkRow("访客备注", customfields.getRemarks());
        List<CrmCustomfieldsResponse.CustomField> customFields = customfields.getCustomFieldValues();
        customFieldsView.setVisibility(customFields == null || customFields.isEmpty() ? View.GONE : View.VISIBLE);
        if (customFields != null && !customFields.isEmpty()) {
            customFieldsView.setFieldDatas(customFields);
        }
        // Set last so a tags response arriving now renders into fully built views.
        crmDetailLoaded = true;
    }

    /**
     * Builds the same row layout from member data only, with the CRM-only rows left blank so they
     * show "--"; used when there are no ids or no CRM detail was bound.
     */
    private void showLocalMemberInfo() {
        resetInfoViews();
        addBasicRow("姓名", member.getDisplayName());
        addBasicRow("昵称", member.getExternalUserName());
        addBasicRow("群昵称", member.getMemberNickName());
        if (!hasExternalUser()) {
            addBasicRow("描述", null);
        } else {
            if (!isForeignFieldHidden("mobile_phone")) {
                addBasicRow("手机", null);
            }
            if (!isForeignFieldHidden("email")) {
                addBasicRow("邮箱", null);
            }
            addBasicRow("地址", null);
            addBasicRow("等级", null);
            if (FeatureSwitch.isTagEnabled()) {
                renderTags(resolveTags());
            }
            refreshForeignFields();
            addRemarkRow("访客备注", null);
        }
        crmDetailLoaded = true;
    }

    /**
     * Runs after resetInfoViews in bindCrmDetail; the remarks value fills the description row.
     */
    private void showFallbackCrmInfo(CrmCustomfieldsResponse customfields) {
        addBasicRow("姓名", firstNonEmpty(customfields.getName(), member.getDisplayName()));
        addBasicRow("昵称", firstNonEmpty(customfields.getExternalName(), member.getExternalUserName()));
        addBasicRow("群昵称", firstNonEmpty(customfields.getMemberNickName(), member.getMemberNickName()));
        addBasicRow("描述", customfields.getRemarks());
    }

    private void addBasicRow(String title, String value) {
        addInfoRow(basicInfoLayout, title, value);
    }

    /**
     * Null or whitespace-only values add no row.
     */
    private void addOptionalRow(String title, String value) {
        if (!TextUtils.isEmpty(trimOrNull(value))) {
            addBasicRow(title, value);
        }
    }

    private void addRemarkRow(String title, String value) {
        addInfoRow(visitorRemarkLayout, title, value);
    }

    /**
     * Inflates one title/value row into the given container; a long press opens the copy dialog
     * with the same text that is displayed.
     */
    private void addInfoRow(LinearLayout container, String title, String value) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_crm_info, container, false);
        ((TextView) row.findViewById(R.id.title)).setText(title);
        ((TextView) row.findViewById(R.id.info)).setText(valueOrDash(value));
        // The lambda captures the raw value; copyValue applies valueOrDash again, so copied text
        // equals the shown text.
        row.setOnLongClickListener(v -> copyValue(value, v));
        container.addView(row);
    }

    /**
     * Skips null tags and tags with blank names; the empty-state view shows when no tag view was
     * added, and the divider is shown either way.
     */
    private void renderTags(List<UserTagsBean> sourceTags) {
        tagsLayout.removeAllViews();
        if (sourceTags != null) {
            for (UserTagsBean tag : sourceTags) {
                if (tag == null || TextUtils.isEmpty(trimOrNull(tag.getName()))) {
                    continue;
                }
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_tag, tagsLayout, false);
                TextView tagView = itemView.findViewById(R.id.tag);
                tagView.setBackground(DrawableUtil.createTagBackground(tag.getColor()));
                tagView.setText(tag.getName().trim());
                tagsLayout.addView(itemView);
            }
        }
        boolean empty = tagsLayout.getChildCount() == 0;
        tagsLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyTagsView.setVisibility(empty ? View.VISIBLE : View.GONE);
        tagsDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Sorts a copy so foreignFields keeps its order for lookups; fields with a negative index or
     * null sort last, so indexes 2, -1, 0 render as 0, 2, -1.
     */
    private void refreshForeignFields() {
        foreignFieldsView.removeAllViews();
        List<CrmCustomForeignResponse> sortedFields = new ArrayList<>(foreignFields);
        sortedFields.sort((first, second) -> compareForeignFields(first, second));
        foreignFieldsView.setForeignDatas(sortedFields);
        // Visibility follows what setForeignDatas actually added, not the size of the input list.
        foreignFieldsView.setVisibility(foreignFieldsView.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private void bindViews() {
        basicInfoLayout = findViewById(R.id.ll_basic_info);
        visitorRemarkLayout = findViewById(R.id.ll_visitor_remark);
        tagsDivider = findViewById(R.id.tags_divider);
        tagsLayout = findViewById(R.id.tags_layout);
        tagsLayout.setFlowGravity(Gravity.CENTER_HORIZONTAL);
        emptyTagsView = findViewById(R.id.empty_tags_view);
        foreignFieldsView = findViewById(R.id.foreign_fields_view);
        customFieldsView = findViewById(R.id.custom_fields_view);
    }

    /**
     * Also clears crmDetailLoaded so a tags response arriving during a rebuild does not render
     * into half-built views.
     */
    private void resetInfoViews() {
        crmDetailLoaded = false;
        basicInfoLayout.removeAllViews();
        visitorRemarkLayout.removeAllViews();
        tagsLayout.removeAllViews();
        tagsDivider.setVisibility(View.GONE);
        emptyTagsView.setVisibility(View.GONE);
        foreignFieldsView.removeAllViews();
        foreignFieldsView.setVisibility(View.GONE);
        customFieldsView.removeAllViews();
        customFieldsView.setVisibility(View.GONE);
    }

    /**
     * Returns true to consume the long press.
     */
    private boolean copyValue(String value, View view) {
        ViewUtils.showCopyDialog(this, valueOrDash(value));
        return true;
    }

    /**
     * For example "  abc " shows as "abc", and null or "   " shows as "--".
     */
    private String valueOrDash(String value) {
        return TextUtils.isEmpty(trimOrNull(value)) ? "--" : value.trim();
    }

    private String trimOrNull(String value) {
        return value == null ? null : value.trim();
    }

    /**
     * Returns the first non-blank argument trimmed, or null when every argument is null or blank;
     * for example (null, " ", " x ") gives "x".
     */
    private String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(trimOrNull(value))) {
                return value.trim();
            }
        }
        return null;
    }

    /**
     * Flattens nested iterables recursively, skipping blank items and joining with commas without
     * spaces: [a, [b, ""], null] gives "a,b". An empty iterable gives "", which addOptionalRow
     * skips.
     */
    private String joinValues(Object value) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof Iterable)) {
            return value.toString();
        }
        StringBuilder builder = new StringBuilder();
        for (Object item : (Iterable<?>) value) {
            String text = joinValues(item);
            if (TextUtils.isEmpty(trimOrNull(text))) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(text);
        }
        return builder.toString();
    }

    /**
     * Server tags win once cached; until then the member's tags from the intent are shown.
     */
    private List<UserTagsBean> resolveTags() {
        return tags == null ? member.getTags() : tags;
    }

    /**
     * Null fields and negative indexes map to Integer.MAX_VALUE so they sort after every valid
     * index.
     */
    private int foreignFieldIndex(CrmCustomForeignResponse field) {
        return field == null || field.getIndex() < 0 ? Integer.MAX_VALUE : field.getIndex();
    }

    /**
     * The first field whose key matches decides, even if its value is null.
     */
    private String getForeignValue(String key) {
        for (CrmCustomForeignResponse foreignField : foreignFields) {
            if (foreignField != null && key.equals(foreignField.getKey())) {
                return foreignField.getValue();
            }
        }
        return null;
    }

    /**
     * Blank input is returned unchanged, and the full number is shown when the account may view
     * it.
     */
    private String maskPhone(String phone) {
        if (TextUtils.isEmpty(trimOrNull(phone)) || AccountSession.canViewFullPhone()) {
            return phone;
        }
        return TextUtil.maskNumber(phone);
    }

    /**
     * Masks each element of an iterable recursively, then joins them; null elements stay null and
     * joinValues drops them.
     */
    private String maskPhones(Object value) {
        if (value instanceof Iterable) {
            List<String> masked = new ArrayList<>();
            for (Object item : (Iterable<?>) value) {
                masked.add(maskPhones(item));
            }
            return joinValues(masked);
        }
        return value == null ? null : maskPhone(value.toString());
    }

    /**
     * Picks the foreign-field phone over the CRM phone first, then masks the chosen value.
     */
    private String resolvePhone(CrmCustomfieldsResponse customfields) {
        String phone = firstNonEmpty(
                getForeignValue("mobile_phone"),
                customfields.getPhone()
        );
        return maskPhone(phone);
    }

    /**
     * Numeric levels of 0 or below become null and show as "--"; " 7 " gives "7", and a
     * non-numeric level is kept trimmed as is.
     */
    private String normalizeVipLevel(String vipLevel) {
        String level = trimOrNull(vipLevel);
        if (TextUtils.isEmpty(level)) {
            return null;
        }
        try {
            int levelNumber = Integer.parseInt(level);
            return levelNumber <= 0 ? null : level;
        } catch (NumberFormatException exception) {
            return level;
        }
    }

    /**
     * A non-blank external user name or the friend flag counts as an external user; this gates the
     * full CRM rows and the tags request.
     */
    private boolean hasExternalUser() {
        return !TextUtils.isEmpty(trimOrNull(member.getExternalUserName())) || member.isFriendFlag();
    }

    private boolean shouldLoadTags() {
        return hasExternalUser() && FeatureSwitch.isTagEnabled();
    }

    /**
     * The first field with a matching key decides; a key absent from the list is treated as shown.
     */
    private boolean isForeignFieldHidden(String key) {
        for (CrmCustomForeignResponse field : foreignFields) {
            if (field != null && key.equals(field.getKey())) {
                return field.isHidden();
            }
        }
        return false;
    }

    private int compareForeignFields(CrmCustomForeignResponse first, CrmCustomForeignResponse second) {
        return Integer.compare(foreignFieldIndex(first), foreignFieldIndex(second));
    }

    /**
     * Creates the dialog once and reuses it on later calls.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Cancels any pending requests and closes the dialog so its window is not left on a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (crmDetailCall != null) {
            crmDetailCall.cancel();
        }
        if (tagsCall != null) {
            tagsCall.cancel();
        }
        dismissLoading();
        super.onDestroy();
    }
}
