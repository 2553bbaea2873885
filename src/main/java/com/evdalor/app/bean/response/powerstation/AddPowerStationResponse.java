package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;

/**
 * Result of a fast station build; only the head is read.
 */
public class AddPowerStationResponse extends BaseResponse {
}
