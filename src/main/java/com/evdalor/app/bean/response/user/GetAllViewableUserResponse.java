/*
 * Holds a list of UserInfo records next to the BaseResponse fields; ServerApiEnum maps
 * GET_ALL_USERLIST to this class as its response type.
 */
package com.evdalor.app.bean.response.user;

import com.evdalor.app.bean.common.UserInfo;
import com.evdalor.app.bean.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class GetAllViewableUserResponse extends BaseResponse implements Serializable {

    /**
     * Null until setListData is called or a deserializer fills it, so callers must check before
     * iterating.
     */
    private List<UserInfo> listData;

    public List<UserInfo> getListData() {
        return listData;
    }

    public void setListData(List<UserInfo> listData) {
        this.listData = listData;
    }
}
