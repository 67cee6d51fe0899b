package com.qiyukf.rpccommonlib.converter.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Lets the JSON converter read envelopes whose result (or data) is an empty string, as the
 * server sends when there is nothing: such a value is dropped, so the model gets null instead
 * of a type error.
 */
public class ResponseCompatJsonAndDataEmptyConverter implements Converter<ResponseBody, Object> {

    private static final String[] DATA_KEYS = {"result", "data"};

    private final Converter<ResponseBody, ?> delegate;

    public ResponseCompatJsonAndDataEmptyConverter(Converter<ResponseBody, ?> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object convert(ResponseBody value) throws IOException {
        String text;
        try {
            text = value.string();
        } finally {
            value.close();
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            root = null;
        }
        if (root != null && root.isJsonObject()) {
            JsonObject object = root.getAsJsonObject();
            for (String key : DATA_KEYS) {
                JsonElement data = object.get(key);
                if (data != null && data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()
                        && data.getAsString().isEmpty()) {
                    object.remove(key);
                }
            }
            text = object.toString();
        }
        return delegate.convert(ResponseBody.create(value.contentType(), text));
    }
}
