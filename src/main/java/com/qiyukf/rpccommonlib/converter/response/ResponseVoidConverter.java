package com.qiyukf.rpccommonlib.converter.response;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Drops the body.
 */
public final class ResponseVoidConverter implements Converter<ResponseBody, Void> {

    public static final ResponseVoidConverter INSTANCE = new ResponseVoidConverter();

    @Override
    public Void convert(ResponseBody value) {
        value.close();
        return null;
    }
}
