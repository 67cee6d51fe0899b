// Stand-in for the customer SDK's theme manager, which the first commit lacks and no registry serves: the theme
// comes from the SDK's own server, which is not here, so no theme is ever set and every screen keeps its own look.
package com.qiyukf.unicorn.theme;

import android.view.View;

public class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();

    private Theme theme;

    public static ThemeManager getInstance() {
        return instance;
    }

    public boolean isThemeEnabled() {
        return theme != null;
    }

    public boolean hasTheme() {
        return theme != null;
    }

    public Theme getTheme() {
        return theme;
    }

    public void applyTheme(View view) {
        if (theme != null) {
            view.setBackground(ThemeDrawables.createDrawable(theme.getColor()));
        }
    }

    public static class Theme {

        private String color;

        public String getColor() {
            return color;
        }
    }
}
