/*
 * Shows a notification message as a centred text line with no avatar. Its size and colour come
 * from the SDK's UI customization, and the text passes through emoticon and tag matching.
 * Subclasses change what is shown by overriding getDisplayText; an empty result hides the line.
 */
package com.qiyukf.uikit.session.viewholder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.uikit.session.emoji.MoonUtil;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.UnicornSdk;

public class MsgViewHolderNotification extends MsgViewHolderBase {

    private TextView notificationTextView;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_notification;
    }

    @Override
    protected void inflateContentView() {
        notificationTextView = (TextView) view.findViewById(R.id.ysf_message_item_notification_label);

        // Customization is read when the view is inflated, not on every bind. A text size of zero
        // or less, or a colour of 0, leaves the layout's own style in place.
        UICustomization customization = UnicornSdk.getInstance().uiCustomization;
        if (customization != null) {
            // 字体大小
            if (customization.tipsTextSize > 0) {
                notificationTextView.setTextSize(customization.tipsTextSize);
            }

            // 字体颜色
            if (customization.tipsTextColor != 0) {
                notificationTextView.setTextColor(customization.tipsTextColor);
            }
        }
    }

    @Override
    protected void bindContentView() {
        // Null or empty text hides the label; otherwise it is made visible again in case a
        // recycled view had been hidden.
        if (TextUtils.isEmpty(getDisplayText())) {
            // 无显示文本时隐藏
            notificationTextView.setVisibility(View.GONE);
        } else {
            notificationTextView.setVisibility(View.VISIBLE);
            handleTextNotification(getDisplayText());
        }
    }

    private void handleTextNotification(String text) {
        // The session id goes along with the text so tags can be resolved for this conversation.
        MoonUtil.matchEmoticonAndATags(context, notificationTextView, text, message.getSessionId());
        // Without a link movement method, clickable spans produced by the matching step would not
        // respond to taps.
        notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected String getDisplayText() {
        // 默认显示消息内容，派生类可重写
        return message.getContent();
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean showAvatar() {
        return false;
    }
}
