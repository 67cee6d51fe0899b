/*
 * Sets up the paged "more actions" area: a ViewPager holds the actions through
 * ActionsPagerAdapter, and a row of dot images marks the current page. init wires up the adapter
 * and then installs a page listener that redraws the dots whenever a page is selected. It also
 * draws the dots once for page 0.
 */
package com.qiyukf.uikit.session.module.input;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.customization.action.BaseAction;
import com.qiyukf.unicorn.n.ScreenUtils;

import java.util.List;

/**
 * 输入面板更多的管理类,用于管理输入面板更多区域的显示
 */
public class ActionsPanel {

    public static void init(View baseView, List<BaseAction> baseActions) {
        ViewPager viewPager = (ViewPager) baseView.findViewById(R.id.viewPager);
        ViewGroup indicator = (ViewGroup) baseView.findViewById(R.id.actions_page_indicator);
        ActionsPagerAdapter actionsPagerAdapter = new ActionsPagerAdapter(viewPager, baseActions);
        viewPager.setAdapter(actionsPagerAdapter);
        // The page count is read once here and kept by the listener, so a changed action list
        // needs another init call before the dots match it.
        initPageListener(indicator, actionsPagerAdapter.getCount(), viewPager);
        actionsPagerAdapter.notifyDataSetChanged();
    }

    private static void initPageListener(final ViewGroup indicator, final int count, ViewPager viewPager) {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                setIndicator(indicator, count, position);
            }

            @Override
            public final void onPageScrollStateChanged(int i) {
            }
        });

        // Draws the starting dots directly, because the listener only redraws on a page change and
        // page 0 is shown without one.
        setIndicator(indicator, count, 0);
    }

    private static void setIndicator(ViewGroup indicator, int count, int resetId) {

        // With zero or one page, the indicator is emptied and no dots are shown.
        if (count <= 1) {
            indicator.removeAllViews();
            return;
        }
        indicator.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(ScreenUtils.dpToPx(2.0F), 0, ScreenUtils.dpToPx(2.0F), 0);
        // Every dot is rebuilt on each call; for example, count 3 with resetId 1 gives unselected,
        // selected, unselected.
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(indicator.getContext());
            imageView.setId(i);
            if (i == resetId) {
                imageView.setBackgroundResource(R.drawable.ysf_moon_page_selected);
            } else {
                imageView.setBackgroundResource(R.drawable.ysf_moon_page_unselected);
            }
            indicator.addView(imageView, params);
        }
    }
}
