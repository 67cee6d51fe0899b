/*
 * Hosts three material tabs (service cards, social cards and landing pages), each a
 * MaterialListFragment subclass. The base tab fragment calls findViews for the tab strip and
 * pager, and getTabs for the tab list. getTabs first reads the session id from this fragment's own
 * tab tag and then stamps it on every child tab. Each list fragment reads that tag back in
 * onCurrent.
 */
package com.qiyukf.desk.ui.main.staff.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qiyukf.desk.R;

import com.qiyukf.desk.ui.pager.BaseTabFragment;

import com.qiyukf.desk.ui.pager.TabData;

public class MaterialPagerFragment extends BaseTabFragment {

    private long sessionId;

    @Override
    protected void findViews() {
        View view = getView();
        if (view == null) {
            return;
        }

        // These fields belong to the base class, and the ids come from the fragment_material_tabs
        // layout inflated below.
        tabs = view.findViewById(R.id.tabs);
        pager = view.findViewById(R.id.pager);
    }

    @Override
    protected TabData[] getTabs() {
        // The id must be read before createTabs runs; without a Long tag it stays 0, and the list
        // fragments then refuse to send.
        if (getTabData() != null && getTabData().getTag() instanceof Long) {
            sessionId = (long) getTabData().getTag();
        }

        return createTabs();
    }

    private TabData[] createTabs() {
        TabData[] tabData = new TabData[3];
        tabData[0] = new TabData(MaterialListFragment.ServiceCardFragment.class, "服务卡片", 0, 0);
        // The long is boxed to a Long, which is the type that the list fragments check for before
        // reading the tag.
        tabData[0].setTag(sessionId);

        tabData[1] = new TabData(MaterialListFragment.CardFragment.class, "名片", 0, 0);
        tabData[1].setTag(sessionId);
        tabData[2] = new TabData(MaterialListFragment.LandingPageFragment.class, "落地页", 0, 0);
        tabData[2].setTag(sessionId);
        return tabData;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_tabs, container, false);
    }
}
