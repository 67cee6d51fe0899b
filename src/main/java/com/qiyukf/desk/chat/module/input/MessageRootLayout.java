/*
 * Tracks the root view's size to tell whether the soft keyboard is up, and keeps the bottom input
 * container in step with it. Three callbacks share the work. onLayout compares each bottom edge
 * with the largest one seen and sets the keyboard flag. onMeasure hides or shows the container
 * when the height jumps by more than the system bars. onGlobalLayout stores a height jump as the
 * keyboard height. They share isKeyboardShowing, the cached container and the recorded heights,
 * and shifts no larger than the status and navigation bars are not treated as keyboard moves.
 */
package com.qiyukf.desk.chat.module.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import util2.ScreenUtil;

/**
 * 输入面板根布局
 * 处理输入面板的显示/隐藏
 */
public class MessageRootLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "CustomRootLayout";

    /**
     * Set by onKeyboardShowing from onLayout; onMeasure shows the container on growth only while
     * this is true.
     */
    private boolean isKeyboardShowing = false;          // 键盘是否显示

    private MessageBottomContainer bottomContainer;     // 底部包装容器
    /**
     * -1 means no measure pass has run yet, so the first pass only records the height.
     */
    private int oldHeight = -1;                         // 以前的布局高度

    /**
     * Largest bottom edge seen so far, 0 until the first layout; it is raised only when a new
     * bottom beats it by more than systemUiHeight.
     */
    private int maxBottom = 0;                          // 记录到的最大底部位置
    private int lastHeight = 0;                         // 先前的根布局高度

    private int statusBarHeight = ScreenUtil.statusBarHeight;      // 状态栏高度
    private int navBarHeight = ScreenUtil.navBarHeight;        // 导航栏高度
    /**
     * Read once per instance from ScreenUtil; onMeasure and onGlobalLayout ignore a height change
     * of this sum or less.
     */
    private int systemUiHeight = statusBarHeight + navBarHeight;   // 系统ui高度

    public MessageRootLayout(Context context) {
        super(context);
        init();
    }

    public MessageRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageRootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Registered once per instance, so onGlobalLayout runs after every layout pass of the
        // tree.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    protected void onKeyboardShowing(boolean showing) {
        isKeyboardShowing = showing;

        // Also forwards the flag to the container found in the subtree, if there is one.
        MessageBottomContainer bottomContainer = getBottomContainer(this);
        if (bottomContainer != null) {
            bottomContainer.setKeyboardShowing(showing);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSize >= 0) {
            if (oldHeight < 0) {
                oldHeight = heightSize;
            } else {
                // Positive when the layout shrank. Example with systemUiHeight 150: 1800 to 1000
                // gives 800, so the container is hidden; 1000 to 1800 gives -800, which shows it
                // only while the keyboard flag is set.
                int heightDiff = oldHeight - heightSize;
                oldHeight = heightSize;
                if (heightDiff != 0) {
                    MessageBottomContainer bottomContainer = getBottomContainer(this);
                    if (bottomContainer != null) {
                        if (heightDiff > systemUiHeight) {
                            // 布局变矮, 面板收起
                            bottomContainer.setHide(true);
                        } else if (heightDiff < -systemUiHeight && isKeyboardShowing) {
                            // 布局变高, 面板显示
                            bottomContainer.show();
                        }
                    }
                }
            }
        }

        // Any hide or show call happens before the children are measured in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 根据布局高度判断键盘是否显示
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Skipped on the first layout, when no bottom edge has been recorded yet.
        if (maxBottom != 0) {
            // Example: maxBottom 2000 and b 1200 give 800, which is not a bar height, so the
            // keyboard counts as shown; a gap of 0, or exactly one or both bar heights, counts as
            // hidden.
            int diff = Math.abs(maxBottom - b);
            if (diff == 0 || diff == statusBarHeight || diff == navBarHeight || diff == systemUiHeight) {
                onKeyboardShowing(false);
            } else {
                onKeyboardShowing(true);
            }
        }

        // The check above uses the old maxBottom before it is raised here; a bottom larger by only
        // the bar heights or less does not replace it.
        if (maxBottom + systemUiHeight < b) {
            maxBottom = b;
        }
    }

    @Override
    public void onGlobalLayout() {
        int currentHeight = getHeight();
        // lastHeight stays 0 while the view has no height, so a later call records the first real
        // height instead.
        if (lastHeight == 0) {
            // 第一次进来的时候
            lastHeight = currentHeight;
        } else  if (lastHeight != currentHeight) {
            // 高度变化量即键盘高度
            int keyboardHeight = Math.abs(lastHeight - currentHeight);
            // Jumps no larger than the bars leave lastHeight unchanged, so later calls still
            // compare against the earlier height.
            if (keyboardHeight > systemUiHeight) {
                lastHeight = currentHeight;
                MessageBottomContainer bottomContainer = getBottomContainer(this);
                // setKeyboardHeight reports whether the stored height changed. Only then is the
                // container resized, and only if its height differs from BottomLayoutHelper's
                // current valid height.
                boolean heightChange = BottomLayoutHelper.setKeyboardHeight(keyboardHeight);
                if (heightChange && bottomContainer != null) {
                    int containerHeight = bottomContainer.getHeight();
                    int keyboardHeightInSp = BottomLayoutHelper.getValidBottomHeight();
                    if (containerHeight != keyboardHeightInSp) {
                        bottomContainer.refreshHeight();
                    }
                }
            }
        }
    }

    /**
     * 获取底部包装容器
     * @param view 类型
     * @return  底部布局
     */
    private MessageBottomContainer getBottomContainer(View view) {
        // The first container found is cached for the life of the view; a miss returns null and
        // the subtree is searched again on the next call.
        if (bottomContainer != null) {
            return bottomContainer;
        }

        if (view instanceof MessageBottomContainer) {
            bottomContainer = ((MessageBottomContainer) view);
            return bottomContainer;
        }

        // Depth-first over children in index order; the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MessageBottomContainer v = getBottomContainer(((ViewGroup) view).getChildAt(i));
                if (v != null) {
                    bottomContainer = v;
                    return bottomContainer;
                }
            }
        }

        return null;
    }
}
