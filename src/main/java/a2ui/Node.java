/*
 * Read-only wrapper over one JSON node of a UI spec tree; a null node becomes an empty object.
 * getChildren wraps each valid child in a new Node. name prefers the name property and falls back
 * to id. getProp falls back to that name, adding ".start" or ".end" for the range keys.
 */
package a2ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.qiyukf.logmodule.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import com.qiyukf.common.util.JsonUtils;

public final class Node {
    private final JSONObject json;

    Node(JSONObject value) {
        json = value == null ? new JSONObject() : value;
    }

    public JSONArray optArray(String key) {
        return json.optJSONArray(key);
    }

    public List<Node> getChildren() {
        JSONArray arr = optArray("children");
        if (arr == null || arr.length() == 0) return Collections.emptyList();
        List<Node> out = new ArrayList<Node>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject child = arr.optJSONObject(i);
            // Entries that are not objects or have an empty type are dropped, so indexes in the
            // returned list can differ from those in the JSON array.
            if (child == null || child.optString("type", "").length() <= 0) {
                Logger.debug("A2uiNode", "skip invalid child at index=" + i);
                continue;
            }
            out.add(new Node(child));
        }
        return out;
    }

    /**
     * For example, a node with id "period" and no startName gives "period.start". With neither
     * name nor id, every missing key gives "".
     */
    public String getProp(String key) {
        String value = resolve(key);
        if (value != null && value.length() > 0) return value;
        String base = name();
        if (base.length() == 0) return "";
        if ("startName".equals(key)) return base + ".start";
        if ("endName".equals(key)) return base + ".end";
        return base;
    }

    public String name() {
        String explicit = resolve("name");
        return explicit == null || explicit.length() == 0 ? getId() : explicit;
    }

    public String getId() {
        return json.optString("id", "");
    }

    public int optInt(String key, int fallback) {
        return json.optInt(key, fallback);
    }

    /**
     * Only JSON strings are returned; numbers and booleans give null, unlike literalString.
     */
    public String rawString(String key) {
        Object value = json.opt(key);
        return value instanceof String ? (String) value : null;
    }

    public JSONObject optObject(String key) {
        return json.optJSONObject(key);
    }

    /**
     * Returns null for objects, arrays, missing keys and JSON null; numbers and booleans come back
     * as text.
     */
    public String literalString(String key) {
        if (json.optJSONObject(key) != null || json.optJSONArray(key) != null) return null;
        return json.has(key) && !json.isNull(key) ? json.optString(key, null) : null;
    }

    public String resolve(String key) {
        return JsonUtils.optStringValue(json, key);
    }

    public String getType() {
        return json.optString("type", "");
    }
}
