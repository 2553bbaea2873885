// Stand-in for XSnow ViseHttp (not served here): only the members the app calls, written from its callers.
package com.vise.xsnow.http.subscriber;

import com.vise.xsnow.http.callback.ACallback;

import io.reactivex.observers.DisposableObserver;
import retrofit2.HttpException;

/**
 * Hands a request's result to an ACallback: the body to onSuccess, an error to onFail with the
 * HTTP status code (or -1 when there is none) and the error's message.
 */
public class ApiCallbackSubscriber<T> extends DisposableObserver<T> {
    private final ACallback<T> callBack;

    public ApiCallbackSubscriber(ACallback<T> callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onNext(T t) {
        callBack.onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        int code = e instanceof HttpException ? ((HttpException) e).code() : -1;
        callBack.onFail(code, e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
