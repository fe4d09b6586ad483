package com.lanterel.vpn.otto;

import com.lanterel.vpn.model.CurrentIpModel;

/**
 * Carries the current IP model. getData returns the same reference that was passed in.
 */
public class UpdateLocationButton {
    private CurrentIpModel json;

    public UpdateLocationButton(CurrentIpModel json) {
        this.json = json;
    }

    public CurrentIpModel getData() {
        return json;
    }
}
