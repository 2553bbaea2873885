/*
 * Node of a two-level list that holds DTU name and number, per-device details and an optional list
 * of child nodes of the same class. The DataType passed to the constructor decides whether the
 * hasChild and hasExpand flags are taken from the arguments or forced to false. After construction
 * every field is a plain getter/setter pair, and no setter keeps the type, the flags and childList
 * in step. Callers that build the tree must set childList and hasChild themselves.
 */
package com.evdalor.app.bean.common;

import java.util.List;

public class MultiDataBean {

    /**
     * Checked only in the constructor; changing it later through setType leaves the flags as they
     * were.
     */
    DataType type;
    String dtuName;
    String dtuNumber;
    /**
     * Nothing in this class ties this field to the node type, so any node may carry one or leave
     * it null.
     */
    MultiDataBean.DeviceDataBean deviceDataBean;
    /**
     * Null until setChildList is called; entries are the same class, so nesting can go deeper than
     * two levels.
     */
    List<MultiDataBean> childList;
    boolean hasChild;
    boolean hasExpand;

    /**
     * Only an FU node keeps the given flags; a ZI node, and also a null type, falls to the else
     * branch. Example: new MultiDataBean(ZI, true, true) ends with hasChild=false and
     * hasExpand=false.
     */
    public MultiDataBean(DataType type, boolean hasChild, boolean hasExpand){
        this.type = type;
        if(type == DataType.FU){
            this.hasChild = hasChild;
            this.hasExpand = hasExpand;
        }else{
            this.hasChild = false;
            this.hasExpand = false;
        }
    }


    public DataType getType() {
        return type;
    }

    public void setType(DataType type) {
        this.type = type;
    }

    public String getDtuName() {
        return dtuName;
    }

    public void setDtuName(String dtuName) {
        this.dtuName = dtuName;
    }

    public String getDtuNumber() {
        return dtuNumber;
    }

    public void setDtuNumber(String dtuNumber) {
        this.dtuNumber = dtuNumber;
    }

    public MultiDataBean.DeviceDataBean getDeviceDataBean() {
        return deviceDataBean;
    }

    public void setDeviceDataBean(MultiDataBean.DeviceDataBean deviceDataBean) {
        this.deviceDataBean = deviceDataBean;
    }


    public List<MultiDataBean> getChildList() {
        return childList;
    }

    /**
     * Stores the reference as given; hasChild is not updated to match, so an empty or null list
     * can coexist with hasChild=true.
     */
    public void setChildList(List<MultiDataBean> childList) {
        this.childList = childList;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    /**
     * Unlike the constructor, this does not look at type, so a ZI node can be marked as having
     * children here.
     */
    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isHasExpand() {
        return hasExpand;
    }

    public void setHasExpand(boolean hasExpand) {
        this.hasExpand = hasExpand;
    }


    /**
     * Flat set of string fields for one device, each null until its setter is called.
     */
    public static class DeviceDataBean {
        String deviceName;
        String deviceType;
        String deviceIndex;
        String deviceBrand;
        String deviceModel;
        String deviceCommid;

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDeviceIndex() {
            return deviceIndex;
        }

        public void setDeviceIndex(String deviceIndex) {
            this.deviceIndex = deviceIndex;
        }

        public String getDeviceBrand() {
            return deviceBrand;
        }

        public void setDeviceBrand(String deviceBrand) {
            this.deviceBrand = deviceBrand;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public String getDeviceCommid() {
            return deviceCommid;
        }

        public void setDeviceCommid(String deviceCommid) {
            this.deviceCommid = deviceCommid;
        }

        @Override
        public String toString() {
            return "DeviceDataBean{" +
                    "deviceName='" + deviceName + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", deviceIndex='" + deviceIndex + '\'' +
                    ", deviceBrand='" + deviceBrand + '\'' +
                    ", deviceModel='" + deviceModel + '\'' +
                    ", deviceCommid='" + deviceCommid + '\'' +
                    '}';
        }
    }

    /**
     * childList is printed through the List's toString, which calls toString on each child, so the
     * output covers the whole subtree.
     */
    @Override
    public String toString() {
        return "MultiDataBean{" +
                "type=" + type +
                ", dtuName='" + dtuName + '\'' +
                ", dtuNumber='" + dtuNumber + '\'' +
                ", deviceDataBean=" + deviceDataBean +
                ", childList=" + childList +
                ", hasChild=" + hasChild +
                ", hasExpand=" + hasExpand +
                '}';
    }

    public enum DataType {
        ZI(1),
        FU(2);

        /**
         * ZI is built with 1 and FU with 2; the value has no getter, so it is not visible outside
         * the enum.
         */
        private int type;

        private DataType(int type) {
            this.type = type;
        }
    }
}
