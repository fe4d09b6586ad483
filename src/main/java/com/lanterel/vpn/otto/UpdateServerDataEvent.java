/*
 * Event holding one string passed in, returned unparsed by getData.
 */
package com.lanterel.vpn.otto;

public class UpdateServerDataEvent {
    private String json;

    public UpdateServerDataEvent(String json){
        this.json=json;
    }

    public String getData() {
        return json;
    }
}
