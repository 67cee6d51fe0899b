/*
 * Checks an agent_card message and turns its metadata into a CardPayload. It requires a specId and
 * a non-blank uiJson, and parses uiJson into a UiSpec. It then passes the metadata and the spec
 * root to FormDataBuilder, which supplies the payload's JSON and data model. Each rejected check
 * returns a Result failure carrying an error code, not an exception.
 */
package a2ui;

import org.json.JSONObject;

import com.qiyukf.common.util.JsonUtils;

public final class CardParser {

    public static Result<CardPayload> parse(JSONObject metadata, long messageId, String messageType) {
        if (!"agent_card".equals(messageType)) return Result.failure("not_a2ui_card");
        if (metadata == null || metadata.length() == 0) return Result.failure("invalid_card_message");
        if (!metadata.has("specId") || metadata.isNull("specId")) return Result.failure("invalid_card_payload");
        long specId = JsonUtils.getLong(metadata, "specId");
        String uiJson = readNonBlank(metadata, "uiJson");
        if (uiJson == null) return Result.failure("invalid_card_payload");
        Result<UiSpec> specResult = UiSpec.parse(uiJson);
        // Any spec failure, whatever its own error code, is reported here as invalid_card_payload.
        if (!specResult.isSuccess()) return Result.failure("invalid_card_payload");
        FormDataBuilder dataBuilder = new FormDataBuilder(metadata, specResult.getValue().getRoot());

        // The validated flag is always true here because every earlier check has passed.
        return Result.success(new CardPayload(messageId, specId, specResult.getValue(), dataBuilder.result, dataBuilder.bindings, true));
    }

    /**
     * Returns the trimmed text, or null when the key is absent, JSON null or only whitespace.
     */
    private static String readNonBlank(JSONObject source, String keys) {
        if (source == null || !source.has(keys) || source.isNull(keys)) return null;
        String value = JsonUtils.optStringValue(source, keys);
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }
}
