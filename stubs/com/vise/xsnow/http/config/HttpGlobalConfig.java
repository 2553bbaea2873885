// Stand-in for XSnow ViseHttp (not served here): only the members the app calls, written from its callers.
package com.vise.xsnow.http.config;

import com.vise.xsnow.http.ViseHttp;

import retrofit2.Converter;

/**
 * Global settings of ViseHttp: the base URL and the converter of response bodies.
 */
public class HttpGlobalConfig {
    private String baseUrl;
    private Converter.Factory converterFactory;

    public HttpGlobalConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        ViseHttp.configChanged();
        return this;
    }

    public HttpGlobalConfig converterFactory(Converter.Factory factory) {
        this.converterFactory = factory;
        ViseHttp.configChanged();
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Converter.Factory getConverterFactory() {
        return converterFactory;
    }
}
