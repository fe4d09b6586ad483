/*
 * Serializable final bean carrying a country name, an IP string and two double coordinates, filled
 * and read only through plain accessors.
 */
package com.lanterel.vpn.model;

import java.io.Serializable;

public final class CurrentIpModel implements Serializable {

    private String countryName;
    private String ip;
    /**
     * lat and lon default to 0.0, so an unset model reads as 0,0; their setters accept any value
     * without range checks.
     */
    private double lat;
    private double lon;

    public final String getCountryName() {
        return this.countryName;
    }

    public final String getIp() {
        return this.ip;
    }

    public final double getLat() {
        return this.lat;
    }

    public final double getLon() {
        return this.lon;
    }

    public final void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public final void setIp(String ip) {
        this.ip = ip;
    }

    public final void setLat(double lat) {
        this.lat = lat;
    }

    public final void setLon(double lon) {
        this.lon = lon;
    }

}
