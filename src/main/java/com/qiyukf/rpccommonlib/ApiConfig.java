/*
 * Holds the setup for a set of HTTP service interfaces: their classes, a main base URL, optional
 * base URLs per environment, and converter factories. config(clazz) starts a Builder that already
 * has its first interface. build() checks the required fields and adds a default Gson-based
 * converter when none was given. getBaseUrl(env) picks the environment's URL, falls back to the
 * main URL, and fills in the login code. The built object keeps the builder's own lists and map,
 * so later builder calls also change it.
 */
package com.qiyukf.rpccommonlib;

import android.text.TextUtils;

import app.session2.PrefsStore;

import com.qiyukf.rpccommonlib.converter.factory.CustomConverterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiConfig {

    /**
     * These are keys into the per-environment URL map. The custom key lies far outside 0 to 3, so
     * it never collides with them.
     */
    public static final int ENVIRONMENT_CUSTOM = -10000;
    public static final int ENVIRONMENT_ONLINE = 0;
    public static final int ENVIRONMENT_TEST = 1;
    public static final int ENVIRONMENT_PREONLINE = 2;
    public static final int ENVIRONMENT_DEV = 3;

    private final List<Class<?>> interfaceList;

    private final String mainBaseUrl;

    /**
     * Null when no per-environment setter was called.
     */
    private final Map<Integer, String> environmentBaseUrlMap;

    /**
     * Never null after build(), which installs a default list when none was set.
     */
    private final List<Converter.Factory> converterFactorys;



    private ApiConfig(Builder builder) {
        interfaceList = builder.interfaceList;
        mainBaseUrl = builder.mainBaseUrl;
        environmentBaseUrlMap = builder.environmentBaseUrlMap;
        converterFactorys = builder.converterFactorys;
    }

    public static ApiConfig.Builder config(Class<?> clazz) {
        return new Builder()
                .addInterface(clazz);
    }

    public List<Class<?>> getInterfaceList() {
        return interfaceList;
    }

    /**
     * A URL for env wins when it is present and non-empty; otherwise mainBaseUrl is used. With
     * dynamic config, one of the two must still exist for the env that is asked for.
     */
    public String getBaseUrl(int env) {

        String baseUrl;
        if (environmentBaseUrlMap != null && environmentBaseUrlMap.size() > 0) {
            baseUrl = environmentBaseUrlMap.get(env);
        } else {
            baseUrl = "";
        }

        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = mainBaseUrl;
        }

        return String.format(baseUrl, PrefsStore.getLoginCode());
    }

    public List<Converter.Factory> getConverterFactorys() {
        return converterFactorys;
    }

    @Override
    public String toString() {
        return "ApiConfig{" +
                "clazzList=" + interfaceList +
                ", mainBaseUrl='" + mainBaseUrl + '\'' +
                ", environmentBaseUrlMap=" + environmentBaseUrlMap +
                ", converterFactorys=" + converterFactorys +
                '}';
    }

    public static class Builder {

        private List<Class<?>> interfaceList;

        private String mainBaseUrl;

        private Map<Integer, String> environmentBaseUrlMap;

        private List<Converter.Factory> converterFactorys;

        /**
         * Only relaxes build()'s requirement for a main URL.
         */
        private boolean isDynamicConfig = false;

        public Builder() {}

        /**
         * At least one interface is required, and a main URL is required unless dynamic config is
         * on. The Gson default is added only when no factory was set, so setConverterFactorys
         * replaces it rather than adding to it.
         */
        public ApiConfig build() {
            if (interfaceList == null || interfaceList.isEmpty()) {
                throw new RuntimeException("addInterface is must be set.");
            }

            if (!isDynamicConfig && TextUtils.isEmpty(mainBaseUrl)) {
                throw new RuntimeException("mainBaseUrl is must be set.");
            }

            if (converterFactorys == null) {
                converterFactorys = new ArrayList<>();
                converterFactorys.add(CustomConverterFactory.create(GsonConverterFactory.create()));
            }

            return new ApiConfig(this);
        }

        /**
         * Interfaces collect in call order, and duplicates are kept.
         */
        public Builder addInterface(Class<?> clazz) {
            if (interfaceList == null) {
                interfaceList = new ArrayList<>();
            }

            interfaceList.add(clazz);
            return this;
        }

        /**
         * 当不使用动态域名时 isDynamicConfig 为 false
         * mainBaseUrl 必须设置
         */
        public Builder setDynamicConfig(boolean isDynamicConfig) {
            this.isDynamicConfig = isDynamicConfig;
            return this;
        }

        public Builder setMainBaseUrl(String baseUrl) {
            this.mainBaseUrl = baseUrl;
            return this;
        }

        /**
         * Each environment setter creates the map on first use and overwrites any earlier URL for
         * its key. A null or empty URL makes getBaseUrl fall back to mainBaseUrl.
         */
        public Builder setOnlineBaseUrl(String baseUrl) {
            if (environmentBaseUrlMap == null) {
                environmentBaseUrlMap = new HashMap<>();
            }

            environmentBaseUrlMap.put(ApiConfig.ENVIRONMENT_ONLINE, baseUrl);
            return this;
        }

        public Builder setTestBaseUrl(String baseUrl) {
            if (environmentBaseUrlMap == null) {
                environmentBaseUrlMap = new HashMap<>();
            }

            environmentBaseUrlMap.put(ApiConfig.ENVIRONMENT_TEST, baseUrl);
            return this;
        }

        public Builder setPreOnlineBaseUrl(String baseUrl) {
            if (environmentBaseUrlMap == null) {
                environmentBaseUrlMap = new HashMap<>();
            }

            environmentBaseUrlMap.put(ApiConfig.ENVIRONMENT_PREONLINE, baseUrl);
            return this;
        }

        public Builder setDevBaseUrl(String baseUrl) {
            if (environmentBaseUrlMap == null) {
                environmentBaseUrlMap = new HashMap<>();
            }

            environmentBaseUrlMap.put(ApiConfig.ENVIRONMENT_DEV, baseUrl);
            return this;
        }

        /**
         * 自定义 BaseUrl，
         * 其中的 %s 会在 getBaseUrl 中被替换
         */
        public Builder setCustomBaseUrl(String baseUrl) {
            if (environmentBaseUrlMap == null) {
                environmentBaseUrlMap = new HashMap<>();
            }

            environmentBaseUrlMap.put(ApiConfig.ENVIRONMENT_CUSTOM, baseUrl);
            return this;
        }

        /**
         * Each call appends one factory. Once any factory is added, build() no longer adds the
         * Gson default, so a caller who wants it must add it here as well.
         */
        public Builder setConverterFactorys(Converter.Factory converterFactoryc) {
            if (converterFactorys == null) {
                converterFactorys = new ArrayList<>();
            }

            converterFactorys.add(converterFactoryc);
            return this;
        }

    }
}
