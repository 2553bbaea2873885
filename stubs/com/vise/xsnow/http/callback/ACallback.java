// Stand-in for XSnow ViseHttp (not served here): only the members the app calls, written from its callers.
package com.vise.xsnow.http.callback;

public abstract class ACallback<T> {

    public abstract void onSuccess(T data);

    public abstract void onFail(int errCode, String errMsg);
}
