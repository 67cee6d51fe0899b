/*
 * Draws a file name with a StaticLayout limited to maxLines. When the name does not fit, it is cut
 * with "..." placed before the extension so the extension stays visible. onMeasure works out the
 * width and height from the text, then builds the layout that onDraw paints. If the text does not
 * fit, buildLayout picks between keeping the extension and cutting at the end. Both cutting
 * methods grow a prefix one character at a time until the text overflows, then keep the last
 * length that fit.
 */
package com.qiyukf.desk.widget.textview;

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

import com.qiyukf.desk.R;

public class FileNameTextView extends View {

    private String fileName;
    /**
     * Defaults to 1 when the attribute is absent.
     */
    private int maxLines;

    private TextPaint paint;
    /**
     * Built in onMeasure and only drawn in onDraw, so a text change needs a new measure pass.
     */
    private StaticLayout layout;

    public FileNameTextView(Context context) {
        this(context, null);
    }

    public FileNameTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileNameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Null or empty text becomes "" so that makeLayout and measureText always get a string.
        fileName = TextUtils.isEmpty(fileName) ? "" : fileName;
        StaticLayout layout = makeLayout(fileName, width);
        // When the width is not fixed and the text fits on one line, the view shrinks to the
        // text's own width. For example, a 120px name under an AT_MOST 300px spec measures 120px
        // wide.
        if ((widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST) && layout.getLineCount() <= 1) {
            width = (int) Math.ceil(paint.measureText(fileName));
        }
        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
            int lineCount = layout.getLineCount();
            int textLines = 1;
            // The line count is capped at maxLines and never goes below 1, and each line is
            // descent minus ascent tall. For example, 3 wrapped lines with maxLines 2 and 20px
            // lines give a height of 40px.
            if (lineCount > 0) {
                textLines = lineCount > maxLines ? maxLines : lineCount;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            height = (int) Math.ceil(textLines * (fm.descent - fm.ascent));

        }
        setMeasuredDimension(width, height);
        // Built after the final width is known, so the drawn text wraps at the measured width.
        buildLayout(width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(fileName) && layout != null) {
            layout.draw(canvas);
        }
    }

    private void buildLayout(int width) {
        StaticLayout tempLayout = makeLayout(fileName, width);
        if (tempLayout.getLineCount() <= maxLines) {
            layout = tempLayout;
            return;
        }
        int lastDotIndex = fileName.lastIndexOf('.');
        // The extension-keeping path needs a dot that is not the last character. "notes." and
        // names with no dot are cut at the end instead.
        if (lastDotIndex >= 0 && lastDotIndex < (fileName.length() - 1)) {
            layout = ellipsizeKeepExtension(width, fileName);
        } else {
            layout = ellipsizeAtEnd(width, fileName);
        }
    }

    private StaticLayout ellipsizeAtEnd(int width, String text) {
        // Returns null if even the full text plus "..." fits, and onDraw then draws nothing.
        for (int i = 0; i < text.length(); i++) {
            String tempText = text.substring(0, i + 1) + "...";
            if (makeLayout(tempText, width).getLineCount() > maxLines) {
                return makeLayout(text.substring(0, i) + "...", width);
            }
        }
        return null;
    }

    private StaticLayout ellipsizeKeepExtension(int width, String text) {
        int lastDotIndex = text.lastIndexOf('.');
        String ext = text.substring(lastDotIndex + 1);
        String nameNoExt;
        // Extensions longer than 6 characters keep only their last 6, and the name part is
        // everything before them. For example, "report.markdown" splits into "report.ma" and
        // "rkdown".
        if (ext.length() > 6) {
            ext = ext.substring(ext.length() - 6);
            nameNoExt = text.substring(0, text.length() - 6);
        } else {
            nameNoExt = text.substring(0, lastDotIndex);
        }
        // Trims only the name part. The extension is appended after "..." at every length tried.
        for (int i = 0; i < nameNoExt.length(); i++) {
            String tempText = nameNoExt.substring(0, i + 1) + "..." + ext;
            if (makeLayout(tempText, width).getLineCount() > maxLines) {
                return makeLayout(nameNoExt.substring(0, i) + "..." + ext, width);
            }
        }
        return null;
    }

    private StaticLayout makeLayout(String text, int width) {
        // includepad is false, so each line spans ascent to descent, which is the per-line height
        // onMeasure multiplies by.
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FileNameTextView);
        fileName = ta.getString(R.styleable.FileNameTextView_text);
        maxLines = ta.getInt(R.styleable.FileNameTextView_maxLines, 1);
        int textColor = ta.getColor(R.styleable.FileNameTextView_textColor, Color.GRAY);
        // The default is 14sp in pixels.
        float textSize = ta.getDimension(R.styleable.FileNameTextView_textSize, spToPx(14));
        ta.recycle();
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
    }

    public int spToPx(float value) {
        // Rounds to the nearest pixel. For example, 14sp at a scaledDensity of 3 gives 42px.
        return (int) (value * getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public void setText(String text) {
        fileName = text;
        // requestLayout re-runs onMeasure, which rebuilds the layout for the new text.
        requestLayout();
    }

}
