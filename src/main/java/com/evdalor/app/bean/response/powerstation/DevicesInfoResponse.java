/*
 * Holds the device catalogue as a recursive tree of Node objects. The top list holds device types,
 * each type's nodeList holds its brands, and each brand's nodeList holds its models. Both list
 * fields start empty, so a walk over the tree needs no null check unless a setter or the JSON puts
 * null there.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Device catalogue as a tree: device types, their brands, and the brands' models.
 */
public class DevicesInfoResponse extends BaseResponse {

    private List<Node> listData = new ArrayList<>();

    public List<Node> getListData() {
        return listData;
    }

    public void setListData(List<Node> listData) {
        this.listData = listData;
    }

    /**
     * A type node carries deviceClassId; brand and model nodes carry id.
     */
    public static class Node {
        /**
         * An int, so it reads 0 on any node whose JSON has no id, such as a type node that carries
         * deviceClassId instead.
         */
        private int id;
        private String name;
        //设备类别
        private String deviceClassId;
        /**
         * Empty on leaf nodes; for a model node this stays empty, which ends a recursive walk.
         */
        private List<Node> nodeList = new ArrayList<>();

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDeviceClassId() {
            return deviceClassId;
        }

        public void setDeviceClassId(String deviceClassId) {
            this.deviceClassId = deviceClassId;
        }

        public List<Node> getNodeList() {
            return nodeList;
        }

        public void setNodeList(List<Node> nodeList) {
            this.nodeList = nodeList;
        }
    }
}
