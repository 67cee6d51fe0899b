package com.qiyukf.rpcinterface;

import com.qiyukf.rpccommon.http.util.ApiHostUtil;
import com.qiyukf.rpccommonlib.ApiConfig;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpcinterface.services.QiyukfApi;

/**
 * Registers the app's Retrofit interface with RPCApiFactory: its base URL is the corp host
 * template, whose %s ApiConfig fills with the login code.
 */
public final class RPCManager {

    public static void initRPCService() {
        RPCApiFactory.init(ApiConfig.config(QiyukfApi.class)
                .setDynamicConfig(true)
                .setMainBaseUrl(ApiHostUtil.getHostTemplate() + "/")
                .build());
    }
}
