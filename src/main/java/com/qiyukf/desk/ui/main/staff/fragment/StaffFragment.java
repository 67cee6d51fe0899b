/*
 * Builds the staff section's tab container, choosing which tabs to show from the signed-in
 * account's permissions. The parent container takes the pager and tab strip found in findViews and
 * the array returned by getTabs, and the layout comes from onCreateView. Tabs always appear in a
 * fixed order, and the settings tab is always added last, so the array is never empty.
 */
package com.qiyukf.desk.ui.main.staff.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.common.AppConfig;
import com.qiyukf.common.util.JsonUtils;
import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppPermissions;
import com.qiyukf.desk.ui.main.BrowserFragment;
import com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallFragment;
import com.qiyukf.desk.ui.main.staff.fragment.online.OnlineFragment;
import com.qiyukf.desk.ui.pager.TabContainerFragment;
import com.qiyukf.desk.ui.pager.TabData;

import java.util.ArrayList;
import java.util.List;

public class StaffFragment extends TabContainerFragment {

    @Override
    protected void findViews() {
        pager = getView().findViewById(R.id.pager);
        // At most five tabs can exist (online, call, one work-sheet variant, video, settings), so
        // a limit of 4 pages on each side keeps every tab's page alive while swiping.
        pager.setOffscreenPageLimit(4);
        tabs = getView().findViewById(R.id.tabs);
    }

    @Override
    protected TabData[] getTabs() {
        // Each permission check appends in turn, so the list order is the on-screen tab order.
        List<TabData> tabs = new ArrayList<>();
        if (AppPermissions.hasOnlinePermission()) {
            tabs.add(new TabData(OnlineFragment.class, "在线客服", R.drawable.ic_tab_online, 0));
        }
        if (AppPermissions.hasCallPermission()) {
            tabs.add(new TabData(CallFragment.class, "呼叫客服", R.drawable.ic_tab_phone, 0));
        }
        // The web work-sheet tab wins whenever its permission and a non-empty URL are both
        // present; the else-if means at most one work-sheet tab is ever added.
        if (AppPermissions.hasWebWorkSheetPermission() && !TextUtils.isEmpty(AppConfig.getWorkSheetUrl())) {
            TabData tabData = new TabData(BrowserFragment.class, "工单", R.drawable.ic_tab_sheet, 0);
            // The URL travels to the browser tab as serialized JSON arguments under the webUrl
            // key.
            JSONObject args = new JSONObject();
            JsonUtils.put(args, "webUrl", AppConfig.getWorkSheetUrl());
            tabData.setArguments(args.toJSONString());
            tabs.add(tabData);
        } else if (AppPermissions.hasWorkSheetPermission()) {
            tabs.add(new TabData(WorkSheetFragment.class, "工单", R.drawable.ic_tab_sheet, 0));
        }
        if (AppPermissions.hasVideoPermission()) {
            tabs.add(new TabData(VideoCallFragment.class, "视频客服", R.drawable.ic_tab_video, 0));
        }
        tabs.add(new TabData(SettingFragment.class, "帐户设置", R.drawable.ic_tab_setting, 0));
        // A correctly sized array is passed, so toArray fills it directly rather than allocating
        // another.
        return tabs.toArray(new TabData[tabs.size()]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.staff_fragment_tab_container, container, false);
    }

}
