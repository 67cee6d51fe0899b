/*
 * Binds one text chat message into a list row. initContentViews looks up every view and applies
 * the configured text size, so it must run before bindContent. bindContent then picks colours and
 * the bubble background by message direction, renders the body as rich text, shows or hides the
 * copyable sub-text block and the recall hint, and last lets refreshContent overwrite the body of
 * incoming messages. Colours, link colours and text size come from SessionManager2's ConfigOptions
 * when set, otherwise from fixed defaults, and subclasses can override the bubble drawables, the
 * recall switch and setTextContent.
 */
package com.qiyukf.desk.ui.chat.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.ui.chat.module.list.MessageListAdapter;

import account.ConfigOptions;
import app.chat.LinkTouchListener;
import app.chat.MessageAudit;
import app.chat.MessageTextUtil;
import app.chat.TextSpans;
import app.color.ColorResolver;
import app.emoji.EmojiTextUtil;
import app.session.SessionManager2;

/**
 * 文本消息在列表中的 ViewHolder。
 */
public class TextMessageViewHolder extends MessageViewHolder {

    /**
     * 文本消息容器中的主文本视图，用于显示消息正文内容。
     */
    protected TextView contentText;
    /**
     * 撤回提示文本视图，只有已撤回的发出消息才会显示。
     */
    protected TextView recallHint;
    /**
     * 头像视图。
     */
    protected ImageView avatar;
    /**
     * 状态图标视图。
     */
    protected ImageView statusImage;
    /**
     * 气泡布局，背景随消息方向切换。
     */
    protected LinearLayout bubbleLayout;
    /**
     * 附加文本视图，显示消息的可复制文本。
     */
    protected TextView subText;
    /**
     * 附加文本的容器视图。
     */
    protected View subTextContainer;

    /**
     * Runs last in bindContent so its text replaces what setTextContent wrote; nothing is redrawn
     * when the display content equals the raw content, and TextUtils.equals counts two nulls as
     * equal.
     */
    private void refreshContent() {
        if (isIncoming()) {
            // 展示内容与原始正文不同时，用展示内容覆盖正文
            String content = MessageAudit.getDisplayContent(message);
            if (!TextUtils.equals(content, message.getContent())) {
                setRichText(contentText, content);
            }
        }
    }

    /**
     * A configured colour of 0 counts as unset and falls back to white; the same rule holds in
     * getOtherTextColor, which falls back to black.
     */
    private int getSelfTextColor() {
        ConfigOptions configOptions = SessionManager2.getConfigOptions();
        if (configOptions != null && configOptions.selfTextColor != 0) return configOptions.selfTextColor;
        return Color.WHITE;
    }

    /**
     * Incoming messages take selfLinkColor and outgoing ones take otherLinkColor when configured;
     * otherwise the link colour follows the view's current text colour, so this must run after
     * setTextColor, as applyColors does.
     */
    private int resolveLinkColor(TextView tv) {
        ConfigOptions configOptions = SessionManager2.getConfigOptions();
        if (configOptions != null && isIncoming() && configOptions.selfLinkColor != 0)
            return configOptions.selfLinkColor;
        if (configOptions != null && !isIncoming() && configOptions.otherLinkColor != 0)
            return configOptions.otherLinkColor;
        int color = tv.getCurrentTextColor();
        // 当前文字颜色没有 RGB 分量时退回默认链接色
        if ((color & 0x00FFFFFF) == 0) {
            color = tv.getResources().getColor(R.color.text_message_link_outgoing);
        }
        return color;
    }

    private int getOtherTextColor() {
        ConfigOptions configOptions = SessionManager2.getConfigOptions();
        if (configOptions != null && configOptions.otherTextColor != 0) return configOptions.otherTextColor;
        return Color.BLACK;
    }

    /**
     * Every branch sets every colour and background because recycled rows keep the previous
     * message's styling; link colours are set last because resolveLinkColor reads the text colours
     * set just above.
     */
    private void applyColors() {
        if (isIncoming()) {
            contentText.setTextColor(getSelfTextColor());
            subText.setTextColor(getSelfTextColor());
            subTextContainer.setBackgroundColor(ColorResolver.getColor(context, R.color.text_sub_container_bg_incoming));
            bubbleLayout.setBackgroundResource(getSelfBubbleBackground());
        } else {
            contentText.setTextColor(getOtherTextColor());
            subText.setTextColor(getOtherTextColor());
            subTextContainer.setBackgroundColor(ColorResolver.getColor(context, R.color.text_sub_container_bg_outgoing));
            bubbleLayout.setBackgroundResource(getOtherBubbleBackground());
        }
        contentText.setLinkTextColor(resolveLinkColor(contentText));
        subText.setLinkTextColor(resolveLinkColor(subText));
    }

