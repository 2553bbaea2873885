/*
 * Holds a station's saved picture entries, starting as an empty list. To take an entry apart,
 * split it on "\\|" rather than "|", because String.split reads its argument as a regular
 * expression and a bare bar would split between every character.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved pictures of a station, each as "name|width|height".
 */
public class SingleStationPicResponse extends BaseResponse {

    private List<String> pictures = new ArrayList<>();

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }
}
