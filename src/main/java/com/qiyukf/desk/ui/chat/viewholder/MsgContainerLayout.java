package com.qiyukf.desk.ui.chat.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MsgContainerLayout extends FrameLayout {
    private MessageViewHolder detachListener = null;

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.detachListener != null) {
            this.detachListener.onRecycle();
        }
    }

    public void setDetachListener(MessageViewHolder detachListener) {
        this.detachListener = detachListener;
    }

    public MsgContainerLayout(Context context) {
        super(context);
    }

    public MsgContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
