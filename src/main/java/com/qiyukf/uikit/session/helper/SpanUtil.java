/*
 * Copies a character sequence into a SpannableStringBuilder and marks every web link that
 * WebLinkParser finds with a CustomURLSpan in the given color. The two-argument overload passes a
 * color of 0.
 */
package com.qiyukf.uikit.session.helper;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.qiyukf.unicorn.util.link.WebLinkParser;

import java.util.List;

public class SpanUtil {
    private static final int DEFAULT_COLOR = 0;

    /**
     * Spans are set on the given builder in place, at offsets the parser reports against the
     * builder's own text, so the offsets match the spans.
     */
    private static void addWebLinks(Context context, SpannableStringBuilder ssb, int color) {
        String content = ssb.toString();
        List<WebLinkParser.ProductQueryListener> links = WebLinkParser.parseLinks(content);

        if (links.size() == 0) {
            return;
        }

        for (WebLinkParser.ProductQueryListener link : links) {
            CustomURLSpan span = new CustomURLSpan(context, link.url, color);
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge of a link
            // is not pulled into it.
            ssb.setSpan(span, link.start, link.end, 33);
        }
    }

    public static SpannableStringBuilder replaceWebLinks(Context context, CharSequence input) {
        return replaceWebLinks(context, input, DEFAULT_COLOR);
    }

    public static SpannableStringBuilder replaceWebLinks(Context context, CharSequence input, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(input);
        addWebLinks(context, ssb, color);
        return ssb;
    }
}
