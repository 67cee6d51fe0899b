/*
 * Builds the bottom-tab pager for the staff workspace, choosing tabs from the AccountSession
 * feature flags. findViews binds the pager and tab bar, and getTabs returns the TabData list in
 * display order, with the settings tab always last.
 */
package com.qiyukf.desk.ui.main.staff.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.BrowserFragment;
import com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallFragment;
import com.qiyukf.desk.ui.main.staff.fragment.online.StaffOnlineFragment;
import com.qiyukf.desk.ui.pager.BaseTabFragment;
import com.qiyukf.desk.ui.pager.PagerTabLayout;
import com.qiyukf.desk.ui.pager.TabData;
import com.qiyukf.desk.widget.ViewPagerFixed;

import com.qiyukf.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import app.session.AccountSession;

import app.session2.PrefsStore;

public class StaffPagerFragment extends BaseTabFragment {

    @Override
    protected void findViews() {
        pager = (ViewPagerFixed) getView().findViewById(R.id.staff_pager);
        // With the most tabs getTabs can return (online, call, one worksheet, video, settings:
        // five), a limit of 4 keeps every page alive while switching tabs.
        pager.setOffscreenPageLimit(4);
        tabs = (PagerTabLayout) getView().findViewById(R.id.main_bottom_tabs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_staff, container, false);
    }

    @Override
    protected TabData[] getTabs() {
        // Tabs are added in a fixed order; each one appears only when its AccountSession flag is
        // on.
        List<TabData> tabDataList = new ArrayList<>();
        boolean online = AccountSession.isOnlineStaffEnabled();
        if (online) {
            TabData onlineTab = new TabData(StaffOnlineFragment.class, "\u5728\u7ebf\u5ba2\u670d", R.drawable.nim_tab_session_selector, 0);
            tabDataList.add(onlineTab);
        }
        boolean call = AccountSession.isCallStaffEnabled();
        if (call) {
            TabData callTab = new TabData(CallFragment.class, "\u547c\u53eb\u5ba2\u670d", R.drawable.nim_tab_callstaff, 0);
            tabDataList.add(callTab);
        }
        boolean workSheetFlag = AccountSession.isWorksheetEnabled();
        // The web worksheet tab needs both the flag and a non-empty home URL; otherwise the
        // sale-worksheet list becomes the fallback, so at most one worksheet tab is added.
        if (workSheetFlag && !TextUtils.isEmpty(PrefsStore.getWorksheetHomeUrl())) {
            TabData workSheetTab = new TabData(BrowserFragment.class, "\u5de5\u5355", R.drawable.nim_tab_workorder, 0);

            //设置工单的地址
            JSONObject btnToken = new JSONObject();
            JsonUtils.put(btnToken, "webUrl", PrefsStore.getWorksheetHomeUrl());

            // The URL is handed to the browser tab as a JSON string tag with a single webUrl key.
            workSheetTab.setTag(btnToken.toJSONString());
            tabDataList.add(workSheetTab);
        } else {
            // Also reached when the worksheet flag is on but the URL is empty.
            boolean saleWorksheet = AccountSession.isSaleWorksheetEnabled();
            if (saleWorksheet) {
                TabData workSheetTab = new TabData(WorkSheetListFragment.class, "\u5de5\u5355", R.drawable.nim_tab_workorder, 0);
                tabDataList.add(workSheetTab);
            }
        }
        boolean videoCall = AccountSession.isVideoCallEnabled();
        if (videoCall) {
            TabData videoTab = new TabData(WaitingVideoCallFragment.class, "\u89c6\u9891\u5ba2\u670d", R.drawable.nim_tab_video_callstaff, 0);
            tabDataList.add(videoTab);
        }
        // Added without any condition, so the pager always has at least this tab.
        TabData workSettingTab = new TabData(SettingFragment.class, "\u5e10\u6237\u8bbe\u7f6e", R.drawable.nim_tab_setting_selector, 0);
        tabDataList.add(workSettingTab);
        // Example: with only the call flag on, the result is the call tab followed by the settings
        // tab.
        return tabDataList.toArray(new TabData[tabDataList.size()]);
    }
}
