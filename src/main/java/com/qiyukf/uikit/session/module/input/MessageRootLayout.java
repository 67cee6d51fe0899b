/*
 * A frame layout that infers whether the soft keyboard is up, and how tall it is, from changes in
 * its own size, then passes this to the first MessageBottomContainer and EmoticonPickerView found
 * among its descendants. Every constructor registers it as a global layout listener.
 * onGlobalLayout records keyboard height from large height jumps, onLayout decides whether the
 * keyboard is showing by comparing the bottom edge with the largest bottom seen, and onMeasure
 * hides or shows the bottom container when the height shrinks or grows. Changes no larger than the
 * status bar plus navigation bar are treated as system UI, not keyboard.
 */
package com.qiyukf.uikit.session.module.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.qiyukf.uikit.session.emoji.EmoticonPickerView;
import com.qiyukf.unicorn.n.ScreenUtils;

public class MessageRootLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "CustomRootLayout";
    private MessageBottomContainer bottomContainer;
    private EmoticonPickerView emoticonPickerView;
    private boolean isKeyboardShowing = false;
    private int oldHeight = -1;
    private int maxBottom = 0;
    private int lastHeight = 0;
    private int statusBarHeight;
    private int navBarHeight;
    private int systemUiHeight;

    public MessageRootLayout(Context context) {
        super(context);
        init();
    }

    public MessageRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageRootLayout(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Depth-first search that checks parent itself first and returns the first view of type clazz,
     * or null if none exists.
     */
    private <T extends View> T findView(Class<T> clazz, View parent) {
        if (clazz.isInstance(parent)) {
            return (T) parent;
        } else if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                T view = findView(clazz, ((ViewGroup) parent).getChildAt(i));
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    private MessageBottomContainer getBottomContainer(View parent) {
        // Only a found view is cached, so a null result is searched again on the next call.
        if (bottomContainer == null) {
            bottomContainer = findView(MessageBottomContainer.class, parent);
        }
        return bottomContainer;
    }

    private EmoticonPickerView getEmoticonPickerView(View parent) {
        if (emoticonPickerView == null) {
            emoticonPickerView = findView(EmoticonPickerView.class, parent);
        }
        return emoticonPickerView;
    }

    private void init() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.statusBarHeight = ScreenUtils.getStatusBarHeight();
        this.navBarHeight = ScreenUtils.getNavBarHeight();
        this.systemUiHeight = statusBarHeight + navBarHeight;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // These sentinels make the next measure, layout and global layout pass take a fresh
        // baseline for the new configuration.
        oldHeight = -1;
        maxBottom = 0;
        lastHeight = 0;
        this.statusBarHeight = ScreenUtils.getStatusBarHeight();
        this.navBarHeight = ScreenUtils.getNavBarHeight();
        this.systemUiHeight = statusBarHeight + navBarHeight;
    }

    @Override
    public void onGlobalLayout() {
        int nowHeight = this.getHeight();
        // Zero means no baseline yet, so the first pass only records the height.
        if (lastHeight == 0) {
            lastHeight = nowHeight;
            return;
        }
        if (lastHeight == nowHeight) {
            return;
        }
        int offset = Math.abs(lastHeight - nowHeight);
        if (offset <= systemUiHeight) {   // 由于键盘弹出或隐藏引起的高度变化肯定会超过系统UI高度。
            return;
        }
        // The baseline moves only on jumps above systemUiHeight: with lastHeight 2000,
        // systemUiHeight 180 and nowHeight 1200, offset 800 is reported as the keyboard height.
        lastHeight = nowHeight;
        // Both views refresh their height only when setKeyboardHeight returns true.
        if (BottomLayoutHelper.setKeyboardHeight(offset)) {
            MessageBottomContainer bottomContainer = getBottomContainer(this);
            if (bottomContainer != null) {
                bottomContainer.refreshHeight();
            }
            EmoticonPickerView emoticonPickerView = getEmoticonPickerView(this);
            if (emoticonPickerView != null) {
                emoticonPickerView.refreshHeight();
            }
        }
    }

    /**
     * Stores the flag that onMeasure reads before showing the bottom container, and forwards it to
     * that container.
     */
    protected void onKeyboardShowing(boolean isKeyboardShowing) {
        this.isKeyboardShowing = isKeyboardShowing;
        MessageBottomContainer bottomContainer = getBottomContainer(this);
        if (bottomContainer != null) {
            bottomContainer.setKeyboardShowing(isKeyboardShowing);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Zero means no reference bottom yet. With maxBottom 2000, statusBarHeight 60 and
        // navBarHeight 120, bottom 1940 gives gap 60 (keyboard hidden), while bottom 1200 gives
        // gap 800 (keyboard showing).
        if (maxBottom != 0) {
            int gap = Math.abs(maxBottom - bottom);
            if (gap != 0 && gap != statusBarHeight && gap != navBarHeight && gap != systemUiHeight) {
                onKeyboardShowing(true);
            } else {
                onKeyboardShowing(false);
            }
        }
        // maxBottom only grows, and only by more than systemUiHeight; on the first pass 0 + 180 <
        // 2000 sets it to 2000.
        if (maxBottom + systemUiHeight < bottom) {
            maxBottom = bottom;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height >= 0) {
            if (oldHeight < 0) {
                oldHeight = height;
            } else {
                // A positive offset means the layout shrank. 2000 to 1200 gives 800 and hides the
                // container, while 1200 to 2000 gives -800 and shows it only if the last onLayout
                // flagged the keyboard as showing.
                int offset = oldHeight - height;
                oldHeight = height;
                if (offset != 0) {
                    MessageBottomContainer bottomContainer = getBottomContainer(this);
                    if (bottomContainer != null) {
                        if (offset > systemUiHeight) {
                            // 自身高度减小超过系统UI高度，隐藏底部布局
                            bottomContainer.setHide(true);
                        } else if (offset < -systemUiHeight && isKeyboardShowing) {
                            // 自身高度增大超过系统UI高度且键盘显示中，显示底部布局
                            bottomContainer.show();
                        }
                    }
                }
            }
        }
        // The container's state is updated before the children are measured in this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
