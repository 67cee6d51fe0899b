package com.qiyukf.rpccommonlib.converter.response;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Converter;

/**
 * A body that is a JSON array; a parse error arrives as an IOException caused by JSONException.
 */
public final class ResponseJSONArrayConverter implements Converter<ResponseBody, JSONArray> {

    public static final ResponseJSONArrayConverter INSTANCE = new ResponseJSONArrayConverter();

    @Override
    public JSONArray convert(ResponseBody value) throws IOException {
        try {
            return new JSONArray(value.string());
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            value.close();
        }
    }
}
