package com.evdalor.app.bean.response.base;

import com.evdalor.app.bean.response.BaseResponse;

/**
 * App configuration (splash screen); no member is read by the app.
 */
public class QueryAppConfigByIdResponse extends BaseResponse {
}
