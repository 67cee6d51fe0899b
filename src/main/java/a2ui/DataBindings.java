package a2ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import com.qiyukf.logmodule.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DataBindings {
    private static final Pattern indexPattern = Pattern.compile("\\[(\\d+)]");

    // Walks a dotted path; at each object level the remaining path is first tried as a literal key.
    private static ResolvedValue resolvePath(JSONObject data, String path) {
        if (data == null || path == null || path.length() == 0) return ResolvedValue.missing();
        if (data.has(path)) return resolveKey(data, path);
        String normalized = normalizePath(path);
        String[] parts = normalized.split("\\.");
        ResolvedValue current = ResolvedValue.ofObject(data);
        for (int i = 0; i < parts.length; i++) {
            if (!current.isObject() && !current.isArray()) return ResolvedValue.missing();
            String subPath = joinFrom(parts, i);
            if (current.isObject()) {
                JSONObject obj = current.object;
                if (obj.has(subPath)) return resolveKey(obj, subPath);
                current = resolveKey(obj, parts[i]);
            } else {
                int index = parseIndex(parts[i]);
                if (index < 0) return ResolvedValue.missing();
                current = resolveAt(current.array, index);
            }
        }
        return current;
    }

    private static boolean isStringAt(JSONArray arr, int index) {
        try {
            return arr.get(index) instanceof String;
        } catch (Exception e) {
            Logger.warn("A2uiRuntimeData", "string item check failed", e);
            return false;
        }
    }

    private static String joinFrom(String[] parts, int start) {
        StringBuilder out = new StringBuilder();
        for (int i = start; i < parts.length; i++) {
            if (out.length() > 0) out.append('.');
            out.append(parts[i]);
        }
        return out.toString();
    }

    public static List<OptionItem> toOptions(JSONArray values) {
        if (values == null || values.length() == 0) return Collections.emptyList();
        List<OptionItem> out = new ArrayList<OptionItem>();
        for (int i = 0; i < values.length(); i++) {
            ResolvedValue item = resolveAt(values, i);
            String label = null;
            String value = null;
            if (item.isText() && isStringAt(values, i)) {
                label = item.text.trim();
                value = label;
            } else if (item.isObject()) {
                String rawLabel = textOf(resolveKey(item.object, "label"));
                String rawValue = textOf(resolveKey(item.object, "value"));
                label = rawLabel == null ? "" : rawLabel.trim();
                value = rawValue == null ? "" : rawValue.trim();
            }
            if (label != null && label.length() > 0 && value != null && value.length() > 0 && value.indexOf(',') < 0) {
                out.add(new OptionItem(label, value));
            }
        }
        return out;
    }

    private static String normalizePath(String path) {
        return indexPattern.matcher(path).replaceAll(".$1");
    }

    static JSONObject resolveObject(JSONObject data, String path) {
        ResolvedValue resolved = resolvePath(data, path);
        return resolved.isObject() ? resolved.object : null;
    }

    private static int parseIndex(String raw) {
        try {
            return Integer.parseInt(raw);
        } catch (Exception e) {
            Logger.warn("A2uiRuntimeData", "path index parse failed", e);
            return -1;
        }
    }

    private static ResolvedValue resolveAt(JSONArray arr, int index) {
        if (arr == null || index < 0 || index >= arr.length()) return ResolvedValue.missing();
        if (arr.isNull(index)) return ResolvedValue.nullValue();
        JSONObject obj = arr.optJSONObject(index);
        if (obj != null) return ResolvedValue.ofObject(obj);
        JSONArray child = arr.optJSONArray(index);
        if (child != null) return ResolvedValue.ofArray(child);
        String text = arr.optString(index, null);
        return text == null ? ResolvedValue.missing() : ResolvedValue.ofText(text);
    }

    private static ResolvedValue resolveKey(JSONObject obj, String key) {
        if (obj == null || key == null || !obj.has(key)) return ResolvedValue.missing();
        if (obj.isNull(key)) return ResolvedValue.nullValue();
        JSONObject child = obj.optJSONObject(key);
        if (child != null) return ResolvedValue.ofObject(child);
        JSONArray arr = obj.optJSONArray(key);
        if (arr != null) return ResolvedValue.ofArray(arr);
        String text = obj.optString(key, null);
        return text == null ? ResolvedValue.missing() : ResolvedValue.ofText(text);
    }

    public static JSONArray resolveArray(JSONArray source, JSONObject field, JSONObject state, JSONObject runtimeProps) {
        if (source != null) return source;
        if (field == null) return new JSONArray();
        ResolvedValue stateValue = resolvePath(state, field.optString("binding", ""));
        if (stateValue.isMissing()) stateValue = resolvePath(runtimeProps, field.optString("binding", ""));
        if (stateValue.isMissing() || stateValue.isNull()) stateValue = resolveKey(field, "fallback");
        return stateValue.isArray() ? stateValue.array : new JSONArray();
    }

    public static JSONObject resolveMap(JSONObject source, JSONObject state, JSONObject runtimeProps) {
        if (source == null) return new JSONObject();
        Object rawPath = source.opt("binding");
        if (!source.has("binding")) return source;
        if (!(rawPath instanceof String)) return new JSONObject();
        JSONObject fallback = source.optJSONObject("fallback");
        if (fallback == null) fallback = new JSONObject();
        String path = (String) rawPath;
        ResolvedValue stateValue = resolvePath(state, path);
        if (stateValue.isMissing()) stateValue = resolvePath(runtimeProps, path);
        if (stateValue.isObject()) return stateValue.object;
        String text = stateValue.isText() ? stateValue.text : "";
        if (!text.trim().isEmpty()) {
            try {
                JSONTokener tokener = new JSONTokener(text);
                Object value = tokener.nextValue();
                if (value instanceof JSONObject && tokener.nextClean() == '\u0000') return (JSONObject) value;
            } catch (Exception e) {
                Logger.error("A2uiRuntimeData", "map data parse failed", e);
            }
        }
        return fallback;
    }

    public static List<OptionItem> resolveList(JSONArray source, JSONObject field, JSONObject state, JSONObject runtimeProps) {
        if (source != null) return toOptions(source);
        if (field == null) return Collections.emptyList();
        ResolvedValue stateValue = resolvePath(state, field.optString("binding", ""));
        if (stateValue.isMissing()) stateValue = resolvePath(runtimeProps, field.optString("binding", ""));
        if (!stateValue.isArray()) stateValue = resolveKey(field, "fallback");
        return stateValue.isArray() ? toOptions(stateValue.array) : Collections.<OptionItem>emptyList();
    }

    public static List<JSONObject> resolveRepeat(JSONObject field, JSONObject state, JSONObject runtimeProps) {
        if (field == null) return Collections.emptyList();
        String path = field.optString("binding", "");
        ResolvedValue stateValue = resolvePath(state, path);
        if (stateValue.isMissing() || stateValue.isNull()) stateValue = resolvePath(runtimeProps, path);
        List<JSONObject> children = new ArrayList<JSONObject>();
        if (stateValue.isArray()) {
            JSONArray arr = stateValue.array;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) children.add(item);
            }
            return children;
        }
        // Without bound data the fallback is a repeat count, capped at 50.
        String fallbackText = textOf(resolveKey(field, "fallback"));
        double rawCount = 0.0;
        if (fallbackText != null) {
            try {
                rawCount = Double.parseDouble(fallbackText);
            } catch (Exception e) {
                Logger.warn("A2uiRuntimeData", "repeat fallback parse failed", e);
            }
        }
        int count = Double.isNaN(rawCount) || Double.isInfinite(rawCount) ? 0 : Math.min(50, Math.max(0, (int) Math.floor(rawCount)));
        for (int i = 0; i < count; i++) {
            children.add(new JSONObject());
        }
        return children;
    }

    public static String resolveString(String explicit, JSONObject field, JSONObject state, JSONObject runtimeProps) {
        if (explicit != null) return explicit;
        if (field == null) return null;
        String path = field.optString("binding", "");
        if (path.length() == 0) return null;
        ResolvedValue stateValue = resolvePath(state, path);
        if (stateValue.isMissing()) stateValue = resolvePath(runtimeProps, path);
        if (stateValue.isMissing() || stateValue.isNull()) return textOf(resolveKey(field, "fallback"));
        return textOf(stateValue);
    }

    private static String textOf(ResolvedValue value) {
        return value != null && value.isText() ? value.text : null;
    }

    private static final class ResolvedValue {
        private final int kind;
        private final JSONObject object;
        private final JSONArray array;
        private final String text;

        private ResolvedValue(int kind, JSONObject object, JSONArray array, String text) {
            this.kind = kind;
            this.object = object;
            this.array = array;
            this.text = text;
        }

        static ResolvedValue ofArray(JSONArray value) {
            return new ResolvedValue(3, null, value, null);
        }

        static ResolvedValue missing() {
            return new ResolvedValue(0, null, null, null);
        }

        static ResolvedValue nullValue() {
            return new ResolvedValue(1, null, null, null);
        }

        static ResolvedValue ofObject(JSONObject value) {
            return new ResolvedValue(2, value, null, null);
        }

        static ResolvedValue ofText(String value) {
            return new ResolvedValue(4, null, null, value);
        }

        boolean isArray() {
            return kind == 3;
        }

        boolean isMissing() {
            return kind == 0;
        }

        boolean isNull() {
            return kind == 1;
        }

        boolean isObject() {
            return kind == 2;
        }

        boolean isText() {
            return kind == 4;
        }
    }
}
