/*
 * Shows chat actions as swipeable pages in a ViewPager with a row of page dots, and starts out
 * hidden. Visibility goes through an overridden setVisibility that two flags steer. The hide flag,
 * set by setHide, makes the next measure pass collapse the panel to zero and ask for GONE. The
 * keyboard flag blocks becoming visible and delays hiding by 400 ms. show() sets the base
 * visibility directly.
 */
package com.qiyukf.desk.ui.chat.module.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.color.ColorResolver;

import java.util.List;

import util2.ScreenUtil;


import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.actions.ChatAction;

public class ActionsPanel extends LinearLayout {

    private Context context;
    private ViewPager viewPager;
    private ActionsPagerAdapter adapter;
    /**
     * Set from outside through setHide; while true, onMeasure shrinks the panel to 0x0 and asks
     * for GONE. Only a setVisibility(VISIBLE) call clears it.
     */
    private boolean hide = false;
    /**
     * Pushed in by MessageRootLayout when its layout pass decides whether the soft keyboard is up.
     */
    private boolean keyboardShowing = false;

    private ViewGroup indicatorContainer; // 指示器容器

    public ActionsPanel(Context context) {
        this(context, null);
    }

    public ActionsPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionsPanel(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.ysf_view_actions_panel, this, true);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ColorResolver.getColor(context, R.color.toolbar_color));
        // Starts GONE, so the panel takes no space until a later visibility change.
        setVisibility(View.GONE);

        viewPager = findViewById(R.id.action_vp);
        indicatorContainer = findViewById(R.id.indicator_container);

        // Keeps the dots in step with swipes; only page selection affects them.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateIndicators(indicatorContainer, position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        adapter = new ActionsPagerAdapter(viewPager);
        viewPager.setAdapter(adapter);
    }

    private void applyVisibility(int visibility) {
        // Calls the base class directly so that the delayed change posted from setVisibility is
        // not filtered again by the override.
        super.setVisibility(visibility);
    }

    private void updateIndicators(ViewGroup indicator, int current) {
        int pageCount = adapter.getCount();
        // Rebuilds the dots from scratch on every call; with zero or one page the container is
        // left empty. Example: 3 pages with current 1 gives off, on, off, each wrap-content with
        // 2dp on both sides.
        indicator.removeAllViews();

        if (pageCount > 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMargins(ScreenUtil.dpToPx(2f), 0, ScreenUtil.dpToPx(2f), 0);
            for (int i = 0; i < pageCount; i++) {
                ImageView imageView = new ImageView(indicator.getContext());
                imageView.setId(i);
                if (i == current) {
                    imageView.setBackgroundResource(R.drawable.ysf_praise_on);
                } else {
                    imageView.setBackgroundResource(R.drawable.ysf_praise_off);
                }
                indicator.addView(imageView, params);
            }
        }
    }

    public void show() {
        // Bypasses the override, so it shows the panel even while the keyboard flag is set, and it
        // leaves the hide flag as it is.
        super.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hide) {
            // Goes through the override, so with the keyboard up the GONE arrives 400 ms later;
            // measuring with EXACTLY 0 keeps the panel from taking space in the meantime.
            setVisibility(View.GONE);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(List<ChatAction> data) {
        adapter.setData(data);
        // Redraws the dots for the new page count, with the first one marked current.
        updateIndicators(indicatorContainer, 0);
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setKeyboardShowing(boolean keyboardShowing) {
        this.keyboardShowing = keyboardShowing;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            hide = false;
        }
        // The hide flag is cleared before this early return, so a repeated VISIBLE still cancels a
        // pending collapse.
        if (visibility == getVisibility()) {
            return;
        }
        if (keyboardShowing && visibility == VISIBLE) {
            return;
        }
        if (keyboardShowing) {
            // The posted runnable keeps the requested value and applies it without checking the
            // flags again.
            postDelayed(() -> applyVisibility(visibility), 400);
        } else {
            super.setVisibility(visibility);
        }
    }
}
