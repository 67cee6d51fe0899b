/*
 * Answers action bar layout questions from the wrapped context's theme, resources, configuration
 * and application info. Only the context is stored, so each answer follows the current
 * configuration without rebuilding the object.
 */
package appcompat.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.appcompat.R;

public class ActionBarPolicy {
    private Context context;

    private ActionBarPolicy(Context context) {
        this.context = context;
    }

    public static ActionBarPolicy from(Context context) {
        return new ActionBarPolicy(context);
    }

    public int getActionBarHeight() {
        // Reads the height from the ActionBar styleable through actionBarStyle. Without embedded
        // tabs, the height is capped at the stacked maximum height. The TypedArray is recycled
        // before returning.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        int layoutDimension = obtainStyledAttributes.getLayoutDimension(R.styleable.ActionBar_height, 0);
        Resources resources = context.getResources();
        if (!isEmbedTabs()) {
            layoutDimension = Math.min(layoutDimension, resources.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
        }
        obtainStyledAttributes.recycle();
        return layoutDimension;
    }

    public int getHalfDisplayWidth() {
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public int getScreenSizeBucket() {
        Configuration configuration = context.getResources().getConfiguration();
        int widthDp = configuration.screenWidthDp;
        int heightDp = configuration.screenHeightDp;
        int smallestWidthDp = configuration.smallestScreenWidthDp;
        // A smallest width or width over 600 dp gives 5. Otherwise a width of at least 500, or a
        // width above 480 with a height above 640, gives 4. A width from 360 up gives 3, and
        // anything narrower gives 2. For example, a 411 by 731 dp portrait phone returns 3, and a
        // 490 by 700 screen returns 4.
        if (smallestWidthDp <= 600 && widthDp <= 600 && ((widthDp <= 960 || heightDp <= 720) && (widthDp <= 720 || heightDp <= 960))) {
            if (widthDp >= 500 || ((widthDp > 640 && heightDp > 480) || (widthDp > 480 && heightDp > 640))) {
                return 4;
            }
            if (widthDp >= 360) {
                return 3;
            }
            return 2;
        }
        return 5;
    }

    public int getStackedTabMaxWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_stacked_tab_max_width);
    }

    public boolean isEmbedTabs() {
        return context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
    }

    public boolean isEmbeddedActionBarEnabled() {
        return true;
    }

    public boolean isPreIcsTarget() {
        return context.getApplicationInfo().targetSdkVersion < 14;
    }
}
