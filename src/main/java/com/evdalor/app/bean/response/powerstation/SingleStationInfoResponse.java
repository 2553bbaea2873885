/*
 * Returns one station's details on top of the BaseResponse fields: its name, its owner, three
 * integer codes and a free-form data string.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;

public class SingleStationInfoResponse extends BaseResponse {

    private String stationName;
    /**
     * The three integer codes are primitive ints, so any code left unset reads as 0 and cannot be
     * told apart from a real code of 0.
     */
    private int gridType;
    private int stationType;
    private int installation;
    /**
     * Kept as free text; nothing here checks its format.
     */
    private String owner;
    /**
     * Kept as an unparsed string; nothing in this class reads its contents.
     */
    private String data;

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public int getGridType() {
        return gridType;
    }

    public void setGridType(int gridType) {
        this.gridType = gridType;
    }

    public int getStationType() {
        return stationType;
    }

    public void setStationType(int stationType) {
        this.stationType = stationType;
    }

    public int getInstallation() {
        return installation;
    }

    public void setInstallation(int installation) {
        this.installation = installation;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Prints only the fields declared in this class and does not call super.toString, so the
     * inherited BaseResponse fields never appear in the output. Strings are quoted and the integer
     * codes are printed bare.
     */
    @Override
    public String toString() {
        return "SingleStationInfoResponse{" +
                "stationName='" + stationName + '\'' +
                ", gridType=" + gridType +
                ", stationType=" + stationType +
                ", installation=" + installation +
                ", owner='" + owner + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
