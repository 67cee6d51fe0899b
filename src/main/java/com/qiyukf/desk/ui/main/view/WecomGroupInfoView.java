/*
 * Fills a group-info panel that inflates its own layout: fixed rows (name, member count, owner,
 * creation time), optional rows, tags, custom fields and a member grid. `bindInfoWithActions` is
 * the single entry point: it rebinds every section on each call, so sections hidden by one call
 * are shown again by the next one that has data. Blank text becomes "--" in fixed rows, while
 * optional rows, tags and custom fields are hidden when blank. Tags and the leader row also depend
 * on `FeatureSwitch` flags.
 */
package com.qiyukf.desk.ui.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.flowlayout.FlowLayout;
import com.qiyukf.desk.widget.imageview.HeadImageView;
import com.qiyukf.rpcinterface.response.WecomGroupInfo;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse;
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean;

import app.util.DrawableUtil;

import app.session.FeatureSwitch;

import util2.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WecomGroupInfoView extends LinearLayout {

    private View groupNameRow;
    private View memberCountRow;
    private View ownerRow;
    private View createTimeRow;
    private View noticeRow;
    private View tagsRow;
    private View corpRow;
    private View leaderRow;
    private FlowLayout tagsLayout;
    private CrmCustomFieldsView customFieldsView;
    private TextView emptyHintText;
    private TextView membersTitle;
    private TextView noMembersText;
    private LinearLayout membersContainer;
    private TextView membersMoreButton;

    public WecomGroupInfoView(Context context) {
        this(context, null);
    }

    public WecomGroupInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_wecom_group_info, this, true);
        findViews();
    }

    /**
     * Same as `bindInfoWithActions` with no tag click handler, so the tags row is not clickable.
     */
    public void bindInfo(WecomGroupInfo info, View.OnClickListener onMembersMoreClick) {
        bindInfoWithActions(info, onMembersMoreClick, null);
    }

    public void bindInfoWithActions(WecomGroupInfo info,
                                    View.OnClickListener onMembersMoreClick,
                                    View.OnClickListener onTagsClick) {
        // These four rows are always shown. A null `info` shows "--" in each of them, next to the
        // empty hint.
        bindRow(groupNameRow, "群名称", info == null ? null : info.getGroupName());
        bindRow(memberCountRow, "群人数", formatMemberCount(info));
        bindRow(ownerRow, "群主", info == null ? null : info.getOwnerName());
        bindRow(createTimeRow, "群创建时间", formatCreateTime(info));

        boolean hasInfo = info != null;
        emptyHintText.setVisibility(hasInfo ? GONE : VISIBLE);
        bindOptionalRow(noticeRow, "群公告", hasInfo ? info.getGroupNotice() : null);
        // When the tag switch is off, the tag list is passed as null, so `bindTags` hides the tags
        // row just as it does when there are no tags.
        List<UserTagsBean> tags = hasInfo && FeatureSwitch.isTagsEnabled() ? info.getTags() : null;
        bindTags(tags, onTagsClick);
        bindOptionalRow(corpRow, "企微主体", hasInfo ? info.getWxCorpName() : null);
        bindOptionalRow(leaderRow, "负责人", hasInfo && FeatureSwitch.isLeaderEnabled() ? info.getLeader() : null);
        updateCustomFields(hasInfo ? info.getCustomFieldValues() : null);
        bindMembers(hasInfo ? info.getMembers() : null, hasInfo, onMembersMoreClick);
    }

    /**
     * Fields with a null, blank-name or blank-value entry are dropped before being handed on.
     * `CrmCustomFieldsView` would otherwise show such values as "--". When nothing is left, the
     * whole custom-field view is hidden.
     */
    private void updateCustomFields(List<CrmCustomfieldsResponse.CustomField> fields) {
        List<CrmCustomfieldsResponse.CustomField> validFields = new ArrayList<>();
        if (fields != null) {
            for (CrmCustomfieldsResponse.CustomField field : fields) {
                if (field == null) {
                    continue;
                }
                if (TextUtils.isEmpty(trimOrNull(field.getName()))) {
                    continue;
                }
                if (TextUtils.isEmpty(trimOrNull(field.getValue()))) {
                    continue;
                }
                validFields.add(field);
            }
        }
        if (validFields.isEmpty()) {
            customFieldsView.setVisibility(GONE);
        } else {
            customFieldsView.setVisibility(VISIBLE);
            customFieldsView.setFieldDatas(validFields);
        }
    }


    private void bindRow(View row, String key, String value) {
        // Visibility is reset because an earlier `bindOptionalRow` call may have hidden this same
        // row.
        row.setVisibility(VISIBLE);
        TextView keyView = row.findViewById(R.id.tv_key);
        TextView valueView = row.findViewById(R.id.tv_copy_value);
        keyView.setText(key);
        valueView.setText(orDash(value));
    }

    /**
     * Whitespace-only values count as blank, so " " hides the row rather than showing an empty
     * value.
     */
    private void bindOptionalRow(View row, String key, String value) {
        if (TextUtils.isEmpty(trimOrNull(value))) {
            row.setVisibility(GONE);
            return;
        }
        bindRow(row, key, value);
    }

    private void bindMembers(List<WecomGroupInfo.Member> members,
                             boolean hasInfo,
                             View.OnClickListener onMembersMoreClick) {
        // Without info, the member section is hidden and the "more" listener is cleared. With
        // info, the title and "more" button stay visible even when the list is empty.
        membersTitle.setVisibility(hasInfo ? VISIBLE : GONE);
        membersMoreButton.setVisibility(hasInfo ? VISIBLE : GONE);
        membersContainer.removeAllViews();
        noMembersText.setVisibility(GONE);
        if (!hasInfo) {
            membersMoreButton.setOnClickListener(null);
            return;
        }

        List<WecomGroupInfo.Member> safeMembers = members == null ? Collections.emptyList() : members;
        if (safeMembers.isEmpty()) {
            noMembersText.setVisibility(VISIBLE);
        } else {
            // At most 16 members are shown, four per row. For example, 6 members give two rows:
            // cells 0–3, then cells 4–5 plus two invisible fillers. With 20 members, only the
            // first 16 appear, in four full rows.
            int displayCount = Math.min(safeMembers.size(), 16);
            for (int index = 0; index < displayCount; index += 4) {
                LinearLayout row = (LinearLayout) LayoutInflater.from(getContext())
                        .inflate(R.layout.view_wecom_group_member_row, membersContainer, false);
                int rowEnd = Math.min(index + 4, displayCount);
                for (int memberIndex = index; memberIndex < rowEnd; memberIndex++) {
                    View cell = LayoutInflater.from(getContext())
                            .inflate(R.layout.view_wecom_group_member_cell, row, false);
                    bindMember(cell, safeMembers.get(memberIndex));
                    row.addView(cell);
                }
                // pad the last row with invisible cells so columns stay aligned
                for (int fillIndex = rowEnd; fillIndex < index + 4; fillIndex++) {
                    View cell = LayoutInflater.from(getContext())
                            .inflate(R.layout.view_wecom_group_member_cell, row, false);
                    cell.setVisibility(INVISIBLE);
                    row.addView(cell);
                }
                membersContainer.addView(row);
            }
        }
        // Set on every bind with info, including an empty member list, so the button stays usable
        // when no members are listed.
        membersMoreButton.setOnClickListener(onMembersMoreClick);
    }

    private void bindMember(View view, WecomGroupInfo.Member member) {
        // `orDash` always returns text, "--" at the least, so `getLastCharacter` never receives an
        // empty string.
        String name = orDash(member == null ? null : member.getDisplayName());
        HeadImageView iconImageView = view.findViewById(R.id.iv_user_icon);
        iconImageView.setBgColor(getResources().getColor(R.color.orange_00));
        // The avatar text is the last character of the display name, for example "Anna" gives "a".
        // It is drawn on the orange background, and the image load runs after it.
        iconImageView.setText(getLastCharacter(name));
        iconImageView.loadImage(member != null ? member.getUserGroupIcon() : null, 0);
        TextView nameView = view.findViewById(R.id.tv_user_name);
        nameView.setText(name);
    }

    private void bindTags(List<UserTagsBean> tags, View.OnClickListener onTagsClick) {
        tagsLayout.removeAllViews();
        if (tags != null) {
            for (UserTagsBean tag : tags) {
                if (tag == null || TextUtils.isEmpty(trimOrNull(tag.getName()))) {
                    continue;
                }
                View tagView = LayoutInflater.from(getContext())
                        .inflate(R.layout.view_wecom_group_tag, tagsLayout, false);
                TextView tagName = tagView.findViewById(R.id.tv_tag_name);
                tagName.setBackground(DrawableUtil.createTagBackground(tag.getColor()));
                tagName.setText(tag.getName().trim());
                tagsLayout.addView(tagView);
            }
        }

        // Visibility follows the tag views actually added, so a list made only of null or
        // blank-name tags also hides the row.
        boolean hasTags = tagsLayout.getChildCount() > 0;
        tagsRow.setVisibility(hasTags ? VISIBLE : GONE);
        tagsRow.setOnClickListener(hasTags ? onTagsClick : null);
        // `setOnClickListener` on a View marks it clickable even for a null listener, so
        // clickability is set again afterwards. It is true only when tags exist and a handler was
        // given.
        tagsRow.setClickable(hasTags && onTagsClick != null);
    }

    private void findViews() {
        groupNameRow = findViewById(R.id.row_group_name);
        memberCountRow = findViewById(R.id.row_group_member_count);
        ownerRow = findViewById(R.id.row_group_owner);
        createTimeRow = findViewById(R.id.row_group_create_time);
        noticeRow = findViewById(R.id.row_group_notice);
        tagsRow = findViewById(R.id.row_group_tags);
        corpRow = findViewById(R.id.row_group_corp);
        leaderRow = findViewById(R.id.row_group_leader);
        tagsLayout = findViewById(R.id.fl_group_tags);
        tagsLayout.setFlowGravity(1);
        customFieldsView = findViewById(R.id.cv_group_custom_fields);
        emptyHintText = findViewById(R.id.tv_wecom_group_empty);
        membersTitle = findViewById(R.id.tv_members_title);
        noMembersText = findViewById(R.id.tv_no_members);
        membersContainer = findViewById(R.id.ll_members_container);
        membersMoreButton = findViewById(R.id.tv_customer_detail_more);
    }

    /**
     * Trims first, so "  Bob " shows as "Bob", and null, empty or spaces-only input shows "--".
     */
    private String orDash(String value) {
        String trimmed = trimOrNull(value);
        return TextUtils.isEmpty(trimmed) ? "--" : trimmed;
    }

    /**
     * Returns the last code point, not the last `char`. A name ending in a surrogate pair yields
     * both halves. A lone high surrogate, or one not followed by a low surrogate, yields just that
     * single `char`.
     */
    private String getLastCharacter(String value) {
        int clusterStart = value.offsetByCodePoints(value.length(), -1);
        char firstChar = value.charAt(clusterStart);
        if (!Character.isHighSurrogate(firstChar) || clusterStart + 1 >= value.length()) {
            return String.valueOf(firstChar);
        }
        char lowChar = value.charAt(clusterStart + 1);
        if (!Character.isLowSurrogate(lowChar)) {
            return String.valueOf(firstChar);
        }
        return value.substring(clusterStart);
    }

    private String formatCreateTime(WecomGroupInfo info) {
        // A zero or negative timestamp counts as unknown and shows "--".
        if (info == null || info.getCreatetime() <= 0) {
            return "--";
        }
        return TimeUtil.formatShortTime(info.getCreatetime());
    }

    private String formatMemberCount(WecomGroupInfo info) {
        if (info == null || info.getMemberSize() <= 0) {
            return "--";
        }
        // Example: sizes 10, 3 and 7 give "10" followed by the staff 3 / customer 7 split in
        // full-width parentheses. A total of 0 or less shows "--", even if the split counts are
        // set.
        return info.getMemberSize() + "（员工 " + info.getStaffMemberSize() + " / 客户 " + info.getCustomerMemberSize() + "）";
    }

    /**
     * Keeps null as null, so callers can pass the result straight to `TextUtils.isEmpty`.
     */
    private String trimOrNull(String value) {
        return value == null ? null : value.trim();
    }
}
