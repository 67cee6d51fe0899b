/*
 * Binds one row of a selectable list whose item can be a staff member, transfer group, worksheet
 * template, associated user or corp info, each shown by name. Staff and groups also get an online
 * or offline icon, the row at the adapter's selected index shows a marker, and the divider is
 * hidden on the last row or when the next item is a String.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.rpcinterface.response.worksheet.AssociatedUserItemEntry;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetTemplateItem;

import app.R;
import app.annotation.FieldTag;
import app.model3.TransferGroup;
import app.model3.StaffMember;
import app.model3.PlatformCorpInfo;

import com.qiyukf.desk.base.adapter.BaseViewHolder;

/**
 * 成员项
 */
public class MemberItemHolder extends BaseViewHolder<Object> {

    @FieldTag(R.id.imageStatus)
    private ImageView statusIcon;

    @FieldTag(R.id.name)
    private TextView nameView;

    @FieldTag(R.id.selected)
    private View selectedView;

    @FieldTag(R.id.dividerView)
    private View dividerView;

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_member;
    }

    @Override
    protected void bindData(Object item) {

        // Only StaffMember and TransferGroup set the status icon; the other types leave it as it
        // was. An onlineStatus of 1 gives the online icon and any other value the offline one.
        if (item instanceof StaffMember) {
            StaffMember member = (StaffMember) item;
            if (member.getOnlineStatus() == 1) {
                statusIcon.setBackgroundResource(R.drawable.icon_member_online);
            } else {
                statusIcon.setBackgroundResource(R.drawable.icon_member_offline);
            }

            nameView.setText(member.getRealname());
        } else if (item instanceof TransferGroup) {
            TransferGroup group = (TransferGroup) item;
            if (group.getOnlineStatus() == 1) {
                statusIcon.setBackgroundResource(R.drawable.icon_member_online);
            } else {
                statusIcon.setBackgroundResource(R.drawable.icon_member_offline);
            }

            nameView.setText(group.getName());
        } else if (item instanceof WorkSheetTemplateItem) {
            nameView.setText(((WorkSheetTemplateItem) item).getName());
        } else if (item instanceof AssociatedUserItemEntry) {
            nameView.setText(((AssociatedUserItemEntry) item).getName());
        } else if (item instanceof PlatformCorpInfo) {
            PlatformCorpInfo corpInfo = (PlatformCorpInfo) item;
            // Full-width parentheses wrap the code, e.g. name "Sales" with code "S01" shows
            // "Sales（S01）".
            nameView.setText(corpInfo.getName() + "（" + corpInfo.getCode() + "）");
        }

        // Single selection: only the row whose position equals the adapter's selected index shows
        // the marker, and every other row hides it.
        if (adapter.getSelectedIndex() == position) {
            selectedView.setVisibility(View.VISIBLE);
        } else {
            selectedView.setVisibility(View.GONE);
        }

        // isLastItem() is checked first so getItem is never asked for position + 1 past the end.
        if (isLastItem() || adapter.getItem(position + 1) instanceof String) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }
}