    /**
     * Exactly one setText happens: text with inline images is built against the target view, and
     * all other text has emoji parsed and is then converted to spans.
     */
    protected void setRichText(TextView tv, String content) {
        if (EmojiTextUtil.hasInlineImages(content)) {
            // 含图片样式的文本需要借助目标 TextView 解析
            tv.setText(EmojiTextUtil.buildSpannableWithImages(context, content, tv));
            return;
        }
        tv.setText(TextSpans.toSpannable(context, EmojiTextUtil.parseEmoji(context, content)));
    }

    private void applyTextSize() {
        ConfigOptions config = SessionManager2.getConfigOptions();
        // A missing config or a size of 0 or less leaves the layout's own size; the size goes
        // through TextView.setTextSize(float), which uses scaled pixel units.
        if (config == null || config.textSize <= 0) return;
        // 把配置的字号同步到正文和附加文本控件。
        contentText.setTextSize(config.textSize);
        subText.setTextSize(config.textSize);
    }

    private void updateSubText() {
        // The block shows only for a MessageListAdapter that marks this message selectable and
        // only when the copy text is non-empty; every other case hides both the container and the
        // text, which resets recycled rows.
        if (getAdapter() instanceof MessageListAdapter && getAdapter().isSelectable(message)) {
            String copyText = MessageTextUtil.getTranslatedCopyText(context, message);
            if (TextUtils.isEmpty(copyText)) {
                subTextContainer.setVisibility(View.GONE);
                subText.setVisibility(View.GONE);
            } else {
                subTextContainer.setVisibility(View.VISIBLE);
                subText.setVisibility(View.VISIBLE);
                setRichText(subText, copyText);
            }
        } else {
            subTextContainer.setVisibility(View.GONE);
            subText.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.msg_item_text;
    }

    @Override
    protected void initContentViews() {
        contentText = (TextView) findViewById(R.id.text_message_content_text);
        bubbleLayout = (LinearLayout) findViewById(R.id.text_message_bubble_layout);
        // Only the main text gets the link touch handling; the sub-text does not.
        contentText.setOnTouchListener(LinkTouchListener.create());
        avatar = (ImageView) findViewById(R.id.text_message_avatar);
        statusImage = (ImageView) findViewById(R.id.text_message_status_image);
        subText = (TextView) findViewById(R.id.text_message_sub_text);
        subTextContainer = findViewById(R.id.text_message_sub_text_container);
        recallHint = (TextView) findViewById(R.id.text_message_recall_hint);
        applyTextSize();
    }

    @Override
    protected int getLeftBackgroundResId() {
        // Both side backgrounds return 0 because the bubble background is set on bubbleLayout in
        // applyColors.
        return 0;
    }

    @Override
    protected int getRightBackgroundResId() {
        return 0;
    }

    /**
     * Subclasses return false to keep the recall hint hidden for every message.
     */
    protected boolean showRecallAction() {
        return true;
    }

    protected int getSelfBubbleBackground() {
        return R.drawable.desk_ysf_message_left_bg_selector;
    }

    protected int getOtherBubbleBackground() {
        return R.drawable.desk_ysf_message_right_bg_selector;
    }

    protected void setTextContent(TextView content) {
        setRichText(content, message.getContent());
    }

    @Override
    protected void bindContent() {
        // Colours go first so the link colour is derived from the final text colour; the text
        // comes next, and refreshContent comes last so it can override it.
        applyColors();
        setTextContent(contentText);
        updateSubText();
        if (recallHint != null) {
            // The hint shows only for outgoing messages in recall status, and only while
            // showRecallAction allows it.
            if (showRecallAction() && message.getStatus() == MsgStatusEnum.recall && message.getDirect() == MsgDirectionEnum.Out) {
                recallHint.setVisibility(View.VISIBLE);
            } else {
                recallHint.setVisibility(View.GONE);
            }
            // The click handler reads the holder's message field and the adapter's listener at
            // click time, so it acts on whichever message is bound then and does nothing when no
            // listener is set.
            recallHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapter().getListener() != null) {
                        getAdapter().getListener().onRecallHintClick(message);
                    }
                }
            });
        }
        refreshContent();
    }
}
