package com.qiyukf.desk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qiyukf.desk.R;

/**
 * An on/off switch drawn as a rounded track with a round thumb; a tap flips it and tells the
 * listener.
 */
public class SwitchButton extends View {

    public interface OnChangedListener {
        void onChanged(View view, boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnChangedListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            setCheck(!checked);
            if (listener != null) {
                listener.onChanged(this, checked);
            }
        });
    }

    public void setCheck(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // the track fills the view within its padding (a padding that leaves a word visible is still the key's)
        float l = getPaddingLeft();
        float t = getPaddingTop();
        float h = getHeight() - getPaddingBottom() - t;
        float r = getWidth() - getPaddingRight();
        track.set(l, t, r, t + h);
        paint.setColor(getResources().getColor(checked ? R.color.ui_accent : R.color.ui_divider, null));
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        float radius = h / 2 - 2;
        canvas.drawCircle(checked ? r - h / 2 : l + h / 2, t + h / 2, radius, paint);
    }
}
