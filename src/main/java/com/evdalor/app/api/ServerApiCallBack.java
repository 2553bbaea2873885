/*
 * Callback through which a finished server call hands back its API identifier, response and
 * calling activity.
 */
package com.evdalor.app.api;

import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.common.ServerApiEnum;

public interface ServerApiCallBack {
    void serverApiCallBack(ServerApiEnum apiName, BaseResponse response, BaseActivity baseActivity);
}
