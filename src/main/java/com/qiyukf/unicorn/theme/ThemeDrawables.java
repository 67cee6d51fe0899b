package com.qiyukf.unicorn.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Button backgrounds in a theme colour ("#RRGGBB"): the colour when enabled, half transparent when
 * disabled.
 */
public class ThemeDrawables {

    public static Drawable createDrawable(String color) {
        int value = Color.parseColor(color);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable((value & 0x00FFFFFF) | 0x80000000));
        drawable.addState(new int[]{}, new ColorDrawable(value));
        return drawable;
    }
}
