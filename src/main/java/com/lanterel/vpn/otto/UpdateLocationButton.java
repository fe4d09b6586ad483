/*
 * Event carrying one CurrentIpModel set at construction; getData returns that same reference and
 * no setter exists.
 */
package com.lanterel.vpn.otto;

import com.lanterel.vpn.model.CurrentIpModel;

public class UpdateLocationButton {
    private CurrentIpModel currentIp;

    public UpdateLocationButton(CurrentIpModel currentIp) {
        this.currentIp = currentIp;
    }

    public CurrentIpModel getData() {
        return currentIp;
    }
}
