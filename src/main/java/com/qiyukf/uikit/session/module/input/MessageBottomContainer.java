/*
 * A FrameLayout for the emoji area whose height follows BottomLayoutHelper's clamped keyboard
 * height, applied through its layout params in a posted task. Visibility requests are filtered: a
 * request to become visible is ignored while the keyboard is flagged as showing. A pending hide
 * flag collapses the view to zero size at the next measure. show() calls the superclass directly
 * and so bypasses that filter.
 */
package com.qiyukf.uikit.session.module.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MessageBottomContainer extends FrameLayout {

    private static final String TAG = "CustomBottomContainer";

    private boolean isKeyboardShowing = false;

    private boolean isHide = false;

    public MessageBottomContainer(Context context) {
        super(context);
        init();
    }

    public MessageBottomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageBottomContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public MessageBottomContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        refreshHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        // A hide request takes effect at measure time: visibility goes to GONE through the
        // filtered setVisibility below, and the view measures as 0 by 0.
        if (isHide) {
            setVisibility(View.GONE);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void refreshHeight() {
        // 防止LayoutParams报错
        if (isInEditMode()) {
            return;
        }
        // 高度已是合法高度时无需刷新
        if (getHeight() == BottomLayoutHelper.getValidBottomHeight()) {
            return;
        }

        // Posted to run later on the view's message queue. When no layout params exist yet, new
        // ones are made with MATCH_PARENT (-1) width and the valid height.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(-1, BottomLayoutHelper.getValidBottomHeight());
                } else {
                    lp.height = BottomLayoutHelper.getValidBottomHeight();
                }
                setLayoutParams(lp);
            }
        });
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public void setKeyboardShowing(boolean keyboardShowing) {
        isKeyboardShowing = keyboardShowing;
    }

    @Override
    public void setVisibility(int visibility) {

        // Any request to show clears the pending hide, even if the request itself is then ignored
        // below.
        if (visibility == View.VISIBLE) {
            isHide = false;
        }
        if (visibility == getVisibility()) {
            return;
        }
        // 键盘显示时不显示表情等布局
        if (isKeyboardShowing && visibility == View.VISIBLE) {
            return;
        }
        super.setVisibility(visibility);
    }


    public void show() {
        // Skips both the keyboard check and the isHide reset done in setVisibility.
        super.setVisibility(View.VISIBLE);
    }
}
