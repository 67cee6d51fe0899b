/*
 * Turns theme and style JSON into Android color ints for A2UI blocks. fromJson reads four keys.
 * Each key goes through parseColor, which first runs normalizeColor to rewrite CSS-style strings
 * into forms Color.parseColor accepts. It falls back to a per-key default when the value is null,
 * blank or rejected. resolveBackground handles container styles, and isValidColor checks a string
 * without picking any fallback. Instances are immutable once built.
 */
package com.qiyukf.desk.ui.a2ui;

import android.graphics.Color;

import com.qiyukf.logmodule.Logger;

import org.json.JSONObject;

/**
 * A2UI 块主题：primary 按钮、bg 容器、text / textMinor 文本。
 * 解析走 try/catch 兜底：非法颜色按通道回落默认值。
 */
public final class A2uiTheme {

    /** 默认 primary。 */
    public static final int DEFAULT_PRIMARY = Color.rgb(0x33, 0x7E, 0xFF);
    /** 默认主文本。 */
    public static final int DEFAULT_TEXT = Color.rgb(0x1F, 0x29, 0x37);
    /** 默认次级文本。 */
    public static final int DEFAULT_TEXT_MINOR = Color.rgb(0x6B, 0x72, 0x80);

    private final int background;
    private final int primary;
    private final int text;
    private final int textMinor;

    /**
     * Arguments take primary before background, unlike the field order, and fromJson passes them
     * in this order.
     */
    private A2uiTheme(int primary, int background, int text, int textMinor) {
        this.primary = primary;
        this.background = background;
        this.text = text;
        this.textMinor = textMinor;
    }

    /**
     * 容器背景统一解析：优先 backgroundColor，其次 background 的颜色（解析出 background 但无颜色时为 0）；
     * 都不可解析 → defaultColor。
     */
    public static int resolveBackground(JSONObject styles, int defaultColor) {
        if (styles == null) return defaultColor;
        Integer flat = BackgroundStyle.parseColor(styles.optString("backgroundColor"));
        if (flat != null) return flat;
        BackgroundStyle bg = BackgroundStyle.parseBackground(styles.optString("background"));
        // A background that parses but carries no color returns 0, a fully transparent int, so it
        // clears defaultColor instead of keeping it.
        if (bg != null) return bg.color == null ? 0 : bg.color;
        return defaultColor;
    }

    /** 解析颜色串（#RGB/#RGBA/#RRGGBB/#RRGGBBAA/transparent）；非法回落 defaultColor。 */
    public static int parseColor(String value, int defaultColor) {
        String normalized = normalizeColor(value);
        if (normalized == null) return defaultColor;
        // Color.parseColor throws for strings it does not recognise; the failure is logged and the
        // default returned.
        try {
            return Color.parseColor(normalized);
        } catch (Exception e) {
            Logger.logException("A2uiTheme", "color parse failed", e);
            return defaultColor;
        }
    }

    /**
     * A null theme, or a missing key, yields that key's default. A missing key works because
     * optString gives an empty string, which normalizeColor maps to null. bg defaults to white,
     * not a named constant.
     */
    public static A2uiTheme fromJson(JSONObject theme) {
        return new A2uiTheme(
                parseColor(theme == null ? null : theme.optString("primary"), DEFAULT_PRIMARY),
                parseColor(theme == null ? null : theme.optString("bg"), Color.WHITE),
                parseColor(theme == null ? null : theme.optString("text"), DEFAULT_TEXT),
                parseColor(theme == null ? null : theme.optString("textMinor"), DEFAULT_TEXT_MINOR));
    }

    /** 颜色串是否可解析。 */
    public static boolean isValidColor(String value) {
        // Uses the same normalization as parseColor but swallows the failure without logging.
        String normalized = normalizeColor(value);
        if (normalized == null) return false;
        try {
            Color.parseColor(normalized);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String normalizeColor(String value) {
        if (value == null) return null;
        String color = value.trim();
        if (color.length() == 0) return null;
        // transparent becomes an all-zero ARGB value.
        if ("transparent".equalsIgnoreCase(color)) return "#00000000";
        // #RGB doubles each digit: #1AF becomes #11AAFF.
        if (color.length() == 4 && color.charAt(0) == '#') {
            char r = color.charAt(1);
            char g = color.charAt(2);
            char b = color.charAt(3);
            return "#" + r + r + g + g + b + b;
        }
        // #RGBA moves alpha to the front because Android reads eight-digit colors as AARRGGBB:
        // #1234 becomes #44112233.
        if (color.length() == 5 && color.charAt(0) == '#') {
            char r = color.charAt(1);
            char g = color.charAt(2);
            char b = color.charAt(3);
            char a = color.charAt(4);
            return "#" + a + a + r + r + g + g + b + b;
        }
        // #RRGGBBAA moves its last two digits to the front: #11223344 becomes #44112233. Any other
        // length passes through trimmed, and Color.parseColor decides.
        if (color.length() == 9 && color.charAt(0) == '#') {
            return "#" + color.substring(7, 9) + color.substring(1, 7);
        }
        return color;
    }

    public int getBackground() {
        return background;
    }

    public int getPrimary() {
        return primary;
    }

    public int getText() {
        return text;
    }

    public int getTextMinor() {
        return textMinor;
    }
}
