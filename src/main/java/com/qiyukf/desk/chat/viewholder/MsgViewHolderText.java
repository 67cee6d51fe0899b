/*
 * Displays a text message as a chat bubble. On bind it sets the bubble's width, background, text
 * color and size by message direction, picks a link color, then sets the text with emoticons and
 * web links turned into spans. Backgrounds, colors and size come from AppProfile's UICustomization
 * when it is present and the value is set, and otherwise from built-in defaults. Subclasses
 * override getDisplayText to change only the body while keeping all styling.
 */
package com.qiyukf.desk.chat.viewholder;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.chat.emoji.MoonUtil;
import com.qiyukf.desk.chat.helper.ClickableTextView;
import com.qiyukf.desk.chat.helper.SpanUtil;
import com.qiyukf.desk.config.UICustomization;
import util2.ScreenUtil;

public class MsgViewHolderText extends MsgViewHolderBase {

    protected ClickableTextView bodyTextView;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        bodyTextView = (ClickableTextView) findViewById(R.id.nim_message_item_text_body);
        // LinkMovementMethod lets the clickable spans added by replaceWebLinks respond to taps.
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void bindContentView() {
        // Must run before linkColor, because linkColor may fall back to the text color that is set
        // here.
        layoutDirection();
        bodyTextView.setLinkTextColor(linkColor(bodyTextView));
        bodyTextView.setText(getDisplayText());
        bodyTextView.setOnLongClickListener(longClickListener);
    }


    private void layoutDirection() {
        TextView textView = (TextView) findViewById(R.id.nim_message_item_text_body);
        //设置 气泡的最大宽度。
        textView.setMaxWidth(ScreenUtil.dip2px(ScreenUtil.px2dip(ScreenUtil.screenWidth) - 133));
        //设置文字的背景
        if (isReceivedMessage()) {
            textView.setBackgroundResource(leftTextBkResId());
            //设置文字的颜色
            textView.setTextColor(leftTextColor());
        } else {
            textView.setBackgroundResource(rightTextBkResId());
            //设置文字的颜色
            textView.setTextColor(rightTextColor());
        }

        // The text size changes only when the customization gives a positive size; otherwise the
        // layout's own size stays.
        setTextMsgSize();
    }

    // 对方消息背景
    @Override
    protected int leftBackground() {
        // Returns 0 for both sides, and the bubble background is instead set on the body view in
        // layoutDirection.
        return 0;
    }

    // 己方消息背景
    @Override
    protected int rightBackground() {
        return 0;
    }


    protected CharSequence getDisplayText() {
        // Emoticons are replaced first, and web links are then found within the already spanned
        // text.
        CharSequence formatted = MoonUtil.replaceEmoticons(context, message.getContent());
        formatted = SpanUtil.replaceWebLinks(context, formatted);
        return formatted;
    }

    private int leftTextBkResId() {
        UICustomization uiCustomization = AppProfile.getCustomization();
        // Only a positive resource id counts, so 0 or a missing customization falls back to the
        // default selector.
        if (uiCustomization != null && uiCustomization.msgItemBackgroundLeft > 0) {
            return uiCustomization.msgItemBackgroundLeft;
        }
        return R.drawable.nim_message_item_left_selector;
    }

    private int rightTextBkResId() {
        UICustomization uiCustomization = AppProfile.getCustomization();
        if (uiCustomization != null && uiCustomization.msgItemBackgroundRight > 0) {
            return uiCustomization.msgItemBackgroundRight;
        }
        return R.drawable.nim_message_item_right_selector;
    }

    private int leftTextColor() {
        UICustomization uiCustomization = AppProfile.getCustomization();
        // A color value of 0 is treated as unset, so fully transparent black cannot be chosen
        // through the customization.
        if (uiCustomization != null && uiCustomization.textMsgColorLeft != 0) {
            return uiCustomization.textMsgColorLeft;
        }
        return Color.WHITE;
    }

    private int rightTextColor() {
        UICustomization uiCustomization = AppProfile.getCustomization();
        if (uiCustomization != null && uiCustomization.textMsgColorRight != 0) {
            return uiCustomization.textMsgColorRight;
        }
        return Color.BLACK;
    }

    private void setTextMsgSize() {
        UICustomization uiCustomization = AppProfile.getCustomization();
        if (uiCustomization != null && uiCustomization.textMsgSize > 0) {
            TextView bodyText = (TextView) findViewById(R.id.nim_message_item_text_body);
            bodyText.setTextSize(uiCustomization.textMsgSize);
        }
    }

    protected int linkColor(TextView textView) {
        UICustomization uiCustomization = AppProfile.getCustomization();
        if (uiCustomization != null) {
            // A non-zero customized link color for the message's side wins; otherwise the link
            // color comes from the text color below.
            if (isReceivedMessage() && uiCustomization.hyperLinkColorLeft != 0) {
                return uiCustomization.hyperLinkColorLeft;
            } else if (!isReceivedMessage() && uiCustomization.hyperLinkColorRight != 0) {
                return uiCustomization.hyperLinkColorRight;
            }
        }

        int color = textView.getCurrentTextColor();
        // The mask drops alpha, so Color.BLACK (0xFF000000) gives 0 and gets blue links, while
        // white text (0xFFFFFFFF) keeps white links.
        if ((color & 0x00FFFFFF) == 0) {
            // 文字颜色的 RGB 部分为 0 时，链接颜色改用蓝色。
            color = context.getResources().getColor(R.color.ysf_text_link_color_blue);
        }
        return color;
    }
}
