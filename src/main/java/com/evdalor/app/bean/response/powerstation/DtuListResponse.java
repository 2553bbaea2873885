/*
 * Describes a DTU list as a tree. The top-level nodeList holds Node objects, and each Node can
 * hold its own child nodeList, with parentNodeId and parentNodeType pointing back up. A Node keeps
 * its payload as a raw data string, and DeviceData and DtuData give typed fields for that payload.
 * No conversion between them happens in this class. The fields have no access modifier, so classes
 * in this package can read them without the accessors.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;

import java.util.List;

public class DtuListResponse extends BaseResponse {
    /**
     * Has no initializer, unlike the list fields of the other responses here, so it is null until
     * set and callers must check before iterating.
     */
    List<Node> nodeList;
    
    public List<Node> getNodeList() {
        return nodeList;
    }
    
    public void setNodeList(List<Node> nodeList) {
        this.nodeList = nodeList;
    }
    
    /**
     * One tree node; the same type is used at every level, so the depth of the tree depends only
     * on the data.
     */
    public static class Node {
        boolean controllable;
        /**
         * Unparsed payload; nothing in Node reads or checks its contents.
         */
        String data;
        int nodeId;
        /**
         * Child nodes, which may be null for a leaf; nothing here checks that each child's parent
         * fields match this node.
         */
        List<Node> nodeList;
        String nodeName;
        long nodeType;
        /**
         * The parent is referenced by both an id and a type code, so an id alone may not be enough
         * to find the parent node.
         */
        int parentNodeId;
        long parentNodeType;
        /**
         * Stored as text, not a number, so its unit and format depend on whoever sets it.
         */
        String sampleInterval;
        /**
         * Free text, so its allowed values are not limited by this class.
         */
        String status;
        
        public long getNodeType() {
            return nodeType;
        }
        
        public void setNodeType(long nodeType) {
            this.nodeType = nodeType;
        }
        
        public int getNodeId() {
            return nodeId;
        }
        
        public void setNodeId(int nodeId) {
            this.nodeId = nodeId;
        }
        
        public String getNodeName() {
            return nodeName;
        }
        
        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }
        
        public long getParentNodeType() {
            return parentNodeType;
        }
        
        public void setParentNodeType(long parentNodeType) {
            this.parentNodeType = parentNodeType;
        }
        
        public int getParentNodeId() {
            return parentNodeId;
        }
        
        public void setParentNodeId(int parentNodeId) {
            this.parentNodeId = parentNodeId;
        }
        
        public String getData() {
            return data;
        }
        
        public void setData(String data) {
            this.data = data;
        }
        
        public String getStatus() {
            return status;
        }
        
        public void setStatus(String status) {
            this.status = status;
        }
        
        public boolean isControllable() {
            return controllable;
        }
        
        public void setControllable(boolean controllable) {
            this.controllable = controllable;
        }
        
        public String getSampleInterval() {
            return sampleInterval;
        }
        
        public void setSampleInterval(String sampleInterval) {
            this.sampleInterval = sampleInterval;
        }
        
        public List<Node> getNodeList() {
            return nodeList;
        }
        
        public void setNodeList(List<Node> nodeList) {
            this.nodeList = nodeList;
        }
        
        /**
         * Prints nodeList through List.toString, which calls toString on each child, so the whole
         * subtree is printed recursively; a node that appears among its own descendants would
         * overflow the stack.
         */
        @Override
        public String toString() {
            return "Node{" +
                    "nodeType=" + nodeType +
                    ", nodeId=" + nodeId +
                    ", nodeName='" + nodeName + '\'' +
                    ", parentNodeType=" + parentNodeType +
                    ", parentNodeId=" + parentNodeId +
                    ", data='" + data + '\'' +
                    ", status='" + status + '\'' +
                    ", controllable=" + controllable +
                    ", sampleInterval='" + sampleInterval + '\'' +
                    ", nodeList=" + nodeList +
                    '}';
        }
    }
    
    /**
     * Fields read from a device node's data string.
     */
    public static class DeviceData {
        int commId;
        int deviceBandId;
        /**
         * A String, while the other identifiers here are ints, so it can hold values that are not
         * numbers.
         */
        String deviceClassId;
        int deviceTypeId;
        /**
         * A double, so fractional capacities are kept, unlike the Integer installedCapacity in
         * MapDataBean.
         */
        double installCapacity;
        
        public int getCommId() {
            return commId;
        }
        
        public void setCommId(int commId) {
            this.commId = commId;
        }
        
        public int getDeviceBandId() {
            return deviceBandId;
        }
        
        public void setDeviceBandId(int deviceBandId) {
            this.deviceBandId = deviceBandId;
        }
        
        public int getDeviceTypeId() {
            return deviceTypeId;
        }
        
        public void setDeviceTypeId(int deviceTypeId) {
            this.deviceTypeId = deviceTypeId;
        }
        
        public String getDeviceClassId() {
            return deviceClassId;
        }
        
        public void setDeviceClassId(String deviceClassId) {
            this.deviceClassId = deviceClassId;
        }
        
        public double getInstallCapacity() {
            return installCapacity;
        }
        
        public void setInstallCapacity(double installCapacity) {
            this.installCapacity = installCapacity;
        }
    }
    
    /**
     * Fields read from a DTU node's data string.
     */
    public static class DtuData {
        /**
         * Primitive ints default to 0, so an unset interval or maximum count reads as 0.
         */
        int dataSavingInterval;
        int deviceMaxCount;
        /**
         * The only reference field in DtuData, and the only one that can read null when unset.
         */
        String dtuTag;
        
        public String getDtuTag() {
            return dtuTag;
        }
        
        public void setDtuTag(String dtuTag) {
            this.dtuTag = dtuTag;
        }
        
        public int getDeviceMaxCount() {
            return deviceMaxCount;
        }
        
        public void setDeviceMaxCount(int deviceMaxCount) {
            this.deviceMaxCount = deviceMaxCount;
        }
        
        public int getDataSavingInterval() {
            return dataSavingInterval;
        }
        
        public void setDataSavingInterval(int dataSavingInterval) {
            this.dataSavingInterval = dataSavingInterval;
        }
    }
}
