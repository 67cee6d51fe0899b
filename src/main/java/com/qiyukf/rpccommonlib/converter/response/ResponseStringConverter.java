package com.qiyukf.rpccommonlib.converter.response;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * The body as text, not parsed.
 */
public final class ResponseStringConverter implements Converter<ResponseBody, String> {

    public static final ResponseStringConverter INSTANCE = new ResponseStringConverter();

    @Override
    public String convert(ResponseBody value) throws IOException {
        try {
            return value.string();
        } finally {
            value.close();
        }
    }
}
