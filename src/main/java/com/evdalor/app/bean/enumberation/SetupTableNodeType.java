/*
 * Gives each setup-table node kind a hex value, grouped by area: system, communication, power
 * station, driver, device, partitions and price plans. Values are not all unique, and most carry
 * no data. The one preset data string is JSON, and setData can replace it at runtime for every
 * user of that constant.
 */
package com.evdalor.app.bean.enumberation;

public enum SetupTableNodeType {
    // 系统
    SystemGNode(0x10000000, null),

    // 通信
    CommnicationGNode(0x10100000, null),
    /**
     * The only constant with preset data: a JSON string of type dtu with a location object,
     * returned by getData until setData replaces it.
     */
    CommnicationNode(0x10110000, "{\"type\": \"dtu\", \"location\": {\"ip\": " +
            "\"192.168.1.80\", \"computerName\": \"SOFT_SERVER\"}}"),

    // 电站
    PowerStationGNode(0x10111000,null),
    DtuNode(0x10111010,null),
    DeviceNode(0x10111100,null),
    CameraNode(0x10111110,null),

    // 驱动
    DriverTypeGNode(0x10112000, null),
    DriverTypeNode(0x10112100, null),

    // 设备
    DeviceTypeGNode(0x10111300,null),
    DeviceTypeNode(0x10111310,null),

    // 逻辑分区
    LogicalPartitionGNode(0x10200000,null),

    // 区域分区
    RegionPartitionGNode(0x10210000, null),
    RegionPartitionNode(0x10211000, null),
    /**
     * Shares 0x10210000 with RegionPartitionGNode, so a lookup by value can match either constant.
     */
    XXXXXPartitionGNode(0x10210000, null),

    //电价计算设置
    PeriodPricePlanSetting(0x10300000, null),
    PeriodPricePlan(0x10310000, null),
    PeriodPricePlanSeason(0x10311000, null),
    PeriodPricePlanTimeRange(0x10311100, null);




    private int value;
    private String data; // 一些数据

    private SetupTableNodeType(int value, String data){
        this.value = value;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Enum constants are singletons, so this data change is seen process-wide.
     */
    public void setData(String data) {
        this.data = data;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }




}
