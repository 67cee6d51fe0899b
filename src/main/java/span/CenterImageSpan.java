package span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span centred on the text line, with a gap beside it (after the image, or before it when
 * gapBefore is set).
 */
public class CenterImageSpan extends ImageSpan {

    private final boolean gapBefore;
    private int leftMargin;
    private int rightMargin;

    public CenterImageSpan(Context context, int resourceId, boolean gapBefore) {
        super(context, resourceId);
        this.gapBefore = gapBefore;
    }

    public CenterImageSpan(Context context, Bitmap bitmap, boolean gapBefore) {
        super(context, bitmap);
        this.gapBefore = gapBefore;
    }

    public void setPadding(int padding) {
        if (gapBefore) {
            leftMargin = padding;
        } else {
            rightMargin = padding;
        }
    }

    public void setLeftMargin(int margin) {
        leftMargin = margin;
    }

    public void setRightMargin(int margin) {
        rightMargin = margin;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (fm != null) {
            Paint.FontMetricsInt text_fm = paint.getFontMetricsInt();
            int center = (text_fm.descent + text_fm.ascent) / 2;
            int half = drawable.getBounds().height() / 2;
            fm.ascent = Math.min(text_fm.ascent, center - half);
            fm.descent = Math.max(text_fm.descent, center + half);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return drawable.getBounds().right + leftMargin + rightMargin;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x + leftMargin, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
