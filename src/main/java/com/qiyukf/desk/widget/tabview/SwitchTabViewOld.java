/*
 * Builds a row of equal-width text tabs over a sliding highlight image, with the tab count,
 * comma-separated labels and text size taken from XML attributes. The constructor creates the
 * indicator and the tab TextViews once, and onMeasure sizes the indicator to one tab's share of
 * the width. A tap or setPosition goes through selectTab, which slides the indicator from the old
 * slot to the new one, stores the new index and notifies the listener. Each tab's selected state
 * is updated only when the slide animation ends. selectedIndex is the shared state that both the
 * start of the slide and the highlight refresh depend on.
 */
package com.qiyukf.desk.widget.tabview;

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

import com.qiyukf.desk.R;

import util2.ScreenUtil;

public class SwitchTabViewOld extends FrameLayout implements View.OnClickListener {

    private ImageView indicator;
    private TextView[] tabViews;
    private int tabCount;
    private int selectedIndex = 0;
    /**
     * Kept across calls so that a slide still running can be cancelled before the next one starts.
     */
    private TranslateAnimation slideAnimation;

    private TabSelectListener listener;

    public interface TabSelectListener {
        void onTabSelected(int index);
    }

    public SwitchTabViewOld(Context context) {
        this(context, null);
    }

    public SwitchTabViewOld(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchTabViewOld(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Attributes are read by position: index 0 is the tab count (default 2), 1 is the
        // comma-separated labels, and 2 is the text size in pixels (default 14dp).
        TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchTabViewOld);
        tabCount = typeArray.getInt(0, 2);
        String tabsText = typeArray.getString(1);
        float textSize = typeArray.getDimension(2, ScreenUtil.dpToPx(14));
        typeArray.recycle();
        // When labels are missing or their number differs from the tab count, no children are
        // built, and tabViews and indicator stay null.
        if (tabsText == null) {
            return;
        }
        final String[] tagTexts = tabsText.split(",");
        if (tagTexts.length != tabCount) {
            return;
        }
        setBackgroundResource(R.drawable.bg_switchtabview);
        tabViews = new TextView[tabCount];
        LinearLayout container;

        indicator = new ImageView(getContext());
        indicator.setImageResource(R.drawable.shape_bg_switchtab);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The indicator is added before the tab container, so FrameLayout draws it underneath the
        // labels.
        addView(indicator, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        for (int i = 0; i < tabCount; i++) {
            tabViews[i] = new TextView(getContext());
            tabViews[i].setGravity(Gravity.CENTER);
            tabViews[i].setText(tagTexts[i]);
            // setTextSize(float) takes scaled units, so the pixel dimension read above is
            // converted back before it is applied.
            tabViews[i].setTextSize(ScreenUtil.pxToDp(textSize));
            tabViews[i].setTextColor(getResources().getColorStateList(R.color.textcolor_switch_tab));
            tabViews[i].setSingleLine();
            tabViews[i].setOnClickListener(this);
            // Zero width with weight 1 gives every tab an equal share of the container width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            tabViews[i].setLayoutParams(lp);
            container.addView(tabViews[i]);

        }
        // Marks tab 0 as selected at start, since selectedIndex begins at 0.
        refreshSelectedState();

    }

    private void selectTabDirect(int index) {
        selectTab(index);
    }


    private void selectTab(int index) {
        // Must run before selectedIndex is updated, because animateIndicator uses the old index as
        // the start slot of the slide.
        animateIndicator(index);
        selectedIndex = index;
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }

    private void animateIndicator(final int index) {
        if (slideAnimation != null) {
            if (slideAnimation.hasStarted() && !slideAnimation.hasEnded()) {
                slideAnimation.cancel();
            }
        }
        // Slot offsets are multiples of the indicator width. For example, with a 200px indicator,
        // going from tab 0 to tab 2 translates from 0 to 400px. An interrupted slide restarts from
        // the slot stored in selectedIndex, not from where it was drawn.
        float startX = ((float) indicator.getWidth()) * selectedIndex;
        float endX = ((float) indicator.getWidth()) * index;
        slideAnimation = new TranslateAnimation(startX, endX, 0, 0);
        // A TranslateAnimation only moves the drawing, and the indicator's layout position stays
        // at slot 0. fillAfter keeps it drawn at the end offset.
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(300);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Tab text switches to its selected state only when the indicator reaches its new
                // slot.
                refreshSelectedState();
            }
        });
        indicator.startAnimation(slideAnimation);
    }

    private void refreshSelectedState() {
        for (int i = 0; i < tabViews.length; i++) {
            if (i == selectedIndex) {
                tabViews[i].setSelected(true);
            } else {
                tabViews[i].setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Defaults to 0 if the clicked view is not one of the tabs.
        int index = 0;
        for (int i = 0; i < tabViews.length; i++) {
            if (v == tabViews[i]) {
                index = i;
            }
        }
        // Tapping the tab that is already selected neither animates nor notifies the listener.
        if (index != selectedIndex) {
            selectTab(index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (indicator != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
            // For example, a 600px-wide view with 3 tabs gives a 200px indicator. This runs on
            // every measure pass, so the indicator follows width changes.
            lp.width = width / tabCount;
            indicator.setLayoutParams(lp);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        if (position < 0 || position >= tabCount || position == selectedIndex) {
            return;
        }
        // Before the first layout the indicator width is 0, so a slide would move it by 0px while
        // selectedIndex still changed.
        if (indicator.getWidth() > 0) {
            selectTab(position);
        } else {
            // Not laid out yet, retry once the indicator has a width
            int finalPos = position;
            // selectTabDirect calls selectTab without checking the width again, so there is
            // exactly one retry, 100 ms later.
            postDelayed(() -> selectTabDirect(finalPos), 100);
        }
    }

}
