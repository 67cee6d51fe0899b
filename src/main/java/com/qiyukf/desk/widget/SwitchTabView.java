/*
 * Shows a row of equal-width text tabs over a sliding indicator image, built either from XML
 * attributes or by calling setupTabs. A tab click or setPosition goes to selectTab, which animates
 * the indicator from the current tab to the new one, stores selectedIndex and notifies the
 * listener. The tabs' selected states are refreshed when the slide ends. scrollIndicator moves the
 * indicator directly by translation to follow a pager drag. setupTabs must have run before the
 * view is measured or clicked, since onMeasure, selectTab and scrollIndicator's callers rely on
 * indicator, tabs and tabCount.
 */
package com.qiyukf.desk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util2.ScreenUtil;
import com.qiyukf.desk.R;

/**
 * 一个用来切换tab用的控件，可设置的属性有text，tabCount，textSize
 */
public class SwitchTabView extends FrameLayout implements View.OnClickListener {


    private OnTabSelectListener listener;
    private int tabCount;
    private TextView[] tabs;
    private ImageView indicator;  // 当前切换tab view的背景
    private int selectedIndex = 0;
    private TranslateAnimation slideAnimation; //用于动画滑动
    /**
     * Kept in pixels; replaced only when the XML attributes produce a valid set of tabs.
     */
    private float textSize = ScreenUtil.dpToPx(14.0F);

    public SwitchTabView(Context context) {
        this(context, null);
    }

    public SwitchTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setPosition(final int position) {
        if (position < 0 || position >= tabCount) {
            return;
        }
        if (position == selectedIndex) {
            return;
        }
        // selectTab computes offsets from the indicator width, which stays 0 until layout, so an
        // unlaid-out view retries once after 100 ms instead of sliding by zero.
        if (indicator.getWidth() > 0) {
            selectTab(position);
        } else {
            postDelayed(() -> selectTab(position), 100);
        }
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray ta = getResources().obtainAttributes(attrs,
                R.styleable.SwitchTabView);
        // 属性下标：0 为 tab 数量，1 为逗号分隔的文字，2 为文字大小
        tabCount = ta.getInt(0, 2);
        String text = ta.getString(1);
        float textSize = ta.getDimension(2, ScreenUtil.dpToPx(14.0F));
        ta.recycle();

        if (text == null) {
            return;
        }

        String[] textList = text.split(",");
        // Titles must match the count exactly, or no tabs are built: a count of 3 with text "A,B"
        // leaves the view empty.
        if (textList.length != tabCount) {
            return;
        }
        this.textSize = textSize;
        setupTabs(tabCount, textList);
    }

    /**
     * Rebuilds the tabs and the indicator at run time from the first count titles, and selects tab 0.
     */
    public void setupTabs(int count, String... textList) {
        // Clearing the old children lets setupTabs be called again without stacking indicators or
        // rows.
        removeAllViews();
        tabCount = count;
        selectedIndex = 0;

        setBackgroundResource(R.drawable.switch_tab_bg);

        tabs = new TextView[tabCount];

        indicator = new ImageView(getContext());
        indicator.setImageResource(R.drawable.switch_tab_current_bg);

        LinearLayout tabRow = new LinearLayout(getContext());
        tabRow.setOrientation(LinearLayout.HORIZONTAL);

        // Added before the row so the FrameLayout draws the indicator underneath the tab texts.
        addView(indicator, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(tabRow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        for (int i = 0; i < tabCount; i++) {
            tabs[i] = new TextView(getContext());
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setText(textList[i]);
            // setTextSize(float) takes scaled units, so the stored pixel size is converted back
            // before use.
            tabs[i].setTextSize(ScreenUtil.pxToDp(textSize));
            tabs[i].setTextColor(getResources().getColorStateList(R.color.switch_tab_text_color_selector));
            tabs[i].setSingleLine();
            tabs[i].setOnClickListener(this);

            // Zero width with weight 1 gives every tab an equal share of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tabs[i].setLayoutParams(lp);

            tabRow.addView(tabs[i]);
        }

        updateTabStates();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        // Integer division: a 301 px wide view with 3 tabs gets a 100 px indicator.
        lp.width = width / tabCount;
        indicator.setLayoutParams(lp);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        // Finds the clicked tab by identity; a view that matches no tab falls back to index 0.
        int position = 0;
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                position = i;
            }
        }
        if (position == selectedIndex) {
            return;
        }
        selectTab(position);
    }

    final void selectTab(final int position) {
        //取消尚未结束的动画
        if (slideAnimation != null && slideAnimation.hasStarted() && !slideAnimation.hasEnded()) {
            slideAnimation.cancel();
        }

        // Offsets are the indicator width times the index: 300 px across 3 tabs gives a 100 px
        // indicator, and moving from tab 0 to tab 2 slides 0 to 200 px.
        // After a drag the indicator sits at its dragged offset, and the slide starts from there.
        float from = indicator.getTranslationX() != 0 ? indicator.getTranslationX() : indicator.getWidth() * selectedIndex;
        // The animation now carries the whole offset, and setFillAfter keeps the indicator at the
        // end position, so the leftover drag translation would otherwise be added twice.
        indicator.setTranslationX(0);
        float to = indicator.getWidth() * position;
        slideAnimation = new TranslateAnimation(from, to, 0, 0);
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(300);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateTabStates();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        indicator.startAnimation(slideAnimation);
        // Set immediately, before the slide finishes, so a second tap during the animation
        // compares against the new index.
        selectedIndex = position;
        if (listener != null) {
            listener.onTabSelected(selectedIndex);
        }
    }

    /**
     * Moves the indicator with a pager drag: position is the page on the left of the drag and
     * offset the fraction (0 to 1) towards the next page.
     */
    public void scrollIndicator(int position, float positionOffset) {
        if (indicator == null) {
            return;
        }
        // Drops the filled-after animation so the translation alone places the indicator: page 1
        // with offset 0.5 and a 100 px indicator gives 150 px.
        indicator.clearAnimation();
        indicator.setTranslationX(indicator.getWidth() * (position + positionOffset));
    }

    final void updateTabStates() {
        for (int i = 0; i < tabs.length; i++) {
            // The colour selector picks its state from setSelected, so only the tab at
            // selectedIndex shows the selected colour.
            tabs[i].setSelected(i == selectedIndex);
        }
    }

    /**
     * Called with the new index on each change made by a click or setPosition, never by
     * scrollIndicator.
     */
    public interface OnTabSelectListener {

        void onTabSelected(int position);
    }
}
