/*
 * Immutable action with a name, an integer code and a context object; the constructor replaces a
 * null name with "" and a null context with an empty object.
 */
package a2ui;

import org.json.JSONObject;

public final class Action {

    private final String name;
    private final int code;
    private final JSONObject context;

    public Action(String name, int code, JSONObject context) {
        this.name = name == null ? "" : name;
        this.code = code;
        this.context = context == null ? new JSONObject() : context;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
