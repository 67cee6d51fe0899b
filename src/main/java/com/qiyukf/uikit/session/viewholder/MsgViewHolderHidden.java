/*
 * Renders a message as an item with nothing visible: its layout is inflated, then every base-class
 * view is hidden and no avatar is shown.
 */
package com.qiyukf.uikit.session.viewholder;

import android.view.View;

import com.qiyukf.unicorn.R;

public class MsgViewHolderHidden extends MsgViewHolderBase {

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_action_custom_layout;
    }

    @Override
    protected void inflateContentView() {
        // Hiding happens once at inflate time, so bindContentView has nothing to do for each
        // message.
        timeTextView.setVisibility(View.GONE);
        alertButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        nameTextView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
    }

    @Override
    protected void bindContentView() {
        // 所有视图已在inflateContentView中隐藏,无需绑定内容
    }

    @Override
    protected boolean showAvatar() {
        return false;
    }
}
