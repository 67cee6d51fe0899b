/*
 * Builds a map card's display values from a node. The image URL, destination name and destination
 * address each come first from the node's own property, which is a literal string or a binding
 * resolved against data and then props. Only when that is blank does the value come from
 * staticMapData, resolved through DataBindings.resolveMap. All three fields are trimmed and never
 * null.
 */
package a2ui;

import org.json.JSONObject;

public final class MapCard {
    public final String destinationAddress;
    public final String destinationName;
    public final boolean invalid;
    public final String mapImageUrl;

    private MapCard(Node node, JSONObject data, JSONObject props) {
        JSONObject staticMap = DataBindings.resolveMap(node.optObject("staticMapData"), data, props);
        // A resolved map or fallback that still holds a binding key is discarded, so none of its
        // entries are read.
        if (staticMap.has("binding")) staticMap = new JSONObject();
        mapImageUrl = resolveField(node, "mapImageUrl", staticMap, data, props);
        destinationName = resolveField(node, "destinationName", staticMap, data, props);
        destinationAddress = resolveField(node, "destinationAddress", staticMap, data, props);
        // The card is invalid when isSuccess reads "false" or when all three fields are empty.
        invalid = "false".equals(optText(staticMap, "isSuccess"))
                || mapImageUrl.isEmpty() && destinationName.isEmpty() && destinationAddress.isEmpty();
    }

    /**
     * Accepts only string, number or boolean values, so false and "false" both read as "false".
     * Objects, arrays and JSON null give "".
     */
    private static String optText(JSONObject source, String key) {
        Object value = source.opt(key);
        return value instanceof String || value instanceof Number || value instanceof Boolean
                ? String.valueOf(value).trim() : "";
    }

    private static String resolveField(Node node, String property, JSONObject staticMap, JSONObject data, JSONObject props) {
        String literal = resolveBinding(node, property, data, props);
        if (literal.isEmpty()) return optText(staticMap, property);
        return literal;
    }

    public static MapCard create(Node node, JSONObject data, JSONObject props) {
        return new MapCard(node, data, props);
    }

    private static String resolveBinding(Node node, String property, JSONObject data, JSONObject props) {
        JSONObject binding = node.optObject(property);
        // A property given as an object without a string binding yields "", so the static map
        // value is used instead.
        if (binding != null && !(binding.opt("binding") instanceof String)) return "";
        String raw = DataBindings.resolveString(node.rawString(property), binding, data, props);
        return raw == null ? "" : raw.trim();
    }
}
