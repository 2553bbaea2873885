// Stand-in for XSnow ViseHttp (not served here): only the members the app calls, written from its callers.
package com.vise.xsnow.http;

import android.content.Context;

import com.vise.xsnow.http.config.HttpGlobalConfig;
import com.vise.xsnow.http.request.RetrofitRequest;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry point: init once, set the base URL and converter through CONFIG(), then create the app's
 * Retrofit service interfaces through RETROFIT().
 */
public class ViseHttp {
    private static final HttpGlobalConfig CONFIG = new HttpGlobalConfig();
    private static Context context;
    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static HttpGlobalConfig CONFIG() {
        return CONFIG;
    }

    public static RetrofitRequest RETROFIT() {
        return new RetrofitRequest();
    }

    /** The Retrofit of the current config; built again after the config changes. */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            if (CONFIG.getBaseUrl() == null) {
                throw new IllegalStateException("ViseHttp base URL not set");
            }
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient();
            }
            retrofit = new Retrofit.Builder()
                    .baseUrl(CONFIG.getBaseUrl())
                    .client(okHttpClient)
                    .addConverterFactory(CONFIG.getConverterFactory() != null
                            ? CONFIG.getConverterFactory() : GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static synchronized void configChanged() {
        retrofit = null;
    }
}
