/*
 * A text view styled as a bubble tip: a fixed background shape, white text, and colors taken from
 * the session's config options when they exist. The background fill comes from a ColorStateList.
 * Whenever the view's drawable state changes, the fill is looked up again for that state and
 * written into a mutated GradientDrawable or ShapeDrawable background, so pressed and other states
 * recolor the shape.
 */
package com.qiyukf.desk.widget.textview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.qiyukf.desk.R;

import account.ConfigOptions;

import com.qiyukf.logmodule.Logger;

import app.session.SessionManager2;

public class StylableTextView extends AppCompatTextView {
    /**
     * Stays null until applyStyle assigns it. While null, updateBackground leaves the background
     * unchanged, which also covers state changes fired during the super constructor.
     */
    private ColorStateList colors;

    public StylableTextView(Context context) {
        super(context);
        this.applyStyle();
    }

    public StylableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyStyle();
    }

    public StylableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyStyle();
    }

    private void applyStyle() {
        this.setBackgroundResource(R.drawable.cs_bubble_tip_bg_shape);
        this.setTextColor(Color.WHITE);
        ConfigOptions options = SessionManager2.getConfigOptions();
        // With no config options, the bundled color list is used.
        if (null == options) {
            this.colors = this.getResources().getColorStateList(R.color.bubble_tip_bg_color_list);
            this.updateBackground();
        } else {
            try {
                // Only a positive resource id is loaded. A zero or negative id keeps the
                // drawable's own colors.
                if (options.backgroundColorListRes > 0) {
                    this.colors = this.getResources().getColorStateList(options.backgroundColorListRes);
                    this.updateBackground();
                }

                // Zero keeps the white set above.
                if (options.textColor != 0) {
                    this.setTextColor(options.textColor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("STV", "ui customization error: " + e.toString());
            }

        }
    }

    private void updateBackground() {
        if (null != this.colors) {
            // Chooses the color that matches the current state set, falling back to the list's
            // default when no state matches.
            int color = this.colors.getColorForState(this.getDrawableState(), this.colors.getDefaultColor());
            // mutate() gives this view its own drawable state, so recoloring does not change other
            // views built from the same resource. Backgrounds of any other type are left as they
            // are.
            if (this.getBackground() instanceof GradientDrawable) {
                ((GradientDrawable)this.getBackground().mutate()).setColor(color);
            } else if (this.getBackground() instanceof ShapeDrawable) {
                ((ShapeDrawable)this.getBackground().mutate()).getPaint().setColor(color);
            }

        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs after super has updated the state, so getDrawableState() already returns the new
        // states.
        this.updateBackground();
    }
}
