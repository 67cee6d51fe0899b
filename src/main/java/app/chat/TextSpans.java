/*
 * Builds Android spannable text for chat display: URL detection over plain text, clickable spans
 * that open a URL in BrowserActivity, a leading image tag and one case-insensitive keyword
 * highlight. toSpannable and toSpannableWithColor are the entry points for link detection, and the
 * other methods each return a standalone SpannableString.
 */
package app.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.BrowserActivity;

import app.crypto.LinkDetector;

import span.CenterImageSpan;

import java.util.List;

import util2.ScreenUtil;

/**
 * 富文本 Span 工具（链接 / 标签 / 关键字高亮）。
 */
public class TextSpans {

    /**
     * Runs LinkDetector over the builder's current text and attaches one UrlSpan per range found,
     * so each range indexes directly into the builder; if no links are found the builder is left
     * unchanged.
     */
    private static void applyLinkSpans(Context context, SpannableStringBuilder spannable, int textColor) {
        String text = spannable.toString();
        List<LinkDetector.LinkRange> ranges = LinkDetector.findLinks(text, true);
        if (ranges == null || ranges.size() == 0) {
            return;
        }
        for (LinkDetector.LinkRange range : ranges) {
            UrlSpan span = new UrlSpan(context, range.url, textColor);
            spannable.setSpan(span, range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static SpannableString createLinkSpan(final Context context, String originStr, final String url) {
        // The whole string becomes one link; overriding updateDrawState replaces the default link
        // look with a resource colour and no underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                BrowserActivity.startUrl(context, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.qiyukf_translate_color));
                ds.setUnderlineText(false);
            }
        };
        SpannableString spannableString = new SpannableString(originStr);
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString createRangeLinkSpan(final Context context, String originStr, final String url, int startRange, int endRange) {
        // Reversed bounds are swapped without a temp variable: start 5 and end 2 give start 7,
        // then end 5, then start 2.
        if (startRange > endRange) {
            startRange = startRange + endRange;
            endRange = startRange - endRange;
            startRange = startRange - endRange;
        } else if (startRange < 0 || endRange < 0) {
            startRange = endRange = 0;
        } else if (startRange > originStr.length() || endRange > originStr.length()) {
            startRange = 0;
            endRange = originStr.length();
        }
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                BrowserActivity.startUrl(context, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.qiyukf_link_text_color));
                ds.setUnderlineText(false);
            }
        };
        SpannableString spannableString = new SpannableString(originStr);
        spannableString.setSpan(clickableSpan, startRange, endRange, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString createTagSpan(Context context, String content, int drawableRes) {
        // The leading '#' is a placeholder character that the image span draws over, so the icon
        // appears before the content.
        SpannableString spannableString = new SpannableString('#' + content);
        CenterImageSpan imageSpan = new CenterImageSpan(context, drawableRes, false);
        imageSpan.setPadding(ScreenUtil.dpToPx(4.0F));
        // SPAN_INCLUSIVE_INCLUSIVE lets the image span grow to cover text later inserted at either
        // edge.
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static SpannableString highlightKeyword(String string, String keyword, final int color) {
        SpannableString spannableString = new SpannableString(string);
        if (TextUtils.isEmpty(keyword)) {
            return spannableString;
        }
        // Only the first match is highlighted, found case-insensitively: Hello World with keyword
        // world colours indices 6 to 11.
        int start = string.toLowerCase().indexOf(keyword.toLowerCase());
        if (start >= 0) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(foregroundColorSpan, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static SpannableStringBuilder toSpannable(Context context, CharSequence source) {
        // A textColor of 0 is passed unchanged to each UrlSpan.
        return toSpannableWithColor(context, source, 0);
    }

    public static SpannableStringBuilder toSpannableWithColor(Context context, CharSequence source, int textColor) {
        // Copying source into a new builder keeps its existing spans, and link spans are added on
        // top.
        SpannableStringBuilder spannable = new SpannableStringBuilder(source);
        applyLinkSpans(context, spannable, textColor);
        return spannable;
    }
}
