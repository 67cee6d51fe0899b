/*
 * Indents a paragraph by the width of a number prefix such as "3. ". It draws that prefix only on
 * the line where the span begins, so wrapped lines keep the indent without the number.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

public class NumberLeadingSpan implements LeadingMarginSpan {

    private final String prefix;
    private final int prefixWidth;

    public NumberLeadingSpan(TextPaint paint, int number) {
        this.prefix = Integer.toString(number).concat(". ");
        // Measured once with the given paint. getLeadingMargin returns this width for first and
        // later lines alike.
        this.prefixWidth = (int) paint.measureText(prefix);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
            int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // Text that is not Spanned gets no prefix drawn.
        if (text instanceof Spanned) {
            final Spanned spanned = (Spanned) text;
            final int spanStart = spanned.getSpanStart(this);
            if (spanStart == start) {
                c.drawText(prefix, x, baseline, p);
            }
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return prefixWidth;
    }
}
