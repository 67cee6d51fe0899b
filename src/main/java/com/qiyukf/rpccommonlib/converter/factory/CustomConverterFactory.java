/*
 * Chooses the Retrofit converters for request and response bodies, putting Gson and a
 * caller-supplied JSON factory behind one factory. Request bodies use the JSON factory, wrapped in
 * RequestWrapBodyConverter, only when the service method carries @RequestBodyUseJson; every other
 * body is written with this class's own Gson adapter. Responses of a few fixed types get shared
 * singleton converters, and the rest go to the JSON factory, wrapped in
 * ResponseCompatJsonAndDataEmptyConverter when @ProcessJsonAndDataEmptyObject is present.
 */
package com.qiyukf.rpccommonlib.converter.factory;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.qiyukf.rpccommonlib.converter.request.RequestGsonBodyConverter;
import com.qiyukf.rpccommonlib.converter.request.RequestWrapBodyConverter;
import com.qiyukf.rpccommonlib.converter.response.ResponseBodyConverter;
import com.qiyukf.rpccommonlib.converter.response.ResponseCompatJsonAndDataEmptyConverter;
import com.qiyukf.rpccommonlib.converter.response.ResponseJSONArrayConverter;
import com.qiyukf.rpccommonlib.converter.response.ResponseJSONObjectConverter;
import com.qiyukf.rpccommonlib.converter.response.ResponseStringConverter;
import com.qiyukf.rpccommonlib.converter.response.ResponseVoidConverter;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义数据converter，功能点：
 * <p>
 * 1、requestBody 默认采用gson转换
 * 2、支持@RequestBodyUseJson 注解使用 json 转换器并包裹 request body
 */
public class CustomConverterFactory extends Converter.Factory {

    private final Gson gson;
    private final Converter.Factory jsonFactory;

    /**
     * The constructor is private, so create() is the entry point; the Gson built here only writes
     * request bodies, while response parsing beyond the fixed types is left to jsonFactory.
     */
    private CustomConverterFactory(Converter.Factory jsonFactory) {
        this.gson = new Gson();
        this.jsonFactory = jsonFactory;
    }

    public static CustomConverterFactory create(Converter.Factory jsonFactory) {
        return new CustomConverterFactory(jsonFactory);
    }

    /**
     * 所有requestBody 的转换器入口
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {

        //是否存在json标签
        boolean hasUseJson = false;
        // Only method annotations are scanned, so @RequestBodyUseJson must sit on the service
        // method, not on the body parameter.
        for (Annotation annotation : methodAnnotations) {
            if (annotation instanceof RequestBodyUseJson) {
                hasUseJson = true;
                break;
            }
        }

        //1、原始json
        if (hasUseJson) {
            Converter<?, RequestBody> jsonConverter = jsonFactory.requestBodyConverter(type, parameterAnnotations,
                    methodAnnotations, retrofit);
            return new RequestWrapBodyConverter<>(jsonConverter);
        }

        //2、原始格式，采用gson转换
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // TypeToken.get(type) keeps generic information, so a List<Foo> body gets an adapter that
        // writes Foo elements rather than raw objects.
        return new RequestGsonBodyConverter<>(gson, adapter);

    }

    /**
     * 所有responseBody 的转换逻辑
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // String 不经gson反序列化
        if (type == String.class) {
            return ResponseStringConverter.INSTANCE;
        }

        // Like the String check above, these compare by identity against exact classes, so a
        // parameterized type such as List<String> never matches and goes on to the JSON factory.
        if (type == ResponseBody.class) {
            return ResponseBodyConverter.INSTANCE;
        }

        if (type == Void.class) {
            return ResponseVoidConverter.INSTANCE;
        }

        // json格式为数组的直接转换
        if (type == JSONArray.class) {
            return ResponseJSONArrayConverter.INSTANCE;
        }

        if (type == JsonObject.class) {
            return ResponseJSONObjectConverter.INSTANCE;
        }

        //是否是包裹data为空转为json的标签
        boolean compatJSONAndDataEmpty = false;
        // Both markers are declared with RUNTIME retention, which lets these instanceof checks see
        // them in the annotations Retrofit reads by reflection; without the marker the JSON
        // factory's converter is returned unchanged.
        for (Annotation annotation : annotations) {
            if (annotation instanceof ProcessJsonAndDataEmptyObject) {
                compatJSONAndDataEmpty = true;
                break;
            }
        }
        if (compatJSONAndDataEmpty) {
            return new ResponseCompatJsonAndDataEmptyConverter(jsonFactory.responseBodyConverter(type, annotations,
                    retrofit));
        }

        return jsonFactory.responseBodyConverter(type, annotations, retrofit);
    }

    /**
     * 响应使用 ResponseCompatJsonAndDataEmptyConverter 包裹 json 转换器
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ProcessJsonAndDataEmptyObject {

    }

    /**
     * request body 使用 json 转换器并包裹
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface RequestBodyUseJson {

    }

}
