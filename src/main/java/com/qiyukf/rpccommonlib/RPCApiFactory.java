package com.qiyukf.rpccommonlib;

import android.os.Handler;
import android.os.Looper;

import com.qiyukf.common.config.EnvConfig;
import com.qiyukf.rpccommonlib.util.PersistentOkhttpCookieStore;

import app.BaseApplication;
import app.session2.PrefsStore;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit services of the registered ApiConfig. The base URL holds the corp code
 * (https://{corp}.{apiHost}/), so the client is rebuilt when the code or the environment changes.
 */
public final class RPCApiFactory {

    private static ApiConfig config;
    private static Retrofit retrofit;
    private static OkHttpClient client;

    public static synchronized void init(ApiConfig apiConfig) {
        config = apiConfig;
        retrofit = null;
    }

    /**
     * The corp code typed at login; later requests go to that corp's host.
     */
    public static synchronized void setCorpName(String corpName) {
        PrefsStore.setLoginCode(corpName);
        retrofit = null;
    }

    public static synchronized <T> T create(Class<T> service) {
        String baseUrl = config.getBaseUrl(EnvConfig.getEnvFlagValue());
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(client()).callbackExecutor(MAIN_THREAD);
            for (Converter.Factory factory : config.getConverterFactorys()) {
                builder.addConverterFactory(factory);
            }
            retrofit = builder.build();
        }
        return retrofit.create(service);
    }

    /**
     * A service on another host (a corp's own system), with the registered converters.
     */
    public static synchronized <T> T create(Class<T> service, String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(client()).callbackExecutor(MAIN_THREAD);
        for (Converter.Factory factory : config.getConverterFactorys()) {
            builder.addConverterFactory(factory);
        }
        return builder.build().create(service);
    }

    /** The callers touch their screens from the callbacks: they run on the main thread. */
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    private static OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .cookieJar(PersistentOkhttpCookieStore.getInstance(BaseApplication.getInstance()))
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
