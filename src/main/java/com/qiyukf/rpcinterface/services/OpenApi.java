package com.qiyukf.rpcinterface.services;

import com.qiyukf.rpcinterface.response.OpenApiBase;
import com.qiyukf.rpcinterface.response.openapi.IFrameOtherInfoItem;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit interface for a corp's own visitor-info service, whose address the corp configures.
 */
public interface OpenApi {

    @POST("{path}")
    Call<OpenApiBase<List<IFrameOtherInfoItem>>> searchIFrameOtherInfoApi(@Path(value = "path", encoded = true) String path,
                                                                           @Body RequestBody body);
}
