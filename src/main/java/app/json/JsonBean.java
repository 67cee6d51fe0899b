package app.json;

/**
 * Marks a model that JsonConverter fills from, and writes to, JSON through its @JsonField fields.
 */
public interface JsonBean {
}
