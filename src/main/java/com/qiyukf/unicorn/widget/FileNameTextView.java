/*
 * Draws a file name in at most maxLines lines. When it does not fit, it puts "..." in the middle
 * so the extension stays visible, or at the end when there is no extension. onMeasure picks the
 * size and then builds the layout to draw through calculateStaticLayout. onDraw only draws that
 * cached layout, and setText asks for a new measure pass so the layout is rebuilt.
 */
package com.qiyukf.unicorn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.qiyukf.unicorn.R;

/**
 * 文件名称控件，支持当文件名称超出限制时，中间显示省略号。
 */
public class FileNameTextView extends View {

    private static final String ELLIPSIS = "...";
    private static final char SEPARATOR = '.';
    private static final int EXT_LIMIT = 6;

    private TextPaint paint;
    private String text;
    private int maxLines;
    private StaticLayout staticLayout;

    public FileNameTextView(Context context) {
        this(context, null);
    }

    public FileNameTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileNameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void calculateStaticLayout(int width) {
        StaticLayout staticLayout = getStaticLayout(text, width);
        if (staticLayout.getLineCount() <= maxLines) {
            this.staticLayout = staticLayout;
            return;
        }
        // A missing dot, or a dot in last place, means there is no extension to keep, so the text
        // is cut at the end. For example "README" and "archive." take this branch, while
        // "notes.txt" does not.
        int index = text.lastIndexOf(SEPARATOR);
        if (index < 0 || index >= text.length() - 1) {
            this.staticLayout = getEndEllipsisLayout(width, text);
            return;
        }
        this.staticLayout = getMiddleEllipsisLayout(width, text);
    }

    private StaticLayout getEndEllipsisLayout(int width, String text) {
        // Grows a prefix one character at a time and stops at the first one that overflows
        // maxLines with "..." added, then uses the prefix one character shorter. This builds up to
        // one layout per character. If no prefix overflows, the method returns null and onDraw
        // draws nothing.
        int i = 0;
        while (i < text.length()) {
            String substring = text.substring(0, i + 1) + ELLIPSIS;
            if (getStaticLayout(substring, width).getLineCount() > maxLines) {
                return getStaticLayout(text.substring(0, i) + ELLIPSIS, width);
            }
            i++;
        }
        return null;
    }

    private StaticLayout getMiddleEllipsisLayout(int width, String text) {
        String ext;
        int index = text.lastIndexOf(SEPARATOR);
        String suffix = text.substring(index + 1);
        // An extension longer than EXT_LIMIT keeps only its last six characters, and the rest
        // joins the leading part. "data.archive01" gives ext "hive01" and suffix "data.arc", while
        // "photo.jpeg" gives ext "jpeg" and suffix "photo".
        if (suffix.length() > EXT_LIMIT) {
            ext = suffix.substring(suffix.length() - EXT_LIMIT);
            suffix = text.substring(0, text.length() - EXT_LIMIT);
        } else {
            ext = suffix;
            suffix = text.substring(0, index);
        }
        int i = 0;
        // Same prefix search as the end case, but every candidate keeps ext after the ellipsis,
        // giving a result such as "data.a...hive01".
        while (i < suffix.length()) {
            String substring = suffix.substring(0, i + 1) + ELLIPSIS + ext;
            if (getStaticLayout(substring, width).getLineCount() > maxLines) {
                return getStaticLayout(suffix.substring(0, i) + ELLIPSIS + ext, width);
            }
            i++;
        }
        return null;
    }

    private StaticLayout getStaticLayout(String text, int width) {
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
    }

    private void init(AttributeSet attrs) {
        // obtainAttributes does not resolve theme or style values, only attributes set directly on
        // the view.
        // Defaults are one line, gray text and 14sp.
        maxLines = 1;
        int color = Color.GRAY;
        float textSize = sp2px(14);
        if (attrs != null) {
            TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.FileNameTextView);
            text = typedArray.getString(R.styleable.FileNameTextView_ysf_fntText);
            maxLines = typedArray.getInt(R.styleable.FileNameTextView_ysf_fntMaxLines, 1);
            color = typedArray.getColor(R.styleable.FileNameTextView_ysf_fntTextColor, Color.GRAY);
            textSize = typedArray.getDimension(R.styleable.FileNameTextView_ysf_fntTextSize, sp2px(14));
            typedArray.recycle();
        }

        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(text) && staticLayout != null) {
            staticLayout.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // A null text becomes "" so that StaticLayout and measureText always get a string.
        text = TextUtils.isEmpty(text) ? "" : text;

        StaticLayout layout = getStaticLayout(text, widthSize);

        // In wrap-content style modes, a single-line text shrinks the width to its measured width,
        // rounded up. Longer text keeps the full available width.
        if (widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST) {
            if (layout.getLineCount() <= 1) {
                widthSize = (int) Math.ceil(paint.measureText(text));
            }
        }

        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
            int mLines = 1;
            int currentLines = layout.getLineCount();
            if (currentLines > 0) {
                // Example: a text needing 3 lines with maxLines 2 gets 2 lines. With descent minus
                // ascent of 18.6 px, the height is ceil(37.2) = 38 px.
                mLines = currentLines > maxLines ? maxLines : currentLines;
            }
            Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
            heightSize = (int) Math.ceil(mLines * (fontMetrics.descent - fontMetrics.ascent));
        }

        setMeasuredDimension(widthSize, heightSize);
        // The layout to draw is built only after the final width is known, because the line breaks
        // and the ellipsis point depend on it.
        calculateStaticLayout(widthSize);
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
    }

    public int sp2px(float sp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 14sp at a scaled
        // density of 2.75 gives 38.5 + 0.5 = 39 px.
        return (int) (sp * this.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }
}
