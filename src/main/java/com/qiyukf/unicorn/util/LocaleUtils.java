package com.qiyukf.unicorn.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Whether a context's resources use a given language, and switching them to it.
 */
public class LocaleUtils {

    public static boolean isLocaleApplied(Context context, Locale locale) {
        return locale.equals(context.getResources().getConfiguration().locale);
    }

    public static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
