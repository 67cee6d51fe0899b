/*
 * Holds the bottom area below the chat input at the height that BottomLayoutHelper reports, and
 * hides or shows under the same hide and keyboard flags as ActionsPanel. refreshHeight runs at
 * construction, and MessageRootLayout calls it again when it learns a new keyboard height. setHide
 * makes the next measure collapse the view and ask for GONE, and setVisibility refuses to become
 * visible while the keyboard flag is set. Unlike ActionsPanel, it applies hiding at once rather
 * than after a delay.
 */
package com.qiyukf.desk.ui.chat.module.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qiyukf.logmodule.Logger;

public class MessageBottomContainer extends FrameLayout {

    private boolean keyboardShowing = false;
    private boolean hide = false;

    public MessageBottomContainer(Context context) {
        super(context);
        init();
    }

    public MessageBottomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageBottomContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        refreshHeight();
    }

    public void refreshHeight() {
        if (isInEditMode()) {
            return;
        }
        // Skips the post when the laid-out height already matches; before the first layout
        // getHeight() is 0, so the post goes ahead unless the valid height is also 0.
        if (getHeight() == BottomLayoutHelper.getValidBottomHeight()) {
            return;
        }
        // Posted to run later on the view's queue; the height is read again when it runs, so it
        // uses the latest stored value.
        post(new Runnable() {
            @Override
            public void run() {
                Logger.d("module input", "MessageBottomContainer refreshHeight -->> validBottomHeight:" + BottomLayoutHelper.getValidBottomHeight());
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams == null) {
                    // With no params yet, the width fills the parent.
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BottomLayoutHelper.getValidBottomHeight());
                } else {
                    layoutParams.height = BottomLayoutHelper.getValidBottomHeight();
                }
                setLayoutParams(layoutParams);
            }
        });
    }

    public void show() {
        super.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Logger.d("module input", "MessageBottomContainer onMeasure -->> isHide:" + hide);
        if (hide) {
            // The hide flag stays set until setVisibility(VISIBLE), so every measure pass while
            // hidden returns 0x0.
            setVisibility(View.GONE);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setKeyboardShowing(boolean keyboardShowing) {
        this.keyboardShowing = keyboardShowing;
    }

    @Override
    public void setVisibility(int visibility) {
        Logger.d("module input", "MessageBottomContainer setVisibility:" + visibility + " isHide:" + hide + " isKeyboardShowing:" + keyboardShowing);
        if (visibility == VISIBLE) {
            hide = false;
        }
        if (visibility == getVisibility()) {
            return;
        }
        // Checked after the equality test, so a GONE container stays GONE while the keyboard is
        // up; show() can still make it visible.
        if (keyboardShowing && visibility == VISIBLE) {
            return;
        }
        super.setVisibility(visibility);
    }
}
