package com.qiyukf.rpccommonlib.converter.response;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * The body itself, read into memory so it outlives the connection.
 */
public final class ResponseBodyConverter implements Converter<ResponseBody, ResponseBody> {

    public static final ResponseBodyConverter INSTANCE = new ResponseBodyConverter();

    @Override
    public ResponseBody convert(ResponseBody value) throws IOException {
        try {
            return ResponseBody.create(value.contentType(), value.bytes());
        } finally {
            value.close();
        }
    }
}
