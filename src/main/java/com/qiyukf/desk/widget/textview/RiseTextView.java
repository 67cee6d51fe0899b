/*
 * Displays a number as a row of large value segments and small unit segments, with the format
 * chosen by TextType: plain integer, scaled count, percentage, or durations and clock time. onDraw
 * rebuilds the segments from currentText on every frame and centers them. setTextAnimated can
 * start a rise: a ValueAnimator counts from half the value to the full value, writing each frame
 * back into currentText, and targetText restores the exact string at the end. If the view is not
 * visible, the rise waits in pendingStart until onVisibilityChanged reports visibility. Values
 * that are non-numeric or have an INVALID type are drawn as given, and negative values show a
 * placeholder string.
 */
package com.qiyukf.desk.widget.textview;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.BaseApplication;
import callback.ViewVisibilityCallback;

import com.qiyukf.desk.R;

import util2.ScreenUtil;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RiseTextView extends View implements ViewVisibilityCallback {

    public enum TextType {
        INTEGER,
        RATIO,
        TIME_MAX_MINUTE,
        TIME_MAX_HOUR,
        TIME_NORMAL,
        INVALID
    }

    public enum ConvertType {
        ROUND,
        CEIL
    }

    /**
     * One piece of the drawn line, with a flag choosing the large or small paint. The resource-id
     * constructor resolves the string through BaseApplication.getInstance().
     */
    private static class Segment {

        private String text;
        private boolean large;

        public Segment(String text, boolean large) {
            this.text = text;
            this.large = large;
        }

        public Segment(int textResId, boolean large) {
            this(BaseApplication.getInstance().getString(textResId), large);
        }

        public String getText() {
            return text;
        }

        public boolean getLarge() {
            return large;
        }
    }

    private static class LongEvaluator implements TypeEvaluator<Long> {
        @Override
        public Long evaluate(float fraction, Long startValue, Long endValue) {
            // Interpolates linearly. For example, fraction 0.5 between 1000 and 2000 gives 1500.
            return (long) (startValue + fraction * (endValue - startValue));
        }
    }

    /**
     * Holds the string that is drawn. It is rewritten on every animation frame, while targetText
     * keeps the final value.
     */
    private String currentText;
    private String targetText;
    private ValueAnimator animator;
    private TextPaint largePaint;
    private Paint.FontMetrics largeMetrics;
    private TextPaint smallPaint;
    private Paint.FontMetrics smallMetrics;
    private TextType textType = TextType.INVALID;
    private ConvertType convertType = ConvertType.ROUND;
    private long duration = 300;
    /**
     * visible is set only through onVisibilityChanged, and pendingStart records a rise requested
     * while hidden.
     */
    private boolean visible = false;
    private boolean pendingStart = false;
    private List<Segment> segments = new ArrayList<>();

    public RiseTextView(Context context) {
        this(context, null);
    }

    public RiseTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RiseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When the height can wrap, it is one large-font line. The width always comes straight
        // from the spec.
        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
            float textHeight = getLineHeight(true);
            setMeasuredDimension(width, (int) Math.ceil(textHeight));
        } else {
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt from currentText on every draw, so each frame shows the latest animated value.
        buildSegments();
        int totalWidth = 0;
        for (Segment segment : segments) {
            totalWidth += pickPaint(segment.getLarge()).measureText(segment.getText());
        }
        // Each size is centered on its own line height: the line box is centered in the view, and
        // the baseline sits one descent above its bottom. As a result, large and small text do not
        // share a baseline.
        float largeBaseline = (getHeight() + getLineHeight(true)) / 2 - getDescent(true);
        float smallBaseline = (getHeight() + getLineHeight(false)) / 2 - getDescent(false);
        float finalBaseline;
        // Centers the whole row horizontally. Segment widths are added into an int, so each one is
        // truncated.
        float startX = (getWidth() - totalWidth) / 2;
        for (Segment segment : segments) {
            TextPaint paint = pickPaint(segment.getLarge());
            finalBaseline = segment.getLarge() ? largeBaseline : smallBaseline;
            canvas.drawText(segment.getText(), startX, finalBaseline, paint);
            startX += paint.measureText(segment.getText());
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        if (visible && pendingStart) {
            startAnimation();
            pendingStart = false;
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    private void buildSegments() {
        segments.clear();
        // An INVALID type or a non-numeric string is drawn unchanged, with null drawn as "".
        if (textType == TextType.INVALID || !isNumeric(currentText)) {
            segments.add(new RiseTextView.Segment(currentText == null ? "" : currentText, true));
            return;
        }
        // Any negative number shows the text_no_number string instead of a formatted value.
        if (isNegative(currentText)) {
            segments.add(new RiseTextView.Segment(getDefaultText(), true));
            return;
        }
        switch (textType) {
            case INTEGER:
                buildIntegerSegments();
                break;
            case RATIO:
                buildRatioSegments();
                break;
            case TIME_MAX_HOUR:
                buildMaxHourSegments();
                break;
            case TIME_MAX_MINUTE:
                buildMaxMinuteSegments();
                break;
            case TIME_NORMAL:
                buildTimeSegments();
                break;
            case INVALID:
                break;
        }
    }

    private void buildIntegerSegments() {
        int intValue = parseInt(currentText);
        // Up to 9999 the value is shown as is. Up to 9,999,999 it is divided by 10000 with 3, 2 or
        // 1 decimals. For example, 12300 becomes "1.230", which is trimmed to "1.23", followed by
        // the text_wanshanwei unit.
        if (intValue <= 9999) {
            segments.add(new RiseTextView.Segment(String.valueOf(intValue), true));
        } else if (intValue <= 9999999) {
            String format;
            if (intValue <= 99999) {
                format = "%.3f";
            } else if (intValue <= 999999) {
                format = "%.2f";
            } else {
                format = "%.1f";
            }
            float floatValue = intValue / 10000f;
            String valueString = String.format(Locale.getDefault(), format, floatValue);
            // Removes every trailing zero and then a dangling separator, so 20000 goes "2.000" to
            // "2." to "2". The comma in the separator pattern covers locales that format decimals
            // with a comma.
            String removeS = valueString.replaceAll("0+?$", "");//去掉后面无用的零
            removeS = removeS.replaceAll("[.,]$", "");//如小数点后面全是零则去掉小数点
            segments.add(new RiseTextView.Segment(removeS, true));
            segments.add(new RiseTextView.Segment(R.string.text_wanshanwei, false));
        } else {
            // Integer division drops the remainder. For example, 12,345,678 becomes 1234.
            segments.add(new RiseTextView.Segment(String.valueOf(intValue / 10000), true));
            segments.add(new RiseTextView.Segment(R.string.text_wanshanwei, false));
        }
    }

    private void buildRatioSegments() {
        float floatValue = parseFloat(currentText);
        // The value is a fraction shown times 100 with at most two decimals, so 0.1234 gives
        // 12.34. Values above 9.99 show text_no_ratio_number. The percent unit is appended in both
        // cases.
        if (floatValue <= 9.99) {
            String valueString;
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);
            valueString = nf.format(floatValue * 100);
            segments.add(new RiseTextView.Segment(valueString, true));
        } else {
            segments.add(new RiseTextView.Segment(R.string.text_no_ratio_number, true));
        }
        segments.add(new RiseTextView.Segment(R.string.text_percent, false));
    }

    private void buildMaxHourSegments() {
        long totalSeconds = parseLong(currentText);
        // The divisors are 1000-based, so the value is treated as milliseconds. For example,
        // 3,725,400 gives 1 hour, then 125,400 remaining, which is 2 minutes and 5.4 seconds,
        // rounded to 5.
        long totalHours = totalSeconds / (1000 * 60 * 60);
        long remainSeconds = totalSeconds - totalHours * (1000 * 60 * 60);
        long totalMinutes = remainSeconds / (1000 * 60);
        long seconds;
        if (convertType == ConvertType.ROUND) {
            seconds = Math.round((remainSeconds - totalMinutes * (1000 * 60)) / 1000f);
        } else {
            seconds = (long) Math.ceil((remainSeconds - totalMinutes * (1000 * 60)) / 1000f);
        }
        // Rounding or ceiling can yield 60 seconds. This carries into minutes and then hours, so
        // 59,600 under ROUND becomes 0 seconds and 1 minute.
        if (seconds == 60) {
            seconds = 0;
            totalMinutes++;
            if (totalMinutes == 60) {
                totalMinutes = 0;
                totalHours++;
            }
        }
        // Under one hour shows minutes and seconds (seconds alone under a minute). Up to 99 hours
        // shows hours and minutes without seconds. Beyond that shows the rise_text_hours_over_99
        // string.
        if (totalHours == 0) {
            if (totalMinutes == 0) {
                segments.add(new RiseTextView.Segment(String.valueOf(seconds), true));
                segments.add(new RiseTextView.Segment(R.string.text_miao, false));
            } else {
                segments.add(new RiseTextView.Segment(String.valueOf(totalMinutes), true));
                segments.add(new RiseTextView.Segment(R.string.text_fen, false));
                segments.add(new RiseTextView.Segment(String.valueOf(seconds), true));
                segments.add(new RiseTextView.Segment(R.string.text_miao, false));
            }
        } else {
            if (totalHours <= 99) {
                segments.add(new RiseTextView.Segment(String.valueOf(totalHours), true));
                segments.add(new RiseTextView.Segment(R.string.text_xiaoshi, false));
                segments.add(new RiseTextView.Segment(String.valueOf(totalMinutes), true));
                segments.add(new RiseTextView.Segment(R.string.text_fen, false));
            } else {
                segments.add(new RiseTextView.Segment(R.string.rise_text_hours_over_99, true));
                segments.add(new RiseTextView.Segment(R.string.text_xiaoshi, false));
            }
        }
    }

    private void buildMaxMinuteSegments() {
        long totalSeconds = parseLong(currentText);
        // The same millisecond split without hours. For example, 61,500 gives 1 minute and 1.5
        // seconds, which is 2 under ROUND or CEIL.
        long totalMinutes = totalSeconds / (1000 * 60);
        long remainSeconds = totalSeconds - totalMinutes * (1000 * 60);
        long seconds;
        if (convertType == ConvertType.ROUND) {
            seconds = Math.round(remainSeconds / 1000f);
        } else {
            seconds = (long) Math.ceil(remainSeconds / 1000f);
        }
        if (seconds == 60) {
            seconds = 0;
            totalMinutes++;
        }
        if (totalMinutes == 0) {
            segments.add(new RiseTextView.Segment(String.valueOf(seconds), true));
            segments.add(new RiseTextView.Segment(R.string.text_miao, false));
        } else {
            // Minutes and seconds are shown up to 99 minutes, minutes only up to 999, and then the
            // rise_text_minutes_over_999 string.
            if (totalMinutes <= 99) {
                segments.add(new RiseTextView.Segment(String.valueOf(totalMinutes), true));
                segments.add(new RiseTextView.Segment(R.string.text_fen, false));
                segments.add(new RiseTextView.Segment(String.valueOf(seconds), true));
                segments.add(new RiseTextView.Segment(R.string.text_miao, false));
            } else if (totalMinutes <= 999) {
                segments.add(new RiseTextView.Segment(String.valueOf(totalMinutes), true));
                segments.add(new RiseTextView.Segment(R.string.text_fen, false));
            } else {
                segments.add(new RiseTextView.Segment(R.string.rise_text_minutes_over_999, true));
                segments.add(new RiseTextView.Segment(R.string.text_fen, false));
            }
        }
    }

    private void buildTimeSegments() {
        long millis = parseLong(currentText);
        Date date = new Date(millis);
        // SimpleDateFormat uses the default time zone, so the value is shown as a local clock
        // time, not as an elapsed duration.
        DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String timeString = df.format(date);
        segments.add(new RiseTextView.Segment(timeString, true));
    }

    private TextPaint pickPaint(boolean large) {
        return large ? largePaint : smallPaint;
    }

    private float getLineHeight(boolean large) {
        Paint.FontMetrics fm;
        if (large) {
            fm = largeMetrics;
        } else {
            fm = smallMetrics;
        }
        return fm.descent - fm.ascent;
    }

    private float getDescent(boolean large) {
        Paint.FontMetrics fm;
        if (large) {
            fm = largeMetrics;
        } else {
            fm = smallMetrics;
        }
        return fm.descent;
    }

    private String getDefaultText() {
        return getResources().getString(R.string.text_no_number);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RiseTextView);
        currentText = ta.getString(R.styleable.RiseTextView_text);
        float largeSize = ta.getDimension(R.styleable.RiseTextView_largeSize, ScreenUtil.dpToPx(28));
        float smallSize = ta.getDimension(R.styleable.RiseTextView_smallSize, ScreenUtil.dpToPx(14));
        int textColor = ta.getColor(R.styleable.RiseTextView_textColor, Color.BLACK);
        ta.recycle();
        largePaint = new TextPaint();
        largePaint.setAntiAlias(true);
        largePaint.setTextSize(largeSize);
        largePaint.setColor(textColor);
        // Copies the anti-alias flag and color from the large paint and changes only the size.
        // Both metrics are cached once, here.
        smallPaint = new TextPaint(largePaint);
        smallPaint.setTextSize(smallSize);
        largeMetrics = largePaint.getFontMetrics();
        smallMetrics = smallPaint.getFontMetrics();
    }

    private boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    private boolean isNegative(String text) {
        return isNumeric(text) && parseFloat(text) < 0;
    }

    private boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            Float.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private boolean isPositiveNumber(String text) {
        return isNumeric(text) && !isNegative(text);
    }

    private float parseFloat(String text) {
        try {
            return Float.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int parseInt(String text) {
        try {
            // A decimal string such as "12.5" fails integer parsing and yields 0, so an INTEGER
            // view given one shows 0.
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private long parseLong(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void startAnimation() {
        // Cancelling a ValueAnimator also fires onAnimationEnd, which sets currentText to
        // targetText. This runs after setTextAnimated has stored the new text in both fields.
        if (isAnimating()) {
            animator.cancel();
        }
        // Returning here for INVALID also keeps the switch below from leaving animator unset
        // before it is configured.
        if (textType == TextType.INVALID || !isPositiveNumber(currentText)) {
            invalidate();
            return;
        }
        switch (textType) {
            case INTEGER:
                // Every type rises from half its value to the full value. For example, an INTEGER
                // of 800 counts from 400 to 800.
                animator = ValueAnimator.ofInt(parseInt(currentText) / 2, parseInt(currentText));
                break;
            case RATIO:
                animator = ValueAnimator.ofFloat(parseFloat(currentText) / 2, parseFloat(currentText));
                break;
            case TIME_MAX_MINUTE:
            case TIME_MAX_HOUR:
            case TIME_NORMAL:
                animator = ValueAnimator.ofObject(new RiseTextView.LongEvaluator(), parseLong(currentText) / 2, parseLong(currentText));
                break;
            case INVALID:
                break;
        }
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated Integer, Float or Long is turned back into a string that
                // buildSegments parses again on the next draw.
                currentText = String.valueOf(animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the exact target string, which the last animated value may not match in
                // form, for example a float printed differently.
                currentText = targetText;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * 时间转换方式，默认 round
     */
    public void setConvertType(ConvertType convertType) {
        this.convertType = convertType;
    }

    /**
     * 动画时长
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 文本类型
     */
    public void setTextType(TextType textType) {
        this.textType = textType;
    }

    /**
     * 是否滚动刷新
     */
    public void setTextAnimated(String text, boolean animated) {
        // While a rise is running, a non-animated update is ignored entirely, so it cannot
        // overwrite the value mid-animation.
        if (isAnimating() && !animated) {
            return;
        }
        // Both fields get the new text first: the final value is drawn until the rise starts, and
        // onAnimationEnd has the right target.
        currentText = text;
        targetText = text;
        if (animated) {
            if (visible) {
                startAnimation();
            } else {
                // Visibility is known only through onVisibilityChanged, which starts the rise once
                // the view is shown.
                pendingStart = true;
            }
        } else {
            invalidate();
        }
    }

}
