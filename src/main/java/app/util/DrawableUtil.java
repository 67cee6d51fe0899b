package app.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

/**
 * Colours picked from one palette by index or id (avatars, chart slices), and the rounded
 * backgrounds of tags in a colour the server gives as "#RRGGBB".
 */
public class DrawableUtil {

    private static final int[] PALETTE = {
            0xFF5092E1, 0xFF4FC9A5, 0xFFF5A623, 0xFFEF6B6B,
            0xFF9B7BE0, 0xFF47B8D8, 0xFF8BC34A, 0xFFE987C1,
    };

    private static final int TAG_FALLBACK = 0xFF999999;

    /**
     * The palette colour at index, wrapping around; negative indexes count from the end.
     */
    public static int getColor(int index) {
        int i = index % PALETTE.length;
        return PALETTE[i < 0 ? i + PALETTE.length : i];
    }

    public static int getColorById(int id) {
        return getColor(id);
    }

    public static int headColor(int id) {
        return getColor(id);
    }

    public static int getBgColor(int id) {
        return getColor(id);
    }

    /**
     * A rounded rectangle filled with the colour; an empty or unreadable colour gives grey.
     */
    public static Drawable createRoundedBackground(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(parse(color));
        drawable.setCornerRadius(2 * Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }

    public static Drawable createColorBackground(String color) {
        return createRoundedBackground(color);
    }

    public static Drawable createTagBackground(String color) {
        return createRoundedBackground(color);
    }

    public static Drawable createBackground(String color) {
        return createRoundedBackground(color);
    }

    public static Drawable createDrawable(String color) {
        return createRoundedBackground(color);
    }

    public static Drawable fromColor(String color) {
        return createRoundedBackground(color);
    }

    private static int parse(String color) {
        if (TextUtils.isEmpty(color)) {
            return TAG_FALLBACK;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return TAG_FALLBACK;
        }
    }
}
