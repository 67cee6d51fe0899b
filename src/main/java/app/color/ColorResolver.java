package app.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Colours and drawables by resource id, on every API level.
 */
public final class ColorResolver {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static ColorStateList getColorStateList(Context context, int colorRes) {
        return ContextCompat.getColorStateList(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * A colour resource, or a theme attribute that holds a colour or names one.
     */
    public static int resolveColor(Context context, int id) {
        if (!"attr".equals(context.getResources().getResourceTypeName(id))) {
            return getColor(context, id);
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(id, value, true)) {
            return 0;
        }
        return value.resourceId != 0 ? getColor(context, value.resourceId) : value.data;
    }

    public static int resolve(Context context, int id) {
        return resolveColor(context, id);
    }
}
