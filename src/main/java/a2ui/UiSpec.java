/*
 * Parses spec text into a UiSpec that keeps the whole source object and a Node for its root.
 * fromJson requires a non-empty object, a non-empty version string and a root of a supported
 * component type. Null or empty input gives invalid_spec_json; a missing version or an unsupported
 * root gives invalid_spec_root.
 */
package a2ui;

import org.json.JSONObject;

import com.qiyukf.common.util.JsonUtils;

public final class UiSpec {
    private final JSONObject json;
    private final Node root;

    private UiSpec(JSONObject json, Node root) {
        this.json = json;
        this.root = root;
    }

    private static boolean isSupportedRoot(JSONObject root) {
        if (root == null) return false;
        String type = root.optString("type", "");
        boolean supported = "card".equals(type)
                || "column".equals(type)
                || "row".equals(type)
                || "text".equals(type)
                || "input".equals(type)
                || "button".equals(type)
                || "divider".equals(type)
                || "badge".equals(type)
                || "image".equals(type)
                || "select".equals(type)
                || "buttonGroup".equals(type)
                || "radio".equals(type)
                || "upload".equals(type) || "checkboxGroup".equals(type) || "dateTimePicker".equals(type);
        if (!supported) return false;
        // Only the root's own children array is required. Nested entries are not checked here, and
        // Node.getChildren later skips invalid ones.
        if ("card".equals(type) || "column".equals(type) || "row".equals(type)) {
            return root.optJSONArray("children") != null;
        }
        return true;
    }

    public static Result<UiSpec> parse(String text) {
        if (text == null) return Result.failure("invalid_spec_json");
        return fromJson(JsonUtils.parseObject(text));
    }

    public static Result<UiSpec> fromJson(JSONObject source) {
        if (source == null || source.length() == 0) return Result.failure("invalid_spec_json");
        String version = source.optString("version", "");
        JSONObject rootJson = source.optJSONObject("root");
        if (version.length() == 0 || !isSupportedRoot(rootJson))
            return Result.failure("invalid_spec_root");

        return Result.success(new UiSpec(source, new Node(rootJson)));
    }

    public Node getRoot() {
        return root;
    }

    /**
     * Returns null when the spec has no theme object.
     */
    public JSONObject getTheme() {
        return json.optJSONObject("theme");
    }
}
