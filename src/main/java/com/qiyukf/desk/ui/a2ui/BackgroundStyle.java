package com.qiyukf.desk.ui.a2ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A parsed CSS "background" shorthand of an A2UI style: colour, url(...) image with its repeat,
 * position and size, and a linear-gradient(...). "none" parses to an empty style.
 */
final class BackgroundStyle {

    Integer color;
    String imageUrl;
    boolean repeatX = true;
    boolean repeatY = true;
    Gradient gradient;
    /** "cover", "contain" or null for the image's own size. */
    private String sizeMode;
    /** Image position as fractions of the free space: 0 left/top, 0.5 center, 1 right/bottom. */
    private float positionX;
    private float positionY;
    private boolean positionXSet;
    private boolean positionYSet;

    /** A colour string as A2uiTheme reads it, or null when it is not one. */
    static Integer parseColor(String value) {
        if (value == null || !A2uiTheme.isValidColor(value.trim())) {
            return null;
        }
        return A2uiTheme.parseColor(value.trim(), 0);
    }

    /** The shorthand's parts, or null when value is empty or nothing in it is understood. */
    static BackgroundStyle parseBackground(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        BackgroundStyle style = new BackgroundStyle();
        boolean understood = false;
        for (String token : splitTokens(value.trim())) {
            String lower = token.toLowerCase(Locale.ROOT);
            if (lower.equals("none")) {
                understood = true;
            } else if (lower.startsWith("url(")) {
                style.imageUrl = stripQuotes(inner(token));
                understood = true;
            } else if (lower.startsWith("linear-gradient(")) {
                style.gradient = Gradient.parse(inner(token));
                understood |= style.gradient != null;
            } else if (lower.equals("no-repeat")) {
                style.repeatX = false;
                style.repeatY = false;
                understood = true;
            } else if (lower.equals("repeat-x") || lower.equals("repeat-y")) {
                style.repeatX = lower.endsWith("x");
                style.repeatY = lower.endsWith("y");
                understood = true;
            } else if (lower.equals("repeat")) {
                understood = true;
            } else if (lower.contains("/")) {
                int slash = lower.indexOf('/');
                understood |= style.applyPosition(lower.substring(0, slash));
                understood |= style.applySize(lower.substring(slash + 1));
            } else if (style.applySize(lower) || style.applyPosition(lower)) {
                understood = true;
            } else {
                Integer color = parseColor(token);
                if (color != null) {
                    style.color = color;
                    understood = true;
                }
            }
        }
        return understood ? style : null;
    }

    /**
     * Size and offset of the image inside a box, as {width, height, left, top}; imageWidth and
     * imageHeight are already scaled by dpiRate.
     */
    float[] computeImageRect(float boxWidth, float boxHeight, float imageWidth, float imageHeight, float dpiRate) {
        float width = imageWidth;
        float height = imageHeight;
        if (sizeMode != null && imageWidth > 0 && imageHeight > 0) {
            float scaleX = boxWidth / imageWidth;
            float scaleY = boxHeight / imageHeight;
            float scale = "cover".equals(sizeMode) ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            width = imageWidth * scale;
            height = imageHeight * scale;
        }
        return new float[]{width, height, (boxWidth - width) * positionX, (boxHeight - height) * positionY};
    }

    private boolean applySize(String token) {
        if (token.equals("cover") || token.equals("contain")) {
            sizeMode = token;
            return true;
        }
        return token.equals("auto");
    }

    private boolean applyPosition(String token) {
        switch (token.trim()) {
            case "left":
                positionX = 0f;
                positionXSet = true;
                return true;
            case "right":
                positionX = 1f;
                positionXSet = true;
                return true;
            case "top":
                positionY = 0f;
                positionYSet = true;
                return true;
            case "bottom":
                positionY = 1f;
                positionYSet = true;
                return true;
            case "center":
                if (!positionXSet) positionX = 0.5f;
                if (!positionYSet) positionY = 0.5f;
                return true;
            default:
                return false;
        }
    }

    /** Splits on whitespace outside parentheses. */
    private static List<String> splitTokens(String value) {
        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int depth = 0;
        for (char c : value.toCharArray()) {
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (Character.isWhitespace(c) && depth == 0) {
                if (current.length() > 0) out.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) out.add(current.toString());
        return out;
    }

    private static String inner(String token) {
        int open = token.indexOf('(');
        int close = token.lastIndexOf(')');
        return close > open ? token.substring(open + 1, close).trim() : token.substring(open + 1).trim();
    }

    private static String stripQuotes(String value) {
        if (value.length() >= 2 && (value.startsWith("\"") || value.startsWith("'"))) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /** A linear gradient: direction in degrees (CSS: 0 points up, 90 right) and its colour stops. */
    static final class Gradient {
        final int[] colors;
        final float[] positions;
        private final float angle;

        private Gradient(float angle, int[] colors, float[] positions) {
            this.angle = angle;
            this.colors = colors;
            this.positions = positions;
        }

        static Gradient parse(String args) {
            String[] parts = args.split(",(?![^(]*\\))");
            float angle = 180f;
            List<Integer> colors = new ArrayList<>();
            List<Float> stops = new ArrayList<>();
            boolean allStops = true;
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i].trim().toLowerCase(Locale.ROOT);
                if (i == 0 && (part.endsWith("deg") || part.startsWith("to "))) {
                    angle = parseAngle(part);
                    continue;
                }
                String[] pieces = part.split("\\s+");
                Integer color = parseColor(pieces[0]);
                if (color == null) {
                    continue;
                }
                colors.add(color);
                if (pieces.length > 1 && pieces[1].endsWith("%")) {
                    try {
                        stops.add(Float.parseFloat(pieces[1].substring(0, pieces[1].length() - 1)) / 100f);
                    } catch (NumberFormatException e) {
                        allStops = false;
                    }
                } else {
                    allStops = false;
                }
            }
            if (colors.size() < 2) {
                return null;
            }
            int[] colorArray = new int[colors.size()];
            for (int i = 0; i < colorArray.length; i++) colorArray[i] = colors.get(i);
            float[] positions = null;
            if (allStops) {
                positions = new float[stops.size()];
                for (int i = 0; i < positions.length; i++) positions[i] = stops.get(i);
            }
            return new Gradient(angle, colorArray, positions);
        }

        private static float parseAngle(String part) {
            switch (part) {
                case "to top":
                    return 0f;
                case "to right":
                    return 90f;
                case "to bottom":
                    return 180f;
                case "to left":
                    return 270f;
                default:
                    try {
                        return Float.parseFloat(part.substring(0, part.length() - 3).trim());
                    } catch (NumberFormatException e) {
                        return 180f;
                    }
            }
        }

        /** Start and end point {x0, y0, x1, y1} of the gradient line across a width x height box. */
        float[] computePoints(float width, float height) {
            double radians = Math.toRadians(angle);
            float dx = (float) Math.sin(radians);
            float dy = (float) -Math.cos(radians);
            float half = (Math.abs(width * dx) + Math.abs(height * dy)) / 2f;
            float cx = width / 2f;
            float cy = height / 2f;
            return new float[]{cx - dx * half, cy - dy * half, cx + dx * half, cy + dy * half};
        }
    }
}
