// Stand-in for XSnow ViseHttp (not served here): only the members the app calls, written from its callers.
package com.vise.xsnow.http.request;

import com.vise.xsnow.http.ViseHttp;

/**
 * Request for an app-defined Retrofit service interface.
 */
public class RetrofitRequest {

    public <T> T create(Class<T> cls) {
        return ViseHttp.getRetrofit().create(cls);
    }
}
