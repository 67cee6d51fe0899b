/*
 * Holds a parsed card: message and spec ids, the UiSpec, a JSON object, a DataMap data model and a
 * validated flag. The constructor is package-private, so CardParser.parse builds it.
 */
package a2ui;

import org.json.JSONObject;

public final class CardPayload {
    private final long messageId;
    private final long specId;
    private final UiSpec spec;
    private final JSONObject json;
    private final DataMap dataModel;
    private final boolean validated;

    CardPayload(long messageId, long specId, UiSpec spec, JSONObject json, DataMap dataModel, boolean validated) {
        this.messageId = messageId;
        this.specId = specId;
        this.spec = spec;
        this.json = json;
        this.dataModel = dataModel;
        this.validated = validated;
    }

    public DataMap getDataModel() {
        return dataModel;
    }

    public JSONObject getJson() {
        return json;
    }

    public UiSpec getSpec() {
        return spec;
    }
}
