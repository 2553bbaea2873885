/*
 * Describes one row of the DTU and device list in two shapes that share one class: a DTU row made
 * through the constructor with its node id, name and tag, and a device row that carries a
 * ChildBean. The only mutable row state is the expand flag, the inserted flag, the child list and
 * the ChildBean. ExpandableAdapter tells the two shapes apart by whether childBean is null, not by
 * isParent.
 */
package com.evdalor.app.fragment.manageStation.adapter;

import java.util.List;

/**
 * Row of the DTU and device list: a parent row is a DTU (node id, name, tag) and holds its device
 * rows in dataBeanList; a child row holds one device in childBean.
 */
public class DataBean {

    private int nodeId;
    private String name;
    //DTU编号
    private String dtuTag;
    //是否展开
    private boolean isExpandable;
    //是否父项
    private boolean isParent;
    //是否已插入子项
    private boolean havaInsertChild;
    private List<DataBean> dataBeanList;
    private ChildBean childBean;

    /**
     * nodeId, name, dtuTag and isParent are fixed here and have no setters; build a new row to
     * change them.
     */
    public DataBean(int nodeId, String name, String dtuTag, boolean isExpandable, boolean isParent,
                    boolean havaInsertChild) {
        this.nodeId = nodeId;
        this.name = name;
        this.dtuTag = dtuTag;
        this.isExpandable = isExpandable;
        this.isParent = isParent;
        this.havaInsertChild = havaInsertChild;
    }

    public int getNodeId() {
        return nodeId;
    }

    public String getName() {
        return name;
    }

    public String getDtuTag() {
        return dtuTag;
    }

    public boolean getIsExpandable() {
        return isExpandable;
    }

    public void setExpandable(boolean expandable) {
        isExpandable = expandable;
    }

    public boolean isHavaInsertChild() {
        return havaInsertChild;
    }

    public void setHavaInsertChild(boolean havaInsertChild) {
        this.havaInsertChild = havaInsertChild;
    }

    /**
     * Null until setDataBeanList is called, because no list is created at construction.
     */
    public List<DataBean> getDataBeanList() {
        return dataBeanList;
    }

    public void setDataBeanList(List<DataBean> dataBeanList) {
        this.dataBeanList = dataBeanList;
    }

    /**
     * Must be non-null on a device row: ExpandableAdapter treats any row without a ChildBean as a
     * DTU row.
     */
    public ChildBean getChildBean() {
        return childBean;
    }

    public void setChildBean(ChildBean childBean) {
        this.childBean = childBean;
    }

    /**
     * One device; it travels between screens as Gson JSON. installCap is in W.
     */
    public static class ChildBean {
        private String deviceName;
        //通讯地址
        private String deviceCommid;
        private int deviceId;
        private String deviceType;
        private String deviceBrand;
        private String deviceModel;
        private String installCap;

        /**
         * Gson uses this no-arg constructor when it builds a ChildBean from JSON.
         */
        public ChildBean() {
        }

        /**
         * Sets only the name and comm id; deviceId stays 0 and the type, brand, model and capacity
         * stay null until their setters run.
         */
        public ChildBean(String deviceName, String deviceCommid) {
            this.deviceName = deviceName;
            this.deviceCommid = deviceCommid;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceCommid() {
            return deviceCommid;
        }

        public int getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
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

        /**
         * Capacity is text, so it must be parsed, for example with Integer.parseInt, before any
         * arithmetic, and that parse fails on null or non-numeric text.
         */
        public String getInstallCap() {
            return installCap;
        }

        public void setInstallCap(String installCap) {
            this.installCap = installCap;
        }
    }
}
