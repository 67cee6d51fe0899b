/*
 * Translates CSS-like style JSON objects into Android view properties: padding, text appearance,
 * rounded and bordered backgrounds, minimum and maximum sizes, layout sizes, margins, flex weights
 * and container gravity. The entry points applyStyle, applyFlexContainer, applyLayoutParams and
 * applyBorderBackground share one set of parsers. parseDimension turns dp, sp, px and unitless
 * values into pixels and skips percentages, which rememberSizePercent instead records in a weak
 * per-view cache that getPercentWidth and getPercentHeight read back. Flex weights, auto margins
 * and alignSelf read the view's current parent, so they only take effect once the view is attached
 * to a LinearLayout. releaseDrawables walks a view tree and releases the A2uiBackgroundDrawable
 * backgrounds that applyBorderBackground installs.
 */
package com.qiyukf.desk.ui.a2ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.logmodule.Logger;

import java.util.Locale;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * All members are static, and sizeCache is the only shared state. That map is guarded by
 * synchronizing on itself because WeakHashMap is not thread-safe.
 */
final class StyleApplier {

    // Percent width/height per view as fractions (0..1); -1 when not given in percent.
    private static final WeakHashMap<View, PercentSize> sizeCache = new WeakHashMap<>();

    /**
     * Applies the style in a fixed order: percent sizes are recorded, visibility is set, then
     * padding, text attributes, the background, the image scale, min and max sizes, and finally
     * the layout width and height. theme is only read when a text color is given, but it must be
     * non-null in that case.
     */
    static void applyStyle(View view, JSONObject style, A2uiTheme theme) {
        if (view == null || style == null) {
            return;
        }
        rememberSizePercent(view, style);
        // Only hides the view. Any other display value leaves the current visibility unchanged.
        if ("none".equalsIgnoreCase(style.optString("display"))) {
            view.setVisibility(View.GONE);
        }
        Context context = view.getContext();
        // parseBoxValues returns all -1 when the shorthand is missing or any part is invalid, so
        // checking the first slot is enough. For example, "4 8" at density 2 gives top and bottom
        // 8 and left and right 16.
        int[] autoPadding = parseBoxValues(context, style.optString("padding"));
        boolean autoPaddingApplied = autoPadding[0] >= 0;
        int paddingLeft = autoPaddingApplied ? autoPadding[0] : view.getPaddingLeft();
        int paddingTop = autoPaddingApplied ? autoPadding[1] : view.getPaddingTop();
        int paddingRight = autoPaddingApplied ? autoPadding[2] : view.getPaddingRight();
        int paddingBottom = autoPaddingApplied ? autoPadding[3] : view.getPaddingBottom();

        // Padding is written only when at least one value parsed. Otherwise the view keeps its
        // existing padding. Negative or unparseable per-side values are ignored rather than
        // zeroed, and they override the shorthand side by side.
        boolean paddingApplied = autoPaddingApplied;
        if (style.has("paddingLeft")) {
            int paddingLeftValue = parseDimension(context, style.optString("paddingLeft"), -1);
            if (paddingLeftValue >= 0) {
                paddingLeft = paddingLeftValue;
                paddingApplied = true;
            }
        }
        if (style.has("paddingTop")) {
            int paddingTopValue = parseDimension(context, style.optString("paddingTop"), -1);
            if (paddingTopValue >= 0) {
                paddingTop = paddingTopValue;
                paddingApplied = true;
            }
        }
        if (style.has("paddingRight")) {
            int paddingRightValue = parseDimension(context, style.optString("paddingRight"), -1);
            if (paddingRightValue >= 0) {
                paddingRight = paddingRightValue;
                paddingApplied = true;
            }
        }
        if (style.has("paddingBottom")) {
            int paddingBottomValue = parseDimension(context, style.optString("paddingBottom"), -1);
            if (paddingBottomValue >= 0) {
                paddingBottom = paddingBottomValue;
                paddingApplied = true;
            }
        }

        if (paddingApplied) {
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The font size is given in pixels. A unitless "16" at density 3 becomes 48px, while
            // "16sp" uses scaledDensity instead.
            int fontSize = parseDimension(context, style.optString("fontSize"), -1);
            if (fontSize >= 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }

            String color = style.optString("color");
            if (color.length() > 0) {
                textView.setTextColor(A2uiTheme.parseColor(color, theme.getText()));
            }

            applyFontWeight(textView, style.optString("fontWeight"));
            int lineHeight = parseDimension(context, style.optString("lineHeight"), -1);
            if (lineHeight > 0) {
                // Extra spacing so each line reaches the requested line height.
                Paint.FontMetricsInt fontMetrics = textView.getPaint().getFontMetricsInt();
                // Example: lineHeight "24" at density 2 is 48px. If the font's descent minus
                // ascent is 38, then 10px of extra spacing is added. Lines that are already taller
                // get no extra and are never shrunk.
                int extra = Math.max(0, lineHeight - (fontMetrics.descent - fontMetrics.ascent));
                textView.setLineSpacing(extra, 1f);
            }
            if ("ellipsis".equals(style.optString("textOverflow"))) {
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
            if ("nowrap".equals(style.optString("whiteSpace"))) {
                textView.setSingleLine(true);
            }
            // parseIntOr rejects negative and non-integer values. A positive clamp sets maxLines
            // and forces end ellipsizing, whatever textOverflow said.
            int lineClamp = parseIntOr(style.optString("WebkitLineClamp", ""), -1);
            if (lineClamp > 0) {
                textView.setMaxLines(lineClamp);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
            // The "align" key is used only when textAlign is absent. An unknown value leaves the
            // gravity untouched.
            String textAlign = style.optString("textAlign");
            if (textAlign.length() == 0) {
                textAlign = style.optString("align");
            }
            // Only the horizontal part of the gravity is replaced. The vertical bits are masked
            // out and kept.
            int verticalTextGravity = textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            if ("center".equals(textAlign)) {
                textView.setGravity(verticalTextGravity | Gravity.CENTER_HORIZONTAL);
            } else if ("right".equals(textAlign)) {
                textView.setGravity(verticalTextGravity | Gravity.RIGHT);
            } else if ("left".equals(textAlign)) {
                textView.setGravity(verticalTextGravity | Gravity.LEFT);
            }
        }

        // applyBackground restores the padding it finds after setBackground, so the padding
        // written above survives the new drawable.
        applyBackground(view, style);

        if (view instanceof ImageView) {
            String fit = style.optString("objectFit");
            if ("contain".equals(fit)) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else if ("cover".equals(fit)) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        // Minimum sizes apply to every view, while maximum sizes below apply only to TextView.
        int minWidth = parseDimension(context, style.optString("minWidth"), -1);
        int minHeight = parseDimension(context, style.optString("minHeight"), -1);
        if (minWidth >= 0) {
            view.setMinimumWidth(minWidth);
        }
        if (minHeight >= 0) {
            view.setMinimumHeight(minHeight);
        }
        if (view instanceof TextView) {
            int maxWidth = parseDimension(context, style.optString("maxWidth"), -1);
            int maxHeight = parseDimension(context, style.optString("maxHeight"), -1);
            if (maxWidth >= 0) {
                ((TextView) view).setMaxWidth(maxWidth);
            }
            int lineClamp = parseIntOr(style.optString("WebkitLineClamp", ""), -1);
            // When a line clamp is present, the max height is skipped and maxLines alone limits
            // the height.
            if (maxHeight >= 0 && lineClamp <= 0) {
                ((TextView) view).setMaxHeight(maxHeight);
            }
        }
        // The container receives the raw maxWidth string, so percentage values reach it, unlike on
        // the pixel path above.
        if (view instanceof A2uiContainerLayout) {
            ((A2uiContainerLayout) view).setA2uiMaxWidth(style.optString("maxWidth"));
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            // "100%" becomes MATCH_PARENT. Other percentages fall back to the current size, while
            // sizeCache keeps the fraction.
            int layoutWidth = parseLayoutSize(context, style.optString("width"), layoutParams.width);
            int layoutHeight = parseLayoutSize(context, style.optString("height"), layoutParams.height);
            layoutParams.width = layoutWidth;
            layoutParams.height = layoutHeight;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * flexDirection "row" or "column" sets the orientation. Any other value keeps the current one,
     * and the later gravity mapping depends on it.
     */
    static void applyFlexContainer(LinearLayout layout, JSONObject style) {
        if (layout == null || style == null) {
            return;
        }
        String flexDirection = style.optString("flexDirection");
        if ("row".equals(flexDirection)) {
            layout.setOrientation(LinearLayout.HORIZONTAL);
        } else if ("column".equals(flexDirection)) {
            layout.setOrientation(LinearLayout.VERTICAL);
        }

        boolean horizontal = layout.getOrientation() == LinearLayout.HORIZONTAL;
        // These defaults are named for a row. A row defaults to LEFT along its axis and
        // CENTER_VERTICAL across it. A column defaults to TOP along its axis and to no horizontal
        // gravity.
        int defaultMainAxis = horizontal ? Gravity.LEFT : 0;
        int defaultCrossAxis = horizontal ? Gravity.CENTER_VERTICAL : Gravity.TOP;
        String justify = normalizeJustify(style.optString("justifyContent"));
        String align = style.optString("alignItems");
        // The legacy "justify" key fills in whichever value controls horizontal placement. In a
        // row that is justifyContent, and in a column it is alignItems. It never overrides a value
        // that was given explicitly.
        String legacyJustify = style.optString("justify");
        if (legacyJustify.length() > 0) {
            if (horizontal && justify.length() == 0) {
                justify = normalizeJustify(legacyJustify);
            }
            if (!horizontal && align.length() == 0) {
                align = legacyJustify;
            }
        }

        int mainGravity;
        int crossGravity;
        if (horizontal) {
            mainGravity = toGravity(justify, true, defaultMainAxis);
            crossGravity = toGravity(align, false, defaultCrossAxis);
        } else {
            // In a column, justify acts vertically and align acts horizontally. For example,
            // alignItems "center" gives CENTER_HORIZONTAL. Values such as "space-between" have no
            // gravity equivalent, so they map to the fallback.
            mainGravity = toGravity(justify, false, defaultCrossAxis);
            crossGravity = toGravity(align, true, defaultMainAxis);
        }
        layout.setGravity(mainGravity | crossGravity);
        // The normalized justify and the raw align are passed on, including space-* values that
        // gravity alone cannot express.
        if (layout instanceof A2uiContainerLayout) {
            ((A2uiContainerLayout) layout).setA2uiJustifyContent(justify);
            ((A2uiContainerLayout) layout).setA2uiAlignItems(align);
        }
    }

    /**
     * Does nothing when the view has no layout params yet. Width and height are changed only when
     * their keys are present. Margins use the shorthand first, then per-side keys, and any side
     * still negative keeps its existing margin.
     */
    static void applyLayoutParams(View view, JSONObject style) {
        if (view == null || style == null || view.getLayoutParams() == null) {
            return;
        }
        rememberSizePercent(view, style);
        Context context = view.getContext();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (style.has("width")) {
            layoutParams.width = parseLayoutSize(context, style.optString("width"), layoutParams.width);
        }
        if (style.has("height")) {
            layoutParams.height = parseLayoutSize(context, style.optString("height"), layoutParams.height);
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // Example: margin "8 16" at density 1 gives top and bottom 8 and left and right 16. A
            // per-side key that fails to parse falls back to the shorthand value.
            int[] margins = parseBoxValues(context, style.optString("margin"));
            int left = margins[0];
            int top = margins[1];
            int right = margins[2];
            int bottom = margins[3];
            if (style.has("marginLeft")) {
                left = parseDimension(context, style.optString("marginLeft"), left);
            }
            if (style.has("marginTop")) {
                top = parseDimension(context, style.optString("marginTop"), top);
            }
            if (style.has("marginRight")) {
                right = parseDimension(context, style.optString("marginRight"), right);
            }
            if (style.has("marginBottom")) {
                bottom = parseDimension(context, style.optString("marginBottom"), bottom);
            }
            if (left >= 0) {
                marginLayoutParams.leftMargin = left;
            }
            if (top >= 0) {
                marginLayoutParams.topMargin = top;
            }
            if (right >= 0) {
                marginLayoutParams.rightMargin = right;
            }
            if (bottom >= 0) {
                marginLayoutParams.bottomMargin = bottom;
            }
        }
        // parseFlex reads the first token, so "2 1 auto" becomes weight 2, and "0" sets weight 0.
        // A positive flex zeroes the main-axis size of the parent so the weight distributes space,
        // unless width or height was given explicitly.
        if (layoutParams instanceof LinearLayout.LayoutParams && style.has("flex")) {
            float flex = parseFlex(style.optString("flex", ""));
            if (flex >= 0f) {
                ((LinearLayout.LayoutParams) layoutParams).weight = flex;
                ViewGroup parent = (ViewGroup) view.getParent();
                if (flex > 0f && parent instanceof LinearLayout) {
                    LinearLayout parentLayout = (LinearLayout) parent;
                    if (parentLayout.getOrientation() == LinearLayout.HORIZONTAL && !style.has("width")) {
                        layoutParams.width = 0;
                    } else if (parentLayout.getOrientation() == LinearLayout.VERTICAL && !style.has("height")) {
                        layoutParams.height = 0;
                    }
                }
            }
        }
        // parseFlex returns -1 for "none", so the block above is skipped. In a row without an
        // explicit width, the view then wraps its content.
        if (layoutParams instanceof LinearLayout.LayoutParams
                && "none".equalsIgnoreCase(style.optString("flex").trim())
                && view.getParent() instanceof LinearLayout
                && ((LinearLayout) view.getParent()).getOrientation() == LinearLayout.HORIZONTAL
                && !style.has("width")) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // parseDimension treats "auto" as its fallback, so the margin itself stays unchanged.
        // Instead, the view gets a weight of at least 1 to push it to the end of the row and
        // right-aligns its content, but only if no earlier sibling already has a positive weight.
        if (layoutParams instanceof LinearLayout.LayoutParams
                && "auto".equalsIgnoreCase(style.optString("marginLeft").trim())
                && view.getParent() instanceof LinearLayout) {
            LinearLayout parentLayout = (LinearLayout) view.getParent();
            if (parentLayout.getOrientation() == LinearLayout.HORIZONTAL
                    && !hasWeightedChildBefore(parentLayout, view)) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
                linearParams.weight = Math.max(1f, linearParams.weight);
                alignTextEnd(view);
            }
        }
        if (layoutParams instanceof LinearLayout.LayoutParams && style.has("alignSelf")) {
            // The cross axis of a vertical parent is horizontal, hence the orientation test in
            // alignSelfGravity. An unknown value maps to 0 and leaves the gravity as it is.
            int gravity = alignSelfGravity(style.optString("alignSelf"), view.getParent());
            if (gravity != 0) {
                ((LinearLayout.LayoutParams) layoutParams).gravity = gravity;
            }
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * First runs applyBackground, which produces or updates a GradientDrawable. It then wraps the
     * result in an A2uiBackgroundDrawable. When neither background nor backgroundColor parses, it
     * stops after the first step unless whiteFallback supplies "#ffffff".
     */
    static void applyBorderBackground(View view, JSONObject style, int defaultRadius, int defaultBorderWidth, boolean whiteFallback) {
        if (view == null || style == null) {
            return;
        }
        applyBackground(view, style);
        BackgroundStyle background = BackgroundStyle.parseBackground(style.optString("background"));
        Integer backgroundColor = BackgroundStyle.parseColor(style.optString("backgroundColor"));
        if (background == null && backgroundColor == null) {
            if (!whiteFallback) {
                return;
            }
            background = BackgroundStyle.parseBackground("#ffffff");
        }
        if (background == null) {
            // A color given without a usable background still needs a BackgroundStyle, so "none"
            // is parsed. When backgroundColor is missing, it is then taken from the parsed
            // background and may stay null.
            background = BackgroundStyle.parseBackground("none");
        }
        if (backgroundColor == null) {
            backgroundColor = background.color;
        }

        // When borderRadius is missing or invalid, defaultRadius applies and each corner falls
        // back to it. For example, defaultRadius 12 with no radius keys gives four corners of 12.
        int cornerValue = parseDimension(view.getContext(), style.optString("borderRadius"), defaultRadius);
        float[] radii = parseCornerRadii(view.getContext(), style, cornerValue);
        int width = parseDimension(view.getContext(), style.optString("borderWidth"), 0);
        String borderColor = style.optString("borderColor");
        // Example: with border "1px solid #ddd" at density 2, the width becomes 2, "solid" fails
        // to parse and is logged, and "#ddd" is taken as the color if isColor accepts it. An
        // explicit borderWidth or borderColor wins over these tokens.
        for (String part : style.optString("border").trim().split("\\s+")) {
            if (width <= 0) {
                width = parseDimension(view.getContext(), part, width);
            }
            if (borderColor.length() == 0 && isColor(part)) {
                borderColor = part;
            }
        }
        int strokeWidth = width;
        // The parsed width is kept only together with a valid border color. Otherwise
        // defaultBorderWidth is used, so a width of 2 without a color still gives
        // defaultBorderWidth.
        if (!(strokeWidth > 0 && isColor(borderColor))) {
            strokeWidth = defaultBorderWidth;
        }

        Drawable existing = view.getBackground();
        // An image background without a color gets a white, corner-rounded GradientDrawable
        // underneath it. An existing one is mutated first so its shared state is not altered.
        if (background.imageUrl != null && backgroundColor == null) {
            if (existing instanceof GradientDrawable) {
                existing = ((GradientDrawable) existing).mutate();
            } else {
                existing = new GradientDrawable();
            }
            ((GradientDrawable) existing).setColor(Color.WHITE);
            if (radii != null) {
                ((GradientDrawable) existing).setCornerRadii(radii);
            }
        }

        A2uiBackgroundDrawable drawable = new A2uiBackgroundDrawable(
                existing,
                background,
                view.getResources().getDisplayMetrics().density,
                radii,
                strokeWidth,
                backgroundColor
        );
        // setBackground can replace the view's padding with the drawable's padding. The values are
        // read before the call and written back after it.
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Runs after the drawable is attached, so loading works against the view that now shows
        // it.
        drawable.loadBitmap(view);
    }

    /**
     * Uses the same parse checks as the early return in applyBorderBackground.
     */
    static boolean hasBackground(JSONObject style) {
        return style != null
                && (BackgroundStyle.parseBackground(style.optString("background")) != null
                || BackgroundStyle.parseColor(style.optString("backgroundColor")) != null);
    }

    /**
     * Walks the tree depth first, and view must be non-null. Backgrounds that are not
     * A2uiBackgroundDrawable are left alone.
     */
    static void releaseDrawables(View view) {
        if (view.getBackground() instanceof A2uiBackgroundDrawable) {
            ((A2uiBackgroundDrawable) view.getBackground()).release();
        }
        if (view instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) view;
            for (int i = 0; i < container.getChildCount(); i++) {
                releaseDrawables(container.getChildAt(i));
            }
        }
    }

    /**
     * Returns a fraction between 0 and 1 recorded by the last applyStyle or applyLayoutParams
     * call, or -1 when no percentage was given or the view was never styled.
     */
    static float getPercentHeight(View view) {
        synchronized (sizeCache) {
            PercentSize size = sizeCache.get(view);
            return size == null ? -1f : size.height;
        }
    }

    static float getPercentWidth(View view) {
        synchronized (sizeCache) {
            PercentSize size = sizeCache.get(view);
            return size == null ? -1f : size.width;
        }
    }

    /**
     * backgroundColor takes precedence over background. Nothing is changed unless there is a
     * parseable fill color, a valid border color, or a positive borderRadius. Per-corner radius
     * keys alone do not pass that check.
     */
    private static void applyBackground(View view, JSONObject style) {
        Context context = view.getContext();
        String backgroundColor = style.optString("backgroundColor");
        if (backgroundColor.length() == 0) {
            backgroundColor = style.optString("background");
        }
        String borderColor = style.optString("borderColor");
        int radius = parseDimension(context, style.optString("borderRadius"), 0);
        int strokeWidth = parseDimension(context, style.optString("borderWidth"), 0);
        String border = style.optString("border");
        if (border.length() > 0) {
            String[] parts = border.trim().split("\\s+");
            for (String part : parts) {
                if (strokeWidth <= 0) {
                    strokeWidth = parseDimension(context, part, strokeWidth);
                }
                if (borderColor.length() == 0 && isColor(part)) {
                    borderColor = part;
                }
            }
        }

        Integer color = BackgroundStyle.parseColor(backgroundColor);
        boolean hasColor = color != null;
        boolean hasBorderColor = borderColor.length() > 0 && isColor(borderColor);
        if (!hasColor && !hasBorderColor && radius <= 0) {
            return;
        }

        Drawable oldBackground = view.getBackground();
        // Reuses an existing GradientDrawable after mutate(), so a drawable state shared with
        // other views is not changed.
        GradientDrawable drawable = oldBackground instanceof GradientDrawable
                ? (GradientDrawable) oldBackground.mutate()
                : new GradientDrawable();
        // A fresh drawable with rounded corners gets a transparent fill. An existing
        // GradientDrawable keeps its fill when no color is given.
        if (hasColor || (!(oldBackground instanceof GradientDrawable) && radius > 0)) {
            drawable.setColor(hasColor ? color : Color.TRANSPARENT);
        }
        // A stroke needs both a positive width and a valid color. The transparent default is
        // reached only if parseColor fails despite isColor.
        if (strokeWidth > 0 && hasBorderColor) {
            drawable.setStroke(strokeWidth, A2uiTheme.parseColor(borderColor, Color.TRANSPARENT));
        }
        float[] radii = parseCornerRadii(context, style, radius);
        if (radii != null) {
            drawable.setCornerRadii(radii);
        }
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * horizontal selects which axis the keyword is mapped to. "center", the end keywords and the
     * start keywords are recognized. Anything else, including empty strings and space-* values,
     * returns fallback.
     */
    private static int toGravity(String value, boolean horizontal, int fallback) {
        if ("center".equals(value)) {
            return horizontal ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL;
        }
        if ("end".equals(value) || "flex-end".equals(value) || "right".equals(value) || "bottom".equals(value)) {
            return horizontal ? Gravity.RIGHT : Gravity.BOTTOM;
        }
        if ("start".equals(value) || "flex-start".equals(value) || "left".equals(value) || "top".equals(value)) {
            return horizontal ? Gravity.LEFT : Gravity.TOP;
        }
        return fallback;
    }

    /**
     * On API 28 and above, the existing typeface is kept with the exact weight and its italic
     * flag. Older versions choose a font family by weight bucket, so 500 maps to sans-serif-medium
     * and 800 to sans-serif-black, and they do not carry over the existing family or italic style.
     */
    private static void applyFontWeight(TextView textView, String fontWeight) {
        int weight = parseFontWeight(fontWeight);
        if (weight < 0) {
            return;
        }
        Typeface oldTypeface = textView.getTypeface();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            textView.setTypeface(Typeface.create(oldTypeface, weight, oldTypeface != null && oldTypeface.isItalic()));
            return;
        }
        if (weight <= 200) {
            textView.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        } else if (weight <= 300) {
            textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        } else if (weight <= 400) {
            textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        } else if (weight <= 600) {
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else if (weight <= 700) {
            textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        } else {
            textView.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
        }
    }

    /**
     * Accepts "normal" as 400, "bold" as 700, and integers from 1 to 1000. Any other input returns
     * -1, and values such as "bolder" are also logged.
     */
    private static int parseFontWeight(String value) {
        if (value == null || value.trim().isEmpty()) {
            return -1;
        }
        String trimmed = value.trim();
        if ("normal".equalsIgnoreCase(trimmed)) {
            return 400;
        }
        if ("bold".equalsIgnoreCase(trimmed)) {
            return 700;
        }
        try {
            int weight = Integer.parseInt(trimmed);
            return weight >= 1 && weight <= 1000 ? weight : -1;
        } catch (Exception exception) {
            Logger.log("A2uiStyle", "font weight parse failed", exception);
            return -1;
        }
    }

    /**
     * The result holds eight floats in GradientDrawable order: an x and y radius for each corner,
     * clockwise from top-left. Example: borderRadius "8" and borderTopLeftRadius "0" at density 2
     * give [0,0,16,16,16,16,16,16]. It returns null only when no radius key exists and every
     * corner is at most 0.
     */
    private static float[] parseCornerRadii(Context context, JSONObject style, int fallback) {
        int topLeft = parseDimension(context, style.optString("borderTopLeftRadius"), fallback);
        int topRight = parseDimension(context, style.optString("borderTopRightRadius"), fallback);
        int bottomRight = parseDimension(context, style.optString("borderBottomRightRadius"), fallback);
        int bottomLeft = parseDimension(context, style.optString("borderBottomLeftRadius"), fallback);
        boolean hasExplicitCorner = style.has("borderRadius")
                || style.has("borderTopLeftRadius")
                || style.has("borderTopRightRadius")
                || style.has("borderBottomRightRadius")
                || style.has("borderBottomLeftRadius");
        if (!hasExplicitCorner && topLeft <= 0 && topRight <= 0 && bottomRight <= 0 && bottomLeft <= 0) {
            return null;
        }
        return new float[]{
                topLeft, topLeft,
                topRight, topRight,
                bottomRight, bottomRight,
                bottomLeft, bottomLeft
        };
    }

    /**
     * Follows the CSS one-to-four value order but returns the values as left, top, right, bottom.
     * For example, "4 8 12" gives top 4, left and right 8, and bottom 12. An empty value, more
     * than four parts, or any part that is invalid, a percentage or "auto" yields all -1.
     */
    private static int[] parseBoxValues(Context context, String raw) {
        int[] values = new int[]{-1, -1, -1, -1};
        if (raw == null) {
            return values;
        }
        String trimmed = raw.trim();
        if (trimmed.length() == 0) {
            return values;
        }
        String[] parts = trimmed.split("\\s+");
        if (parts.length < 1 || parts.length > 4) {
            return values;
        }
        int[] parsed = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            parsed[i] = parseDimension(context, parts[i], -1);
            if (parsed[i] < 0) {
                return values;
            }
        }
        if (parsed.length == 1) {
            values[0] = values[1] = values[2] = values[3] = parsed[0];
        } else if (parsed.length == 2) {
            values[0] = parsed[1];
            values[2] = parsed[1];
            values[1] = parsed[0];
            values[3] = parsed[0];
        } else if (parsed.length == 3) {
            values[0] = parsed[1];
            values[2] = parsed[1];
            values[1] = parsed[0];
            values[3] = parsed[2];
        } else {
            values[1] = parsed[0];
            values[2] = parsed[1];
            values[3] = parsed[2];
            values[0] = parsed[3];
        }
        return values;
    }

    /**
     * Returns 0 when the parent is not a LinearLayout, which callers treat as "leave gravity
     * unchanged".
     */
    private static int alignSelfGravity(String alignSelf, ViewParent parent) {
        if (!(parent instanceof LinearLayout)) {
            return 0;
        }
        return toGravity(alignSelf, ((LinearLayout) parent).getOrientation() == LinearLayout.VERTICAL, 0);
    }

    /**
     * A value containing '%' anywhere, or equal to "auto", returns fallback. The dp, px and
     * unitless forms are all multiplied by density, while sp uses scaledDensity. Examples at
     * density 2: "12px" gives 24 and "1.5" gives 3. Negative, NaN and infinite numbers return
     * fallback, and parse errors are logged.
     */
    static int parseDimension(Context context, String value, int fallback) {
        if (value == null || value.length() == 0 || value.indexOf('%') >= 0) {
            return fallback;
        }
        String dimension = value.trim().toLowerCase(Locale.US);
        if ("auto".equals(dimension)) {
            return fallback;
        }
        try {
            if (dimension.endsWith("dp")) {
                float dp = Float.parseFloat(dimension.substring(0, dimension.length() - 2));
                return isValidDimension(dp) ? Math.round(dp * context.getResources().getDisplayMetrics().density) : fallback;
            }
            if (dimension.endsWith("sp")) {
                float sp = Float.parseFloat(dimension.substring(0, dimension.length() - 2));
                return isValidDimension(sp) ? Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity) : fallback;
            }
            if (dimension.endsWith("px")) {
                float px = Float.parseFloat(dimension.substring(0, dimension.length() - 2));
                return isValidDimension(px) ? Math.round(px * context.getResources().getDisplayMetrics().density) : fallback;
            }
            float unitless = Float.parseFloat(dimension);
            return isValidDimension(unitless) ? Math.round(unitless * context.getResources().getDisplayMetrics().density) : fallback;
        } catch (Exception exception) {
            Logger.log("A2uiStyle", "dimension parse failed", exception);
            return fallback;
        }
    }

    /**
     * Only the first token of the flex shorthand counts. "none", empty or negative values return
     * -1, which callers read as "no weight".
     */
    private static float parseFlex(String value) {
        if (value == null) {
            return -1f;
        }
        String trimmed = value.trim();
        if (trimmed.length() == 0 || "none".equalsIgnoreCase(trimmed)) {
            return -1f;
        }
        String[] parts = trimmed.split("\\s+");
        return parseFloatOr(parts[0], -1f);
    }

    private static boolean hasWeightedChildBefore(LinearLayout parent, View child) {
        // indexOfChild returns -1 for a view that is not in the parent, so the loop is skipped and
        // the result is false.
        int index = parent.indexOfChild(child);
        for (int i = 0; i < index; i++) {
            ViewGroup.LayoutParams params = parent.getChildAt(i).getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams
                    && ((LinearLayout.LayoutParams) params).weight > 0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Zero is allowed. Only NaN, infinities and negative values are rejected.
     */
    private static boolean isValidDimension(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value) && value >= 0f;
    }

    /**
     * Only the exact string "100%" becomes MATCH_PARENT, so "50%" reaches parseDimension and
     * returns fallback. "auto", "fit-content" and "max-content" become WRAP_CONTENT.
     */
    private static int parseLayoutSize(Context context, String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        String size = value.trim().toLowerCase(Locale.US);
        if ("100%".equals(size)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if ("auto".equals(size) || "fit-content".equals(size) || "max-content".equals(size)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return parseDimension(context, size, fallback);
    }

    /**
     * Each call replaces the view's entry, or removes it when neither size is a percentage, so a
     * later style without percentages clears an earlier one. The side not given in percent is
     * stored as -1.
     */
    private static void rememberSizePercent(View view, JSONObject style) {
        float width = parsePercent(style.optString("width"));
        float height = parsePercent(style.optString("height"));
        synchronized (sizeCache) {
            if (width >= 0f || height >= 0f) {
                sizeCache.put(view, new PercentSize(width, height));
            } else {
                sizeCache.remove(view);
            }
        }
    }

    /**
     * Example: "50%" gives 0.5 and " 25 %" gives 0.25. "150%", "-10%" and non-numeric input give
     * -1.
     */
    private static float parsePercent(String value) {
        if (value == null) {
            return -1f;
        }
        String trimmed = value.trim();
        if (!trimmed.endsWith("%")) {
            return -1f;
        }
        try {
            float percent = Float.parseFloat(trimmed.substring(0, trimmed.length() - 1).trim());
            return isValidDimension(percent) && percent <= 100f ? percent / 100f : -1f;
        } catch (Exception exception) {
            return -1f;
        }
    }

    /**
     * Only TextView and LinearLayout are handled, and their vertical gravity bits are kept.
     */
    private static void alignTextEnd(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setGravity((textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT);
        } else if (view instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) view;
            layout.setGravity((layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT);
        }
    }

    private static boolean isColor(String value) {
        return A2uiTheme.isValidColor(value);
    }

    /**
     * Negative numbers return fallback without logging. Non-integers such as "2.5" fail to parse
     * and are logged.
     */
    private static int parseIntOr(String value, int fallback) {
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            int result = Integer.parseInt(value.trim());
            return result >= 0 ? result : fallback;
        } catch (Exception exception) {
            Logger.log("A2uiStyle", "int parse failed", exception);
            return fallback;
        }
    }

    private static float parseFloatOr(String value, float fallback) {
        try {
            // String.valueOf turns null into "null", which fails to parse, so a null value also
            // returns fallback.
            float result = Float.parseFloat(String.valueOf(value));
            return Float.isNaN(result) || Float.isInfinite(result) || result < 0f ? fallback : result;
        } catch (Exception exception) {
            Logger.log("A2uiStyle", "float parse failed", exception);
            return fallback;
        }
    }

    /**
     * Lowercases and trims the value, and expands the short forms "between" and "around" to their
     * CSS names. Other values pass through unchanged.
     */
    private static String normalizeJustify(String value) {
        if (value == null) {
            return "";
        }
        String justify = value.trim().toLowerCase(Locale.US);
        if ("between".equals(justify)) {
            return "space-between";
        }
        if ("around".equals(justify)) {
            return "space-around";
        }
        return justify;
    }

    /**
     * An immutable pair of fractions, where -1 marks a side that was not given as a percentage.
     */
    private static final class PercentSize {

        final float width;
        final float height;

        PercentSize(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }
}
