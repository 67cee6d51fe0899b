/*
 * Turns plain text into clickable spans for chat messages. replaceWebLinks copies the text into a
 * SpannableStringBuilder, and addWebLinks then lays a CustomURLSpan over each web URL that
 * LinkifyUtil finds. getClickableSpan makes the whole string one link that opens a given URI in a
 * viewing activity. Both build new span objects and share no state.
 */
package com.qiyukf.desk.chat.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qiyukf.desk.R;
import com.qiyukf.desk.utils.string.LinkifyUtil;

import java.util.List;

public class SpanUtil {

    /**
     * This value is passed on unchanged to CustomURLSpan when the caller gives no colour.
     */
    private static final int DEFAULT_COLOR = 0;

    /**
     * 将CharSequence中的http文本链接转换为CustomURLSpan
     *
     * @param context 上下文
     * @param str     文本
     */
    public static SpannableStringBuilder replaceWebLinks(Context context, CharSequence str) {
        return replaceWebLinks(context, str, DEFAULT_COLOR);
    }

    /**
     * 将CharSequence中的http文本链接转换为CustomURLSpan
     *
     * @param context 上下文
     * @param str     文本
     */
    public static SpannableStringBuilder replaceWebLinks(Context context, CharSequence str, int color) {
        // The input is copied into a new builder, so the caller's CharSequence is never changed.
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        addWebLinks(context, ssb, color);
        return ssb;
    }

    /**
     * 匹配CharSequence中所有的http文本链接并且设置点击响应
     */
    private static void addWebLinks(Context context, SpannableStringBuilder ssb, int color) {

        // The URLs are matched on the plain string, so each LinkSpec's start and end are offsets
        // into that same text.
        List<LinkifyUtil.LinkSpec> urlLinks = LinkifyUtil.extractWebUrls(ssb.toString(), true);
        // Text with no links, or a null result, gives back the builder with no spans added.
        if (urlLinks == null || urlLinks.size() == 0) {
            return;
        }
        for (LinkifyUtil.LinkSpec link : urlLinks) {
            CustomURLSpan customURLSpan = new CustomURLSpan(context, link.url, color);
            // With the exclusive-exclusive flag, text typed at either edge of the URL does not
            // become part of the link.
            ssb.setSpan(customURLSpan, link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置链接
        }
    }

    /**
     * The span covers the whole string, from 0 to its length, so an empty string gives a span of
     * zero length that can't be clicked.
     */
    public static SpannableString getClickableSpan(final Context context, String string, final String uri) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Any exception from parsing or starting the activity is only printed, for example
                // when no app can handle the URI, so a click never crashes the view.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) { //重写此方法，改变此ClickableSpan的字体属性
                ds.setColor(context.getResources().getColor(R.color.ysf_blue_61a7ea));
                ds.setUnderlineText(false); //去除下划线
            }
        };

        SpannableString spxt = new SpannableString(string);
        spxt.setSpan(clickableSpan, 0, spxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spxt;
    }
}
