package com.qiyukf.rpccommonlib.converter.request;

import java.io.IOException;

import okhttp3.RequestBody;
import retrofit2.Converter;

/**
 * Hands a request body to the JSON factory's converter.
 */
public class RequestWrapBodyConverter<T> implements Converter<T, RequestBody> {

    private final Converter<T, RequestBody> delegate;

    @SuppressWarnings("unchecked")
    public RequestWrapBodyConverter(Converter<?, RequestBody> delegate) {
        this.delegate = (Converter<T, RequestBody>) delegate;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        return delegate.convert(value);
    }
}
