package com.qiyukf.rpccommonlib.converter.response;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * A body read as a Gson JsonObject.
 */
public final class ResponseJSONObjectConverter implements Converter<ResponseBody, JsonObject> {

    public static final ResponseJSONObjectConverter INSTANCE = new ResponseJSONObjectConverter();

    @Override
    public JsonObject convert(ResponseBody value) throws IOException {
        try {
            return JsonParser.parseString(value.string()).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException(e);
        } finally {
            value.close();
        }
    }
}
