/*
 * Mutable bean of four String fields, each read and written through plain getters and setters that
 * do no checking or conversion.
 */
package com.lanterel.vpn.model;

public class AdUnitControl {

    /**
     * Both rates are held as text and never parsed here, so callers must convert and validate
     * them.
     */
    private String clickRate;
    private String id;
    private String showRate;
    private String unitId;

    public String getClickRate() {
        return clickRate;
    }

    public String getId() {
        return id;
    }

    public String getShowRate() {
        return showRate;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setClickRate(String clickRate) {
        this.clickRate = clickRate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShowRate(String showRate) {
        this.showRate = showRate;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
