/*
 * Draws a bubble card with an optional title, a list of option rows and an optional footer,
 * leaving the data and click handling to subclasses through the abstract getters, bindOption and
 * onOptionClick. initContentViews looks up the views and sets title and footer colors once;
 * bindContent then sets the background, title, options and footer in that order on every bind.
 * Dividers depend on which sections ended up visible, so the footer and option checks rely on the
 * title branch running first. Colors come from ConfigOptions when set and from resources
 * otherwise.
 */
package app.chat.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.qiyukf.desk.R;

import app.chat.LinkTouchListener;
import app.chat.TextSpans;

import app.crypto.TextUtil;
import app.util2.ImageUrlUtil;

import app.session.SessionManager2;

import account.ConfigOptions;

import app.emoji.EmojiTextUtil;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;

public abstract class OptionListViewHolder<T> extends MessageViewHolder {
    protected LinearLayout containerLayout;

    private View titleView;
    private TextView titleText;
    private View dividerView;

    private LinearLayout optionsContainer;

    private View footerGroup;
    private TextView footerText;
    private View footerDivider;

    /**
     * A configured color of 0 counts as unset and falls back to the resource color, as does a null
     * ConfigOptions.
     */
    private int getLinkColor(Context context) {
        ConfigOptions configOptions = SessionManager2.getConfigOptions();
        if (configOptions != null && configOptions.linkColor != 0) {
            return configOptions.linkColor;
        }

        return context.getResources().getColor(R.color.common_link_color);
    }

    private int getTextColor(Context context) {
        ConfigOptions configOptions = SessionManager2.getConfigOptions();
        if (configOptions != null && configOptions.textColor != 0) {
            return configOptions.textColor;
        }

        return context.getResources().getColor(R.color.chat_cl);
    }

    /**
     * Emoji are parsed first, then TextSpans turns the result into a Spannable.
     */
    private Spannable buildSpannable(Context context, String text) {
        return TextSpans.toSpannable(context, EmojiTextUtil.parseEmoji(context, text));
    }

    /**
     * HTML goes through ImageUrlUtil.loadRichText with a middle-margin dimension; plain text goes
     * through emoji and span parsing.
     */
    private void setTextOrHtml(TextView textView, String text, boolean isHtml) {
        if (isHtml) {
            int margin = (int) textView.getResources().getDimension(R.dimen.simple_margin_middle);
            ImageUrlUtil.loadRichText(textView, text, margin);
        } else {
            textView.setText(buildSpannable(context, text));
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.message_item_option_list;
    }

    /**
     * The base bubble backgrounds are turned off here; bindContent sets the background on
     * containerLayout through getBackgroundRes instead.
     */
    @Override
    protected int getLeftBackgroundResId() {
        return 0;
    }

    @Override
    protected int getRightBackgroundResId() {
        return 0;
    }

    /**
     * Incoming messages get the artificial bubble and all others the bot bubble; subclasses may
     * override.
     */
    protected int getBackgroundRes() {
        if (isIncoming()) {
            return R.drawable.message_bubble_artificial_bg;
        }
        return R.drawable.message_bubble_bot_bg;
    }

    @Override
    protected void initContentViews() {
        containerLayout = (LinearLayout) findViewById(R.id.container);

        titleView = findViewById(R.id.titleView);
        titleText = (TextView) findViewById(R.id.titleText);
        dividerView = findViewById(R.id.titleDivider);

        optionsContainer = (LinearLayout) findViewById(R.id.option_list);

        footerGroup = findViewById(R.id.footerGroup);
        footerText = (TextView) findViewById(R.id.footerText);
        footerDivider = findViewById(R.id.footerDivider);

        // 修改样式
        titleText.setTextColor(getTextColor(titleText.getContext()));
        titleText.setLinkTextColor(getLinkColor(titleText.getContext()));
        titleText.setOnTouchListener(LinkTouchListener.create());

        footerText.setTextColor(getTextColor(footerText.getContext()));
        footerText.setLinkTextColor(getLinkColor(footerText.getContext()));
        footerText.setOnTouchListener(LinkTouchListener.create());
    }

    @Override
    protected void bindContent() {
        containerLayout.setBackgroundResource(getBackgroundRes());

        String title = getTitleText();
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            // The title divider starts hidden and is shown again only once options turn out to be
            // present.
            dividerView.setVisibility(View.GONE);
            setTextOrHtml(titleText, title, isTitleHtml());
        } else {
            titleView.setVisibility(View.GONE);
        }

        List<T> options = getOptions();
        // Rows from a previous bind are cleared first, since the holder is reused for other
        // messages.
        optionsContainer.removeAllViews();

        if (options != null && !options.isEmpty()) {
            optionsContainer.setVisibility(View.VISIBLE);

            if (titleView.getVisibility() == View.VISIBLE) {
                dividerView.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < options.size(); i++) {
                final T option = options.get(i);
                // Each row is inflated with no parent; its layout params are supplied when addView
                // adds it below.
                View view = LayoutInflater.from(context).inflate(R.layout.message_item_option, null);
                final TextView optionTextView = (TextView) view.findViewById(R.id.option_text);
                bindOption(optionTextView, option);

                // Disabled rows take the text_disabled color; Android does not perform clicks on a
                // disabled view, so onOptionClick is not reached for them.
                if (isOptionEnabled()) {
                    view.setEnabled(true);
                    optionTextView.setTextColor(getLinkColor(optionTextView.getContext()));
                } else {
                    view.setEnabled(false);
                    optionTextView.setTextColor(context.getResources().getColor(R.color.text_disabled));
                }

                View divider = view.findViewById(R.id.divider);
                // Only the last row hides its divider; with 3 options, rows 0 and 1 show one and
                // row 2 does not.
                if (i == options.size() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionClick(option);
                    }
                });

                optionsContainer.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } else {
            optionsContainer.setVisibility(View.GONE);
        }

        String footer = this.getFooterText();
        if (!TextUtils.isEmpty(footer)) {
            footerGroup.setVisibility(View.VISIBLE);
            // Entities are unescaped before the text is set, whether or not the footer is treated
            // as HTML.
            footer = TextUtil.unescapeHtml(footer);

            setTextOrHtml(footerText, footer, isFooterHtml());

            // The footer divider appears only when something above it is shown, the title or the
            // options.
            if (titleView.getVisibility() == View.VISIBLE || optionsContainer.getVisibility() == View.VISIBLE) {
                footerDivider.setVisibility(View.VISIBLE);
            } else {
                footerDivider.setVisibility(View.GONE);
            }
        } else {
            footerGroup.setVisibility(View.GONE);
        }
    }

    protected abstract String getTitleText();

    protected abstract List<T> getOptions();

    protected abstract String getFooterText();

    protected boolean isOptionEnabled() {
        return true;
    }

    protected boolean isTitleHtml() {
        return false;
    }

    protected boolean isFooterHtml() {
        return false;
    }

    protected abstract void bindOption(TextView textView, T option);

    protected abstract void onOptionClick(T option);
}
