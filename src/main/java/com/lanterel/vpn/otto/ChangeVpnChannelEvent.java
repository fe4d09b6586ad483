/*
 * Immutable event wrapping one VpnIpModel fixed at construction; a null model is stored as given.
 */
package com.lanterel.vpn.otto;

import com.lanterel.vpn.model.VpnIpModel;

public final class ChangeVpnChannelEvent {

    private final VpnIpModel vpnIpModel;

    public ChangeVpnChannelEvent(VpnIpModel model) {
        this.vpnIpModel = model;
    }

    public final VpnIpModel getVpnIpModel() {
        return vpnIpModel;
    }
}
