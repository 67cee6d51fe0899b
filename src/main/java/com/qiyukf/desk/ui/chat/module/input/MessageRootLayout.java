/*
 * Root of the chat screen that infers soft-keyboard state from its own size and drives the bottom
 * container, action panel and emoji picker. A global layout listener turns large height changes
 * into a keyboard height for BottomLayoutHelper and then refreshes the heights of the container
 * and the picker. onLayout compares the bottom edge with the largest one seen to decide whether
 * the keyboard is up, and passes that flag to the container and the action panel. onMeasure runs
 * before onLayout in each pass. It hides both panels when the height drops and shows them when the
 * height grows while the last known keyboard flag is set.
 */
package com.qiyukf.desk.ui.chat.module.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.qiyukf.desk.ui.chat.emoji.EmoticonPickerView;

import com.qiyukf.logmodule.Logger;

import util2.ScreenUtil;

public class MessageRootLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * -1 means no measure pass has happened yet.
     */
    private int previousMeasuredHeight = -1; // 之前的高度

    private MessageBottomContainer bottomContainer;
    private ActionsPanel actionsPanel;
    private EmoticonPickerView emoticonPicker;

    private boolean keyboardShowing = false;

    /**
     * Largest bottom edge seen so far, used as the keyboard-hidden baseline; 0 until the first
     * qualifying layout.
     */
    private int maxBottom = 0;

    /**
     * Height at the last accepted change; 0 means it has not been recorded yet.
     */
    private int lastHeight = 0;

    private int statusBarHeight = ScreenUtil.getStatusBarHeight();
    private int navigationBarHeight = ScreenUtil.getNavigationBarHeight();
    /**
     * Size changes no larger than this sum are treated as system bar changes, not as the keyboard.
     */
    private int systemUiHeight = statusBarHeight + navigationBarHeight;

    public MessageRootLayout(Context context) {
        super(context);
        registerLayoutListener();
    }

    public MessageRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerLayoutListener();

    }

    public MessageRootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerLayoutListener();
    }

    /**
     * Depth-first search that checks the given view itself first and returns the first match in
     * child order, or null.
     */
    private <T extends View> T findView(Class<T> clazz, View parent) {
        if (clazz.isInstance(parent)) {
            return clazz.cast(parent);
        }

        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                T res = findView(clazz, ((ViewGroup) parent).getChildAt(i));
                if (res != null) {
                    return res;
                }
            }
        }
        return null;
    }

    private ActionsPanel getActionsPanel(View parent) {
        // Only a found view is cached; while nothing matches, each call searches the tree again.
        if (actionsPanel == null) {
            actionsPanel = findView(ActionsPanel.class, parent);
        }
        return actionsPanel;
    }

    private MessageBottomContainer getBottomContainer(View parent) {
        if (bottomContainer == null) {
            bottomContainer = findView(MessageBottomContainer.class, parent);
        }
        return bottomContainer;
    }

    private EmoticonPickerView getEmoticonPicker(View parent) {
        if (emoticonPicker == null) {
            emoticonPicker = findView(EmoticonPickerView.class, parent);
        }
        return emoticonPicker;
    }

    private void registerLayoutListener() {
        //监听键盘状态变化
        ViewTreeObserver observer = getViewTreeObserver();
        // Constructors and onAttachedToWindow both call this, so removing first keeps the listener
        // from being added twice.
        observer.removeOnGlobalLayoutListener(this);
        observer.addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerLayoutListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Paired with the registration in onAttachedToWindow, so a detached view gets no more
        // layout callbacks.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }


    /**
     * Stores the flag that onMeasure reads and pushes it to the container and the action panel;
     * the emoji picker does not receive it.
     */
    protected void onKeyboardShowing(boolean isShowing) {
        Logger.d("module input", "MessageRootLayout onKeyboardShowing:" + isShowing);
        keyboardShowing = isShowing;
        MessageBottomContainer container = getBottomContainer(this);
        if (container != null) {
            container.setKeyboardShowing(isShowing);
        }
        ActionsPanel actionsView = getActionsPanel(this);
        if (actionsView != null) {
            actionsView.setKeyboardShowing(isShowing);
        }
    }

    @Override
    public void onGlobalLayout() {
        int height = getHeight();
        // The first call only records the starting height.
        if (lastHeight == 0) {
            lastHeight = height;
            return;
        }
        if (lastHeight == height) {
            return;
        }
        int diffHeight = lastHeight - height;
        Logger.d("module input", "MessageRootLayout onGlobalLayout -->> lastHeight:" + lastHeight + " height:" + height + " diff:" + diffHeight);
        int absoluteDiff = Math.abs(diffHeight);
        // Example: with a 60 px status bar and a 120 px navigation bar the threshold is 180. A
        // drop from 2000 to 1200 gives 800 and counts as a keyboard; a 100 px change is ignored
        // and lastHeight stays put.
        if (absoluteDiff <= systemUiHeight) {
            return;
        }
        lastHeight = height;
        // The helper's return value decides whether the dependent views resize; the container then
        // reads the new height back through BottomLayoutHelper.
        if (BottomLayoutHelper.setKeyboardHeight(absoluteDiff)) {
            MessageBottomContainer container = getBottomContainer(this);
            if (container != null) {
                container.refreshHeight();
            }
            EmoticonPickerView emoticonPicker = getEmoticonPicker(this);
            if (emoticonPicker != null) {
                emoticonPicker.refreshHeight();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.d("module input", "MessageRootLayout onLayout -->> b:" + b + " maxBottom:" + maxBottom);
        // Example: maxBottom 2000 and b 1200 give 800, which is not a system bar size, so the
        // keyboard counts as showing; b 1940 with a 60 px status bar gives 60 and counts as
        // hidden.
        if (maxBottom != 0) {
            int offset = Math.abs(maxBottom - b);
            if (offset == 0 || offset == statusBarHeight || offset == navigationBarHeight || offset == systemUiHeight) {
                onKeyboardShowing(false);
            } else {
                onKeyboardShowing(true);
            }
        }
        // The baseline only grows, and only when b passes it by more than systemUiHeight; the
        // first layout sets it once b exceeds systemUiHeight.
        if (maxBottom + systemUiHeight < b) {
            maxBottom = b;
        }
    }

    /**
     * 键盘 弹起 和 消失 会走 measure 函数
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Logger.d("module input", "MessageRootLayout onMeasure -->> width:" + widthSize + " height:" + heightSize);
        if (heightSize >= 0) {
            if (previousMeasuredHeight < 0) {
                previousMeasuredHeight = heightSize;
            } else {
                // 1、heightSize-previousMeasuredHeight > 0：键盘或功能面板消失
                // 2、heightSize-previousMeasuredHeight < 0：键盘或功能面板弹起
                int offset = previousMeasuredHeight - heightSize;
                // The baseline moves even when the panels are not found, so each offset is
                // relative to the previous measure only.
                previousMeasuredHeight = heightSize;
                if (offset != 0) {
                    MessageBottomContainer container = getBottomContainer(this);
                    ActionsPanel actionsView = getActionsPanel(this);
                    if (container != null && actionsView != null) {
                        Logger.d("module input", "MessageRootLayout onMeasure -->> offset:" + offset + " systemUiHeight:" + systemUiHeight);
                        // Example: previous 2000, now 1200 and a threshold of 180 give an offset
                        // of 800, so both panels get the hide flag and collapse in their own next
                        // measure.
                        if (offset > systemUiHeight) {
                            // 高度变小：隐藏底部面板
                            container.setHide(true);
                            actionsView.setHide(true);
                        } else if (offset < -systemUiHeight) {
                            // 高度变大：键盘显示中时显示底部面板
                            Logger.d("module input", "MessageRootLayout onMeasure -->> bottomContainer.visible isKeyboardShowing:" + keyboardShowing);
                            // keyboardShowing comes from the previous onLayout, because this
                            // pass's layout has not run yet.
                            if (keyboardShowing) {
                                container.show();
                                actionsView.show();
                            }
                        }
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
