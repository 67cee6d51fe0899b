/*
 * Shows the members of one group chat, fetched by chat group id, as a two-section list. start puts
 * the group id, a session id and a list of foreign fields into the Intent, and onCreate reads them
 * back. onCreate renders an empty list at once, then requests the group info and renders again
 * when the response arrives. showGroupInfo splits the members by their escrow flag into internal
 * and external lists and moves the first admin of the internal list to the top. The adapter
 * flattens both lists into header, placeholder and member rows, and tapping an external member
 * with a linked user or CRM id opens the member detail screen.
 */
package com.qiyukf.desk.ui.main.staff.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.FeatureSwitch;
import app.session2.PrefsStore;
import app.ui.dialog.LoadingDialog;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.flowlayout.FlowLayout;
import com.qiyukf.desk.widget.imageview.HeadImageView;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.WecomGroupInfo;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomForeignResponse;
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import app.util.DrawableUtil;
import util2.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class WecomGroupMemberActivity extends BaseActivity {

    private static final String EXTRA_CHAT_GROUP_ID = "extra_chat_group_id";

    private static final String EXTRA_WECOM_GROUP_FOREIGN_FIELDS = "extra_wecom_group_foreign_fields";

    private static final String EXTRA_WECOM_GROUP_SESSION_ID = "extra_wecom_group_session_id";

    /**
     * Value of getUserGroupRole that marks an admin: it shows the admin badge and decides which
     * internal member moveMemberToTop lifts.
     */
    private static final int MEMBER_ROLE_ADMIN = 1;

    private static final String NO_DATA_TEXT = "\u6682\u65e0\u6570\u636e";

    private static final String GROUP_MEMBER_TITLE = "\u5168\u90e8\u7fa4\u6210\u5458";

    private static final String INTERNAL_MEMBER_TITLE = "\u5185\u90e8\u6210\u5458";

    private static final String EXTERNAL_MEMBER_TITLE = "\u5916\u90e8\u6210\u5458";

    /**
     * Row view types must match the literals ListItem passes (0 header, 1 placeholder, 2 member);
     * type 1 has no constant, so onCreateViewHolder gives every type other than these two the
     * empty layout.
     */
    private static final int TYPE_HEADER = 0;

    private static final int TYPE_MEMBER = 2;

    private TextView summaryView;

    private GroupMemberAdapter adapter;

    private LoadingDialog loadingDialog;

    /**
     * Kept so onDestroy can cancel a request that is still pending.
     */
    private Call<QiyukfApiBase<WecomGroupInfo>> request;

    /**
     * Starts empty so the detail screen receives a non-null list when the Intent carries none.
     */
    private List<CrmCustomForeignResponse> foreignFields = new ArrayList<>();

    private long sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(GROUP_MEMBER_TITLE);
        setContentView(R.layout.ysf_activity_wecom_group_members);
        initViews();
        // Must run after initViews because it writes to summaryView and adapter. With null, the
        // summary shows zero counts and each section shows only its placeholder row until the
        // response arrives.
        showGroupInfo(null);
        Serializable listExtra = getIntent().getSerializableExtra(EXTRA_WECOM_GROUP_FOREIGN_FIELDS);
        // start stores an ArrayList, so this check passes for its Intents; the cast is unchecked,
        // so the element types are not verified.
        if (listExtra instanceof List) {
            foreignFields = (List<CrmCustomForeignResponse>) listExtra;
        }
        // Defaults to 0 when absent and is forwarded unchanged to the detail screen.
        sessionId = getIntent().getLongExtra(EXTRA_WECOM_GROUP_SESSION_ID, 0L);
        long chatGroupId = getIntent().getLongExtra(EXTRA_CHAT_GROUP_ID, 0L);
        // A missing or non-positive id closes the screen before any dialog or request.
        if (chatGroupId <= 0L) {
            finish();
            return;
        }
        showLoading();
        loadGroupInfo(chatGroupId);
    }

    @Override
    protected void onDestroy() {
        // Stops the pending call, and the dialog is dismissed here as well so it is not left
        // showing on a destroyed activity.
        if (request != null) {
            request.cancel();
        }
        dismissLoading();
        super.onDestroy();
    }

    private void initViews() {
        summaryView = findViewById(R.id.tv_group_member_summary);
        RecyclerView listView = findViewById(R.id.recycler_view_group_members);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupMemberAdapter();
        listView.setAdapter(adapter);
    }

    private void loadGroupInfo(long chatGroupId) {
        request = RPCApiFactory.create(QiyukfApi.class).getWecomGroupInfo(chatGroupId, PrefsStore.getAccountId());
        request.enqueue(new ActivityCallback<QiyukfApiBase<WecomGroupInfo>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<WecomGroupInfo> response) {
                showGroupInfo(response.getResult());
            }

            // hasError is ignored, so the dialog closes after success and failure alike; after a
            // failure the placeholder list from onCreate stays.
            @Override
            public void onFinish(Call<QiyukfApiBase<WecomGroupInfo>> call, boolean hasError) {
                dismissLoading();
            }
        });
    }

    private void showGroupInfo(WecomGroupInfo info) {
        // The counts come from the response fields, not from counting the list below. Example: a
        // member size of 12 and a customer size of 5 put 12 and 5 into the summary, whatever the
        // members list holds.
        int totalCount = info == null ? 0 : info.getMemberSize();
        int customerCount = info == null ? 0 : info.getCustomerMemberSize();
        summaryView.setText("\u5171" + totalCount + "\u4eba\uff0c\u542b" + customerCount + "\u4f4d\u5916\u90e8\u8054\u7cfb\u4eba");
        List<WecomGroupInfo.Member> internalMembers = new ArrayList<>();
        List<WecomGroupInfo.Member> externalMembers = new ArrayList<>();
        if (info != null && info.getMembers() != null) {
            for (WecomGroupInfo.Member member : info.getMembers()) {
                // Null entries are skipped. An escrow value of 1 makes a member internal; any
                // other value, including 0, makes it external.
                if (member == null) {
                    continue;
                }
                if (member.getEscrow() == 1) {
                    internalMembers.add(member);
                } else {
                    externalMembers.add(member);
                }
            }
        }
        // Only the internal list is reordered; external members keep the server order.
        moveMemberToTop(internalMembers);
        adapter.setData(internalMembers, externalMembers);
    }

    /**
     * One flattened row: text is set for header and placeholder rows, member only for member rows.
     */
    private static class ListItem {
        private final int type;

        private final String text;

        private final WecomGroupInfo.Member member;

        private ListItem(int type, String text, WecomGroupInfo.Member member) {
            this.type = type;
            this.text = text;
            this.member = member;
        }

        static ListItem header(String text) {
            return new ListItem(0, text, null);
        }

        static ListItem text(String text) {
            return new ListItem(1, text, null);
        }

        static ListItem member(WecomGroupInfo.Member member) {
            return new ListItem(2, null, member);
        }
    }

    private class GroupMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<ListItem> items = new ArrayList<>();

        /**
         * Rebuilds every row on each call, internal section first, each section starting with its
         * header. Example: 2 internal and 0 external members give 5 rows: header, member, member,
         * header, placeholder.
         */
        void setData(List<WecomGroupInfo.Member> internalMembers, List<WecomGroupInfo.Member> externalMembers) {
            items.clear();
            addSection(INTERNAL_MEMBER_TITLE, internalMembers);
            addSection(EXTERNAL_MEMBER_TITLE, externalMembers);
            notifyDataSetChanged();
        }

        private void addSection(String title, List<WecomGroupInfo.Member> members) {
            items.add(ListItem.header(title));
            if (members.isEmpty()) {
                items.add(ListItem.text(NO_DATA_TEXT));
                return;
            }
            for (WecomGroupInfo.Member member : members) {
                items.add(ListItem.member(member));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_MEMBER) {
                return new MemberViewHolder(inflater.inflate(R.layout.ysf_item_group_member, parent, false));
            }
            int layout = viewType == TYPE_HEADER ?
                    R.layout.ysf_item_wecom_member_section :
                    R.layout.ysf_item_wecom_member_empty;
            return new TextViewHolder(inflater.inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListItem item = items.get(position);
            if (item.type == TYPE_MEMBER) {
                // the divider is shown only between two consecutive members
                boolean showDivider = position + 1 < items.size() && items.get(position + 1).type == TYPE_MEMBER;
                bindMemberView(holder.itemView, item.member, showDivider);
                return;
            }
            // Every non-member row was inflated as a TextViewHolder.
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.textView.setText(item.text);
        }
    }

    private static class TextViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            // The cast requires the section and empty layouts to have a TextView as their root
            // view.
            textView = (TextView) itemView;
        }
    }

    private static class MemberViewHolder extends RecyclerView.ViewHolder {

        MemberViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks the child views up on every bind because MemberViewHolder keeps no references. Each
     * view state is set on every path, because a recycled row still shows what the previous member
     * left.
     */
    private void bindMemberView(View itemView, WecomGroupInfo.Member member, boolean showDivider) {
        // After this the name is never empty thanks to the "--" fallback, which avatarInitial
        // needs; a blank name shows "--" and the avatar letter "-".
        String displayName = displayNameOrDash(member.getDisplayName());
        HeadImageView avatarView = itemView.findViewById(R.id.iv_group_member_avatar);
        avatarView.setBgColor(getResources().getColor(R.color.ysf_blue_337EFF));
        avatarView.setText(avatarInitial(displayName));
        avatarView.loadImage(member.getUserGroupIcon(), 0);
        ((TextView) itemView.findViewById(R.id.tv_group_member_name)).setText(displayName);
        TextView labelView = itemView.findViewById(R.id.tv_group_member_label);
        String subtitle = buildSubtitle(member);
        if (TextUtils.isEmpty(subtitle)) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(subtitle);
            // One color when the subtitle comes from the friend flag, the other when it comes from
            // the external user name.
            labelView.setTextColor(Color.parseColor(TextUtils.isEmpty(trimToNull(member.getExternalUserName())) ? "#53C355" : "#EE9841"));
        }
        itemView.findViewById(R.id.tv_group_member_admin_badge).setVisibility(
                member.getUserGroupRole() == MEMBER_ROLE_ADMIN ? View.VISIBLE : View.GONE);
        bindTags(itemView, member);
        itemView.findViewById(R.id.view_group_member_divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        // Internal members get a toast. Others open the detail screen only if they have a user id
        // or CRM id; otherwise the listener a recycled row may still carry is cleared.
        if (member.getEscrow() == 1) {
            itemView.setOnClickListener(WecomGroupMemberActivity::showEmployeeTip);
            itemView.setClickable(true);
        } else if (hasLinkedAccount(member)) {
            itemView.setOnClickListener(view -> openMemberInfo(member, view));
            itemView.setClickable(true);
        } else {
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        }
    }

    private void bindTags(View itemView, WecomGroupInfo.Member member) {
        FlowLayout tagFlowLayout = itemView.findViewById(R.id.flow_group_member_tags);
        // Cleared first because a recycled row may still hold another member's tags.
        tagFlowLayout.removeAllViews();
        List<UserTagsBean> tags = member.getTags();
        // Tags show only for external members while the tag switch is on. Null tags and blank
        // names are skipped, and names are trimmed.
        if (member.getEscrow() != 1 && FeatureSwitch.isTagEnabled() && tags != null) {
            for (UserTagsBean tag : tags) {
                if (tag == null || TextUtils.isEmpty(trimToNull(tag.getName()))) {
                    continue;
                }
                View tagView = LayoutInflater.from(this).inflate(R.layout.ysf_rv_item_custom_tag, tagFlowLayout, false);
                TextView nameView = tagView.findViewById(R.id.tv_label);
                nameView.setBackground(DrawableUtil.createBackground(tag.getColor()));
                nameView.setText(tag.getName().trim());
                tagFlowLayout.addView(tagView);
            }
        }
        // Hidden when no tag view was added, including when every tag was skipped.
        tagFlowLayout.setVisibility(tagFlowLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    // moves the first member with the admin role to the head of the list
    private void moveMemberToTop(List<WecomGroupInfo.Member> members) {
        // Example: roles [0, 0, 1, 1] become [1, 0, 0, 1]. Only the first admin moves and the
        // others keep their order; a list whose admin is already first, or that has no admin, is
        // left unchanged.
        for (int index = 0; index < members.size(); index++) {
            if (members.get(index).getUserGroupRole() == MEMBER_ROLE_ADMIN) {
                if (index > 0) {
                    members.add(0, members.remove(index));
                }
                return;
            }
        }
    }

    private boolean hasLinkedAccount(WecomGroupInfo.Member member) {
        // Blank ids count as missing because they trim to an empty string.
        return !TextUtils.isEmpty(trimToNull(member.getUserId())) || !TextUtils.isEmpty(trimToNull(member.getCrmId()));
    }

    private static void showEmployeeTip(View v) {
        ToastUtil.showToast("\u6b64\u7fa4\u6210\u5458\u4e3a\u5458\u5de5\uff0c\u65e0\u6cd5\u67e5\u770b\u66f4\u591a\u4fe1\u606f");
    }

    private String displayNameOrDash(String value) {
        return TextUtils.isEmpty(trimToNull(value)) ? "--" : value.trim();
    }

    // last code point of the name
    private String avatarInitial(String value) {
        // Stepping back one code point from the end keeps a surrogate pair whole; for "Ann" it
        // returns "n". The value must be non-empty, which displayNameOrDash guarantees.
        return value.substring(value.offsetByCodePoints(value.length(), -1));
    }

    private String buildSubtitle(WecomGroupInfo.Member member) {
        // Internal members get no subtitle. External ones get "@" plus the trimmed external name;
        // without a name they get a fixed label if the friend flag is set, else null, which hides
        // the label.
        if (member.getEscrow() == 1) {
            return null;
        }
        String externalName = trimToNull(member.getExternalUserName());
        if (!TextUtils.isEmpty(externalName)) {
            return "@" + externalName;
        }
        return member.isFriendFlag() ? "@\u5fae\u4fe1" : null;
    }

    private String trimToNull(String value) {
        // Returns null only for null input; otherwise it returns the trimmed string, which may be
        // empty. Callers test the result with TextUtils.isEmpty, which treats both cases alike.
        return value == null ? null : value.trim();
    }

    private void openMemberInfo(WecomGroupInfo.Member member, View itemView) {
        WecomGroupMemberInfoActivity.start(this, member, sessionId, foreignFields);
    }

    private void showLoading() {
        // Created once on first use and reused afterwards. dismissLoading checks for null because
        // it can run before any dialog exists, as when onDestroy follows an early finish.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getString(R.string.ysf_loading));
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Copies the list into an ArrayList so it can be stored as a Serializable extra. A null list
     * leaves the extra out, and onCreate then keeps its empty list.
     */
    public static void start(Context context, long chatGroupId, long sessionId, List<CrmCustomForeignResponse> foreignFields) {
        Intent intent = new Intent(context, WecomGroupMemberActivity.class);
        intent.putExtra(EXTRA_CHAT_GROUP_ID, chatGroupId);
        intent.putExtra(EXTRA_WECOM_GROUP_SESSION_ID, sessionId);
        if (foreignFields != null) {
            intent.putExtra(EXTRA_WECOM_GROUP_FOREIGN_FIELDS, new ArrayList<>(foreignFields));
        }
        context.startActivity(intent);
    }
}
