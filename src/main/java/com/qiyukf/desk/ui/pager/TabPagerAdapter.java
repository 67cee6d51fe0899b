/*
 * Fills the base adapter's fragment array from a TabData array. For each tab, the first fragment
 * already in the FragmentManager whose class equals the tab's class is reused unless forceRefresh
 * is set; otherwise a new instance is created, and either way the TabData is attached to it.
 * setTabDatas repeats this in place, while refreshTabDatas, posted to a handler, first removes the
 * old fragments and builds a new array. getItemPosition makes notifyDataSetChanged recreate pages
 * whose fragment left the array, and setPrimaryItem drives selectTab when lazy loading is on.
 */
package com.qiyukf.desk.ui.pager;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.thread.HandlerFactory;

import java.util.List;

/**
 * A simple adapter to manage fragments for tab layouts.
 * <p>
 * For each tab data an existing fragment of the same class is re-used if the fragment manager
 * has one, otherwise a new instance is created.
 */

public class TabPagerAdapter extends BaseTabAdapter {
    private TabData[] tabDatas;
    private boolean forceRefresh;
    private boolean lazyLoad;

    public TabPagerAdapter(FragmentManager fm, Context context, ViewPager pager, final TabData[] tabDatas) {
        // The application context is passed on, so the adapter holds no reference to the activity
        // through it.
        super(fm, tabDatas.length, context.getApplicationContext(), pager);
        this.tabDatas = tabDatas;

        // retrieve the fragments
        for (int i = 0; i < tabDatas.length; ++i) {
            TabData tabData = tabDatas[i];
            // try to re-use existing fragment
            try {
                List<Fragment> fragments = fm.getFragments();
                TabFragment newFragment = null;
                // In the constructor, forceRefresh still has its default value false, so reuse is
                // always tried here.
                if (null != fragments && !forceRefresh) {
                    for (Fragment existingFragment : fragments) {
                        if (null == existingFragment) {
                            continue;
                        }
                        if (existingFragment.getClass() == tabData.getFragmentClass()) {
                            newFragment = ((TabFragment) existingFragment);
                            break;
                        }
                    }
                }
                if (newFragment == null) {
                    // If instantiation throws, the error is logged and slot i keeps its previous
                    // value, which is null for a new array.
                    newFragment = tabData.getFragmentClass().newInstance();
                }
                newFragment.attachTabData(tabData);
                this.fragments[i] = newFragment;
            } catch (java.lang.InstantiationException e) {
                Log.e("111111111",e.toString());
                e.printStackTrace();
            } catch (java.lang.IllegalAccessException e) {
                Log.e("111111111",e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return tabDatas.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy the page and call getItem again on
        // notifyDataSetChanged; a fragment still in the array gets the superclass answer,
        // POSITION_UNCHANGED by default.
        if (forceRefresh) {
            return POSITION_NONE;
        }
        // a fragment that refreshTabDatas or setTabDatas replaced is no page any more
        for (TabFragment fragment : fragments) {
            if (fragment == object) {
                return super.getItemPosition(object);
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabData tabData = tabDatas[position];
        // A null entry yields an empty title instead of failing.
        return (tabData != null ? tabData.getTitle() : "");
    }

    public int getTabCount() {
        return tabDatas.length;
    }

    public TabFragment[] getFragments() {
        // Returns the live array, not a copy, so writes to it show up in getItem.
        return fragments;
    }

    public TabData[] getTabDatas() {
        return tabDatas;
    }

    /**
     * Slots are written by index into the existing array, so tabDataArrays must be no longer than
     * that array. currentPosition is reset to 0 without calling setCurrent on any fragment.
     */
    public void setTabDatas(TabData[] tabDataArrays) {
        this.tabDatas = tabDataArrays;
        // retrieve the fragments
        for (int i = 0; i < tabDatas.length; ++i) {
            TabData tabData = tabDatas[i];
            // try to re-use existing fragment
            try {
                List<Fragment> fragments = fragmentManager.getFragments();
                TabFragment newFragment = null;
                if (null != fragments && !forceRefresh) {
                    for (Fragment existingFragment : fragments) {
                        if (null == existingFragment) {
                            continue;
                        }
                        if (existingFragment.getClass() == tabData.getFragmentClass()) {
                            newFragment = ((TabFragment) existingFragment);
                            break;
                        }
                    }
                }
                if (newFragment == null) {
                    newFragment = tabData.getFragmentClass().newInstance();
                }
                newFragment.attachTabData(tabData);
                this.fragments[i] = newFragment;
            } catch (java.lang.InstantiationException e) {
                Log.e("111111111",e.toString());
                e.printStackTrace();
            } catch (java.lang.IllegalAccessException e) {
                Log.e("111111111",e.toString());
                e.printStackTrace();
            }
        }
        currentPosition = 0;
        notifyDataSetChanged();
    }

    public interface UpdateListener {
        void onUpdated(boolean success);
    }

    public void refreshTabDatas(TabData[] tabDatas, final UpdateListener listener) {
        HandlerFactory.init();
        // The work runs as a task posted on the handler from HandlerFactory, which is initialized
        // first; the result reaches the listener from inside that task.
        HandlerFactory.getHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean res = false;
                TabFragment[] originFragments = fragments;
                if (originFragments != null) {
                    // With saved state or a destroyed manager nothing changes, tabDatas included,
                    // and the listener gets false.
                    if (isFragmentManagerReady()) {
                        TabPagerAdapter.this.tabDatas = tabDatas;
                        FragmentTransaction trans = fragmentManager.beginTransaction();
                        for (Fragment frag : originFragments) {
                            if (frag != null && !frag.isRemoving()) {
                                trans.remove(frag);
                            }
                        }
                        if (!fragmentManager.isDestroyed()) {
                            // commitNow executes the removal before returning, that is, before the
                            // lookup below reads getFragments.
                            trans.commitNow();
                        }
                        // retrieve the fragments
                        fragments = new TabFragment[tabDatas.length];
                        for (int i = 0; i < tabDatas.length; ++i) {
                            TabData tabData = tabDatas[i];
                            // try to re-use existing fragment
                            try {
                                // This local list shadows the field, which is why the slot is
                                // written through TabPagerAdapter.this.
                                List<Fragment> fragments = fragmentManager.getFragments();
                                TabFragment newFragment = null;
                                if (null != fragments && !forceRefresh) {
                                    for (Fragment existingFragment : fragments) {
                                        if (null == existingFragment) {
                                            continue;
                                        }
                                        if (existingFragment.getClass() == tabData.getFragmentClass()) {
                                            newFragment = ((TabFragment) existingFragment);
                                            break;
                                        }
                                    }
                                }
                                if (newFragment == null) {
                                    newFragment = tabData.getFragmentClass().newInstance();
                                }
                                newFragment.attachTabData(tabData);
                                TabPagerAdapter.this.fragments[i] = newFragment;
                            } catch (java.lang.InstantiationException e) {
                                Log.e("111111111",e.toString());
                                e.printStackTrace();
                            } catch (java.lang.IllegalAccessException e) {
                                Log.e("111111111",e.toString());
                                e.printStackTrace();
                            }
                        }

                        // currentPosition is reset to 0 without calling setCurrent on any
                        // fragment, and then the pages whose fragment left the array are
                        // recreated.
                        currentPosition = 0;
                        TabPagerAdapter.this.notifyDataSetChanged();
                        res = true;
                    }
                }
                if (listener != null) {
                    listener.onUpdated(res);
                }
            }
        });
    }

    /**
     * When true, both rebuild paths create new instances and getItemPosition returns POSITION_NONE
     * for every page, so every notifyDataSetChanged recreates all pages.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * With lazy loading a tab becomes current (onCurrent, where a TabFragment loads its content
     * once) whenever the pager shows it, also after refreshTabDatas, not only on a page change.
     * A fragment not yet added waits for the pager's next pass.
     */
    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    /**
     * The pager calls this for the shown page on each update pass. For a page that is already
     * current, selectTab changes nothing, since switchCurrent and setCurrent both skip unchanged
     * values. The cast assumes every page object is a TabFragment.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (lazyLoad && ((TabFragment) object).isAdded()) {
            selectTab(position);
        }
    }

    private boolean isFragmentManagerReady() {
        // A transaction may not be committed after the state is saved or on a destroyed manager,
        // so refreshTabDatas checks both.
        return fragmentManager != null && !fragmentManager.isStateSaved() && !fragmentManager.isDestroyed();
    }
}
