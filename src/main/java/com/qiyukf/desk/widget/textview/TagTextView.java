/*
 * Shows a line of content with a tag badge placed before or after it. bindTag drops previous tags,
 * files the new one into the left or right list by its alignment, and calls setTagAndContent. That
 * method joins left tag texts, the content and right tag texts into one string and records each
 * tag's range. It then covers each range with an image span. The image is a bitmap of a throwaway
 * TextView styled from the TagItem, so the badge appears in place of the tag's own characters.
 */
package com.qiyukf.desk.widget.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import span.CenterImageSpan;

import util2.ScreenUtil;

/**
 * 角标TextView
 */
public class TagTextView extends AppCompatTextView {
    /**
     * Kept for building the tag TextViews and the spans.
     */
    private final Context context;

    /**
     * 左角标列表(自左向右)
     */
    private final List<TagItem> leftTags = new ArrayList<>();

    /**
     * 右角标列表
     */
    private final List<TagItem> rightTags = new ArrayList<>();

    public TagTextView(Context context) {
        this(context, null);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 设置TAG，仅支持添加一个
     */
    public void bindTag(String content, TagItem tag) {
        // Null or empty content returns at once, leaving the previous text and tags on screen.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Clearing both lists is what limits the view to one tag per bind.
        leftTags.clear();
        rightTags.clear();
        addTag(tag);
        setTagAndContent(content);
    }

    private void addTag(TagItem tag) {
        // A tag whose align matches neither constant goes into no list, so only the content is
        // shown.
        if (tag.align == TagItem.ALIGN_LEFT) {
            leftTags.add(tag);
        } else if (tag.align == TagItem.ALIGN_RIGHT) {
            rightTags.add(tag);
        }
    }

    /**
     * 创建角标镶嵌
     */
    private void setTagAndContent(String content) {
        StringBuilder totalString = new StringBuilder();
        int starIndex;
        int endIndex;
        // 添加左角标，并计算start和end
        starIndex = 0;
        // Example: a left tag "VIP" with content "hello" gets range 0 to 3 and the text
        // "VIPhello". Further left tags would follow from 3.
        for (TagItem tag : leftTags) {
            tag.start = starIndex;
            endIndex = tag.text.length();
            tag.end = starIndex + endIndex;
            starIndex = tag.end;
            totalString.append(tag.text);
        }
        // 添加文字内容
        totalString.append(content);
        // 添加右角标，并计算start和end
        starIndex = totalString.length();
        for (TagItem tag : rightTags) {
            tag.start = starIndex;
            endIndex = tag.text.length();
            tag.end = starIndex + endIndex;
            starIndex = tag.end;
            totalString.append(tag.text);
        }
        // 转成Span
        SpannableString spannableString = new SpannableString(totalString);
        for (TagItem tag : leftTags) {
            // Inclusive-inclusive flags let the span grow over text later inserted at either edge.
            spannableString.setSpan(createTagSpan(tag), tag.start, tag.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        for (TagItem tag : rightTags) {
            spannableString.setSpan(createTagSpan(tag), tag.start, tag.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        setText(spannableString);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * 创建角标Span
     */
    private ImageSpan createTagSpan(TagItem tag) {
        // This view is never attached. It exists only to be measured and drawn into a bitmap.
        TextView tagTextView = new TextView(context);
        tagTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tagTextView.setText(tag.text);
        tagTextView.setTextSize(tag.textSize);
        int padding;
        // Zero padding falls back to the text size in dp. Example: size 10 gives 10dp converted to
        // px on both sides.
        if (tag.padding == 0) {
            padding = ScreenUtil.dpToPx(tag.textSize);
        } else {
            padding = tag.padding;
        }
        tagTextView.setPadding(padding, 0, padding, 0);
        tagTextView.setTextColor(tag.textColor);
        tagTextView.setBackgroundResource(tag.backgroundRes);

        Bitmap tagBitmap = viewToBitmap(tagTextView);
        CenterImageSpan centerImageSpan = new CenterImageSpan(context, tagBitmap, false);
        if (tag.align == TagItem.ALIGN_LEFT) {
            // Half the text size in dp separates the badge from the content. A size of 10 gives
            // 5dp, placed on the inner side of each tag.
            centerImageSpan.setRightMargin(ScreenUtil.dpToPx(tag.textSize / 2f));
        } else if (tag.align == TagItem.ALIGN_RIGHT) {
            centerImageSpan.setLeftMargin(ScreenUtil.dpToPx(tag.textSize / 2f));
        }
        return centerImageSpan;
    }

    private static Bitmap viewToBitmap(View view) {
        // UNSPECIFIED specs let the view take its content size. Laying it out at the origin makes
        // getWidth and getHeight equal that size, and the bitmap is allocated at that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 布置layout
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

}
