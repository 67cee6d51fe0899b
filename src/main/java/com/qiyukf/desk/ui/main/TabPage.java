/*
 * Base for tabs that build their content lazily. onCreateView returns only the fragment_tab shell.
 * The first onCurrent inflates getContentLayoutId into that shell, injects the views and calls
 * initContent, then marks the page loaded so this happens once. Every onCurrent also sets the
 * title from the tab data.
 */
package com.qiyukf.desk.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qiyukf.common.util.inject.ViewInjector;
import com.qiyukf.logmodule.Logger;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.pager.TabFragment;

public abstract class TabPage extends TabFragment {
    protected View headerView;

    /**
     * Replaces the shell's children with the content layout. It returns false when the view does
     * not exist yet, so the page stays unloaded and the next onCurrent tries again.
     */
    private boolean inflateContent() {
        ViewGroup root = (ViewGroup) getView();
        if (root != null) {
            root.removeAllViewsInLayout();
            View.inflate(root.getContext(), getContentLayoutId(), root);
            ViewInjector.inject(this, root);
        }
        return root != null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // headerView is looked up in the host activity's layout, not in the tab's.
        this.headerView = getActivity().findViewById(R.id.header);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    @Override
    public void onCurrent() {
        Logger.debug("Tab", "onCurrent#" + getClass().getSimpleName());
        super.onCurrent();
        if (!isLoaded() && inflateContent()) {
            initContent();
            setLoaded();
        }
        setTitle(getTabData().getTitle());
    }

    @Override
    public void onLeave() {
        Logger.debug("Tab", "onLeave#" + getClass().getSimpleName());
        super.onLeave();
    }

    protected abstract int getContentLayoutId();

    protected abstract void initContent();
}
