package app.json;

import java.io.Serializable;

/**
 * Marks a model that JsonConverter fills from, and writes to, JSON through its @JsonField fields.
 * Models travel between screens in Intent extras, so they are Serializable.
 */
public interface JsonBean extends Serializable {
}
