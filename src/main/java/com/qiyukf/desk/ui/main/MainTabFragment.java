/*
 * Base for main-screen tabs whose real layout is inflated lazily. onCreateView always returns an
 * empty container. The first time the tab becomes current, onCurrent clears that container,
 * inflates the subclass's getLayoutId layout into it, injects the annotated views, then calls
 * loadData and marks the tab loaded so later visits skip all of this. Every visit also copies the
 * tab's title to the global title.
 */
package com.qiyukf.desk.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qiyukf.common.util.inject.ViewInjector;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.pager.TabFragment;
import com.qiyukf.logmodule.Logger;

public abstract class MainTabFragment extends TabFragment {

    protected View adminSwitchView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up through the activity rather than this fragment's view, so it is the activity's
        // own switch view.
        adminSwitchView = this.getActivity().findViewById(R.id.switch_admin);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container_main_tab, container, false);
    }

    /**
     * 切换到当前tab
     */
    @Override
    public void onCurrent() {
        Logger.d("Tab", "onCurrent#" + getClass().getSimpleName());

        super.onCurrent();

        if (!isLoaded()) {
            // If the view does not exist yet, nothing is inflated and the tab stays unloaded, so
            // the next onCurrent tries again.
            if (reinflateContent()) {
                loadData();
                setLoaded();
            }
        }

        // 全局标题依赖Tab标题
        setTitle(getTabData().getTitle());
    }

    /**
     * 离开tab
     */
    @Override
    public void onLeave() {
        Logger.d("Tab", "onLeave#" + getClass().getSimpleName());

        super.onLeave();
    }

    protected abstract int getLayoutId();

    protected abstract void loadData();

    private boolean reinflateContent() {
        ViewGroup container = (ViewGroup) getView();
        if (container != null) {
            container.removeAllViewsInLayout();
            View.inflate(container.getContext(), getLayoutId(), container);
            ViewInjector.inject(this, container);
        }
        return container != null;
    }
}
