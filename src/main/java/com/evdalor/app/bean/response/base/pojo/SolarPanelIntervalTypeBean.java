package com.evdalor.app.bean.response.base.pojo;

/**
 * One entry of a brand or model list: its id (as text) and name.
 */
public class SolarPanelIntervalTypeBean {

    /**
     * id is text. Compare it with equals, and parse it before any numeric use.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
